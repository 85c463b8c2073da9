/*
 * Compiles the current editor text to a PDF and passes the outcome to the main thread. The text is
 * written either to the open file or, for a file under the virtual unsaved path, to a temporary
 * file in app storage. Any old PDF with the expected name is deleted first, so a PDF that exists
 * afterwards comes from this run. The compiler is created once and stored on the view model. The
 * network check decides whether it runs offline.
 */
package com.galvimex.mobilelatex

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainViewModel.compileActiveFileJob(activeFile: File,
    context: Context, currentText: String, onResult: (Boolean) -> Unit) {
    try {
        val isUnsaved = activeFile.absolutePath.replace("\\", "/").startsWith("/virtual/unsaved/")
        val texFile = if (isUnsaved) File(context.filesDir, "temp_compile.tex") else activeFile
        texFile.writeText(currentText)
        val parentDir = if (isUnsaved) context.filesDir else activeFile.parentFile ?: context.filesDir
        val pdfFile = File(parentDir,
            if (isUnsaved) "temp_compile.pdf" else activeFile.nameWithoutExtension + ".pdf")
        if (pdfFile.exists()) pdfFile.delete()
        val compilerInstance = compiler
            ?: LatexCompiler(context.applicationContext).also { compiler = it }
        val connMgr = context.getSystemService(
            Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Starts as offline. Only an active network with Wi-Fi, cellular or Ethernet transport
        // clears it.
        var isOffline = true
        connMgr.activeNetwork?.let { net ->
            connMgr.getNetworkCapabilities(net)?.let { caps ->
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    isOffline = false
                }
            }
        }
        val compileResult = compilerInstance.compile(isOffline,
            texFile.name, parentDir, ::updateText)
        // Runs after compile returns and before the result is handled.
        draftText.value = textBuffer.toString()
        withContext(Dispatchers.Main) {
            compileResultJob(compileResult, pdfFile, context, onResult)
        }
    } catch (e: Exception) {
        android.util.Log.e("MainViewModel", "Compile error", e)
        // Any exception, including a failed text write, ends here instead of in compileResultJob.
        withContext(Dispatchers.Main) { compileFailureJob(onResult) }
    }
}
