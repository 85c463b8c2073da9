/*
 * Copies a file's bytes into a document chosen by URI. Errors, such as a missing source file, are
 * only logged with their message.
 */
package com.galvimex.mobilelatex

import android.content.Context
import java.io.File
import java.io.FileInputStream

private suspend fun MainViewModel.exportFileJob(context: Context,
    destUri: android.net.Uri, sourceFile: File) {
    try {
        context.contentResolver.openOutputStream(destUri)?.use { os ->
            FileInputStream(sourceFile).use { it.copyTo(os) }
        }
    } catch (e: Exception) {
        android.util.Log.e("MainViewModel", "Export error: ${e.message}")
    }
}
