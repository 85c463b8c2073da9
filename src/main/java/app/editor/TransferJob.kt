package app.editor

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
            val success = when (kind.cutMode) {
                // Here name is the source and path the destination; mode 1 moves, 0 copies.
                true -> withContext(Dispatchers.IO) { FileTransferJob(1, kind.helper, name, path).run() }
                else -> withContext(Dispatchers.IO) { FileTransferJob(0, kind.helper, name, path).run() }
            }
            withContext(Dispatchers.Main, TransferResultTask(success, kind, folderPath, repo))
        } else {
            // Any mode other than 0 always moves, whatever cutMode says.
            val success = withContext(Dispatchers.IO) { FileTransferJob(1, kind.helper, name, path).run() }

            if (success) {
                // Thumbnails are refreshed only after a successful move, but the listing is
                // refreshed either way.
                withContext(Dispatchers.Main, ThumbnailJob(kind))
            }
            withContext(Dispatchers.Main, ListingRefreshTask(kind, folderPath, repo))
        }
    }
}
