package app.editor;

import android.widget.Toast;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.R;

import java.io.File;

/**
 * Coroutine run after a Dropbox file download: dismisses the progress dialog,
 * then records the path and reopens the file dialog on the file's folder, or
 * reports the failure.
 */
public final class DropboxDownloadCoroutine extends z2.f implements f3.p_2 {
    public final e.g_2 dialog;
    public final boolean success;
    public final DropboxBrowser browser;
    public final String path;
    public final File localFile;

    public DropboxDownloadCoroutine(e.g_2 dialog, boolean success, DropboxBrowser browser, String path, File localFile, x2.d_2 completion) {
        super(completion);
        this.dialog = dialog;
        this.success = success;
        this.browser = browser;
        this.path = path;
        this.localFile = localFile;
    }

    @Override
    public final Object g(Object o, Object o2) {
        DropboxDownloadCoroutine coroutine = (DropboxDownloadCoroutine) j((n3.t_2) o, (x2.d_2) o2);
        t2.g_2 unit = t2.g_2.a;
        coroutine.k(unit);
        return unit;
    }

    @Override
    public final x2.d_2 j(Object value, x2.d_2 completion) {
        return new DropboxDownloadCoroutine(this.dialog, this.success, this.browser, this.path, this.localFile, completion);
    }

    @Override
    public final Object k(Object result) {
        // Raises the failure if result carries one, before the UI is touched.
        l2.a_2.L(result);
        // The progress dialog is closed on success and on failure alike.
        this.dialog.dismiss();
        DropboxBrowser browser = this.browser;
        MainActivity activity = browser.activity;
        if (this.success) {
            // The remote path is recorded in the activity's downloadedPaths before the dialog
            // reopens.
            activity.downloadedPaths.add(this.path);
            FileBrowser listener = browser.listener;
            File parentFile = this.localFile.getParentFile();
            // Opens on the folder that holds the downloaded file, in OPEN mode with no extra data.
            listener.showFileDialog(parentFile, FilePickerMode.OPEN, (Object) null);
        } else {
            Toast.makeText(activity, R.string.dropbox_download_failed, Toast.LENGTH_SHORT).show();
        }
        return t2.g_2.a;
    }
}
