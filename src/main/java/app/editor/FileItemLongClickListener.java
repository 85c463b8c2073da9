/*
 * Long-press menu for Dropbox entries. It closes the listing and offers copy, cut, rename and
 * delete, plus a folder-download entry for folders, all aimed at the entry's full remote path. The
 * chosen option goes to DropboxItemDialogListener, and the Cancel button to CancelClick, which is
 * built with the same folder and working directory.
 */
package app.editor;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.dropbox.core.v2.files.FolderMetadata;
import com.galvimex.mobilelatex.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {

    public final Object items;

    public final AlertDialog dialog;

    public final DropboxBrowser browser;

    public final String parentPath;

    public final File workDir;

    public FileItemLongClickListener(List<DropboxItem> items, AlertDialog dialog, DropboxBrowser browser, String parentPath, File workDir) {
        this.items = items;
        this.dialog = dialog;
        this.browser = browser;
        this.parentPath = parentPath;
        this.workDir = workDir;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        List items = (List) this.items;
        AlertDialog dialog = this.dialog;
        DropboxBrowser browser = this.browser;
        String parentPath = this.parentPath;
        File workDir = this.workDir;
        DropboxItem item = (DropboxItem) items.get(position);
        // The parent entry gets no menu, but true is still returned, so the press is consumed and
        // no click follows it.
        if (!item.isParent) {
            dialog.dismiss();
            String path = item.name;
            Context ctx = browser.activity;
            // Same path rule as a tap: "/name" at the root, otherwise parentPath + "/" + name.
            String remotePath = parentPath.length() == 0 ? "/".concat(path) : parentPath + "/" + path;
            ArrayList options = new ArrayList(Arrays.asList(new String[]{ctx.getString(R.string.option_copy), ctx.getString(R.string.option_cut), ctx.getString(R.string.option_rename), ctx.getString(R.string.option_delete)}));
            if (item.metadata instanceof FolderMetadata) {
                // For folders, inserting at index 0 shifts every other option down by one. The
                // listener receives this same list, so the positions it sees match the labels
                // shown.
                options.add(0, "Download Folder");
            }
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(browser.activity);
            builder.setTitle(path);
            CharSequence[] labels = (CharSequence[]) options.toArray(new String[0]);
            DropboxItemDialogListener itemDialogListener = new DropboxItemDialogListener(options, browser, remotePath, workDir, item, parentPath, items);
            builder.setItems(labels, itemDialogListener);
            // Cancel occupies the positive-button slot.
            builder.setPositiveButton(R.string.dialog_cancel, new CancelClick(browser, parentPath, workDir, 3));
            builder.show();
        }
        return true;
    }
}
