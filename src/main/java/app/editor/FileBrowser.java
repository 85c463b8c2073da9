/*
 * Local file-browser dialogs over the editor's root folder. showFileDialog lists one directory and
 * hands this browser to the list, button and long-click listeners it creates. moveEntry and
 * renameEntry reopen a dialog when they finish, and saveToFile redraws the tabs. Open tabs are
 * shared through TabManager, so moving or renaming rewrites the file of every tab at or under the
 * affected path. clipboardFile and cutMode hold a pending copy or cut between dialogs, and
 * currentDir remembers the last directory shown so that resolveStartDir can return to it.
 */
package app.editor;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import android.net.Uri;
import android.widget.Toast;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.FilesKt;
import kotlin.io.OnErrorAction;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class FileBrowser {

    public final MainActivity activity;

    public final TabManager tabManager;

    public final DropboxHelper dropboxHelper;

    public final File rootDir;

    public final CoroutineScope scope;

    public final Set<File> remotePaths;

    public final ActivityResultLauncher<String> launcherFile;

    public final ActivityResultLauncher<Uri> launcherDir;

    public final List<String> textExtensions;

    public final List<String> pdfExtensions;

    /**
     * Entry waiting to be pasted; while it is non-null, the dialog's first mode offers a Paste
     * button.
     */
    public File clipboardFile;

    /**
     * True when clipboardFile was cut rather than copied; moveEntry then renames instead of
     * copying.
     */
    public boolean cutMode;

    /**
     * Set by every showFileDialog call and read by resolveStartDir.
     */
    public File currentDir;

    public File pendingFile;

    public FileBrowser(MainActivity activity, TabManager tabManager, DropboxHelper dropboxHelper, File root, CoroutineScope scope, LinkedHashSet<File> remotePaths, ActivityResultLauncher<String> launcherFile, ActivityResultLauncher<Uri> launcherDir) {
        this.activity = activity;
        this.tabManager = tabManager;
        this.dropboxHelper = dropboxHelper;
        this.rootDir = root;
        this.scope = scope;
        this.remotePaths = remotePaths;
        this.launcherFile = launcherFile;
        this.launcherDir = launcherDir;
        this.textExtensions = CollectionsKt.listOf(new String[]{"tex", "bib", "cls", "bst", "sty", "dat", "txt"});
        this.pdfExtensions = CollectionsKt.listOf(new String[]{"pdf", "jpg", "jpeg", "png"});
    }

    /**
     * Pastes itemToMove at newPath; the browse arguments say which dialog to reopen afterwards.
     */
    public final void moveEntry(File itemToMove, File newPath, File browseDir, FilePickerMode browseMode, Object browseExtra) {
        try {
            if (this.cutMode) {
                if (itemToMove.renameTo(newPath)) {
                    Iterator it = this.tabManager.tabs.iterator();
                    while (it.hasNext()) {
                        TabItem tab = (TabItem) it.next();
                        File file = tab.file;
                        // Tabs are matched by absolute path. For example, moving /r/a to /r/c
                        // turns a tab at /r/a/b.tex into /r/c/b.tex, through the relative path
                        // b.tex.
                        if (Intrinsics.areEqual(file != null ? file.getAbsolutePath() : null, itemToMove.getAbsolutePath())) {
                            tab.file = newPath;
                        } else if (file != null && FilesKt.startsWith(file, itemToMove)) {
                            // A file inside a moved folder moves with it.
                            tab.file = FilesKt.resolve(newPath, FilesKt.relativeTo(file, itemToMove));
                        }
                    }
                    // The clipboard is cleared only after a successful cut; a copy leaves it
                    // set so it can be pasted again.
                    this.clipboardFile = null;
                }
            } else if (!FilesKt.copyRecursively(itemToMove, newPath, true, (f, e) -> OnErrorAction.TERMINATE)) {
                throw new IOException(itemToMove.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.activity, this.activity.getString(R.string.msg_error_generic, e.getMessage()), Toast.LENGTH_SHORT).show();
        }
        // The dialog is reopened even when the move or copy failed (a failed copy is reported
        // first), to show the current state of the folder.
        showFileDialog(browseDir, browseMode, browseExtra);
    }

    /**
     * Returns currentDir while its absolute path starts with the root's path, and otherwise the
     * root. Before any dialog has been shown, currentDir is null, so the root is used.
     */
    public final File resolveStartDir() {
        File remembered = this.currentDir;
        File root = this.rootDir;
        File startDir = null;
        if (remembered != null) {
            String rememberedPath = remembered.getAbsolutePath();
            String rootPath = root.getAbsolutePath();
            if (rememberedPath.startsWith(rootPath)) {
                startDir = remembered;
            }
        }
        return startDir == null ? root : startDir;
    }

    public final void renameEntry(File source, File dest) {
        // Tabs change only when the rename succeeds, but the parent directory is reopened in OPEN
        // mode either way.
        if (source.renameTo(dest)) {
            TabManager tabManager = this.tabManager;
            Iterator it = tabManager.tabs.iterator();
            while (it.hasNext()) {
                TabItem tab = (TabItem) it.next();
                File tabFile = tab.file;
                if (Intrinsics.areEqual(tabFile != null ? tabFile.getAbsolutePath() : null, source.getAbsolutePath())) {
                    tab.file = dest;
                } else if (tabFile != null && FilesKt.startsWith(tabFile, source)) {
                    // A file inside a renamed folder moves with it.
                    tab.file = FilesKt.resolve(dest, FilesKt.relativeTo(tabFile, source));
                }
            }
            tabManager.renderTabs();
        }
        File parent = source.getParentFile();
        // getClass() acts as a null check here: a source without a parent throws
        // NullPointerException before any dialog opens.
        parent.getClass();
        showFileDialog(parent, FilePickerMode.OPEN, null);
    }

    public final void saveToFile(File file) {
        // When saveFile reports failure, the tabs are left untouched.
        if (!this.activity.saveFile(file)) {
            return;
        }
        TabManager tabManager = this.tabManager;
        int selectedIndex = tabManager.selectedIndex;
        // -1 means no tab is selected; the tabs are still redrawn.
        if (selectedIndex != -1) {
            TabItem tabItem = (TabItem) tabManager.tabs.get(selectedIndex);
            tabItem.file = file;
            // The tab now mirrors the saved file, so it is marked unmodified.
            tabItem.isModified = false;
        }
        tabManager.renderTabs();
    }

    public final void showFileDialog(File directory, FilePickerMode mode, Object obj) {
        this.currentDir = directory;
        // listFiles returns null for an unreadable path or one that is not a directory, which then
        // shows as an empty list.
        File[] children = directory.listFiles();
        if (children == null) {
            children = new File[0];
        }
        ArrayList visible = new ArrayList();
        for (File file : children) {
            String name = file.getName();
            // Hidden entries, whose names start with a dot, are not listed.
            if (!name.startsWith(".")) {
                visible.add(file);
            }
        }
        // In OPEN mode the first key is false only for directories, and false sorts before true,
        // so folders come first. In the other modes every entry gets TRUE, so only
        // FileNameNormalizer's key orders them.
        Iterable sorted = CollectionsKt.sortedWith(visible, ComparisonsKt.compareBy(new Function1[]{new MultiFunction(1, mode), new FileNameNormalizer()}));
        // Display names and the matching files, with ".." first when not at the root
        ArrayList names = new ArrayList();
        // files stays parallel to names, so a clicked position indexes the matching File,
        // including ".." at position 0 when it is present.
        ArrayList files = new ArrayList();
        File root = this.rootDir;
        // ".." appears only below the root, so the listing never offers a step above rootDir.
        if (!Intrinsics.areEqual(directory.getAbsolutePath(), root.getAbsolutePath()) && directory.getParentFile() != null) {
            names.add("..");
            File parentFile = directory.getParentFile();
            parentFile.getClass();
            files.add(parentFile);
        }
        for (File entry : (Iterable<File>) sorted) {
            names.add(entry.getName());
            files.add(entry);
        }
        LocalFileAdapter localFileAdapter = new LocalFileAdapter(files, names, this.remotePaths, root);
        int titleRes;
        // Ordinals 0 to 3 pick the open, save, import and import-folder titles; any other ordinal
        // throws.
        switch (mode.ordinal()) {
            case 0:
                titleRes = R.string.dialog_open_title;
                break;
            case 1:
                titleRes = R.string.dialog_save_title;
                break;
            case 2:
                titleRes = R.string.dialog_import_title;
                break;
            case 3:
                titleRes = R.string.import_folder_to_title;
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        // The root is titled with its label rather than its folder name.
        String title = this.activity.getString(titleRes, directory.equals(root) ? this.activity.getString(R.string.import_root_label) : directory.getName());
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.activity);
        builder.setTitle(title);
        FileListClick onItemClickListener = new FileListClick(files, this, mode, obj, 1);
        builder.setAdapter(localFileAdapter, onItemClickListener);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setNeutralButton(R.string.dialog_new_folder, new FileActionListener(this, directory, mode, obj, 3));
        int modeIndex = mode.ordinal();
        // The positive button depends on the mode. Ordinal 0 offers Paste only while clipboardFile
        // is set, ordinal 1 selects this folder, and ordinals 2 and 3 import into it.
        if (modeIndex != 0) {
            if (modeIndex == 1) {
                builder.setPositiveButton(R.string.dialog_select_folder, new FileDialogClickListener(this, directory, 4));
            } else if (modeIndex == 2 || modeIndex == 3) {
                builder.setPositiveButton(R.string.dialog_import_here, new FileActionListener(mode, this, obj, directory));
            } else {
                throw new kotlin.NoWhenBranchMatchedException();
            }
        } else if (this.clipboardFile != null) {
            builder.setPositiveButton(R.string.dialog_paste, new FileActionListener(this, directory, mode, obj, 4));
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        // Long-press actions are attached only in OPEN mode.
        if (mode == FilePickerMode.OPEN) {
            dialog.getListView().setOnItemLongClickListener(new FileLongClickListener(files, directory, dialog, this, mode, obj));
        }
        // Once the dialog is showing, a Dropbox sync starts with a callback that holds this
        // dialog.
        this.activity.syncDropbox(false, new RemotePathsCallback(dialog, 0, this));
    }
}
