/*
 * Imports user-picked documents or a whole document tree into a local directory. It returns how
 * many files succeeded, or whether the folder succeeded. Each item first gets a base name with any
 * path removed. Any clash with an existing entry is settled by awaiting resolveConflict, whose
 * integer indexes ConflictResolution. Only the transfer itself, handed to FileOperation, is moved
 * to the IO dispatcher; the provider query and the existence checks run on the caller's context.
 */
package app.editor

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.documentfile.provider.DocumentFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

object FileImporter {

    /**
     * Returns how many URIs FileOperation reported as successful; skipped conflicts and failures
     * are not counted, so an empty list yields 0.
     */
    suspend fun importFiles(
        contentResolver: ContentResolver,
        uris: List<Uri>,
        destDir: File,
        resolveConflict: suspend (String) -> Int
    ): Int {
        var count = 0
        for (uri in uris) {
            var fileName: String? = null
            var nameFromProvider = false

            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (index != -1) {
                            fileName = baseName(cursor.getString(index))
                            // A display-name column holding an unusable name (empty, "." or "..")
                            // still sets this flag, so the path is not tried and the timestamp
                            // name below is used.
                            nameFromProvider = true
                        }
                    }
                }
            }

            // The path is only used when the provider has no display name column
            if (!nameFromProvider) {
                // Also reached for non-content schemes, a null cursor or an empty cursor.
                fileName = baseName(uri.path)
            }

            if (fileName == null) {
                fileName = "imported_${System.currentTimeMillis()}"
            }

            var destFile = File(destDir, fileName!!)

            if (destFile.exists()) {
                // The callback result indexes ConflictResolution.values(); a value outside that
                // range throws ArrayIndexOutOfBoundsException.
                val action = ConflictResolution.values()[resolveConflict(fileName!!)]

                if (action == ConflictResolution.SKIP) continue
                // Any action other than SKIP or RENAME leaves destFile on the existing entry.
                if (action == ConflictResolution.RENAME) {
                    // Probes "report (1).txt", "report (2).txt" and so on until a free name
                    // appears; a name without a dot gets no suffix, e.g. "notes (1)".
                    val nameWithoutExt = destFile.name.substringBeforeLast(".")
                    val ext = destFile.extension
                    var counter = 1
                    while (destFile.exists()) {
                        destFile = if (ext.isEmpty()) {
                            File(destDir, "$nameWithoutExt ($counter)")
                        } else {
                            File(destDir, "$nameWithoutExt ($counter).$ext")
                        }
                        counter++
                    }
                }
            }

            val success = withContext(Dispatchers.IO, FileOperation(contentResolver, uri, destFile, null, 2) as suspend CoroutineScope.() -> Boolean)
            if (success) {
                count++
            }
        }
        return count
    }

    suspend fun importFolder(
        context: Context,
        contentResolver: ContentResolver,
        treeUri: Uri,
        destDir: File,
        resolveConflict: suspend (String) -> Int
    ): Boolean {
        // The !! throws NullPointerException if fromTreeUri returns null.
        val folder = DocumentFile.fromTreeUri(context, treeUri)!!

        val folderName = baseName(folder.name) ?: "imported_folder"
        var destFolder = File(destDir, folderName)

        if (destFolder.exists()) {
            val action = ConflictResolution.values()[resolveConflict(destFolder.name)]
            // A skip returns false without attempting any transfer.
            if (action == ConflictResolution.SKIP) return false
            if (action == ConflictResolution.RENAME) {
                var counter = 1
                while (destFolder.exists()) {
                    // Folder names are not split at a dot, so "Photos" becomes "Photos (1)", then
                    // "Photos (2)".
                    val newName = "$folderName ($counter)"
                    destFolder = File(destDir, newName)
                    counter++
                }
            }
        }

        return withContext(Dispatchers.IO, FileOperation(contentResolver, folder, destFolder, null, 4) as suspend CoroutineScope.() -> Boolean)
    }

    private fun baseName(name: String?): String? {
        // Keeps only the text after the last '/', e.g. "docs/notes.md" gives "notes.md", so
        // File(destDir, name) stays a direct child of destDir.
        val base = name?.substringAfterLast('/') ?: return null
        return if (base.isEmpty() || base == "." || base == "..") null else base
    }

}
