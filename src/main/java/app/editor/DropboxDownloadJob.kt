/*
 * Downloads a named Dropbox file or folder into a local target, then finishes on the main
 * dispatcher by handing the outcome, the dialog and the browser to a completion coroutine; run
 * must be called from a coroutine.
 */
package app.editor

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class DropboxDownloadJob(
    private val mode: Int,
    private val browser: DropboxBrowser,
    private val target: File,
    private val name: String,
    private val dialog: AlertDialog
) {
    suspend fun run() {
        // Mode 0 downloads the named remote file into the file target; any other mode downloads
        // the named folder into the folder target.
        if (mode == 0) {
            // MediaLoadTask works on the IO dispatcher, and its result is cast to Boolean for the
            // completion coroutine.
            val result = withContext(Dispatchers.IO) { MediaLoadTask(target, browser.api, name).run() as Boolean }
            withContext(
                Dispatchers.Main,
                DropboxDownloadCoroutine(dialog, result, browser, name, target, null) as suspend CoroutineScope.() -> Unit
            )
        } else {
            if (!target.exists()) target.mkdirs()
            val result = browser.copyTree(name, target)
            withContext(Dispatchers.Main, FolderTransferCoroutine(dialog, result, browser, target, null) as suspend CoroutineScope.() -> Unit)
        }
    }
}
