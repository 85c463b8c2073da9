/*
 * A two-argument suspend lambda run by DropboxBrowser after a folder-creation attempt. invoke
 * builds a fresh copy through create, carrying over mode and the captured browser, folder and
 * path, and runs its body in one step. The body has no suspension point. It first rethrows a
 * failed result, and only mode 2 shows a short failure toast before the folder is reopened.
 */
package app.editor;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import android.widget.Toast;

import com.galvimex.mobilelatex.R;

import java.io.File;

/**
 * Coroutine body that ends an attempt to create a folder; every mode calls openFolder with the same
 * parent folder and remote path.
 */
public final class FolderCreateContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Modes 0, 1 and 3 behave the same, while 2 adds the toast. Any value above 2 is rebuilt as 3
     * by create, so an unknown mode acts like 0.
     */
    public final int mode;
    public final File parentFolder;
    public final String remotePath;
    public final DropboxBrowser owner;

    public FolderCreateContinuation(DropboxBrowser owner, String remotePath, File parentFolder, Continuation completion, int mode) {
        // Arity 2 matches the Function2 interface that invoke implements.
        super(2, completion);
        this.mode = mode;
        this.owner = owner;
        this.remotePath = remotePath;
        this.parentFolder = parentFolder;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        switch (this.mode) {
            // The fresh copy's invokeSuspend returns Unit directly, so the caller receives Unit
            // rather than a suspension marker.
            case 0: return ((FolderCreateContinuation) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 1: return ((FolderCreateContinuation) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 2: return ((FolderCreateContinuation) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            default: return ((FolderCreateContinuation) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (this.mode) {
            case 0: return new FolderCreateContinuation(owner, remotePath, parentFolder, completion, 0);
            case 1: return new FolderCreateContinuation(owner, remotePath, parentFolder, completion, 1);
            case 2: return new FolderCreateContinuation(owner, remotePath, parentFolder, completion, 2);
            default: return new FolderCreateContinuation(owner, remotePath, parentFolder, completion, 3);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.mode) {
            // throwOnFailure rethrows the exception held by a failed result, so openFolder runs
            // only when the resumed value is a success.
            case 0: ResultKt.throwOnFailure(result); this.owner.openFolder(this.parentFolder, this.remotePath); return Unit.INSTANCE;
            case 1: ResultKt.throwOnFailure(result); this.owner.openFolder(this.parentFolder, this.remotePath); return Unit.INSTANCE;
            // The toast uses the browser's activity as its context and shows before the folder is
            // reopened.
            case 2: ResultKt.throwOnFailure(result); Toast.makeText(this.owner.activity, R.string.msg_create_folder_failed, Toast.LENGTH_SHORT).show(); this.owner.openFolder(this.parentFolder, this.remotePath); return Unit.INSTANCE;
            default: ResultKt.throwOnFailure(result); this.owner.openFolder(this.parentFolder, this.remotePath); return Unit.INSTANCE;
        }
    }
}
