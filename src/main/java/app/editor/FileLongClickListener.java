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

/**
 * Opens the per-file action menu on long press for an entry of the file browser list.
 */
public final class FileLongClickListener implements AdapterView.OnItemLongClickListener {
    public final ArrayList entries;
    public final File directory;
    public final AlertDialog dialog;
    public final FileBrowser fileMenu;
    public final FilePickerMode selection;
    public final Object extra;

    public FileLongClickListener(ArrayList arrayList, File file, AlertDialog busyDialog, FileBrowser fileBrowser, FilePickerMode pasteMode, Object obj) {
        this.entries = arrayList;
        this.directory = file;
        this.dialog = busyDialog;
        this.fileMenu = fileBrowser;
        this.selection = pasteMode;
        this.extra = obj;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        File file = (File) this.entries.get(position);
        File file2 = this.directory;
        // The entry pointing at the current directory's parent is skipped, so the up-navigation
        // row gets no menu. At a root getParentFile is null and every entry gets the menu.
        if (!Intrinsics.areEqual(file.getAbsolutePath(), file2.getParentFile() != null ? file2.getParentFile().getAbsolutePath() : null)) {
            this.dialog.dismiss();
            // Item order matters: FileActionListener mode 0 reacts to the clicked index, so adding
            // or reordering labels shifts the actions.
            String[] strArr = {this.fileMenu.activity.getString(R.string.option_copy), this.fileMenu.activity.getString(R.string.option_cut), this.fileMenu.activity.getString(R.string.option_rename), this.fileMenu.activity.getString(R.string.option_delete), this.fileMenu.activity.getString(R.string.option_export), this.fileMenu.activity.getString(R.string.dropbox_upload_to)};
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.fileMenu.activity);
            builder.setTitle(file.getName());
            FilePickerMode pasteMode = this.selection;
            Object obj = this.extra;
            FileBrowser browser = this.fileMenu;
            CharSequence[] items = strArr;
            FileActionListener listener = new FileActionListener(browser, file, pasteMode, obj, 0);
            builder.setItems(items, listener);
            // Cancel gets mode 1 with the current directory rather than the pressed file.
            builder.setNegativeButton(R.string.dialog_cancel, new FileActionListener(this.fileMenu, this.directory, this.selection, this.extra, 1));
            builder.show();
        }
        // Always reports the press as consumed, so no ordinary click follows, even for the parent
        // row.
        return true;
    }
}
