/*
 * Holds the download outcome in final fields. invoke builds a fresh copy bound to the given
 * completion through create and runs its invokeSuspend at once. invokeSuspend has no suspension
 * point, so the body finishes in that single call and returns Unit on both outcomes.
 */
package app.editor;

import androidx.appcompat.app.AlertDialog;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import android.widget.Toast;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.R;

import java.io.File;

/**
 * Coroutine run after a Dropbox file download: dismisses the progress dialog,
 * then records the path and reopens the file dialog on the file's folder, or
 * reports the failure.
 */
public final class DropboxDownloadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AlertDialog dialog;
    public final boolean success;
    public final DropboxBrowser browser;
    public final String path;
    public final File localFile;

    public DropboxDownloadCoroutine(AlertDialog dialog, boolean success, DropboxBrowser browser, String path, File localFile, Continuation completion) {
        super(2, completion);
        this.dialog = dialog;
        this.success = success;
        this.browser = browser;
        this.path = path;
        this.localFile = localFile;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        DropboxDownloadCoroutine coroutine = (DropboxDownloadCoroutine) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // The return value is dropped, since the body always ends with Unit.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new DropboxDownloadCoroutine(this.dialog, this.success, this.browser, this.path, this.localFile, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure, before the dialog is touched.
        ResultKt.throwOnFailure(result);
        this.dialog.dismiss();
        DropboxBrowser browser = this.browser;
        MainActivity activity = browser.activity;
        if (this.success) {
            // The remote path is recorded before the folder dialog opens.
            activity.pendingRequests.add(this.path);
            FileBrowser fileBrowser = browser.fileBrowser;
            // getParentFile is null when localFile has no parent in its path, and that null is
            // passed on unchanged.
            File parentFile = this.localFile.getParentFile();
            fileBrowser.showFileDialog(parentFile, FilePickerMode.OPEN, null);
        } else {
            Toast.makeText(activity, R.string.dropbox_download_failed, Toast.LENGTH_SHORT).show();
        }
        return Unit.INSTANCE;
    }
}
