/*
 * Shows a remote Dropbox folder as a list in a dialog and runs folder-level jobs against it.
 * openFolder fetches the listing and the space usage off the main thread behind a progress dialog,
 * orders the entries into DropboxItem rows and passes them to showFolderDialog on Main.
 * showFolderDialog wires item clicks, long clicks and the new-folder and paste buttons to
 * listeners that each receive this browser. The paste button appears only if clipboard is non-null
 * when the dialog is built. copyTree mirrors a remote folder into a local directory recursively,
 * and startTransfer launches a TransferJob.
 */
package app.editor

import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.ListFolderResult
import com.dropbox.core.v2.users.SpaceUsage
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galvimex.mobilelatex.MainActivity
import com.galvimex.mobilelatex.R
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.editor.FileTreeUtils.formatSize

class DropboxBrowser(
    @JvmField val activity: MainActivity,
    @JvmField val api: DropboxHelper,
    val scope: CoroutineScope,
    @JvmField val fileBrowser: FileBrowser,
) {

    @JvmField var clipboard: String? = null      // non-null while something can be pasted
    @JvmField var cutMode = false

    fun showFolderDialog(
        remotePath: String,
        parentFolder: File,
        contents: List<DropboxItem>,
        usage: SpaceUsage?,
        error: String?,
    ) {
        // "used / allocated"; only an individual allocation has a fixed limit
        val quota = usage?.let {
            val allocation = it.allocation
            "\n(Terpakai: ${formatSize(it.used)} / ${if (allocation.isIndividual) formatSize(allocation.individualValue.allocated) else "Unlimited"})"
        } ?: ""

        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(20, 20, 20, 20)
        }
        // An error line is added above the list only when error is non-null. openFolder passes
        // e.message, so an exception with no message gives an empty list and no error line.
        error?.let {
            layout.addView(TextView(activity).apply {
                text = context.getString(R.string.msg_error_generic, it)
                setTextColor(context.getColor(R.color.icon_close_active))
                setPadding(40, 20, 40, 20)
                textSize = 14f
            })
        }
        val listView = ListView(activity).apply {
            adapter = DropboxBrowserAdapter(contents)
            divider = null
            // A height of 0 with a weight of 1 lets the list fill all the space left under the
            // optional error text in the vertical layout.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f
            )
        }
        layout.addView(listView)

        val builder = MaterialAlertDialogBuilder(activity)
        // Stripping the prefix and then adding a fixed slash gives exactly one leading slash
        // either way: "/Docs" and "Docs" both show as Dropbox: /Docs, and the root "" shows as
        // Dropbox: /.
        builder.setTitle("Dropbox: /" + remotePath.removePrefix("/") + quota)
        builder.setView(layout)
        // The cancel label sits on the positive button with no listener, so pressing it only
        // closes the dialog.
        builder.setPositiveButton(R.string.dialog_cancel, null)
        builder.setNeutralButton(R.string.dialog_new_folder, DropboxFolderActionListener(this, remotePath, parentFolder, contents, 0))
        // Whether paste appears is decided once, when the dialog is built. Setting clipboard later
        // does not add the button to a dialog that is already open.
        if (clipboard != null) {
            builder.setNegativeButton(R.string.dialog_paste, DropboxFolderActionListener(this, remotePath, parentFolder, contents, 1))
        }
        val dialog = builder.create()

        // The item listeners need the dialog itself, so they are set only after create() and
        // before show().
        listView.onItemClickListener = FileItemClickListener(contents, dialog, this, remotePath, parentFolder)
        listView.onItemLongClickListener = FileItemLongClickListener(contents, dialog, this, remotePath, parentFolder)
        dialog.show()
    }

    fun startTransfer(sourcePath: String, name: String, targetFolder: String, parent: File) {
        // dest joins folder and name with one slash, so an empty targetFolder (the root) gives
        // "/name".
        val dest = (if (targetFolder.isEmpty()) "" else targetFolder) + "/" + name
        scope.launch(Dispatchers.IO) {
            TransferJob(1, this@DropboxBrowser, sourcePath, dest, targetFolder, parent).run()
        }
    }

    fun openFolder(parentFolder: File, remotePath: String) {
        val builder = MaterialAlertDialogBuilder(activity)
        builder.setMessage(R.string.dropbox_downloading)
        builder.setCancelable(false)
        // setCancelable(false) stops the user from dismissing the progress dialog. Both the
        // success path and the failure path below dismiss it on Main.
        val progress = builder.show()
        scope.launch(Dispatchers.IO) {
            try {
                // The listing and the usage are fetched one after the other. An exception from
                // either one goes to the catch, and the dialog then opens with no items and no
                // usage.
                val listing = withContext(Dispatchers.IO) { FileOperationTask(3, api, remotePath).run() as ListFolderResult? }
                val usage = withContext(Dispatchers.IO) { SpaceUsageTask(api).run() as SpaceUsage? }
                val entries = listing?.entries ?: emptyList()
                val items = ArrayList<DropboxItem>()
                // An empty remotePath is the root, which gets no parent row.
                if (remotePath.isNotEmpty()) {
                    items.add(DropboxItem("..", null, 4))
                }
                // folders first, then files, each group sorted on its own
                val folders = entries.filterIsInstance<FolderMetadata>().sortedWith(CaseInsensitiveComparator(0))
                val files = entries.filterIsInstance<FileMetadata>().sortedWith(CaseInsensitiveComparator(1))
                for (folder in folders) {
                    items.add(DropboxItem(folder.name, folder, 2))
                }
                for (entry in files) {
                    items.add(DropboxItem(entry.name, entry, 2))
                }
                withContext(Dispatchers.Main) {
                    progress.dismiss()
                    showFolderDialog(remotePath, parentFolder, items, usage, null)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    progress.dismiss()
                    showFolderDialog(remotePath, parentFolder, emptyList(), null, e.message)
                }
            }
        }
    }

    suspend fun copyTree(src: String, dest: File): Boolean {
        return try {
            // A null listing counts as failure. So does any exception, which also stops the whole
            // walk and returns false.
            val items = withContext(Dispatchers.IO) { FileOperationTask(3, api, src).run() as ListFolderResult? } ?: return false
            var ok = true
            for (entry in items.entries) {
                val child = File(dest, entry.name)
                val childPath = entry.pathLower ?: ""
                // The copy call sits to the left of && ok, so every entry is still tried after one
                // fails. For example, with results true, false, true, all three entries are copied
                // and ok ends as false. Entries that are neither folder nor file count as success.
                ok = when (entry) {
                    is FolderMetadata -> {
                        // The local directory is created before the recursive call, which writes
                        // the children into it.
                        child.mkdirs()
                        copyTree(childPath, child)
                    }
                    is FileMetadata -> withContext(Dispatchers.IO) { MediaLoadTask(child, api, childPath).run() as Boolean }
                    else -> true
                } && ok
            }
            ok
        } catch (e: Exception) {
            false
        }
    }
}
