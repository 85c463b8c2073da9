package app.editor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class TransferJob(
    private val mode: Int,
    private val kind: DropboxBrowser,
    private val name: String,
    private val path: String,
    private val folderPath: String,
    private val repo: File
) {
    suspend fun run() {
        if (mode == 0) {
            // Cut mode moves the file, otherwise it is copied
            val success = when (kind.busy) {
                // Here name is the source and path the destination; mode 1 moves, 0 copies.
                true -> withContext(Dispatchers.IO) { FileTransferJob(1, kind.api, name, path).run() }
                else -> withContext(Dispatchers.IO) { FileTransferJob(0, kind.api, name, path).run() }
            }
            withContext(Dispatchers.Main, FolderTransferCoroutine(success, kind, folderPath, repo, null) as suspend CoroutineScope.() -> Unit)
        } else {
            // Any mode other than 0 always moves, whatever cutMode says.
            val success = withContext(Dispatchers.IO) { FileTransferJob(1, kind.api, name, path).run() }

            if (success) {
                // Thumbnails are refreshed only after a successful move, but the listing is
                // refreshed either way.
                withContext(Dispatchers.Main, ThumbnailContinuation(kind, null, 1) as suspend CoroutineScope.() -> Unit)
            }
            withContext(Dispatchers.Main, FolderCreateContinuation(kind, folderPath, repo, null, 0) as suspend CoroutineScope.() -> Unit)
        }
    }
}
