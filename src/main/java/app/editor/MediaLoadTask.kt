/*
 * Puts three unrelated jobs behind one run call: downloading a Dropbox file to a local file,
 * importing content URIs into a folder, and rendering a PDF page thumbnail. Each public
 * constructor fixes the index and stores its arguments in three untyped fields. Run then casts
 * those fields back to that constructor's types, so each index must stay paired with its field
 * order.
 */
package app.editor

import android.widget.Toast
import android.net.Uri
import com.dropbox.core.NetworkIOException
import com.galvimex.mobilelatex.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class MediaLoadTask private constructor(private val switchIndex: Int, private val first: Any?, private val second: Any?, private val third: Any?) {

    constructor(file: File, helper: DropboxHelper, name: String) : this(0, file, helper, name)
    constructor(fileManager: FileBrowser, files: List<Uri>, target: File) : this(1, fileManager, files, target)
    constructor(name: String, holder: PdfPageViewHolder, adapter: PdfPageAdapter) : this(2, name, holder, adapter)

    suspend fun run(): Any? {
        return when (switchIndex) {
            0 -> downloadFile(first as File, second as DropboxHelper, third as String)
            1 -> importFiles(first as FileBrowser, second as List<Uri>, third as File)
            else -> loadThumbnail(first as String, second as PdfPageViewHolder, third as PdfPageAdapter)
        }
    }

    private suspend fun downloadFile(file: File, helper: DropboxHelper, name: String): Boolean {
        try {
            // Opening the stream truncates any existing file before the download is requested, and
            // use closes it on every exit. A failure part-way therefore leaves a partial file.
            FileOutputStream(file).use { outputStream ->
                val api = helper.getClient()?.files()
                val downloader = api?.download(name)
                if (downloader != null) {
                    try {
                        val inputStream = downloader.inputStream
                        // read failures are reported as network errors, write failures are passed on as they are
                        val buffer = ByteArray(16384)
                        // Copies in 16384-byte chunks until read returns -1 at the end of the
                        // stream.
                        while (true) {
                            val read = try {
                                inputStream.read(buffer)
                            } catch (e: IOException) {
                                throw NetworkIOException(e)
                            }
                            if (read == -1) break
                            outputStream.write(buffer, 0, read)
                        }
                    } finally {
                        // Closes the downloader even when copying throws, before use closes the
                        // output stream.
                        downloader.close()
                    }
                }
            }
            return true
        } catch (e: Exception) {
            DropboxHelper.handleError(helper, "download file", e)
        }
        return false
    }

    private suspend fun importFiles(fileManager: FileBrowser, files: List<Uri>, target: File): Any? {
        val context = fileManager.activity
        val contentResolver = context.contentResolver
        // The callback gets a name and defers to ImportConflictTask for that name's conflict
        // answer. The returned count is shown in the success toast.
        val count = FileImporter.importFiles(contentResolver, files, target) { name ->
            ImportConflictTask(fileManager).askConflict(name)
        }
        Toast.makeText(context, context.getString(R.string.msg_import_success, count.toString()), Toast.LENGTH_SHORT).show()
        // Reopens the file dialog in open mode on the target folder.
        fileManager.showFileDialog(target, FilePickerMode.OPEN, null)
        return Unit
    }

    private suspend fun loadThumbnail(name: String, holder: PdfPageViewHolder, adapter: PdfPageAdapter): Any? {
        // Only the rendering runs on the IO dispatcher; caching and setting the image happen back
        // in the caller's context. A null bitmap leaves both the cache and the holder unchanged.
        val bitmap = withContext(Dispatchers.IO) {
            adapter.renderPage()
        }
        if (bitmap != null) {
            PdfPageAdapter.PAGE_CACHE.put(name, bitmap)
            holder.pageImage.setImageBitmap(bitmap)
        }
        return Unit
    }
}
