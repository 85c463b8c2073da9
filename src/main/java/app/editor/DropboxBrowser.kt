package app.editor

import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.galvimex.mobilelatex.MainActivity
import com.galvimex.mobilelatex.R
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.formatSize

class DropboxBrowser(
    val activity: MainActivity,
    val api: DropboxHelper,
    val scope: CoroutineScope,
    val listener: FileManager,
) {

    /**
     * Shown as the Paste button in the folder dialog only when set; the dialog has to be rebuilt
     * for a change to take effect.
     */
    var clipboard: String? = null      // non-null while something can be pasted
    var busy = false

    fun showFolderDialog(
        remotePath: String,
        parentFolder: File,
        contents: List<Any>,
        usage: p1.e_2?,
        error: String?,
    ) {
        // "used / allocated"; only an individual allocation has a fixed limit
        val quota = usage?.let {
            val allocation = it.b
            "\n(Terpakai: ${formatSize(it.a)} / ${if (allocation.a == 1) formatSize(allocation.b.a) else "Unlimited"})"
        } ?: ""

        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(20, 20, 20, 20)
        }
        error?.let {
            layout.addView(TextView(activity).apply {
                text = context.getString(R.string.msg_error_generic, it)
                setTextColor(context.getColor(R.color.icon_close_active))
                setPadding(40, 20, 40, 20)
                textSize = 14f
            })
        }
        val listView = ListView(activity).apply {
            adapter = FileBrowserAdapter(contents)
            divider = null
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f
            )
        }
        layout.addView(listView)

        // The dialog is built before the listeners are attached because the item listeners need
        // the built dialog to close it.
        val builder = g2.b(activity)
        val params = builder.b as e.c_2
        params.d = "Dropbox: /" + m3.k_2.d0(remotePath, "") + quota
        params.s = layout
        builder.m(R.string.dialog_cancel, null)
        builder.l(R.string.dialog_new_folder, FolderButtonListener(this, remotePath, parentFolder, contents, 0))
        // Paste is offered only if the clipboard was set before this dialog opened.
        if (clipboard != null) {
            builder.k(R.string.dialog_paste, FolderButtonListener(this, remotePath, parentFolder, contents, 1))
        }
        val dialog = builder.d()

        listView.onItemClickListener = FileItemClickListener(contents, dialog, this, remotePath, parentFolder)
        listView.onItemLongClickListener = FileItemLongClickListener(contents, dialog, this, remotePath, parentFolder)
        dialog.show()
    }

    fun startTransfer(sourcePath: String, name: String, targetFolder: String, parent: File) {
        // An empty target folder means the root, so the path becomes "/name" and never has a
        // doubled slash.
        val dest = (if (targetFolder.isEmpty()) "" else targetFolder) + "/" + name
        scope.launch(Dispatchers.IO) {
            listener.transfer(sourcePath, dest, targetFolder, parent, this@DropboxBrowser)
        }
    }

    fun downloadFile(file: File, remotePath: String) {
        val builder = g2.b(activity)
        builder.j(R.string.dropbox_downloading)
        (builder.b as e.c_2).m = false
        val progress = builder.g()
        scope.launch(Dispatchers.IO) {
            try {
                val listing = withContext(Dispatchers.IO) { api.listEntries(remotePath) }
                val usage = withContext(Dispatchers.IO) { api.spaceUsage() }
                val entries = listing?.a ?: emptyList()
                val items = ArrayList<BrowserItem>()
                // ".." is added only below the root; at the root there is no parent to go up to.
                if (remotePath.isNotEmpty()) {
                    items.add(BrowserItem("..", null, 4))
                }
                // folders first, then files, each group sorted on its own
                val folders = entries.filterIsInstance<n1.s_2>().sortedWith(NameComparator(0))
                val files = entries.filterIsInstance<n1.q_2>().sortedWith(NameComparator(1))
                for (folder in folders) {
                    // Folders and files use the same item kind, 2; they are told apart by their
                    // entry object.
                    items.add(BrowserItem(folder.a, folder, 2))
                }
                for (entry in files) {
                    items.add(BrowserItem(entry.a, entry, 2))
                }
                // Dialogs can only be dismissed and shown on the main thread, so the result is
                // handed back there.
                withContext(Dispatchers.Main) {
                    progress.dismiss()
                    showFolderDialog(remotePath, file, items, usage, null)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    progress.dismiss()
                    showFolderDialog(remotePath, file, emptyList(), null, e.message)
                }
            }
        }
    }

    /**
     * Recursive copy: returns true only if every folder and file under src copied; it does not
     * stop at the first failure.
     */
    suspend fun copyTree(src: String, dest: File): Boolean {
        return try {
            // A null listing counts as failure before anything is written.
            val items = withContext(Dispatchers.IO) { api.listEntries(src) } ?: return false
            var ok = true
            for (entry in items.a) {
                val child = File(dest, entry.a())
                // A missing remote path becomes "", which lists or downloads from the root.
                val childPath = entry.b() ?: ""
                ok = when (entry) {
                    is n1.s_2 -> {
                        child.mkdirs()
                        copyTree(childPath, child)
                    }
                    is n1.q_2 -> withContext(Dispatchers.IO) { api.download(childPath, child) }
                    else -> true
                } && ok
            }
            ok
        } catch (e: Exception) {
            false
        }
    }
}
