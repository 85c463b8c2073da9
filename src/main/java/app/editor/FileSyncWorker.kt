package app.editor

import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.relativePath
import util.uploadFile
import util.uploadFolder

/**
 * Syncs a local file or folder up to the remote copy at its path relative to target.
 */
class FileSyncWorker(
    private val source: File,
    private val target: File,
    private val client: DropboxHelper,
    private val dropbox: androidx.emoji2.text.o_2,
    private val callback: (String) -> Unit,
) {
    suspend fun run() {
        try {
            val remotePath = relativePath(source, target)
            // Only a single file is compared with its remote copy; a folder is always uploaded.
            if (!source.isDirectory) {
                val meta = withContext(Dispatchers.IO) { client.metadata(remotePath) }
                // the remote copy is newer than the local file (2 s tolerance); keep it
                if (meta is n1.q_2 && meta.g.time > source.lastModified() + 2000) {
                    return
                }
            }

            if (source.isDirectory) {
                // listFiles can return null, for example when the folder cannot be read; then
                // nothing is uploaded, but the callback still runs.
                source.listFiles()?.forEach { child ->
                    if (child.isDirectory) {
                        uploadFolder(child, dropbox, target)
                    } else {
                        uploadFile(child, dropbox, relativePath(child, target))
                    }
                }
            } else {
                FileInputStream(source).use { input ->
                    val files = dropbox.b_2 as n1.g_2
                    val commitInfo = androidx.emoji2.text.o_2(remotePath)
                    val upload = androidx.emoji2.text.o_2(files, commitInfo)
                    commitInfo.c = n1.x0_2.d ?: n1.x0_2.c
                    upload.v(input)
                }
            }

            // The callback runs only if no step threw.
            withContext(Dispatchers.Main) {
                callback(remotePath)
            }
        } catch (e: Exception) {
            // a failed sync is dropped without notice
        }
    }
}
