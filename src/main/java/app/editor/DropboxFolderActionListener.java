/*
 * Handles a button press in a Dropbox browser dialog. Mode 0 opens a prompt for a new folder name
 * and passes the input, the current listing and the location to NameInputListener. Any other mode
 * pastes the browser's clipboard path into the current remote folder. It first checks the listed
 * items for a name that matches case-insensitively. On a match it asks before overwriting;
 * otherwise it starts a TransferJob on the IO dispatcher in the browser's scope.
 */
package app.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.galvimex.mobilelatex.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

public final class DropboxFolderActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final DropboxBrowser owner;
    /**
     * Current remote folder path, which may be empty.
     */
    public final String path;
    public final File file;
    /**
     * DropboxItem entries listed in the current folder, used for the name clash check.
     */
    public final Object list;

    public DropboxFolderActionListener(DropboxBrowser browser, String path, File file, List list, int mode) {
        this.mode = mode;
        this.owner = browser;
        this.path = path;
        this.file = file;
        this.list = list;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                DropboxBrowser browser = this.owner;
                Context context = browser.activity;
                EditText editText = new EditText(context);
                editText.setHint(context.getString(R.string.dialog_folder_name_hint));
                editText.setSingleLine(true);
                // A single line of plain text.
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle(R.string.dialog_create_folder);
                builder.setView(editText);
                builder.setPositiveButton(R.string.dialog_create, new NameInputListener(editText, (List) this
                 .list, browser, this.path, this.file));
                // Code 5 tells CancelClick which dialog was cancelled, and the paste conflict
                // dialog below uses 4.
                builder.setNegativeButton(R.string.dialog_cancel, new CancelClick(browser, this.path, this.file, 5));
                builder.show();
                return;
            default:
                DropboxBrowser owner = this.owner;
                Context activity = owner.activity;
                String clipboard = owner.clipboard;
                // With nothing on the clipboard, the click does nothing.
                if (clipboard != null) {
                    // The text after the last '/' is taken, or the whole string if there is none,
                    // so "/docs/a.tex" gives "a.tex".
                    String nameOnly = StringsKt.substringAfterLast(clipboard, '/', clipboard);
                    // An empty path gives "/a.tex", and "/docs" gives "/docs/a.tex".
                    String directory = (this.path.length() == 0 ? "" : this.path) + "/" + nameOnly;
                    Object list = this.list;
                    boolean isEmpty = ((Collection) list).isEmpty();
                    File localDir = this.file;
                    // Breaking out of this block means there is no clash, and an empty listing
                    // skips the search entirely.
                    findClash: {
                        if (!isEmpty) {
                            Iterator it = ((Iterable) list).iterator();
                            String listedName;
                            String pastedName;
                            // Names are compared in lowercase using Locale.ROOT, so "Main.TEX"
                            // clashes with "main.tex", and the loop stops at the first match.
                            do {
                                if (!it.hasNext()) {
                                    break findClash;
                                }
                                listedName = ((DropboxItem) it.next()).name.toLowerCase(Locale.ROOT);
                                listedName.getClass();
                                pastedName = nameOnly.toLowerCase(Locale.ROOT);
                                pastedName.getClass();
                            } while (!listedName.equals(pastedName));
                            MaterialAlertDialogBuilder conflictBuilder = new MaterialAlertDialogBuilder(activity);
                            conflictBuilder.setTitle(R.string.conflict_title);
                            String message = activity.getString(R.string.conflict_msg, nameOnly);
                            conflictBuilder.setMessage(message);
                            // Overwrite hands the clipboard path, the destination and the current
                            // location to DropboxOverwriteListener in mode 1.
                            conflictBuilder.setPositiveButton(R.string.conflict_overwrite, new DropboxOverwriteListener(owner, clipboard, directory, this.path, localDir, 1));
                            conflictBuilder.setNegativeButton(R.string.dialog_cancel, new CancelClick(owner, this.path, localDir, 4));
                            conflictBuilder.show();
                            return;
                        }
                    }
                    // Without a clash the transfer starts right away off the main thread, using
                    // TransferJob mode 0.
                    BuildersKt.launch(owner.getScope(), Dispatchers.getIO(), CoroutineStart.DEFAULT, (s, c) -> new TransferJob(0, owner, clipboard, directory, this.path, localDir).run(c));
                }
                return;
        }
    }
}
