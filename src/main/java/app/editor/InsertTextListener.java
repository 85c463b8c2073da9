/*
 * Inserts a fixed text snippet into the main editor at the cursor, replacing any selected text,
 * and then puts the cursor right after the snippet.
 */
package app.editor;

import android.text.Editable;
import android.view.View;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;

import kotlin.jvm.internal.Intrinsics;

public final class InsertTextListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String text;

    public InsertTextListener(MainActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        // binding is read again before each use, and an unset binding throws
        // UninitializedPropertyAccessException. The click must therefore not happen before the
        // activity has created its binding.
        ActivityMainBinding startBinding = this.activity.binding;
        if (startBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        int selectionStart = startBinding.editText.getSelectionStart();
        ActivityMainBinding endBinding = this.activity.binding;
        if (endBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        int selectionEnd = endBinding.editText.getSelectionEnd();
        ActivityMainBinding textBinding = this.activity.binding;
        if (textBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        Editable text = textBinding.editText.getText();
        if (text != null) {
            // The selection ends can come in either order, so min and max form the replaced range;
            // with start 15 and end 10, characters 10 to 14 are replaced. A null Editable skips
            // the insert, but the cursor is still moved.
            text.replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), this.text);
        }
        ActivityMainBinding cursorBinding = this.activity.binding;
        if (cursorBinding != null) {
            // The cursor goes to start plus snippet length, for example start 10 and "\\frac{}{}"
            // (9 chars) puts it at 19, after the inserted text; a backward selection starts at its
            // end.
            cursorBinding.editText.setSelection(this.text.length() + Math.min(selectionStart, selectionEnd));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
}
