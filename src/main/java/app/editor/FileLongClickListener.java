/*
 * Opens an action menu on a long press in a local file list. The entry whose path equals the
 * current directory's parent is skipped, while any other entry closes the listing dialog and shows
 * six actions handled by FileActionListener in mode 0. The menu's cancel button goes to mode 1
 * with the current directory.
 */
package app.editor;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.galvimex.mobilelatex.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class FileLongClickListener implements AdapterView.OnItemLongClickListener {
    public final ArrayList entries;
    public final File directory;
    public final AlertDialog dialog;
    public final FileBrowser browser;
    public final FilePickerMode mode;
    public final Object extra;

    public FileLongClickListener(ArrayList entries, File file, AlertDialog busyDialog, FileBrowser fileBrowser, FilePickerMode mode, Object extra) {
        this.entries = entries;
        this.directory = file;
        this.dialog = busyDialog;
        this.browser = fileBrowser;
        this.mode = mode;
        this.extra = extra;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        File file = (File) this.entries.get(position);
        File directory = this.directory;
        // When the directory has no parent, the comparison is against null, and since an absolute
        // path is never null, every entry gets the menu.
        if (!Intrinsics.areEqual(file.getAbsolutePath(), directory.getParentFile() != null ? directory.getParentFile().getAbsolutePath() : null)) {
            this.dialog.dismiss();
            // The item index passed to the listener follows this order, from 0 for copy to 5 for
            // the Dropbox upload.
            String[] labels = {this.browser.activity.getString(R.string.option_copy), this.browser.activity.getString(R.string.option_cut), this.browser.activity.getString(R.string.option_rename), this.browser.activity.getString(R.string.option_delete), this.browser.activity.getString(R.string.option_export), this.browser.activity.getString(R.string.dropbox_upload_to)};
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.browser.activity);
            builder.setTitle(file.getName());
            FilePickerMode mode = this.mode;
            Object extra = this.extra;
            FileBrowser browser = this.browser;
            CharSequence[] items = labels;
            FileActionListener listener = new FileActionListener(browser, file, mode, extra, 0);
            builder.setItems(items, listener);
            builder.setNegativeButton(R.string.dialog_cancel, new FileActionListener(this.browser, this.directory, this.mode, this.extra, 1));
            builder.show();
        }
        // The long press is consumed in both cases, including the skipped parent entry.
        return true;
    }
}
