package app.editor

import android.content.Context
import android.widget.Toast
import androidx.emoji2.text.o_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class DropboxUploadTask2(
    private val localFile: File,
    private val baseDir: File,
    private val context: Context,
    private val callback: UploadCallback,
    private val client: DropboxHelper,
    private val scope: CoroutineScope,
    private val store: o_2
) {
    suspend fun run() {
        val basePath = FileTreeUtils.relativePath(localFile, baseDir)
        var shouldUpload = true

        if (!localFile.isDirectory) {
            val remoteEntry = withContext(Dispatchers.IO) {
                fetchMetadata(client, basePath)
            }
            // Directories, missing remote entries and non-file metadata skip the conflict check
            // and upload directly.
            if (remoteEntry is FileEntry) {
                val remoteTime = remoteEntry.serverModified.time
                // The server copy only counts as newer beyond a 2 s tolerance
                if (remoteTime > localFile.lastModified() + 2000L) {
                    // When the server copy is newer, nothing is uploaded here; the dialog choice
                    // is passed to the handler as 0 for local, 1 for server or 2 for cancel.
                    shouldUpload = false
                    val fileName = localFile.name
                    val handler = SyncActionHandler(context, scope, localFile, store, basePath, callback, client)
                    val builder = AlertDialogBuilder(context)
                    builder.params.title = "Konflik Sinkronisasi"
                    val msg =
                        "File '$fileName' di Dropbox lebih baru daripada versi lokal Anda. Apa yang ingin Anda lakukan?"
                    builder.params.message = msg
                    builder.params.positiveText = "Gunakan Lokal (Upload)"
                    builder.params.positiveListener = SyncChoiceListener(handler, 0)
                    builder.params.negativeText = "Gunakan Server (Download)"
                    builder.params.negativeListener = SyncChoiceListener(handler, 1)
                    builder.params.neutralText = "Batal"
                    builder.params.neutralListener = SyncChoiceListener(handler, 2)
                    builder.show()
                }
            }
        }

        // The toast and callback fire only on the direct upload path, never while the conflict
        // dialog is waiting for a choice.
        if (shouldUpload) {
            withContext(Dispatchers.IO) {
                CopyFileTask(localFile, store, baseDir, basePath)
            }
            Toast.makeText(context, "Berhasil diunggah", Toast.LENGTH_SHORT).show()
            callback.onUploaded(basePath)
        }
    }
}
