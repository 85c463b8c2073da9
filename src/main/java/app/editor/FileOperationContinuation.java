/*
 * Holds the suspended state of FileImporter.importFiles. The iterator, callback, source, count,
 * current file, resolver and uri are kept in these fields between suspensions.
 */
package app.editor;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

public final class FileOperationContinuation extends ContinuationImpl {

    public final FileImporter owner;

    public Iterator iterator;
    public Function2 callback;
    public Ref.ObjectRef source;
    public int count;
    public File file;
    public ContentResolver resolver;
    public Uri uri;
    public Object result;
    public int flags;

    public FileOperationContinuation(FileImporter owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of flags marks this continuation as resuming. importFiles is then
        // re-entered with null arguments, taking its state from these fields instead.
        flags |= Integer.MIN_VALUE;
        return owner.importFiles(null, null, null, null, this);
    }
}
