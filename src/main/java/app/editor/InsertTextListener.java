package app.editor;

import android.text.Editable;
import android.view.View;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;

import kotlin.jvm.internal.Intrinsics;

/**
 * Replaces the current selection in the editor with a fixed snippet and puts the cursor just after
 * it.
 */
public final class InsertTextListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String text;

    public InsertTextListener(MainActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        ActivityMainBinding activityMainBinding = this.activity.binding;
        if (activityMainBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Both selection ends are read before the edit, because the replace moves the selection.
        int selectionStart = activityMainBinding.editText.getSelectionStart();
        ActivityMainBinding activityMainBinding2 = this.activity.binding;
        if (activityMainBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        int selectionEnd = activityMainBinding2.editText.getSelectionEnd();
        ActivityMainBinding activityMainBinding3 = this.activity.binding;
        if (activityMainBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        Editable text = activityMainBinding3.editText.getText();
        // With no editable text nothing is inserted, but the cursor is still moved below.
        if (text != null) {
            text.replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), this.text);
        }
        ActivityMainBinding activityMainBinding4 = this.activity.binding;
        if (activityMainBinding4 != null) {
            // The cursor goes to start plus snippet length, for example start 10 and "\\frac{}{}"
            // (9 chars) puts it at 19, after the inserted text; a backward selection starts at its
            // end.
            activityMainBinding4.editText.setSelection(this.text.length() + Math.min(selectionStart, selectionEnd));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
}
