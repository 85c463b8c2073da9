/*
 * A TextWatcher whose only action, after each text change, sets the controller's tvFindCount label
 * to the find_no_match string; the other two callbacks are empty.
 */
package app.editor;

import android.text.Editable;
import android.text.TextWatcher;

import com.galvimex.mobilelatex.R;

public final class FindTextWatcher implements TextWatcher {
    /**
     * Controller whose binding supplies the label and whose activity supplies the string.
     */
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
        this.host.binding.tvFindCount.setText(this.host.activity.getString(R.string.find_no_match));
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
    }
}
