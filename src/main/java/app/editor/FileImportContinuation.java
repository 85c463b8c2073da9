package app.editor;

import android.content.ContentResolver;

import java.io.File;

/**
 * Holds the state of FileImporter.importFolder between suspensions.
 */
public final class FileImportContinuation extends z2.b {
    public androidx.emoji2.text.o_2 L$0;
    public File L$1;
    public ContentResolver L$2;
    public g3.m_2 L$3;
    public int label;
    public Object result;
    public final FileImporter this$0;

    public FileImportContinuation(final FileImporter this$0, final z2.b continuation) {
        super(continuation);
        this.this$0 = this$0;
    }

    @Override
    public final Object k(final Object result) {
        this.result = result;
        // Sets the sign bit of label before calling importFolder again with this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.importFolder(null, null, null, null, null, this);
    }
}
