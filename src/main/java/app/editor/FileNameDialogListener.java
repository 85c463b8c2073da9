/*
 * Handles the confirm button of the file-name prompts. Mode 0 builds a save target inside the
 * target folder from the trimmed input. Mode 1, and any other mode, renames target within its own
 * folder. When the new path already exists, a conflict dialog asks first, and its overwrite button
 * carries on the action: FileDialogClickListener mode 0 for a save, PreferenceClick mode 1 for a
 * rename.
 */
package app.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.galvimex.mobilelatex.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.text.StringsKt;

import java.io.File;

public final class FileNameDialogListener implements DialogInterface.OnClickListener {
    public final EditText nameInput;
    public final File target;
    public final FileBrowser fileSystem;
    public final int mode;

    public FileNameDialogListener(EditText nameInput, File target, FileBrowser fileSystem, int mode) {
        this.mode = mode;
        this.nameInput = nameInput;
        this.target = target;
        this.fileSystem = fileSystem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final int mode = this.mode;
        final FileBrowser fileSystem = this.fileSystem;
        final File target = this.target;
        final EditText nameInput = this.nameInput;
        switch (mode){
            case 0:
                Context activity = fileSystem.activity;
                String newName = StringsKt.trim(nameInput.getText().toString()).toString();
                // An empty or whitespace-only name does nothing more; the prompt simply closes.
                if (newName.length() > 0) {
                    final File targetFile = new File(target, newName);
                    // exists() is also true for a folder of the same name, so that case raises the
                    // conflict dialog too.
                    if (targetFile.exists()) {
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                        builder.setTitle(R.string.conflict_title);
                        String message = activity.getString(R.string.conflict_msg, new Object[]{newName});
                        builder.setMessage(message);

                        builder.setPositiveButton(R.string.conflict_overwrite, new FileDialogClickListener(fileSystem, targetFile, 0));
                        builder.setNegativeButton(R.string.dialog_cancel, null);
                        builder.show();
                    } else {
                        fileSystem.saveToFile(targetFile);
                    }
                }
                break;
            default:
                Context context = fileSystem.activity;
                final String sanitized = StringsKt.trim(nameInput.getText().toString()).toString();
                // A blank name or an unchanged name skips the rename and returns to the file
                // dialog at target's parent; the comparison is exact, so "a.tex" to "A.tex" counts
                // as a change.
                if (sanitized.length() > 0 && !sanitized.equals(target.getName())) {
                    // The new name is resolved next to target, so the entry stays in the same
                    // folder.
                    final File newFile = new File(target.getParentFile(), sanitized);
                    if (newFile.exists()) {
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                        builder.setTitle(R.string.conflict_title);
                        String message = context.getString(R.string.conflict_msg, new Object[]{sanitized});
                        builder.setMessage(message);

                        builder.setPositiveButton(R.string.conflict_overwrite, new PreferenceClick(fileSystem, target, newFile, 1));
                        builder.setNegativeButton(R.string.dialog_cancel, null);
                        builder.show();
                    } else {
                        fileSystem.renameEntry(target, newFile);
                    }
                } else {
                    File parentDir = target.getParentFile();
                    // getClass() throws NullPointerException when target has no parent.
                    parentDir.getClass();

                    fileSystem.showFileDialog(parentDir, FilePickerMode.OPEN, null);
                }
                break;
        }
    }
}
