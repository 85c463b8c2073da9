/*
 * One listener class serves the find bar's buttons and the help button. The int action picks the
 * behaviour, and target is cast to the type that action needs: a FindReplaceController for 0 to 3
 * and a Context otherwise, so a mismatched pair throws ClassCastException on click. Find and
 * replace actions read the query from etFind and the replacement from etReplace on the
 * controller's binding.
 */
package app.editor;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvimex.mobilelatex.R;
import com.galvimex.mobilelatex.StripeEditText;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Click handler for the find/replace bar (actions 0 to 3) and the help
 * dialog (any other action), chosen by {@link #action}.
 */
public final class FindBarClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public FindBarClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                ((FindReplaceController) this.target).findMatch(true);
                return;
            }
            case 1: {
                ((FindReplaceController) this.target).findMatch(false);
                return;
            }
            case 2: {
                // replace click
                final FindReplaceController finder = (FindReplaceController) this.target;
                final ActivityMainBinding binding = finder.binding;
                final String query = binding.etFind.getText().toString();
                if (query.length() == 0) {
                    return;
                }
                final StripeEditText editText = binding.editText;
                final CharSequence content = editText.getText();
                if (content != null) {
                    // Replaces only when the selection is exactly the query, case ignored; either
                    // way findMatch(true) moves to the next match.
                    // A backward selection has its start after its end.
                    final int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
                    final int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
                    final String selected = content.subSequence(start, end).toString();
                    if (selected != null && selected.equalsIgnoreCase(query)) {
                        final Editable editable = binding.editText.getText();
                        if (editable != null) {
                            // Replacing shifts all text after end by the length difference;
                            // findMatch runs afterwards, so it searches the updated text.
                            editable.replace(start, end, binding.etReplace.getText().toString());
                        }
                        finder.findMatch(true);
                        return;
                    }
                }
                finder.findMatch(true);
                return;
            }
            case 3: {
                final ActivityMainBinding binding = ((FindReplaceController) this.target).binding;
                final String query = binding.etFind.getText().toString();
                if (query.length() == 0) {
                    return;
                }
                final StripeEditText editText = binding.editText;
                // Replaces every match at once, case ignored (the final true), and writes the
                // whole result back with setText. For example, query "foo" with replacement "bar"
                // turns "Foo foo" into "bar bar".
                editText.setText(kotlin.text.StringsKt.replace(String.valueOf(editText.getText()), query, binding.etReplace.getText().toString(), true));
                return;
            }
            default: {
                // help click
                final Context context = (Context) this.target;
                final View helpView = LayoutInflater.from(context).inflate(R.layout.dialog_help, null);
                ((TextView) helpView.findViewById(R.id.helpContent)).setText(Html.fromHtml(context.getString(R.string.help_content), Html.FROM_HTML_MODE_COMPACT));
                final MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context);
                alertDialogBuilder.setTitle(R.string.help_title);
                alertDialogBuilder.setView(helpView);
                // A null listener means Close only dismisses the dialog.
                alertDialogBuilder.setPositiveButton(R.string.dialog_terminal_close, null);
                alertDialogBuilder.show();
            }
        }
    }
}
