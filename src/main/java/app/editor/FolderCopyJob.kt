package app.editor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class FolderCopyJob(
    private val mode: Int,
    private val kind: DropboxBrowser,
    private val dir: File,
    private val name: String,
    private val callback: BusyDialog
) {
    suspend fun run() {
        // Mode 0 creates a folder through the helper; any other mode downloads the named folder
        // into dir.
        if (mode == 0) {
            val result = withContext(Dispatchers.IO, FolderCreateContinuation(dir, kind.helper, name))
            withContext(
                Dispatchers.Main,
                DropboxHelperTask(callback, result, kind, name, dir)
            )
        } else {
            // The local target must exist before the download writes into it.
            if (!dir.exists()) dir.mkdirs()
            val result = kind.downloadFolder(name, dir)
            withContext(Dispatchers.Main, FolderTransferCoroutine(callback, result, kind, dir))
        }
    }
}
