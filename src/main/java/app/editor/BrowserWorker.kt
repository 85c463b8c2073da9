/*
 * Runs two Dropbox jobs as suspend functions that split their work between the IO and Main
 * dispatchers. BrowserWorker runs MediaLoadTask on IO and hands its Boolean result to
 * ServerRefreshCoroutine on Main, so the refresh only starts after the load has finished.
 * FileUploadWorker streams a local file to a remote path in overwrite mode and then runs
 * FileOperation on Main.
 */
package app.editor

import android.content.Context
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.WriteMode
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BrowserWorker(
    private val helper: DropboxHelper,
    private val path: String,
    private val file: File,
    private val context: android.content.Context,
    private val callback: RefreshCallback,
) {
    suspend fun run() {
        // The result is cast to Boolean, so the task's run must return one. The refresh below
        // receives both true and false.
        val ok = withContext(Dispatchers.IO) { MediaLoadTask(file, helper, path).run() as Boolean }
        withContext(Dispatchers.Main) {
            ServerRefreshCoroutine(ok, context, callback, null).invokeSuspend(Unit)
        }
    }
}

class FileUploadWorker(
    private val file: File,
    private val client: DbxClientV2,
    private val path: String,
    private val context: Context,
    private val callback: MultiFunction,
    private val helper: DropboxHelper,
) {
    suspend fun run() {
        try {
            // use closes the stream whether the upload ends or throws. An existing remote file at
            // path is replaced.
            FileInputStream(file).use { stream ->
                client.files().uploadBuilder(path).withMode(WriteMode.OVERWRITE).uploadAndFinish(stream)
            }
            withContext(Dispatchers.Main) {
                FileOperation(context, callback, path, null, 1).invokeSuspend(Unit)
            }
        } catch (e: Exception) {
            // A failed upload is reported through the helper (a cancel is not a failure), and the
            // callback does not run.
            if (e !is CancellationException) DropboxHelper.handleError(helper, "upload file", e)
        }
    }
}
