package app.editor;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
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
    public final Object contextOrFile;
    public final Object uriOrOutput;
    public final Object resolverOrName;
    public final File file;
    public final int mode;

    public CopyFileTask(File file, DbxClientV2 handle, File file2, String str, Continuation continuation) {
        super(2, continuation);
        mode = 0;
        this.file = file;
        this.uriOrOutput = handle;
        this.contextOrFile = file2;
        this.resolverOrName = str;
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
    public final Object invoke(Object logScope, Object continuation) {
        // Mode 0 discards the result of invokeSuspend and returns Unit, while mode 1 returns the
        // Boolean produced by the copy.
        int mode = this.mode;
        CoroutineScope coroutineScope = (CoroutineScope) logScope;
        Continuation continuation2 = (Continuation) continuation;
        switch (mode) {
            case 0:
                // Each invocation runs on a fresh copy built by create, so this instance is never
                // resumed directly.
                CopyFileTask task = (CopyFileTask) create(coroutineScope, continuation2);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            default:
                CopyFileTask copyDocumentTreeToTemp = (CopyFileTask) create(coroutineScope, continuation2);
                Unit unit2 = Unit.INSTANCE;
                return copyDocumentTreeToTemp.invokeSuspend(unit2);
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Must rebuild with the same constructor as the mode, since the casts below assume that
        // mode's field types.
        switch (mode) {
            case 0:
                DbxClientV2 handle = (DbxClientV2) this.uriOrOutput;
                File file = (File) this.contextOrFile;
                String str = (String) this.resolverOrName;
                return new CopyFileTask(this.file, handle, file, str, continuation);
            default:
                Context context = (Context) this.contextOrFile;
                Uri uri = (Uri)this.uriOrOutput;
                ContentResolver contentResolver = (ContentResolver)this.resolverOrName;
                File file2 = this.file;
            return new CopyFileTask(context, uri, contentResolver, file2, continuation);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            switch (mode) {
                case 0:
                    DbxClientV2 handle = (DbxClientV2) this.uriOrOutput;
                    ResultKt.throwOnFailure(result);
                    File file = this.file;
                    // Only the immediate children are visited here; subdirectories are handed
                    // whole to addDirectory.
                    if (file.isDirectory()) {
                        File[] listFiles = file.listFiles();
                        // listFiles returns null on an I/O error or when the path vanished, which
                        // is treated as an empty directory.
                        if (listFiles != null) {
                            for (File file2 : listFiles) {
                                if (file2.isDirectory()) {
                                    File targetRoot = (File) this.contextOrFile;
                                    FileTreeUtils.uploadFolder(file2, handle, targetRoot);
                                } else {
                                    File targetRoot = (File) this.contextOrFile;
                                    // Entry names are taken relative to the target root held in
                                    // contextOrFile.
                                    FileTreeUtils.uploadFile(file2, handle, FileTreeUtils.relativePath(file2, targetRoot));
                                }
                            }
                        }
                    } else {
                        String str = (String) this.resolverOrName;
                        FileInputStream fileInputStream = new FileInputStream(file);
                        try {
                            DbxUserFilesRequests textConfig = handle.files();
                            textConfig.getClass();
                            UploadBuilder nameHandle = textConfig.uploadBuilder(str);
                            UploadBuilder parser = nameHandle;
                            WriteMode defaults = WriteMode.OVERWRITE;
                            // Falls back to the shared defaults when no current defaults are set,
                            // so the parser never sees a null.
                            if (defaults != null) {
                                nameHandle.withMode(defaults);
                            } else {
                                nameHandle.withMode(WriteMode.ADD);
                            }
                            FileMetadata fileEntry = parser.uploadAndFinish(fileInputStream);
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } finally {
                                CloseableKt.closeFinally(fileInputStream, th);
                            }
                        }
                        fileInputStream.close();
                    }
                    return Unit.INSTANCE;
                default:
                    ResultKt.throwOnFailure(result);
                    try {
                        Context context = (Context) this.contextOrFile;
                        Uri uri = (Uri) this.uriOrOutput;
                        String treeDocumentId = DocumentsContract.getTreeDocumentId(uri);
                        // A plain tree Uri carries no document id, so the tree root id stands in
                        // and the whole tree is copied.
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
            // Throwables leave unwrapped, so callers see the original checked exception type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
