package app.editor;

import android.content.Context;

import core.Unit;
import coroutines.CoroutineHelper;
import coroutines.CoroutineScope;
import coroutines.Dispatchers;
import functions.Function1;

/**
 * Maps a SyncChoice to a background job: ordinal 0 and 1 each launch a BrowserWorker on the IO
 * dispatcher, ordinal 2 does nothing, and any other ordinal throws.
 */
public final class SyncHandler implements Function1 {
    public final java.io.File file;
    public final Context context;
    public final CoroutineScope scope;
    public final androidx.emoji2.text.o_2 callback;
    public final String name;
    public final DropboxHelper helper;
    public final UploadCallback dropbox;

    public SyncHandler(Context context, CoroutineScope scope, java.io.File file,
                       androidx.emoji2.text.o_2 callback, String name, UploadCallback dropbox, DropboxHelper helper) {
        this.context = context;
        this.scope = scope;
        this.file = file;
        this.callback = callback;
        this.name = name;
        this.helper = helper;
        this.dropbox = dropbox;
    }

    @Override
    public Object invoke(Object obj) {
        switch (((SyncChoice) obj).ordinal()) {
            case 0:
                CoroutineHelper.launch(scope, Dispatchers.IO, new BrowserWorker(file, callback, name, context, dropbox, null), 2);
                break;
            case 1:
                // This path passes the helper and a RefreshCallback that hands the name on to the
                // upload callback once the worker finishes.
                CoroutineHelper.launch(scope, Dispatchers.IO, new BrowserWorker(helper, name, file, context, new RefreshCallback(dropbox, name), null), 2);
                break;
            case 2:
                break;
            default:
                // Reached only if SyncChoice gains a constant that this switch does not list.
                throw new androidx.fragment.app.d_2();
        }
        return Unit.INSTANCE;
    }
}
