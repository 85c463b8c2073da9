/*
 * Handles taps in a Dropbox folder listing. The parent entry and folders close the dialog and
 * reopen the browser at the new remote path. A file is downloaded into workDir under its own name
 * by a background coroutine, behind a progress dialog that cannot be cancelled. Remote paths are
 * built from parentPath, which is empty at the Dropbox root.
 */
package app.editor;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.dropbox.core.v2.files.FolderMetadata;
import com.galvimex.mobilelatex.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.io.File;
import java.util.List;

public final class FileItemClickListener implements AdapterView.OnItemClickListener {

    public final Object items;

    public final AlertDialog dialog;

    public final DropboxBrowser browser;

    public final String parentPath;

    public final File workDir;

    public FileItemClickListener(List<DropboxItem> items, AlertDialog dialog, DropboxBrowser browser, String parentPath, File workDir) {
        this.items = items;
        this.dialog = dialog;
        this.browser = browser;
        this.parentPath = parentPath;
        this.workDir = workDir;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List items = (List) this.items;
        AlertDialog dialog = this.dialog;
        DropboxBrowser browser = this.browser;
        String parentPath = this.parentPath;
        File workDir = this.workDir;
        DropboxItem item = (DropboxItem) items.get(position);
        if (item.isParent) {
            dialog.dismiss();
            // The parent path is cut at the last slash. For example, "/a/b" gives "/a", "/a" gives
            // "" because its slash is at index 0, and "" gives "" because no slash is found.
            int lastIndexOf = parentPath.lastIndexOf("/");
            String pPath = lastIndexOf == -1 ? "" : parentPath.substring(0, lastIndexOf);
            // Any result of length one, such as "/", is also treated as the root.
            if (pPath.length() <= 1) {
                pPath = "";
            }
            browser.openFolder(workDir, pPath);
            return;
        }
        String path = item.name;
        // At the root, "x.tex" becomes "/x.tex"; under "/docs" it becomes "/docs/x.tex".
        String currentPath = parentPath.length() == 0 ? "/".concat(path) : parentPath + "/" + path;
        Object metadata = item.metadata;
        if (!(metadata instanceof FolderMetadata)) {
            File localFile = new File(workDir, path);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(browser.activity);
            builder.setTitle(R.string.dropbox_downloading);
            builder.setCancelable(false);
            // The listing dialog stays open during a download; the progress dialog is handed to
            // the download job.
            AlertDialog progress = builder.show();
            // The download runs on the IO dispatcher within the browser's scope.
            BuildersKt.launch(browser.getScope(), Dispatchers.getIO(), CoroutineStart.DEFAULT, (s, c) -> new DropboxDownloadJob(0, browser, localFile, currentPath, progress).run(c));
            return;
        }
        dialog.dismiss();
        browser.openFolder(workDir, currentPath);
    }
}
