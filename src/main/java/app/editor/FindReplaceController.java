package app.editor;

import android.view.View;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.R;
import com.galvimex.mobilelatex.StripeEditText;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;

import java.util.ArrayList;

import kotlin.text.StringsKt;

/**
 * The find/replace bar: shows and hides it, and selects the next or previous match of the find
 * text in the editor, ignoring case and wrapping around at either end. The replace buttons
 * (FindBarClickListener 2 and 3) work on the match this leaves selected.
 */
public final class FindReplaceController {
    public final MainActivity activity;
    /**
     * The binding must provide etFind, editText and tvFindCount, and every method reads them
     * through it.
     */
    public final ActivityMainBinding binding;

    public FindReplaceController(MainActivity activity, ActivityMainBinding binding) {
        this.activity = activity;
        this.binding = binding;
    }

    /**
     * Shows the find bar (the parent of etFind) and focuses the find field, or hides the bar when
     * it is showing.
     */
    public final void toggleFindBar() {
        // The bar is found as etFind's parent, so etFind must stay a direct child of it.
        View findBar = (View) this.binding.etFind.getParent();
        if (findBar.getVisibility() == View.VISIBLE) {
            findBar.setVisibility(View.GONE);
        } else {
            findBar.setVisibility(View.VISIBLE);
            this.binding.etFind.requestFocus();
        }
    }

    /** The find button's name for toggleFindBar(). */
    public final void search() {
        toggleFindBar();
    }

    /**
     * Selects the first match after the selection (forward) or the last one before it, wrapping
     * around, scrolls its line into view and shows "n/total" in tvFindCount.
     */
    public final void findMatch(boolean forward) {
        String query = this.binding.etFind.getText().toString();
        if (query.length() == 0) {
            return;
        }
        StripeEditText editText = this.binding.editText;
        String text = String.valueOf(editText.getText());
        // Match starts from left to right without overlaps, as replace-all finds them.
        ArrayList<Integer> matches = new ArrayList<>();
        int index = StringsKt.indexOf(text, query, 0, true);
        while (index != -1) {
            matches.add(index);
            // The search resumes after the whole match, so "aa" in "aaaaa" gives starts 0 and 2,
            // not 0, 1, 2 and 3.
            index = StringsKt.indexOf(text, query, index + query.length(), true);
        }
        if (matches.isEmpty()) {
            // With no match, the selection is left as it was and only the label changes.
            this.binding.tvFindCount.setText(this.activity.getString(R.string.find_no_match));
            return;
        }
        int found = -1;
        if (forward) {
            int selectionEnd = editText.getSelectionEnd();
            for (int i = 0; i < matches.size(); i++) {
                // The test is >=, so a match that starts right where the selection ends counts.
                // The selected match starts before its own end, so it is skipped.
                if (matches.get(i) >= selectionEnd) {
                    found = i;
                    break;
                }
            }
            if (found == -1) {
                found = 0;
            }
        } else {
            int selectionStart = editText.getSelectionStart();
            for (int i = matches.size() - 1; i >= 0; i--) {
                // The test is strictly <, so the selected match, which starts at selectionStart,
                // is skipped and the one before it is taken.
                if (matches.get(i) < selectionStart) {
                    found = i;
                    break;
                }
            }
            if (found == -1) {
                found = matches.size() - 1;
            }
        }
        int start = matches.get(found);
        editText.setSelection(start, start + query.length());
        // Posted, so the scroll runs after this click has returned and the new selection is set.
        editText.post(new ScrollToLineRunnable(this, start));
        // found is zero-based, so with the third of five matches selected this shows 3/5.
        this.binding.tvFindCount.setText((found + 1) + "/" + matches.size());
    }
}
