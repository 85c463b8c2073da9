package app.editor

import com.dropbox.core.v2.DbxClientV2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galvimex.mobilelatex.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Every constructor argument defaults to null; each method force-unwraps the one it needs, so
 * askConflict requires browser and refreshRemotePaths requires client.
 */
class ImportConflictTask(
    private val browser: app.editor.FileBrowser? = null,
    private val client: DbxClientV2? = null,
    private val remotePathsCallback: RemotePathsCallback? = null
) {
    // Resumes with 0 = overwrite, 1 = rename, 2 = skip.
    suspend fun askConflict(targetName: String): Int {
        val ctx = browser!!.activity
        // The dialog cannot be cancelled, so the coroutine resumes only through one of the three
        // buttons.
        return suspendCancellableCoroutine { cont ->
            val builder = MaterialAlertDialogBuilder(ctx)
            builder.setTitle(R.string.conflict_title)
            builder.setMessage(ctx.getString(R.string.conflict_msg, targetName))
            builder.setPositiveButton(R.string.conflict_overwrite) { _, _ -> cont.resume(0) }
            builder.setNegativeButton(R.string.conflict_rename) { _, _ -> cont.resume(1) }
            builder.setNeutralButton(R.string.conflict_skip) { _, _ -> cont.resume(2) }
            builder.setCancelable(false)
            builder.show()
        }
    }

    suspend fun refreshRemotePaths() {
        val storage = client!!.files()
        try {
            val all = mutableSetOf<String>()
            // The empty path lists from the root, and recursion makes this one paged listing of
            // the whole tree; every page must be fetched via the cursor.
            var resp = storage.listFolderBuilder("").withRecursive(true).start()
            all.addAll(resp.entries.mapNotNull { it.pathLower })
            while (resp.hasMore) {
                resp = storage.listFolderContinue(resp.cursor)
                all.addAll(resp.entries.mapNotNull { it.pathLower })
            }
            // The timestamp and the path update happen only after all pages succeed; any failure
            // is printed and leaves both untouched.
            app.editor.FileTreeUtils.syncTimestamp = System.currentTimeMillis()
            withContext(Dispatchers.Main) {
                // The remote paths update runs on the main thread, so it may touch views.
                (DropboxTaskCoroutine(remotePathsCallback, all as java.util.LinkedHashSet<String>, null, 1) as suspend CoroutineScope.() -> Any?)(this)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
