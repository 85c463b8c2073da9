/*
 * Uploads one local file or folder to Dropbox under its path relative to a base directory, after
 * checking whether the server copy is newer. For a plain file, run first fetches the remote entry
 * off the main thread. If the server timestamp is newer, it shows a dialog whose buttons each pass
 * their own index through SyncChoiceListener to a SyncHandler, and no upload happens here.
 * Otherwise CopyFileTask uploads on the IO dispatcher, and success is reported by a toast and a
 * callback that receives the relative path.
 */
package app.editor

import android.content.Context
import android.widget.Toast
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class DropboxUploadTask(
    private val localFile: File,
    private val baseDir: File,
    private val context: Context,
    private val callback: MultiFunction,
    private val helper: DropboxHelper,
    private val scope: CoroutineScope,
    private val client: DbxClientV2
) {
    suspend fun run() {
        // The relative path serves as the remote lookup key and as the callback argument, so both
        // always name the same location.
        val basePath = FileTreeUtils.relativePath(localFile, baseDir)
        var shouldUpload = true

        // Directories skip the conflict check and go straight to upload.
        if (!localFile.isDirectory) {
            val remoteEntry = withContext(Dispatchers.IO) {
                FileOperationTask(2, helper, basePath).run()
            }
            // Any result that is not FileMetadata leaves shouldUpload true, so the upload
            // proceeds.
            if (remoteEntry is FileMetadata) {
                val remoteTime = remoteEntry.serverModified.time
                // The server copy only counts as newer beyond a 2 s tolerance
                if (remoteTime > localFile.lastModified() + 2000L) {
                    shouldUpload = false
                    val fileName = localFile.name
                    // The handler gets the same client, path, callback and helper, so the chosen
                    // button's listener acts on this same file.
                    val handler = SyncHandler(context, scope, localFile, client, basePath, callback, helper)
                    val builder = MaterialAlertDialogBuilder(context)
                    builder.setTitle("Konflik Sinkronisasi")
                    val msg =
                        "File '$fileName' di Dropbox lebih baru daripada versi lokal Anda. Apa yang ingin Anda lakukan?"
                    builder.setMessage(msg)
                    builder.setPositiveButton("Gunakan Lokal (Upload)", SyncChoiceListener(handler, 0))
                    builder.setNegativeButton("Gunakan Server (Download)", SyncChoiceListener(handler, 1))
                    builder.setNeutralButton("Batal", SyncChoiceListener(handler, 2))
                    builder.show()
                }
            }
        }

        // The toast and callback fire only on the direct upload path, never while the conflict
        // dialog is waiting for a choice, and only once the upload succeeded; a failure is
        // reported through the helper instead.
        if (shouldUpload) {
            try {
                withContext(Dispatchers.IO) {
                    CopyFileTask(localFile, client, baseDir, basePath, null).invokeSuspend(Unit)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.IO) { DropboxHelper.handleError(helper, "upload file", e) }
                return
            }
            Toast.makeText(context, "Berhasil diunggah", Toast.LENGTH_SHORT).show()
            callback.invoke(basePath)
        }
    }
}
