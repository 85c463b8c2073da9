package app.editor;

import android.widget.Toast;

import com.galvimex.mobilelatex.MainActivity;

import java.io.File;

/**
 * Coroutine run once a Dropbox transfer finishes, dispatching on
 * {@link #kind}. Mode 0 follows a whole-folder download; mode 1 syncs after a
 * successful operation and reopens the browser at the given path.
 */
public final class FolderTransferCoroutine extends z2.f implements f3.p_2 {
    /**
     * 0 after a whole-folder download, 1 after a sync operation.
     */
    public final int kind;
    /**
     * The progress dialog in mode 0, the remote path to reopen in mode 1.
     */
    public final Object payload;
    public final boolean success;
    public final DropboxBrowser browser;
    public final File localFile;

    /* --- mode 0 (after a whole-folder download) --- */
    public FolderTransferCoroutine(e.g_2 dialog, boolean success, DropboxBrowser browser, File localFile, x2.d_2 completion) {
        super(completion);
        this.kind = 0;
        this.payload = dialog;
        this.success = success;
        this.browser = browser;
        this.localFile = localFile;
    }

    /* --- mode 1 (sync, then reopen the browser at the path) --- */
    public FolderTransferCoroutine(boolean success, DropboxBrowser browser, String path, File localFile, x2.d_2 completion) {
        super(completion);
        this.kind = 1;
        this.success = success;
        this.browser = browser;
        this.payload = path;
        this.localFile = localFile;
    }

    @Override
    public final Object g(Object o, Object o2) {
        switch (this.kind) {
            case 0:
                // Both kinds do the same: a fresh copy bound to the completion, run with the unit
                // value.
                return ((FolderTransferCoroutine) j((n3.t_2) o, (x2.d_2) o2)).k(t2.g_2.a);
            default:
                return ((FolderTransferCoroutine) j((n3.t_2) o, (x2.d_2) o2)).k(t2.g_2.a);
        }
    }

    @Override
    public final x2.d_2 j(Object value, x2.d_2 completion) {
        switch (this.kind) {
            case 0:
                return new FolderTransferCoroutine((e.g_2) this.payload, this.success, this.browser, this.localFile, completion);
            default:
                return new FolderTransferCoroutine(this.success, this.browser, (String) this.payload, this.localFile, completion);
        }
    }

    @Override
    public final Object k(Object result) {
        t2.g_2 unit = t2.g_2.a;
        switch (this.kind) {
            case 0: {
                // Raises the failure if result carries one, before the dialog is dismissed.
                l2.a_2.L(result);
                ((e.g_2) this.payload).dismiss();
                MainActivity activity = this.browser.activity;
                if (this.success) {
                    Toast.makeText(activity, "Folder berhasil diunduh", Toast.LENGTH_SHORT).show();
                    FileBrowser listener = this.browser.listener;
                    // Opens the downloaded folder itself, unlike a single file, which opens its
                    // parent.
                    listener.showFileDialog(this.localFile, FilePickerMode.OPEN, (Object) null);
                } else {
                    Toast.makeText(activity, "Gagal mengunduh folder", Toast.LENGTH_SHORT).show();
                }
                return unit;
            }
            default: {
                l2.a_2.L(result);
                if (this.success) {
                    // The clipboard is cleared only if the browser is busy when this runs.
                    if (this.browser.busy) {
                        this.browser.clipboard = null;
                    }
                    MainActivity activity = this.browser.activity;
                    int state = MainActivity.syncState;
                    // Sync runs only on success; the browser is reopened at the path either way.
                    activity.syncDropbox(true, null);
                }
                this.browser.downloadFile(this.localFile, (String) this.payload);
                return unit;
            }
        }
    }
}
