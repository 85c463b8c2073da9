package com.galvimex.mobilelatex

import android.content.Context
import java.io.File

/**
 * Runs on the main thread after compiling; the PDF must exist as well, since a zero exit can leave
 * none.
 */
internal suspend fun MainViewModel.compileResultJob(success: Int,
    pdfFile: File, context: Context, onResult: (Boolean) -> Unit) {
    // Cleared first on both paths, as on the failure path, so the busy state never sticks.
    flagState.value = false
    // An exit code of 0 means the compiler succeeded
    if (success == 0 && pdfFile.exists()) {
        lastPdf.value = pdfFile
        savePrefs(context)
        refreshDirFiles()
        onResult(true)
    } else {
        onResult(false)
    }
}
