/*
 * Both modes replace a shared mutable set in place, using clear and then addAll, so anything
 * holding the same Set object sees the new contents. Mode 0 does this only while its dialog is
 * still showing, and it also refreshes the dialog's adapter.
 */
package app.editor;

import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.galvimex.mobilelatex.MainActivity;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Function1 whose behaviour depends on mode: 0 copies the set of remote paths into a file browser
 * dialog, any other value stores it in the activity's pendingRequests and forwards them to an optional
 * callback.
 */
public final class RemotePathsCallback implements Function1 {
    public final int mode;
    public final Object target;
    public final Object selection;

    public RemotePathsCallback(Object target, int mode, Object selection) {
        this.mode = mode;
        this.target = target;
        this.selection = selection;
    }

    @Override
    public final Object invoke(Object set) {
        int mode = this.mode;
        Object target = this.target;
        Object selection = this.selection;
        Unit unit = Unit.INSTANCE;
        switch (mode) {
            case 0:
                AlertDialog dialog = (AlertDialog) target;
                FileBrowser browser = (FileBrowser) selection;
                Set remotePaths = (Set) set;
                // A null set fails here with a NullPointerException.
                remotePaths.getClass();
                // If the dialog was dismissed before the result arrived, the result is dropped and
                // the browser's set is left unchanged.
                if (dialog.isShowing()) {
                    Set selected = browser.remotePaths;
                    selected.clear();
                    selected.addAll(remotePaths);
                    ListAdapter adapter = dialog.getListView().getAdapter();
                    // An adapter of another type leaves only the browser's set updated.
                    LocalFileAdapter localFileAdapter = adapter instanceof LocalFileAdapter ? (LocalFileAdapter) adapter : null;
                    if (localFileAdapter != null) {
                        // The adapter gets the browser's own set object, so later changes to one
                        // are seen by the other.
                        localFileAdapter.remotePaths = selected;
                        localFileAdapter.notifyDataSetChanged();
                    }
                }
                return unit;
            default:
                MainActivity activity = (MainActivity) target;
                Function1 callback = (Function1) selection;
                Set requests = (Set) set;
                requests.getClass();
                Set pendingRequests = activity.pendingRequests;
                pendingRequests.clear();
                pendingRequests.addAll(requests);
                if (callback != null) {
                    // The callback receives the incoming set rather than the activity's copy.
                    callback.invoke(requests);
                }
                return unit;
        }
    }
}
