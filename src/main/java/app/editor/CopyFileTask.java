/*
 * Runs one of two copy jobs as a coroutine body. Mode 0 uploads to Dropbox: for a directory it
 * hands each immediate child to FileTreeUtils, and for a single file it streams the file to the
 * remote path with overwrite. Mode 1 resolves which document a content Uri points at and copies
 * that document tree into a local File, returning true on success and false on failure. invoke
 * first calls create, which copies this instance's fields into a fresh one bound to the new
 * continuation, and then runs invokeSuspend on that copy.
 */
package app.editor;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.UploadBuilder;
import com.dropbox.core.v2.files.WriteMode;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;

import java.io.File;
import java.io.FileInputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * One class serves two copy jobs chosen by mode: 0 walks a local file or directory into a
 * Dropbox client, 1 copies a document tree from a content Uri into a local File. The three Object
 * fields change type with mode.
 */
public final class CopyFileTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the base directory File in mode 0 and the Context in mode 1.
     */
    public final Object contextOrFile;
    /**
     * Holds the DbxClientV2 in mode 0 and the source Uri in mode 1.
     */
    public final Object uriOrOutput;
    /**
     * Holds the remote path String in mode 0 and the ContentResolver in mode 1.
     */
    public final Object resolverOrName;
    /**
     * Local source in mode 0 and local copy target in mode 1.
     */
    public final File file;
    public final int mode;

    public CopyFileTask(File file, DbxClientV2 client, File baseDir, String basePath, Continuation continuation) {
        // Arity 2 matches the Function2 form that coroutine builders call with a scope and a
        // continuation.
        super(2, continuation);
        mode = 0;
        this.file = file;
        this.uriOrOutput = client;
        this.contextOrFile = baseDir;
        this.resolverOrName = basePath;
    }

    public CopyFileTask(Context context, Uri uri, ContentResolver contentResolver, File file, Continuation continuation) {
        super(2, continuation);
        mode = 1;
        this.contextOrFile = context;
        this.uriOrOutput = uri;
        this.resolverOrName = contentResolver;
        this.file = file;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Mode 0 ignores the body's result and always returns Unit, while mode 1 returns the
        // Boolean that invokeSuspend produced.
        int mode = this.mode;
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation completion = (Continuation) continuation;
        switch (mode) {
            case 0:
                CopyFileTask task = (CopyFileTask) create(coroutineScope, completion);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            default:
                CopyFileTask copyTask = (CopyFileTask) create(coroutineScope, completion);
                return copyTask.invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The scope argument is ignored, and only the continuation changes between the original
        // and the copy.
        switch (mode) {
            case 0:
                DbxClientV2 client = (DbxClientV2) this.uriOrOutput;
                File baseDir = (File) this.contextOrFile;
                String remotePath = (String) this.resolverOrName;
                return new CopyFileTask(this.file, client, baseDir, remotePath, continuation);
            default:
                Context context = (Context) this.contextOrFile;
                Uri uri = (Uri)this.uriOrOutput;
                ContentResolver contentResolver = (ContentResolver)this.resolverOrName;
                File target = this.file;
            return new CopyFileTask(context, uri, contentResolver, target, continuation);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            switch (mode) {
                case 0:
                    DbxClientV2 client = (DbxClientV2) this.uriOrOutput;
                    // A failed resumption result is rethrown before any file work starts.
                    ResultKt.throwOnFailure(result);
                    File file = this.file;
                    // Only the immediate children are walked here, and a listFiles result of null,
                    // such as for an unreadable directory, uploads nothing and still returns Unit.
                    if (file.isDirectory()) {
                        File[] listFiles = file.listFiles();
                        if (listFiles != null) {
                            for (File child : listFiles) {
                                if (child.isDirectory()) {
                                    File targetRoot = (File) this.contextOrFile;
                                    FileTreeUtils.uploadFolder(child, client, targetRoot);
                                } else {
                                    File targetRoot = (File) this.contextOrFile;
                                    // The remote name of a child file is its path relative to the
                                    // base directory, so the local layout is kept on the server.
                                    FileTreeUtils.uploadFile(child, client, FileTreeUtils.relativePath(child, targetRoot));
                                }
                            }
                        }
                    } else {
                        String remotePath = (String) this.resolverOrName;
                        FileInputStream fileInputStream = new FileInputStream(file);
                        try {
                            DbxUserFilesRequests files = client.files();
                            files.getClass();
                            UploadBuilder uploadBuilder = files.uploadBuilder(remotePath);
                            WriteMode writeMode = WriteMode.OVERWRITE;
                            // OVERWRITE is never null, so the upload replaces any file at that path.
                            if (writeMode != null) {
                                uploadBuilder.withMode(writeMode);
                            } else {
                                uploadBuilder.withMode(WriteMode.ADD);
                            }
                            uploadBuilder.uploadAndFinish(fileInputStream);
                        } catch (Throwable th) {
                            // On failure the stream is closed by closeFinally, with any close
                            // error attached as suppressed, and the original error propagates.
                            try {
                                throw th;
                            } finally {
                                CloseableKt.closeFinally(fileInputStream, th);
                            }
                        }
                        // Reached only after a successful upload, so each path closes the stream
                        // exactly once.
                        fileInputStream.close();
                    }
                    return Unit.INSTANCE;
                default:
                    ResultKt.throwOnFailure(result);
                    try {
                        Context context = (Context) this.contextOrFile;
                        Uri uri = (Uri) this.uriOrOutput;
                        String treeDocumentId = DocumentsContract.getTreeDocumentId(uri);
                        // If the Uri names a document inside the tree, the copy starts at that
                        // document; otherwise it starts at the tree root.
                        String documentId = DocumentsContract.isDocumentUri(context, uri)
                                ? DocumentsContract.getDocumentId(uri)
                                : treeDocumentId;
                        FileTreeUtils.copyTree(
                                (ContentResolver) this.resolverOrName,
                                this.file,
                                DocumentFile.fromTreeUri(
                                        context, DocumentsContract.buildDocumentUriUsingTree(uri, documentId)));
                        return true;
                    } catch (Exception unused) {
                        return false;
                    }
            }
        } catch (Throwable thrown) {
            // Errors that reach here, including the upload's checked exceptions in mode 0, leave
            // the method unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased, so the original throwable object is thrown, and the return
        // type lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
