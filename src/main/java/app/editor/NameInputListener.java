/*
 * One listener serves two dialogs. The mode field, fixed by the constructor, selects the branch,
 * and the shared fields change meaning with it. In mode 0, payload is the current remote path,
 * items the listed DropboxItems and parentDir the matching local folder. In mode 1, payload is a
 * FilePickerMode, items an opaque extra and parentDir the folder to create in. A failed mkdir also
 * reopens the folder dialog with unchanged arguments.
 */
package app.editor;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.R;

import java.io.File;

import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Handles the name typed into a dialog. Mode 0 checks it against the listed
 * Dropbox items and starts a task for the new remote path; mode 1 creates a
 * local folder. An empty name or a conflict reopens the previous dialog.
 */
public final class NameInputListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final EditText input;
    public final File parentDir;
    public final Object target;
    public final Object payload;
    public final Object items;

    /* --- new-folder listener (FileBrowser) --- */
    public NameInputListener(EditText input, File parentDir, FileBrowser target, FilePickerMode mode, Object extra) {
        // This mode field is the branch selector, not the FilePickerMode argument; that argument
        // is stored in payload and handed back to showFileDialog.
        this.mode = 1;
        this.input = input;
        this.parentDir = parentDir;
        this.target = target;
        this.payload = mode;
        this.items = extra;
    }

    /* --- Dropbox name listener (DropboxBrowser) --- */
    public NameInputListener(EditText input, List<DropboxItem> mirrorItems, DropboxBrowser browser, String remotePath, File destDir) {
        this.mode = 0;
        this.input = input;
        this.items = mirrorItems;
        this.target = browser;
        this.payload = remotePath;
        this.parentDir = destDir;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                final DropboxBrowser dropboxBrowser = (DropboxBrowser) this.target;
                final String remotePath = (String) this.payload;
                // The entered name is trimmed first, so an input that becomes empty after it
                // counts as no name.
                final String name = StringsKt.trim(this.input.getText().toString()).toString();
                final File destDir = this.parentDir;
                if (name.length() > 0) {
                    final List<DropboxItem> items = (List<DropboxItem>) this.items;
                    final List<DropboxItem> list = items;
                    // The loop is skipped for an empty listing, leaving nameConflict false.
                    boolean isEmpty = list instanceof Collection && list.isEmpty();
                    boolean nameConflict = false;
                    if (!isEmpty) {
                        for (final DropboxItem item : list) {
                            // The comparison ignores case, so "Thesis" clashes with an existing
                            // "thesis". Locale.ROOT keeps the lowercasing the same whatever the
                            // device locale.
                            final Locale locale = Locale.ROOT;
                            final String itemName = item.name.toLowerCase(locale);
                            final String enteredName = name.toLowerCase(locale);
                            if (itemName.equals(enteredName)) {
                                nameConflict = true;
                                break;
                            }
                        }
                    }
                    if (nameConflict) {
                        Toast.makeText(dropboxBrowser.activity, R.string.conflict_title, Toast.LENGTH_SHORT).show();
                        dropboxBrowser.openFolder(destDir, remotePath);
                    } else {
                        String newPath;
                        // An empty remotePath stands for the root: name "a" there gives "/a",
                        // while under "/docs" it gives "/docs/a".
                        if (remotePath.length() == 0) {
                            newPath = "/" + name;
                        }
                        else {
                            final StringBuilder sb = new StringBuilder();
                            sb.append(remotePath);
                            sb.append("/");
                            sb.append(name);
                            newPath = sb.toString();
                        }
                        // The task is started on scope with the IO dispatcher; both the new
                        // path and the old one go with it.
                        BuildersKt.launch(dropboxBrowser.getScope(), Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, c) -> new FileCheckAndSendTask(0, dropboxBrowser, newPath, remotePath, destDir).run((Continuation) c));
                    }
                }
                else {
                    dropboxBrowser.openFolder(destDir, remotePath);
                }
                return;
            }
            default: {
                final FileBrowser fileBrowser = (FileBrowser) this.target;
                final MainActivity activity = fileBrowser.activity;
                final FilePickerMode filePickerMode = (FilePickerMode) this.payload;
                final String name = StringsKt.trim(this.input.getText().toString()).toString();
                final File parentDir = this.parentDir;
                if (name.length() > 0) {
                    // name may contain "/", which makes a nested path; mkdir creates only the last
                    // level and returns false when a parent is missing, which leads to the failure
                    // toast.
                    final File file = new File(parentDir, name);
                    // exists is true for a file as well as a folder of that name, and either
                    // counts as a conflict.
                    if (file.exists()) {
                        Toast.makeText(activity, R.string.conflict_title, Toast.LENGTH_SHORT).show();
                        fileBrowser.showFileDialog(parentDir, filePickerMode, this.items);
                    }
                    else if (file.mkdir()) {
                        // On success the dialog opens inside the new folder.
                        fileBrowser.showFileDialog(file, filePickerMode, this.items);
                    }
                    else {
                        Toast.makeText(activity, R.string.msg_create_folder_failed, Toast.LENGTH_SHORT).show();
                        fileBrowser.showFileDialog(parentDir, filePickerMode, this.items);
                    }
                }
                else {
                    fileBrowser.showFileDialog(parentDir, filePickerMode, this.items);
                }
            }
        }
    }
}
