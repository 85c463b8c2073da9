/*
 * Coroutine body that runs one of five blocking file jobs, chosen by kind. Kind 0 saves an editor
 * tab's text, runs the tectonic engine on it and returns the expected PDF file. Kind 1 shows an
 * upload toast and passes a string to a callback. Kinds 2 and 3 copy between a content Uri and a
 * local file, one in each direction. Any other kind copies a document tree into a local folder.
 * context, param and extra carry the arguments for the kind. create clones them with a new
 * continuation, and invokeSuspend then does the work. The copy kinds report success as a Boolean
 * instead of throwing.
 */
package app.editor;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import androidx.documentfile.provider.DocumentFile;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;

public final class FileOperation extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Picks both the argument types and the work. It must match the types held in the other
     * fields, or the casts in create and invokeSuspend throw ClassCastException.
     */
    public final int kind;
    public final Object context;
    public final Object param;
    public final Serializable extra;

    public FileOperation(Object context, Object param, Serializable extra, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.context = context;
        this.param = param;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        CoroutineScope scope = (CoroutineScope) receiver;
        Continuation continuation = (Continuation) completion;
        switch (kind) {
            case 0:
                // Every kind runs on a fresh instance from create rather than on this one.
                return ((FileOperation) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 1: {
                FileOperation operation = (FileOperation) create(scope, continuation);
                Unit unit = Unit.INSTANCE;
                operation.invokeSuspend(unit);
                return unit;
            }
            case 2:
                return ((FileOperation) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((FileOperation) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((FileOperation) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Copies context, param and extra unchanged into a new instance bound to the given
        // continuation; value is ignored.
        switch (kind) {
            case 0:
                return new FileOperation((TabItem) context, (CompileController) param, (String) extra, continuation, 0);
            case 1:
                return new FileOperation((Context) context, (MultiFunction) param, (String) extra, continuation, 1);
            case 2:
                return new FileOperation((ContentResolver) context, (Uri) param, (File) extra, continuation, 2);
            case 3:
                return new FileOperation((ContentResolver) context, (Uri) param, (File) extra, continuation, 3);
            default:
                return new FileOperation((ContentResolver) context, (DocumentFile) param, (File) extra, continuation, 4);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (kind) {
            case 0: {
                // Save the source, then run tectonic on it in its own folder
                ResultKt.throwOnFailure(result);
                File texFile = ((TabItem) context).file;
                // A tab with no file has its text written to a fixed name in the app's files
                // directory.
                if (texFile != null) {
                    FilesKt.writeText(texFile, (String) extra, Charsets.UTF_8);
                } else {
                    File filesDir = ((CompileController) param).activity.getFilesDir();
                    texFile = new File(filesDir, "tanpa_nama.tex");
                    FilesKt.writeText(texFile, (String) extra, Charsets.UTF_8);
                }
                File parentFile = texFile.getParentFile();
                // A file without a parent falls back to the files directory as its folder.
                if (parentFile == null) {
                    parentFile = ((CompileController) param).activity.getFilesDir();
                }
                String name = texFile.getName();
                int dot = name.lastIndexOf(".");
                // Only the last extension is dropped. For example, "paper.v2.tex" gives
                // "paper.v2", so the output is expected at paper.v2.pdf beside the source.
                String baseName = dot != -1 ? name.substring(0, dot) : name;
                File pdfFile = new File(parentFile, baseName + ".pdf");
                // The old PDF is deleted first, so any file at pdfFile afterwards comes from this
                // run.
                if (pdfFile.exists()) {
                    pdfFile.delete();
                }
                File filesDir = ((CompileController) param).activity.getFilesDir();
                // The engine and the file name go as separate arguments, so a name with spaces
                // stays whole.
                String[] command = {new File(filesDir, "bin/tectonic").getAbsolutePath(), texFile.getName()};
                // executeCommand receives the files-directory path and the source folder. pdfFile
                // is returned as a path whether or not a PDF was produced.
                String filesPath = ((CompileController) param).activity.getFilesDir().getAbsolutePath();
                String workDir = parentFile.getAbsolutePath();
                ((CompileController) param).activity.executeCommand(command, filesPath, workDir);
                return pdfFile;
            }
            case 1: {
                // throwOnFailure rethrows when the coroutine resumes with a failure.
                ResultKt.throwOnFailure(result);
                Context appContext = (Context) context;
                Toast.makeText(appContext, "Berhasil diunggah", Toast.LENGTH_SHORT).show();
                ((MultiFunction) param).invoke((String) extra);
                return Unit.INSTANCE;
            }
            case 2: {
                // Copy the document behind the uri into the local file
                ResultKt.throwOnFailure(result);
                boolean copied;
                try {
                    // openInputStream can return null; then nothing is copied and true is still
                    // returned.
                    InputStream input = ((ContentResolver) context).openInputStream((Uri) param);
                    if (input != null) {
                        try {
                            FileOutputStream fileOutput = new FileOutputStream((File) extra);
                            try {
                                // Copies in chunks of 8192 bytes.
                                ByteStreamsKt.copyTo(input, fileOutput, 8192);
                            } catch (Throwable th) {
                                // On failure, closeFinally closes the stream and attaches any
                                // close error to the original exception, which is then rethrown.
                                // The nested blocks close the file output first and the input
                                // second.
                                CloseableKt.closeFinally(fileOutput, th);
                                throw th;
                            }
                            fileOutput.close();
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(input, th);
                            throw th;
                        }
                        input.close();
                    }
                    copied = true;
                } catch (Exception e) {
                    // Any Exception, such as a missing file or a refused Uri, yields false.
                    copied = false;
                }
                return copied;
            }
            case 3: {
                // Copy the local file into the document behind the uri
                ResultKt.throwOnFailure(result);
                boolean copied;
                try {
                    // The reverse of kind 2: the local file is read and the Uri is written. A null
                    // output stream still counts as success.
                    OutputStream output = ((ContentResolver) context).openOutputStream((Uri) param);
                    if (output != null) {
                        try {
                            FileInputStream fileInput = new FileInputStream((File) extra);
                            try {
                                ByteStreamsKt.copyTo(fileInput, output, 8192);
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(fileInput, th);
                                throw th;
                            }
                            fileInput.close();
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(output, th);
                            throw th;
                        }
                        output.close();
                    }
                    copied = true;
                } catch (Exception e) {
                    copied = false;
                }
                return copied;
            }
            default: {
                ResultKt.throwOnFailure(result);
                boolean copied = false;
                try {
                    ContentResolver contentResolver = (ContentResolver) context;
                    DocumentFile documentFile = (DocumentFile) param;
                    // extra names the target folder. copyTree writes into extra's parent under
                    // extra's name. getClass() throws when extra has no parent, and the catch
                    // turns that into false.
                    File parentDirectory = ((File) extra).getParentFile();
                    parentDirectory.getClass();
                    FileTreeUtils.copyTree(contentResolver, documentFile, parentDirectory, ((File) extra).getName());
                    copied = true;
                } catch (Exception e) {
                }
                return copied;
            }
        }
    }
}
