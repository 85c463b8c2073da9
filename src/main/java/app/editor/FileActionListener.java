package app.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;

import com.galvimex.mobilelatex.R;

import n3.CoroutineScope;

import java.io.File;
import java.util.List;

/**
 * This listener handles file-manager dialog actions. `kind` picks the dialog, and `which` picks
 * the item inside the kind-0 menu.
 */
public final class FileActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final FileManager fileManager;
    public final Object argument;

    public final File file;

    public final PasteMode pasteMode;

    public FileActionListener(PasteMode pasteMode, FileManager fileManager, Object obj, File file) {
        // This constructor is only used for the import-confirm action, which is the default
        // branch.
        this.kind = 5;
        this.pasteMode = pasteMode;
        this.fileManager = fileManager;
        this.argument = obj;
        this.file = file;
    }

    public FileActionListener(FileManager fileManager, File file, PasteMode pasteMode, Object obj, int kind) {
        this.kind = kind;
        this.fileManager = fileManager;
        this.file = file;
        this.pasteMode = pasteMode;
        this.argument = obj;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FileManager manager = this.fileManager;
        File file = this.file;
        PasteMode mode = this.pasteMode;
        Object value = this.argument;

        switch (this.kind) {
            // The item order must match the context menu: copy, cut, rename, delete, export,
            // upload.
            case 0: {
                Context context = manager.activity;
                switch (which) {
                    case 0: {
                        // Copy and cut only remember the file. The paste happens later in kind 4,
                        // in whatever folder is then shown.
                        manager.clipboardFile = file;
                        manager.cutMode = false;
                        File parentDir = file.getParentFile();
                        // A file with no parent fails here, so the browser must never offer the
                        // root itself.
                        parentDir.getClass();
                        manager.showFileDialog(parentDir, mode, value);
                        break;
                    }
                    case 1: {
                        manager.clipboardFile = file;
                        manager.cutMode = true;
                        File parentDir2 = file.getParentFile();
                        parentDir2.getClass();
                        manager.showFileDialog(parentDir2, mode, value);
                        break;
                    }
                    case 2: {
                        EditText input = new EditText(context);
                        input.setText(file.getName());
                        input.setSingleLine(true);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        g2.b builder = new g2.b(context);
                        builder.n(R.string.dialog_rename_title);
                        ((e.c_2) builder.b).s = input;
                        builder.m(R.string.dialog_rename_save, new FileNameDialogListener(input, file, manager, 1));
                        builder.k(R.string.dialog_cancel, new FileDialogClickListener(manager, file, 1));
                        builder.g();
                        break;
                    }
                    case 3: {
                        g2.b builder2 = new g2.b(context);
                        builder2.n(R.string.dialog_delete_title);
                        String deleteMsg = context.getString(R.string.dialog_delete_msg, file.getName());
                        ((e.c_2) builder2.b).f = deleteMsg;
                        builder2.m(R.string.dialog_delete_confirm, new FileDialogClickListener(file, manager));
                        builder2.k(R.string.dialog_cancel, new FileDialogClickListener(manager, file, 3));
                        builder2.g();
                        break;
                    }
                    case 4: {
                        manager.pendingFile = file;
                        // The pending file is kept for the picker result. Folders use the folder
                        // picker, and files use the create-document picker with the name filled
                        // in.
                        if (file.isDirectory()) {
                            manager.launcherDir.y(null);
                        } else {
                            manager.launcherFile.y(file.getName());
                        }
                        break;
                    }
                    case 5: {
                        CoroutineScope settings = manager.settings;
                        DropboxHelper helper = manager.callbacks;
                        File rootDir = manager.rootDir;
                        UploadCallback callback = new UploadCallback(2, manager);
                        settings.getClass();
                        rootDir.getClass();
                        androidx.emoji2.text.o_2 client = helper.getClient();
                        // With no Dropbox client the user is sent to sign in, and the upload is
                        // not retried by itself.
                        if (client == null) {
                            DropboxHelper.startLogin(context);
                        } else {
                            r3.e_2 defaultDispatcher = n3.c0_2.a;
                            // The upload runs on the main dispatcher with its own lazy start flag
                            // value, 2.
                            n3.w_2.j(settings, p3.n_2.a, new DropboxUploadTask2(file, rootDir, context, callback, helper, settings, client, null), 2);
                        }
                        break;
                    }
                }
                break;
            }
            case 1:
                // Kinds 1 and 2 just reopen the browser on the folder, which is how cancel returns
                // there.
                manager.showFileDialog(file, mode, value);
                break;
            case 2:
                manager.showFileDialog(file, mode, value);
                break;
            case 3: {
                Context context = manager.activity;
                EditText editText = new EditText(context);
                editText.setHint(context.getString(R.string.dialog_folder_name_hint));
                editText.setSingleLine(true);
                editText.setInputType(1);
                g2.b folderBuilder = new g2.b(context);
                folderBuilder.n(R.string.dialog_create_folder);
                ((e.c_2) folderBuilder.b).s = editText;
                folderBuilder.m(R.string.dialog_create, new NameInputListener(editText, file, manager, mode, value));
                folderBuilder.k(R.string.dialog_cancel, new FileActionListener(manager, file, mode, value, 2));
                folderBuilder.g();
                break;
            }
            case 4: {
                Context context = manager.activity;
                File source = manager.clipboardFile;
                if (source != null) {
                    String name = source.getName();
                    File dest = new File(file, name);

                    try {
                        // An existing target asks before overwriting, and the move only runs after
                        // the user confirms.
                        if (dest.exists()) {
                            g2.b conflictBuilder = new g2.b(context);
                            conflictBuilder.n(R.string.conflict_title);
                            String conflictMsg = context.getString(R.string.conflict_msg, source.getName());
                            ((e.c_2) conflictBuilder.b).f = conflictMsg;
                            conflictBuilder.m(R.string.conflict_overwrite, new FileActionClick(manager, source, dest, file, mode, value));
                            conflictBuilder.k(R.string.dialog_cancel, null);
                            conflictBuilder.g();
                        } else {
                            manager.moveEntry(source, dest, file, mode, value);
                        }
                    } catch (Exception ex) {
                        // If the move fails, the browser is reopened on the same folder so the
                        // user is not left without a dialog.
                        ex.printStackTrace();
                        manager.showFileDialog(file, mode, value);
                    }
                }
                break;
            }
            default: {
                CoroutineScope settings = manager.settings;
                // IMPORT_FILES expects a List of items, and any other mode expects a single Uri in
                // the argument.
                if (mode == PasteMode.IMPORT_FILES) {
                    value.getClass();
                    n3.w_2.j(settings, null, new MediaLoadTask(manager, (List) value, file, null), 3);
                } else {
                    value.getClass();
                    n3.w_2.j(settings, null, new FileImportTask(manager, (Uri) value, file, null), 3);
                }
                break;
            }
        }
    }
}
