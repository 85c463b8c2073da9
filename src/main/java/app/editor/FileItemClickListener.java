package app.editor;

import android.view.View;
import android.widget.AdapterView;

import com.galvimex.mobilelatex.R;

import java.io.File;
import java.util.List;

public final class FileItemClickListener implements AdapterView.OnItemClickListener {

    public final Object items;

    public final alert.DialogHandle dialog;

    public final DropboxBrowser browser;

    public final String parentPath;

    public final File workDir;

    public FileItemClickListener(List<BrowserItem> items, alert.DialogHandle dialog, DropboxBrowser browser, String parentPath, File workDir) {
        this.items = items;
        this.dialog = dialog;
        this.browser = browser;
        this.parentPath = parentPath;
        this.workDir = workDir;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List items = (List) this.items;
        alert.DialogHandle dialog = this.dialog;
        DropboxBrowser browser = this.browser;
        String parentPath = this.parentPath;
        File workDir = this.workDir;
        BrowserItem item = (BrowserItem) items.get(position);
        if (item.isParent) {
            dialog.dismiss();
            // Going up strips the last path segment, e.g. "/a/b" becomes "/a"; "/a" gives "", and
            // a result of one character or less is also treated as the root "".
            int lastIndexOf = text.StringUtils.lastIndexOf(parentPath, "/", 6);
            String pPath = lastIndexOf == -1 ? "" : parentPath.substring(0, lastIndexOf);
            if (pPath.length() <= 1) {
                pPath = "";
            }
            browser.downloadFile(workDir, pPath);
            return;
        }
        String path = item.name;
        // At the root the child path is "/name"; deeper it is "parent/name", e.g. "/a" + "b" gives
        // "/a/b".
        String currentPath = parentPath.length() == 0 ? "/".concat(path) : parentPath + "/" + path;
        Object metadata = item.metadata;
        // Anything that is not a folder is downloaded as a file behind a non-cancelable progress
        // dialog; folders close this dialog and open the browser one level down.
        if (!(metadata instanceof dropbox.FolderEntry)) {
            File localFile = new File(workDir, path);
            material.AlertDialogBuilder builder = new material.AlertDialogBuilder(browser.activity);
            builder.setTitle(R.string.dropbox_downloading);
            ((alert.DialogParams) builder.params).cancelable = false;
            alert.DialogHandle progress = builder.show();
            async.CoroutineHelper.launch(browser.scope, async.DispatcherPool.background, new FolderCopyJob(browser, currentPath, localFile, progress, null), 2);
            return;
        }
        dialog.dismiss();
        browser.downloadFile(workDir, currentPath);
    }
}
