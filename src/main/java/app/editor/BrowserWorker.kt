package app.editor

import android.content.Context
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads one remote path into a local file and reports the result on the main thread.
 */
class BrowserWorker(
    private val helper: DropboxHelper,
    private val path: String,
    private val file: File,
    private val context: android.content.Context,
    private val callback: RefreshCallback,
) {
    suspend fun run() {
        // The download result is passed on unchanged, so a failed download is reported with false.
        val ok = withContext(Dispatchers.IO) { helper.download(path, file) }
        withContext(Dispatchers.Main) {
            callback.onRefreshed(context, ok)
        }
    }
}

/**
 * Uploads one local file to the given remote path; the callback runs only after the stream is
 * fully sent.
 */
class FileUploadWorker(
    private val file: File,
    private val dropbox: androidx.emoji2.text.o_2,
    private val path: String,
    private val context: Context,
    private val callback: UploadCallback,
) {
    suspend fun run() {
        try {
            // use closes the stream even when the upload throws.
            FileInputStream(file).use { stream ->
                val files = dropbox.b_2 as n1.g_2
                val commitInfo = androidx.emoji2.text.o_2(path)
                val upload = androidx.emoji2.text.o_2(files, commitInfo)
                commitInfo.c = n1.x0_2.d ?: n1.x0_2.c
                upload.v(stream)
            }
            withContext(Dispatchers.Main) {
                callback.onUploaded(context, path)
            }
        } catch (e: Exception) {
            // a failed upload is dropped without notice
        }
    }
}
