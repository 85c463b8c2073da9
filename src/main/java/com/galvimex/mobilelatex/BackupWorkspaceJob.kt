/*
 * Zips the app's projects folder into a document chosen by URI and reports the outcome to a
 * callback on the main thread. There are three outcomes: a missing folder, a finished archive, or
 * an exception. Each goes to its own callback helper. The zip stream is closed inside the try, so
 * an error raised while finishing the archive is still reported as a failure.
 */
package com.galvimex.mobilelatex

import android.content.Context
import java.io.BufferedOutputStream
import java.io.File
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.galvimex.mobilelatex.MainViewModel.Companion.addDirToZip

private suspend fun MainViewModel.backupWorkspaceJob(context: Context,
    uri: android.net.Uri, callback: (Boolean, String?) -> Unit) {
    try {
        val projectsRoot = File(context.filesDir, "projects")
        // A missing path and a plain file at that path both count as having no folder.
        if (!projectsRoot.exists() || !projectsRoot.isDirectory) {
            withContext(Dispatchers.Main) { backupWorkspaceNoFolder(callback) }
            return
        }
        context.contentResolver.openOutputStream(uri)?.use { stream ->
            ZipOutputStream(BufferedOutputStream(stream)).use { zipStream ->
                addDirToZip(projectsRoot, projectsRoot, zipStream)
            }
        }
        withContext(Dispatchers.Main) { backupWorkspaceDone(callback) }
    } catch (e: Exception) {
        // The full stack trace is logged, but the callback gets only the exception's message.
        android.util.Log.e("MainViewModel", "Backup zip error", e)
        withContext(Dispatchers.Main) { backupErrorReport(callback, e) }
    }
}
