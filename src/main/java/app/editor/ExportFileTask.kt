/*
 * Exports the activity's pending file to a chosen Uri on the IO dispatcher, with FileOperation
 * when mode is 0 and CopyFileTask for any other mode.
 */
package app.editor

import android.net.Uri
import android.widget.Toast
import com.galvimex.mobilelatex.MainActivity
import com.galvimex.mobilelatex.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExportFileTask(
    private val activity: MainActivity,
    private val uri: Uri,
    private val mode: Int
) {
    suspend fun run() {
        val cr = activity.contentResolver
        // pendingFile must be set before run is called, because a null value throws here.
        val file = activity.fileSystemManager.pendingFile!!
        val success = withContext(Dispatchers.IO) {
            if (mode == 0) {
                (FileOperation(cr, uri, file, null, 3) as suspend CoroutineScope.() -> Boolean)(this)
            } else {
                (CopyFileTask(activity, uri, cr, file, null) as suspend CoroutineScope.() -> Boolean)(this)
            }
        }
        if (success) {
            Toast.makeText(activity, R.string.msg_export_success, Toast.LENGTH_SHORT).show()
            // The file is cleared only on success, so it stays pending after a failed export.
            activity.fileSystemManager.pendingFile = null
        }
    }
}
