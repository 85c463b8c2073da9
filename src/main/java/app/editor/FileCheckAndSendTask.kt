/*
 * Runs one Dropbox folder step on the IO dispatcher, then hands the outcome to continuations on
 * the main dispatcher, each built with the same host, file name and file. Index 0 creates the
 * folder named by folderName, then passes mode 1 on success or mode 2 on failure. Any other index
 * deletes that path and runs a thumbnail continuation only if the delete succeeded. It then passes
 * mode 3 whatever the delete result was.
 */
package app.editor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class FileCheckAndSendTask(private val switchIndex: Int, private val host: DropboxBrowser, private val folderName: String, private val fileName: String, private val file: File) {
    suspend fun run(): Any? {
        if (switchIndex == 0) {
            val task = FileOperationTask(0, host.api, folderName)
            val created = withContext(Dispatchers.IO) {
                task.run()
            }
            // The cast holds because FileOperationTask with index 0 returns the Boolean from
            // createFolder.
            if (created as Boolean) {
                withContext(Dispatchers.Main) {
                    FolderCreateContinuation(host, fileName, file, null, 1).invokeSuspend(Unit)
                }
            } else {
                withContext(Dispatchers.Main) {
                    FolderCreateContinuation(host, fileName, file, null, 2).invokeSuspend(Unit)
                }
            }
            return Unit
        } else {
            val task = FileOperationTask(1, host.api, folderName)
            val deleted = withContext(Dispatchers.IO) {
                task.run()
            }
            if (deleted as Boolean) {
                withContext(Dispatchers.Main) {
                    ThumbnailContinuation(host, null, 0).invokeSuspend(Unit)
                }
            }
            withContext(Dispatchers.Main) {
                FolderCreateContinuation(host, fileName, file, null, 3).invokeSuspend(Unit)
            }
            return Unit
        }
    }
}
