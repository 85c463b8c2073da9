/*
 * Callbacks that BrowserFragment wires to its file browser: the import picker's result, the add
 * and close buttons, the add menu, the create and rename dialogs, observers that keep the path
 * line and entry list in step with MainViewModel, and taps on entries. Each handler reads the
 * current folder from the view model at call time, and each one that changes the disk calls
 * refresh afterwards. Several take a kind number; some branch on it and some ignore it.
 */
package com.galvimex.mobilelatex;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.PopupMenu;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.functions.Function1;

/** The browser's picker results: 1 a picked file is copied into the current folder. */
final class ResultHandler implements ActivityResultCallback {
    final BrowserFragment fragment;
    final int kind;

    ResultHandler(BrowserFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        // Only kind 1 acts, and a null result, which the picker gives when nothing is picked, is
        // ignored.
        if (kind != 1 || result == null) {
            return;
        }
        Uri uri = (Uri) result;
        Context context = fragment.requireContext();
        MainViewModel model = fragment.getViewModel();
        File dir = model.currentDir.getValue();
        if (dir == null) {
            return;
        }
        // The new file's name comes from the picked document's display name, passed through the
        // companion's uniqueFile for the current folder.
        File target = MainViewModel.Companion.uniqueFile(dir, MainViewModel.Companion.getDisplayName(context, uri));
        // Both streams close when the block ends; any exception, including one from a null input
        // stream, is only logged, so the user sees no message.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            ByteStreamsKt.copyTo(in, out, ConstantsKt.DEFAULT_BUFFER_SIZE);
        } catch (Exception e) {
            android.util.Log.e("BrowserFragment", "Import error", e);
        }
        // The list refreshes whether or not the copy worked.
        model.refresh();
    }
}

/** 0 the add button and 1 the tablet action button open the add menu; 2 closes the viewer. */
final class BrowserClickListener implements View.OnClickListener {
    final BrowserFragment fragment;
    final int kind;

    BrowserClickListener(BrowserFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Kind 2 clears the viewer file; kinds 0 and 1, and any other, show the add menu anchored
        // to the tapped view.
        if (kind == 2) {
            fragment.getViewModel().viewerFile.setValue(null);
        } else {
            fragment.showPopupMenu(v);
        }
    }
}

/** The add menu: new folder, new file, import a file. */
final class PopupItemListener implements PopupMenu.OnMenuItemClickListener {
    final MenuItem newFolder;
    final BrowserFragment fragment;
    final MenuItem newFile;
    final MenuItem importFile;

    PopupItemListener(MenuItem newFolder, BrowserFragment fragment, MenuItem newFile, MenuItem importFile) {
        this.newFolder = newFolder;
        this.fragment = fragment;
        this.newFile = newFile;
        this.importFile = importFile;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Items are matched by identity against the MenuItems captured when the menu was built; an
        // unknown item returns false so it is not treated as handled.
        if (item == newFolder) {
            fragment.showNameDialog(false);
        } else if (item == newFile) {
            fragment.showNameDialog(true);
        } else if (item == importFile) {
            fragment.filePickerLauncher.launch("*/*");
        } else {
            return false;
        }
        return true;
    }
}

/** Creates the named file (isFile) or folder in the current folder; a new file opens. */
final class CreateEntryListener implements DialogInterface.OnClickListener {
    final EditText editText;
    final BrowserFragment fragment;
    final boolean isFile;

    CreateEntryListener(EditText editText, BrowserFragment fragment, boolean isFile) {
        this.editText = editText;
        this.fragment = fragment;
        this.isFile = isFile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = editText.getText().toString().trim();
        MainViewModel model = fragment.getViewModel();
        File dir = model.currentDir.getValue();
        // The typed name is trimmed first, so "  main.tex " creates main.tex; a blank name or an
        // unset current folder does nothing and skips the refresh.
        if (name.isEmpty() || dir == null) {
            return;
        }
        File entry = new File(dir, name);
        try {
            if (isFile) {
                // createNewFile returns false for a name that already exists, so an existing file
                // is neither overwritten nor opened.
                if (entry.createNewFile()) {
                    model.openFile(entry, fragment.requireContext());
                }
            } else {
                // mkdirs also makes missing parents, so "a/b" yields a folder a holding b.
                entry.mkdirs();
            }
        } catch (Exception e) {
            // An IOException from createNewFile is only logged; the refresh below still runs.
            android.util.Log.e("BrowserFragment", "Create error", e);
        }
        model.refresh();
    }
}

