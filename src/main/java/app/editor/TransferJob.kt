/*
 * Runs one Dropbox transfer on the IO dispatcher, then resumes follow-up work on the main
 * dispatcher. Mode 0 copies or moves according to browser.cutMode and hands the result to
 * FolderTransferCoroutine; any other mode always moves.
 */
package app.editor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class TransferJob(
    private val mode: Int,
    private val browser: DropboxBrowser,
    private val source: String,
    private val dest: String,
    private val folderPath: String,
    private val parentFolder: File
) {
    suspend fun run() {
        if (mode == 0) {
            // Cut mode moves the file, otherwise it is copied
            val success = when (browser.cutMode) {
                // FileTransferJob mode 1 moves source to dest, 0 copies it.
                true -> withContext(Dispatchers.IO) { FileTransferJob(1, browser.api, source, dest).run() }
                else -> withContext(Dispatchers.IO) { FileTransferJob(0, browser.api, source, dest).run() }
            }
            // Runs on Main even when the transfer failed, receiving success as its first argument.
            withContext(Dispatchers.Main, FolderTransferCoroutine(success, browser, folderPath, parentFolder, null) as suspend CoroutineScope.() -> Unit)
        } else {
            val success = withContext(Dispatchers.IO) { FileTransferJob(1, browser.api, source, dest).run() }

            // ThumbnailContinuation runs only after a successful move, while
            // FolderCreateContinuation below runs on Main whatever the outcome.
            if (success) {
                withContext(Dispatchers.Main, ThumbnailContinuation(browser, null, 1) as suspend CoroutineScope.() -> Unit)
            }
            withContext(Dispatchers.Main, FolderCreateContinuation(browser, folderPath, parentFolder, null, 0) as suspend CoroutineScope.() -> Unit)
        }
    }
}
