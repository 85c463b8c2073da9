/*
 * Handles clicks in the file browser's dialogs, with the integer kind choosing which dialog it
 * serves and the fixed fields carrying the file, picker mode and extra argument on to the next
 * step. Kind 0 runs a per-file action menu: it stores the file in the browser's clipboard with or
 * without cutMode, renames, deletes, exports or uploads to Dropbox. Kinds 1 and 2 reopen the
 * browser at the file, and kind 3 asks for a new folder name. Kind 4 pastes the clipboard entry
 * into the file as a folder, and any other kind starts an import coroutine. Most paths end by
 * calling back into FileBrowser, often by reopening its dialog with the same mode and argument so
 * the browsing state carries over.
 */
package app.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;

import com.galvimex.mobilelatex.R;

import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.io.File;
import java.util.List;

public final class FileActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final FileBrowser fileManager;
    public final Object argument;

    public final File file;

    public final FilePickerMode mode;

    /**
     * This constructor always builds kind 5, which falls to the default branch and starts an
     * import. The argument must then be a List for IMPORT_FILES, or a Uri for any other mode.
     */
    public FileActionListener(FilePickerMode mode, FileBrowser fileManager, Object argument, File file) {
        this.kind = 5;
        this.mode = mode;
        this.fileManager = fileManager;
        this.argument = argument;
        this.file = file;
    }

    /**
     * This is the general form, where kind chooses the branch in onClick. Any kind other than 0 to
     * 4 behaves like the import branch.
     */
    public FileActionListener(FileBrowser fileManager, File file, FilePickerMode mode, Object argument, int kind) {
        this.kind = kind;
        this.fileManager = fileManager;
        this.file = file;
        this.mode = mode;
        this.argument = argument;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FileBrowser manager = this.fileManager;
        File file = this.file;
        FilePickerMode mode = this.mode;
        Object value = this.argument;

        switch (this.kind) {
            case 0: {
                Context context = manager.activity;
                // In the action menu, which is the chosen item's position, from 0 to 5. Any other
                // value does nothing.
                switch (which) {
                    // Stores the file with cutMode false and reopens the browser at its parent
                    // folder so the user can pick a target. getClass() throws NullPointerException
                    // when the file has no parent.
                    case 0: {
                        manager.clipboardFile = file;
                        manager.cutMode = false;
                        File parentDir = file.getParentFile();
                        parentDir.getClass();
                        manager.showFileDialog(parentDir, mode, value);
                        break;
                    }
                    // Works like position 0 but with cutMode true. The paste in kind 4 reads the
                    // clipboard file this sets.
                    case 1: {
                        manager.clipboardFile = file;
                        manager.cutMode = true;
                        File parentDir = file.getParentFile();
                        parentDir.getClass();
                        manager.showFileDialog(parentDir, mode, value);
                        break;
                    }
                    case 2: {
                        // The field starts with the current name, on a single line, as plain text
                        // input.
                        EditText input = new EditText(context);
                        input.setText(file.getName());
                        input.setSingleLine(true);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                        builder.setTitle(R.string.dialog_rename_title);
                        builder.setView(input);
                        builder.setPositiveButton(R.string.dialog_rename_save, new FileNameDialogListener(input, file, manager, 1));
                        builder.setNegativeButton(R.string.dialog_cancel, new FileDialogClickListener(manager, file, 1));
                        builder.show();
                        break;
                    }
                    case 3: {
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                        builder.setTitle(R.string.dialog_delete_title);
                        // The delete message puts the file name into its placeholder.
                        String deleteMsg = context.getString(R.string.dialog_delete_msg, file.getName());
                        builder.setMessage(deleteMsg);
                        builder.setPositiveButton(R.string.dialog_delete_confirm, new FileDialogClickListener(file, manager));
                        builder.setNegativeButton(R.string.dialog_cancel, new FileDialogClickListener(manager, file, 3));
                        builder.show();
                        break;
                    }
                    case 4: {
                        // pendingFile is set before launching because the launch result arrives
                        // later, and only the browser records which entry it belongs to. A
                        // directory launches launcherDir with no input, and a file launches
                        // launcherFile with its own name.
                        manager.pendingFile = file;
                        if (file.isDirectory()) {
                            manager.launcherDir.launch(null);
                        } else {
                            manager.launcherFile.launch(file.getName());
                        }
                        break;
                    }
                    case 5: {
                        CoroutineScope coroutineScope = manager.scope;
                        DropboxHelper helper = manager.dropboxHelper;
                        File rootDir = manager.rootDir;
                        MultiFunction callback = new MultiFunction(2, manager);
                        coroutineScope.getClass();
                        rootDir.getClass();
                        // Without a Dropbox client this click only starts login and uploads
                        // nothing. With a client, the upload task runs in the browser's scope on
                        // the main dispatcher.
                        DbxClientV2 client = helper.getClient();
                        if (client == null) {
                            DropboxHelper.startLogin(context);
                        } else {
                            CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
                            BuildersKt.launch(coroutineScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, c) -> new DropboxUploadTask(file, rootDir, context, callback, helper, coroutineScope, client).run((Continuation) c));
                        }
                        break;
                    }
                }
                break;
            }
            // Kinds 1 and 2 both reopen the browser at this file. Kind 2 is the one the new-folder
            // dialog's cancel button uses.
            case 1:
                manager.showFileDialog(file, mode, value);
                break;
            case 2:
                manager.showFileDialog(file, mode, value);
                break;
            case 3: {
                // Asks for a folder name inside file. The positive button passes the text field,
                // the folder, the mode and the argument to NameInputListener.
                Context context = manager.activity;
                EditText editText = new EditText(context);
                editText.setHint(context.getString(R.string.dialog_folder_name_hint));
                editText.setSingleLine(true);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                MaterialAlertDialogBuilder folderBuilder = new MaterialAlertDialogBuilder(context);
                folderBuilder.setTitle(R.string.dialog_create_folder);
                folderBuilder.setView(editText);
                folderBuilder.setPositiveButton(R.string.dialog_create, new NameInputListener(editText, file, manager, mode, value));
                // Cancel reuses this class with kind 2, so the browser reopens at the same folder.
                folderBuilder.setNegativeButton(R.string.dialog_cancel, new FileActionListener(manager, file, mode, value, 2));
                folderBuilder.show();
                break;
            }
            case 4: {
                Context context = manager.activity;
                // Nothing happens when the clipboard is empty. The target keeps the source's name,
                // so pasting /a/x.tex into folder /b gives /b/x.tex.
                File source = manager.clipboardFile;
                if (source != null) {
                    String name = source.getName();
                    File dest = new File(file, name);

                    try {
                        // If the target already exists, the user is asked before anything is
                        // overwritten. MoveOverwriteListener receives the same source, target and
                        // browsing state, and cancelling only closes the prompt.
                        if (dest.exists()) {
                            MaterialAlertDialogBuilder conflictBuilder = new MaterialAlertDialogBuilder(context);
                            conflictBuilder.setTitle(R.string.conflict_title);
                            String conflictMsg = context.getString(R.string.conflict_msg, source.getName());
                            conflictBuilder.setMessage(conflictMsg);
                            conflictBuilder.setPositiveButton(R.string.conflict_overwrite, new MoveOverwriteListener(manager, source, dest, file, mode, value));
                            conflictBuilder.setNegativeButton(R.string.dialog_cancel, null);
                            conflictBuilder.show();
                        } else {
                            manager.moveEntry(source, dest, file, mode, value);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        manager.showFileDialog(file, mode, value);
                    }
                }
                break;
            }
            default: {
                CoroutineScope coroutineScope = manager.scope;
                // getClass() throws NullPointerException on a null argument before the coroutine
                // starts. IMPORT_FILES treats the argument as a List for MediaLoadTask, and every
                // other mode treats it as a single Uri for FileImportTask; both receive file.
                if (mode == FilePickerMode.IMPORT_FILES) {
                    value.getClass();
                    BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new MediaLoadTask(manager, (List) value, file).run((Continuation) c));
                } else {
                    value.getClass();
                    BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new FileImportTask().importFile(manager, (Uri) value, file, (Continuation) c));
                }
                break;
            }
        }
    }
}
