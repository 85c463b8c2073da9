/*
 * Uploads a local file or folder to Dropbox at the path that relativePath gives for it against
 * target, then reports that path to callback on Main. A single file is skipped when the remote
 * copy is newer. A folder is pushed child by child without that check.
 */
package app.editor

import app.editor.FileTreeUtils.relativePath
import app.editor.FileTreeUtils.uploadFile
import app.editor.FileTreeUtils.uploadFolder
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.WriteMode
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileSyncWorker(
    private val source: File,
    private val target: File,
    private val helper: DropboxHelper,
    private val client: DbxClientV2,
    private val callback: (String) -> Unit,
) {
    suspend fun run() {
        try {
            // This one relative path is the remote path that is checked, uploaded to and passed to
            // the callback.
            val remotePath = relativePath(source, target)
            if (!source.isDirectory) {
                val meta = withContext(Dispatchers.IO) { FileOperationTask(2, helper, remotePath).run() }
                // the remote copy is newer than the local file (2 s tolerance); keep it
                if (meta is FileMetadata && meta.clientModified.time > source.lastModified() + 2000) {
                    return
                }
            }

            if (source.isDirectory) {
                // Only direct children are walked here, and subfolders go to uploadFolder with
                // target. A null listFiles result uploads nothing but still runs the callback.
                source.listFiles()?.forEach { child ->
                    if (child.isDirectory) {
                        uploadFolder(child, client, target)
                    } else {
                        uploadFile(child, client, relativePath(child, target))
                    }
                }
            } else {
                FileInputStream(source).use { input ->
                    client.files().uploadBuilder(remotePath).withMode(WriteMode.OVERWRITE).uploadAndFinish(input)
                }
            }

            withContext(Dispatchers.Main) {
                callback(remotePath)
            }
        } catch (e: Exception) {
            // A failed sync is reported through the helper (a cancel is not a failure), and the
            // callback does not run.
            if (e !is CancellationException) DropboxHelper.handleError(helper, "upload file", e)
        }
    }
}
