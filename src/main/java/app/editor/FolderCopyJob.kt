package app.editor

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class FolderCopyJob(
    private val mode: Int,
    private val kind: DropboxBrowser,
    private val dir: File,
    private val name: String,
    private val callback: AlertDialog
) {
    suspend fun run() {
        // Mode 0 creates a folder through the helper; any other mode downloads the named folder
        // into dir.
        if (mode == 0) {
            val result = withContext(Dispatchers.IO) { MediaLoadTask(dir, kind.api, name).run() as Boolean }
            withContext(
                Dispatchers.Main,
                DropboxDownloadCoroutine(callback, result, kind, name, dir, null) as suspend CoroutineScope.() -> Unit
            )
        } else {
            // The local target must exist before the download writes into it.
            if (!dir.exists()) dir.mkdirs()
            val result = kind.copyTree(name, dir)
            withContext(Dispatchers.Main, FolderTransferCoroutine(callback, result, kind, dir, null) as suspend CoroutineScope.() -> Unit)
        }
    }
}
