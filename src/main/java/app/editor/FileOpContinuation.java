package app.editor;

import java.io.File;
import java.util.Iterator;

/**
 * Holds the state of a suspended copyTree call between resumptions.
 */
public final class FileOpContinuation extends z2.b {
    public File file;
    public Iterator iterator;
    public int state;
    public Object result;
    public int label;
    public final DropboxBrowser browser;

    public FileOpContinuation(DropboxBrowser dropboxBrowser, z2.b completion) {
        super(completion);
        this.browser = dropboxBrowser;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        // Setting the top bit of label marks this as a resumed call for copyTree.
        this.label |= Integer.MIN_VALUE;
        return this.browser.copyTree(null, null, this);
    }
}
