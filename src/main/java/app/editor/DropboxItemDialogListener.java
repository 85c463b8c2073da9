/*
 * Handles taps in two Dropbox dialogs, chosen by mode: the options list for one item, and the
 * rename box that list can open. A tap in the options list reads the tapped label and then does
 * one of four things: it downloads the folder in a coroutine, stores the item path in the browser
 * as a copy or cut, opens a rename dialog backed by a new mode-0 listener, or asks the user to
 * confirm a delete. Saving a rename checks the listing for a name clash and asks before
 * overwriting; otherwise it calls startTransfer. A blank or unchanged rename just reopens the
 * listing.
 */
package app.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import com.galvimex.mobilelatex.R;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class DropboxItemDialogListener implements DialogInterface.OnClickListener
{

    /**
     * 0 when built by the first constructor (the rename save button), 1 when built by the second
     * (the item options list).
     */
    public final int mode;
    /**
     * The name EditText in mode 0; in mode 1 the option labels, indexed by the tapped row.
     */
    public final Object source;
    /**
     * In mode 1, the item's remote path, used as the clipboard value, the download source and the
     * rename listener's folder; in mode 0, the item's old name.
     */
    public final String baseName;
    public final Object entries;
    public final DropboxBrowser host;
    /**
     * In mode 1, the listing path reopened after copy or cut; in mode 0, the item's path handed to
     * startTransfer, while entry holds the listing path.
     */
    public final String folder;
    public final Object entry;
    public final File dir;

    public DropboxItemDialogListener(EditText source, String baseName, List entries, DropboxBrowser host, String folder, String entry, File file)
    {
        mode = 0;
        this.source = source;
        this.baseName = baseName;
        this.entries = entries;
        this.host = host;
        this.folder = folder;
        this.entry = entry;
        dir = file;
    }

    public DropboxItemDialogListener(ArrayList source, DropboxBrowser host, String baseName, File file, DropboxItem entry, String folder, List entries)
    {
        mode = 1;
        this.source = source;
        this.host = host;
        this.baseName = baseName;
        dir = file;
        this.entry = entry;
        this.folder = folder;
        this.entries = entries;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        if (mode == 0)
        {
            EditText nameInput = (EditText) source;
            Context context = host.activity;
            String entryName = (String) entry;
            // Trimming first means " a.tex " against a baseName of "a.tex" counts as unchanged and
            // falls to the else branch, which just reopens the listing.
            String newName = StringsKt.trim(nameInput.getText().toString()).toString();
            int length = newName.length();
            if (length > 0 && !newName.equals(baseName))
            {
                if (((Collection) entries).isEmpty())
                {
                    host.startTransfer(folder, newName, entryName, dir);
                    return;
                }
                Iterator iterator = ((Iterable) entries).iterator();
                String existing;
                String wanted;
                // Stops at the first other item whose name matches ignoring case (the item itself
                // is no clash, so a change of case only renames it); reaching the end without one
                // means the rename proceeds.
                do
                {
                    if (!iterator.hasNext())
                    {
                        host.startTransfer(folder, newName, entryName, dir);
                        return;
                    }
                    String name = ((DropboxItem) iterator.next()).name;
                    Locale locale = Locale.ROOT;
                    existing = name.toLowerCase(locale);
                    wanted = newName.toLowerCase(locale);
                } while (!existing.equals(wanted) || existing.equals(baseName.toLowerCase(Locale.ROOT)));
                // an entry with the same name exists: ask before overwriting
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle(R.string.conflict_title);
                String message = context.getString(R.string.conflict_msg, newName);
                builder.setMessage(message);
                // Overwrite receives the same folder, name, listing path and directory that
                // startTransfer would have received.
                builder.setPositiveButton(R.string.conflict_overwrite, new DropboxOverwriteListener(host, folder, newName, entryName, dir, 0));
                builder.setNegativeButton(R.string.dialog_cancel, new CancelClick(host, entryName, dir, 2));
                builder.show();
                return;
            } else
            {
                host.openFolder(dir, entryName);
                return;
            }
        }

        ArrayList options = (ArrayList) source;
        Context context = host.activity;
        String itemName = ((DropboxItem) entry).name;
        // which indexes the option labels, so they must be in the same order the list shows them.
        String option = (String) options.get(which);
        // Matched against a literal label, while the other options are compared against string
        // resources.
        if (option.equals("Download Folder"))
        {
            File target = new File(dir, itemName);
            MaterialAlertDialogBuilder progressBuilder = new MaterialAlertDialogBuilder(context);
            progressBuilder.setMessage("Downloading folder...");
            progressBuilder.setCancelable(false);
            // The user cannot dismiss the progress dialog, which is passed to the job; the job
            // runs on the IO dispatcher in the browser's scope.
            AlertDialog progress = progressBuilder.show();
            BuildersKt.launch(host.getScope(), Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, c) -> new DropboxDownloadJob(1, host, target, baseName, progress).run(c));
            return;
        }
        if (option.equals(context.getString(R.string.option_copy)))
        {
            // Copy and cut both remember the path; cutMode tells them apart, true for cut.
            host.clipboard = baseName;
            host.cutMode = false;
            // Returns to the current listing once the path is stored.
            host.openFolder(dir, folder);
            return;
        }
        if (option.equals(context.getString(R.string.option_cut)))
        {
            host.clipboard = baseName;
            host.cutMode = true;
            host.openFolder(dir, folder);
            return;
        }
        if (option.equals(context.getString(R.string.option_rename)))
        {
            EditText input = new EditText(context);
            input.setText(itemName);
            input.setSingleLine(true);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setTitle(R.string.dialog_rename_title);
            builder.setView(input);
            // The argument order remaps roles: the item name becomes the new listener's baseName,
            // the item path its folder, and this listing path its entry.
            builder.setPositiveButton(R.string.dialog_rename_save, new DropboxItemDialogListener(input, itemName, (List) entries, host, baseName, folder, dir));
            builder.setNegativeButton(R.string.dialog_cancel, new CancelClick(host, folder, dir, 0));
            builder.show();
            return;
        }
        // No branch matches an unknown label, so a tap on one does nothing.
        if (option.equals(context.getString(R.string.option_delete)))
        {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setTitle(R.string.dialog_delete_title);
            String message = context.getString(R.string.dropbox_delete_confirm, itemName);
            builder.setMessage(message);
            // Confirming hands the browser, item path, listing path and directory to FileListClick
            // kind 0, which launches FileCheckAndSendTask on the IO dispatcher.
            builder.setPositiveButton(R.string.dialog_delete_confirm, new FileListClick(host, baseName, folder, dir, 0));
            builder.setNegativeButton(R.string.dialog_cancel, new CancelClick(host, folder, dir, 1));
            builder.show();
        }
    }
}
