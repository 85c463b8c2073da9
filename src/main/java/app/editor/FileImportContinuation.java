/*
 * Holds the state of FileImporter.importFolder between resumptions. Fields for a document, a file,
 * a content resolver and an object reference sit alongside label and result, and importFolder can
 * read them when it is re-entered.
 */
package app.editor;

import android.content.ContentResolver;

import java.io.File;

import androidx.documentfile.provider.DocumentFile;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

public final class FileImportContinuation extends ContinuationImpl {
    public DocumentFile L$0;
    public File L$1;
    public ContentResolver L$2;
    public Ref.ObjectRef L$3;
    public int label;
    public Object result;
    public final FileImporter this$0;

    public FileImportContinuation(final FileImporter this$0, final Continuation continuation) {
        super(continuation);
        this.this$0 = this$0;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Sets the sign bit of label before re-entering. importFolder receives only null arguments
        // plus this object, so it works from what this object holds.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.importFolder(null, null, null, null, null, this);
    }
}
