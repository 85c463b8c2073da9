/*
 * Receives the results of the main screen's activity-result launchers and routes each one by the
 * mode fixed at construction. Modes 0 and 1 hand the picked content to the activity's FileBrowser,
 * which opens its file dialog at the browser's start directory. Every other mode launches an
 * ExportFileTask for the chosen Uri on the activity's coroutine scope. A null result or an empty
 * list does nothing.
 */
package app.editor;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import com.galvimex.mobilelatex.MainActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import java.io.File;
import java.util.List;

public final class ActivityResultDispatcher implements ActivityResultCallback {
    /**
     * Chooses the branch in onActivityResult: 0 expects a List, 1 expects a Uri, and 2 or any
     * other value expects a Uri to export.
     */
    public final int mode;
    public final MainActivity activity;

    public ActivityResultDispatcher(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object obj) {
        int mode = this.mode;
        // IMPORT_FILES is the default mode, and only mode 1 replaces it.
        FilePickerMode filePickerMode = FilePickerMode.IMPORT_FILES;
        MainActivity activity = this.activity;

        switch (mode){
            case 0: {
                List list = (List) obj;
                if (list != null && !list.isEmpty()) {
                    FileBrowser fileSystemManagerVar = activity.fileSystemManager;

                    if (fileSystemManagerVar != null) {
                        File startDir = fileSystemManagerVar.resolveStartDir();
                        fileSystemManagerVar.showFileDialog(startDir, filePickerMode, list);
                    } else {
                        // throwUninitializedPropertyAccessException always throws, so the throw
                        // after it is never reached; this happens when fileSystemManager has not
                        // been set yet.
                        Intrinsics.throwUninitializedPropertyAccessException("fileSystemManager");
                        throw null;
                    }
                }
                break;
            }
            case 1: {
                Uri uri = (Uri) obj;
                if (uri != null) {
                    FileBrowser fileSystemManagerVar = activity.fileSystemManager;
                    if (fileSystemManagerVar != null) {
                        File startDir = fileSystemManagerVar.resolveStartDir();
                        // obj has already been cast to Uri, so a Uri result takes the
                        // IMPORT_FOLDER mode here.
                        if (!(uri instanceof List)) {
                            filePickerMode = FilePickerMode.IMPORT_FOLDER;
                        }
                        fileSystemManagerVar.showFileDialog(startDir, filePickerMode, uri);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("fileSystemManager");
                        throw null;
                    }
                }
                break;
            }
            case 2: {
                Uri uri = (Uri) obj;
                if (uri != null) {
                    CoroutineScope scope = activity.scope;
                    MainActivity owner = activity;
                    // EmptyCoroutineContext adds nothing to the scope's own context, and
                    // CoroutineStart.DEFAULT schedules the task right away; it gets the activity,
                    // the Uri and 0, where the default branch passes 1.
                    BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> new ExportFileTask(owner, uri, 0).run((Continuation) c));
                }
                break;
            }
            default: {
                Uri uri = (Uri) obj;
                if (uri != null) {
                    CoroutineScope scopeVar = activity.scope;
                    MainActivity owner = activity;
                    // Works like mode 2 except that the task gets 1, so every mode above 2 ends up
                    // here.
                    BuildersKt.launch(scopeVar, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> new ExportFileTask(owner, uri, 1).run((Continuation) c));
                }
                break;
            }
        }
    }
}