/** Renames the file in its folder. */
final class RenameListener implements DialogInterface.OnClickListener {
    final EditText editText;
    final File file;
    final BrowserFragment fragment;

    RenameListener(EditText editText, File file, BrowserFragment fragment) {
        this.editText = editText;
        this.file = file;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = editText.getText().toString().trim();
        // A blank name or the current name leaves the file as it is and skips the refresh.
        if (!name.isEmpty() && !name.equals(file.getName())) {
            file.renameTo(new File(file.getParentFile(), name));
            fragment.getViewModel().refresh();
        }
    }
}

/** The path line follows the current folder, scrolled to its end. */
final class CurrentDirObserver implements Function1 {
    final View closeButton;
    final BrowserFragment fragment;
    final boolean isTwoPane;
    final TextView pathText;
    final HorizontalScrollView scrollView;

    CurrentDirObserver(View closeButton, BrowserFragment fragment, boolean isTwoPane, TextView pathText, HorizontalScrollView scrollView) {
        this.closeButton = closeButton;
        this.fragment = fragment;
        this.isTwoPane = isTwoPane;
        this.pathText = pathText;
        this.scrollView = scrollView;
    }

    @Override
    public Object invoke(Object value) {
        // A null folder, or a layout without a path line, leaves the view untouched.
        if (value != null && pathText != null) {
            pathText.setText(fragment.getViewModel().getDisplayPath((File) value));
            if (scrollView != null) {
                // The scroll is posted so it runs after the new text is laid out; FOCUS_RIGHT
                // brings the end of a long path, the deepest folder, into view.
                scrollView.post(() -> scrollView.fullScroll(View.FOCUS_RIGHT));
            }
        }
        return Unit.INSTANCE;
    }
}

/** The list shows the folder's entries, with a ".." row below the workspace root. */
final class EntriesObserver implements Function1 {
    final boolean isTwoPane;
    final BrowserFragment fragment;
    final View emptyView;

    EntriesObserver(boolean isTwoPane, BrowserFragment fragment, View emptyView) {
        this.isTwoPane = isTwoPane;
        this.fragment = fragment;
        this.emptyView = emptyView;
    }

    @Override
    public Object invoke(Object value) {
        List<File> entries = new ArrayList<>();
        MainViewModel model = fragment.getViewModel();
        File dir = model.currentDir.getValue();
        File root = model.getWorkspaceDir();
        // Absolute paths are compared, so with root /w and current folder /w/proj the list starts
        // with a ".." row, while at /w itself it does not.
        if (dir != null && root != null && !dir.getAbsolutePath().equals(root.getAbsolutePath())) {
            entries.add(new File(dir, ".."));
        }
        if (value != null) {
            entries.addAll((List<File>) value);
        }
        fragment.adapter.files = entries;
        fragment.adapter.notifyDataSetChanged();
        if (emptyView != null) {
            // Emptiness is judged on the folder's entries alone, so a subfolder with nothing in it
            // shows the empty view even though the ".." row is listed.
            emptyView.setVisibility(value == null || ((List) value).isEmpty() ? View.VISIBLE : View.GONE);
        }
        return Unit.INSTANCE;
    }
}

/** A tap on an entry (kind 1): ".." goes up, a folder opens, a file opens in the editor. */
final class IndexedCallback implements Function1 {
    final int kind;
    final BrowserFragment fragment;

    IndexedCallback(int kind, BrowserFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object value) {
        File file = (File) value;
        MainViewModel model = fragment.getViewModel();
        Context context = fragment.requireContext();
        // Only the name is checked, matching the ".." row that EntriesObserver adds.
        if (file.getName().equals("..")) {
            model.navigateUp(context);
        } else if (file.isDirectory()) {
            // A folder opens by becoming projectDir; the list is refreshed and the preferences
            // saved after that.
            model.projectDir.setValue(file);
            model.refresh();
            model.savePrefs(context);
        } else {
            model.selectFile(file, context);
        }
        return Unit.INSTANCE;
    }
}

/** A long press on an entry (kind 0): rename it. */
final class FileLongClickCallback implements Function1 {
    final int kind;
    final BrowserFragment fragment;

    FileLongClickCallback(int kind, BrowserFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object value) {
        // The kind is not read; every long press opens the rename dialog for the pressed file.
        fragment.showRenameDialog((File) value);
        return Unit.INSTANCE;
    }
}
