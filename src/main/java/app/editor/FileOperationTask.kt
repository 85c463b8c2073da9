/*
 * Runs one Dropbox files call on the path, picked by the index: 0 creates a folder, 1 deletes, 2
 * reads metadata and 3 lists the folder. Create and delete return true when no exception is
 * thrown, and false once the error has gone to DropboxHelper.handleError. Metadata and listing
 * return the API result, or null.
 */
package app.editor

import com.dropbox.core.v2.files.GetMetadataErrorException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileOperationTask(private val switchIndex: Int, private val helper: DropboxHelper, private val path: String) {
    suspend fun run(): Any? {
        return when (switchIndex) {
            0 -> createFolder()
            1 -> deleteFile()
            2 -> getMetadata()
            3 -> listFolder()
            else -> withContext(Dispatchers.IO) {
                FileOperationTask(2, helper, path).run()
            }
        }
    }

    private suspend fun createFolder(): Boolean {
        try {
            val api = helper.getClient()?.files()
            api?.createFolderV2(path)
            return true
        } catch (e: Exception) {
            DropboxHelper.handleError(helper, "create folder", e)
        }
        return false
    }

    private suspend fun deleteFile(): Boolean {
        try {
            val api = helper.getClient()?.files()
            api?.deleteV2(path)
            return true
        } catch (e: Exception) {
            DropboxHelper.handleError(helper, "delete file", e)
        }
        return false
    }

    private suspend fun getMetadata(): Any? {
        try {
            val api = helper.getClient()?.files()
            return api?.getMetadata(path)
        } catch (e: Exception) {
            // A missing path is an expected answer, so it returns null without being reported. The
            // result alone therefore cannot tell it apart from a reported failure.
            if (e is GetMetadataErrorException && e.errorValue.isPath && e.errorValue.pathValue.isNotFound) {
                return null
            }
            DropboxHelper.handleError(helper, "get metadata", e)
        }
        return null
    }

    private suspend fun listFolder(): Any? {
        try {
            val api = helper.getClient()?.files()
            return api?.listFolder(path)
        } catch (e: Exception) {
            DropboxHelper.handleError(helper, "list folder", e)
        }
        return null
    }
}
