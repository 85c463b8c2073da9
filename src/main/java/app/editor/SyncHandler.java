/*
 * Holds everything the Dropbox jobs need, so that a SyncChoice callback can start one later. The
 * upload job receives onSynced as it is, while the browser job gets it wrapped in a
 * RefreshCallback bound to name, so it is called with that name. Both jobs are launched in the
 * given scope, which sets how long they live.
 */
package app.editor;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.functions.Function1;

/**
 * Maps a SyncChoice to a background job: ordinal 0 launches a FileUploadWorker and 1 a BrowserWorker
 * on the IO dispatcher, ordinal 2 does nothing, and any other ordinal throws.
 */
public final class SyncHandler implements Function1 {
    public final java.io.File file;
    public final Context context;
    public final CoroutineScope scope;
    public final DbxClientV2 client;
    public final String name;
    public final DropboxHelper helper;
    public final MultiFunction onSynced;

    public SyncHandler(Context context, CoroutineScope scope, java.io.File file,
                       DbxClientV2 client, String name, MultiFunction onSynced, DropboxHelper helper) {
        this.context = context;
        this.scope = scope;
        this.file = file;
        this.client = client;
        this.name = name;
        this.helper = helper;
        this.onSynced = onSynced;
    }

    @Override
    public Object invoke(Object choice) {
        switch (((SyncChoice) choice).ordinal()) {
            case 0:
                // The worker's run is given the coroutine's continuation, so it executes as the
                // suspending body of this job.
                BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (s, c) -> new FileUploadWorker(file, client, name, context, onSynced, helper).run(c));
                break;
            case 1:
                // The RefreshCallback calls onSynced with name when the worker invokes it.
                BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (s, c) -> new BrowserWorker(helper, name, file, context, new RefreshCallback(onSynced, name)).run(c));
                break;
            case 2:
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Unit is returned because Function1 must produce a value.
        return Unit.INSTANCE;
    }
}
