/*
 * Copies a local folder into a new directory inside a document tree chosen by the user. A
 * directory with the local folder's name is created under the chosen parent, and
 * copyTreeToDocument then fills it. Every error is logged by message only, and nothing is reported
 * to the caller.
 */
package com.galvimex.mobilelatex

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import java.io.File
import androidx.documentfile.provider.DocumentFile
import com.galvimex.mobilelatex.MainViewModel.Companion.copyTreeToDocument

private suspend fun MainViewModel.exportFolderJob(context: Context,
    treeUri: Uri, folderFile: File) {
    try {
        val treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri)
        // When the URI names a document inside the tree, that document is the parent. Otherwise
        // the tree's root document is used.
        val dst = DocumentsContract.buildDocumentUriUsingTree(
            treeUri,
            if (DocumentsContract.isDocumentUri(context, treeUri)) DocumentsContract.getDocumentId(treeUri)
            else treeDocumentId)
        // If the folder cannot be created the export stops without copying anything; a refusal
        // that the provider throws is logged.
        val target = try {
            DocumentsContract.createDocument(context.contentResolver, dst,
                DocumentsContract.Document.MIME_TYPE_DIR, folderFile.name)
        } catch (e: Exception) {
            android.util.Log.e("MainViewModel", "Export folder error: ${e.message}")
            null
        } ?: return
        // If fromTreeUri returns null, the !! throws, and the outer catch logs it as an export
        // error.
        copyTreeToDocument(folderFile, DocumentFile.fromTreeUri(context, target)!!, context)
    } catch (e: Exception) {
        android.util.Log.e("MainViewModel", "Export folder error: ${e.message}")
    }
}
