/*
 * invoke rebuilds this lambda through create with the same owner and mode, then runs the body,
 * which has no suspension point and finishes in one call. Modes 0 and 1 pass true and null to
 * syncDropbox on the browser's activity and return Unit. The remaining mode returns the decoded
 * Bitmap, or null.
 */
package app.editor;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvimex.mobilelatex.MainActivity;

/**
 * Coroutine body with three modes: 0 and 1 start a Dropbox sync, anything else
 * decodes a bitmap from the adapter file.
 */
public final class ThumbnailContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Any value other than 0 or 1 is rebuilt as 2 by create.
     */
    public final int mode;
    /**
     * The owner type must match the mode: DropboxBrowser for 0 and 1, PdfPageAdapter otherwise, or
     * the casts fail.
     */
    public final Object owner; // Can be DropboxBrowser, PdfPageAdapter

    public ThumbnailContinuation(Object owner, Continuation completion, int mode) {
        // Arity 2 matches the Function2 interface that invoke implements.
        super(2, completion);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        switch (this.mode) {
            case 0:
                // Every mode makes a fresh copy through create and runs it from the start.
                return ((ThumbnailContinuation) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((ThumbnailContinuation) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((ThumbnailContinuation) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (this.mode) {
            case 0:
                return new ThumbnailContinuation((DropboxBrowser) owner, completion, 0);
            case 1:
                return new ThumbnailContinuation((DropboxBrowser) owner, completion, 1);
            default:
                return new ThumbnailContinuation((PdfPageAdapter) owner, completion, 2);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.mode) {
            case 0: {
                // throwOnFailure rethrows a failed resume value before any sync starts.
                ResultKt.throwOnFailure(result);
                MainActivity activity = ((DropboxBrowser) owner).activity;
                activity.syncDropbox(true, null);
                return Unit.INSTANCE;
            }
            case 1: {
                ResultKt.throwOnFailure(result);
                MainActivity activity = ((DropboxBrowser) owner).activity;
                activity.syncDropbox(true, null);
                return Unit.INSTANCE;
            }
            default: {
                ResultKt.throwOnFailure(result);
                Bitmap bitmap = null;
                try {
                    // A missing or undecodable file gives null, since decodeFile returns null in
                    // that case. Any Exception, including one from a null file, is swallowed, but
                    // an Error such as running out of memory is not caught.
                    bitmap = BitmapFactory.decodeFile(((PdfPageAdapter) owner).file.getAbsolutePath());
                } catch (Exception ignored) {
                }
                return bitmap;
            }
        }
    }
}
