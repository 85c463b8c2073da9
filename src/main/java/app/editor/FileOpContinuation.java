/*
 * Holds the state of a suspended DropboxBrowser.copyTree call: the current file, iterator, state
 * and label persist across suspension. invokeSuspend stores the result and re-enters copyTree with
 * this continuation.
 */
package app.editor;

import java.io.File;
import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FileOpContinuation extends ContinuationImpl {
    public File file;
    public Iterator iterator;
    public int state;
    public Object result;
    public int label;
    public final DropboxBrowser browser;

    public FileOpContinuation(DropboxBrowser dropboxBrowser, Continuation completion) {
        super(completion);
        this.browser = dropboxBrowser;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks the call as a resumption, the convention Kotlin
        // suspend state machines use to tell re-entry from a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.browser.copyTree(null, null, this);
    }
}
