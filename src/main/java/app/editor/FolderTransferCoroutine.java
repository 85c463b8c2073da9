/*
 * Packs two post-transfer continuations into one class. kind picks the branch in create and
 * invokeSuspend, and payload holds what that branch needs: the progress AlertDialog in mode 0 and
 * the remote path String in mode 1. invoke makes a copy bound to the new completion with create,
 * which picks the constructor for the same kind, and runs it at once. Neither branch suspends, so
 * each returns Unit in that single call.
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

import java.io.File;

/**
 * Coroutine run once a Dropbox transfer finishes, dispatching on
 * {@link #kind}. Mode 0 follows a whole-folder download; mode 1 syncs after a
 * successful operation and reopens the browser at the given path.
 */
public final class FolderTransferCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Either 0 or 1, fixed by whichever constructor ran; every value other than 0 takes the mode 1
     * branch.
     */
    public final int kind;
    public final Object payload;
    public final boolean success;
    public final DropboxBrowser browser;
    public final File localFile;

    /* --- mode 0 (after a whole-folder download) --- */
    public FolderTransferCoroutine(AlertDialog dialog, boolean success, DropboxBrowser browser, File localFile, Continuation completion) {
        super(2, completion);
        this.kind = 0;
        this.payload = dialog;
        this.success = success;
        this.browser = browser;
        this.localFile = localFile;
    }

    /* --- mode 1 (sync, then reopen the browser at the path) --- */
    public FolderTransferCoroutine(boolean success, DropboxBrowser browser, String path, File localFile, Continuation completion) {
        super(2, completion);
        this.kind = 1;
        this.success = success;
        this.browser = browser;
        this.payload = path;
        this.localFile = localFile;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        switch (this.kind) {
            case 0:
                // Both cases are identical; the mode is carried over by create.
                return ((FolderTransferCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((FolderTransferCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (this.kind) {
            case 0:
                return new FolderTransferCoroutine((AlertDialog) this.payload, this.success, this.browser, this.localFile, completion);
            default:
                return new FolderTransferCoroutine(this.success, this.browser, (String) this.payload, this.localFile, completion);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                ResultKt.throwOnFailure(result);
                ((AlertDialog) this.payload).dismiss();
                MainActivity activity = this.browser.activity;
                if (this.success) {
                    // Both messages are fixed text rather than string resources, so they do not
                    // follow the device language.
                    Toast.makeText(activity, "Folder berhasil diunduh", Toast.LENGTH_SHORT).show();
                    FileBrowser fileBrowser = this.browser.fileBrowser;
                    // On success the browser opens on the downloaded folder itself, not on its
                    // parent.
                    fileBrowser.showFileDialog(this.localFile, FilePickerMode.OPEN, null);
                } else {
                    Toast.makeText(activity, "Gagal mengunduh folder", Toast.LENGTH_SHORT).show();
                }
                return unit;
            }
            default: {
                ResultKt.throwOnFailure(result);
                if (this.success) {
                    // The clipboard is cleared only if the browser is in cut mode when this runs.
                    if (this.browser.cutMode) {
                        this.browser.clipboard = null;
                    }
                    MainActivity activity = this.browser.activity;
                    activity.syncDropbox(true, null);
                }
                // Runs whether or not the operation succeeded, so the browser always returns to
                // the remote folder in payload, with localFile as the local side.
                this.browser.openFolder(this.localFile, (String) this.payload);
                return unit;
            }
        }
    }
}
