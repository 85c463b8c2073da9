package app.editor

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galvimex.mobilelatex.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.ArrayList

class FileImportTask {

    suspend fun awaitCompile(controller: CompileController, tab: TabItem, texName: String) {
        val binding = controller.binding
        val activity = controller.activity
        val tabManager = controller.tabManager

        try {
            // The compile runs off the main thread; the rest of this method continues on the
            // caller's context.
            val pdf = withContext(Dispatchers.IO,
                FileOperation(tab, controller, texName, null, 0) as suspend CoroutineScope.() -> Any?
            ) as File
            
            controller.dialog?.dismiss()

            // Only tabs backed by a file are marked saved and considered for backup.
            if (tab.file != null) {
                tab.isModified = false
                tabManager.refreshUnsavedIndicator(tabManager.selectedIndex)
                
                val prefs = activity.getSharedPreferences("MobileLaTeXPrefs", Context.MODE_PRIVATE)
                val autoBackup = prefs.getBoolean("dropbox_auto_backup", false)
                if (autoBackup) {
                    val scope = controller.scope
                    val localFile = tab.file!!
                    val dropboxHelper = controller.dropboxHelper
                    val currentContext = controller.workDir
                    // The backup runs in the controller's scope, not this coroutine, so this
                    // method does not wait for it.
                    val onDone: (String) -> Unit = { MultiFunction(0, controller).invoke(it) }
                    val dbxClient = dropboxHelper.getClient()
                    if (dbxClient != null) {
                        scope.launch(Dispatchers.IO) {
                            FileSyncWorker(localFile, currentContext, dropboxHelper, dbxClient, onDone).run()
                        }
                    }
                }
            }

            // A missing output file counts as a failed compile and closes the preview.
            if (pdf.exists()) {
                delay(200L)
                controller.texFile = pdf
                activity.openPdf(pdf)
            } else {
                activity.closePdfPreview()
                CompileController.showErrors(controller)
            }
        } catch (e: CancellationException) {
            // Cancellation re-enables the compile button (below) and still ends the caller.
            throw e
        } finally {
            // Runs after success, failure or cancellation.
            binding.btnCompile.isEnabled = true
        }
    }

    suspend fun importFile(browser: FileBrowser, sourceUri: Uri, destinationRoot: File) {
        val ctx = browser.activity
        val cr = ctx.contentResolver
        
        val progressDialogBuilder = MaterialAlertDialogBuilder(ctx)
        progressDialogBuilder.setMessage(R.string.msg_importing)
        progressDialogBuilder.setCancelable(false)
        val progressDialog = progressDialogBuilder.show()
        
        val conflictResolver = ImportConflictTask(browser = browser)
        
        // Each name conflict suspends the import until the user answers the dialog. The progress
        // dialog goes away even when the import throws or is cancelled.
        val success = try {
            FileImporter.importFolder(ctx, cr, sourceUri, destinationRoot) { name: String ->
                conflictResolver.askConflict(name)
            }
        } finally {
            progressDialog.dismiss()
        }
        if (success) {
            Toast.makeText(ctx, R.string.msg_import_success, Toast.LENGTH_SHORT).show()
        }
        // The file dialog reopens on the destination whether or not the import succeeded.
        browser.showFileDialog(destinationRoot, FilePickerMode.OPEN, null)
    }

    suspend fun findSpans(
        scope: CoroutineScope,
        text: String,
        rules: List<app.editor.SyntaxRule>,
        colorList: ArrayList<Int>,
        startOffset: Int
    ): ArrayList<app.editor.PendingSpan> {
        val result = ArrayList<app.editor.PendingSpan>()
        // Rules are matched from last to first, so spans from earlier rules are added later.
        for (i in rules.size - 1 downTo 0) {
            scope.ensureActive()
            val rule = rules[i]
            val matcher = rule.pattern.matcher(text)
            while (matcher.find()) {
                // Offsets are shifted by startOffset; a match at 3–7 with startOffset 100 becomes
                // 103–107. colorList must have an entry for every rule index.
                result.add(app.editor.PendingSpan(matcher.start() + startOffset, matcher.end() + startOffset, colorList[i], rule.isBold, rule.isItalic))
            }
        }
        return result
    }
}
