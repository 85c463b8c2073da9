package app.editor;

import android.text.Editable;
import android.text.TextWatcher;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.R;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;

/**
 * Only afterTextChanged does anything; the other two callbacks are left empty.
 */
public final class FindTextWatcher implements TextWatcher {
    public final FindReplaceController host;

    public FindTextWatcher(final FindReplaceController host) {
        this.host = host;
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        // Any edit of the search text resets the match counter.
        ((ActivityMainBinding) this.host.c).tvFindCount.setText((CharSequence)((MainActivity) this.host.b_2).getString(R.string.find_no_match));
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
    }
}
