/*
 * Keeps the editor's UI state in LiveData and caches each open file's text under its normalized
 * absolute path, and tracks which saved files have unsaved edits. Paths under "/virtual/unsaved/"
 * live only in memory: they get the lowest free number, always count as dirty and are never read
 * from disk. openFile stores the outgoing editor text in the cache before loading the next file,
 * so switching tabs keeps edits, and updateText records every later change. savePrefs writes that
 * state, the cache and the dirty set to SharedPreferences as JSON, and most navigation methods
 * call it last. The companion holds file helpers for naming, copying, zipping and URI names.
 */
package com.galvimex.mobilelatex

import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject

class MainViewModel : ViewModel() {
    @JvmField val prefsName = "MobileLaTeXPrefs"
    /**
     * Keys of the SharedPreferences entries; savePrefs writes under them, and the key* aliases
     * below publish the same strings for restoring.
     */
    private val currentDirKey = "current_dir"
    private val openFilesKey = "open_files"
    private val activeFileKey = "active_file"
    private val lastPdfKey = "last_pdf"
    private val selectedTabKey = "selected_tab"
    private val pdfQualityKey = "pdf_quality"
    private val editorFontSizeKey = "editor_font_size"
    private val pdfThemeModeKey = "pdf_theme_mode"
    private val viewingFileKey = "viewing_file"
    private val virtualContentsKey = "virtual_contents"
    private val allContentsKey = "all_contents"
    private val dirtyPathsKey = "dirty_paths"
    private val exportTargetKey = "export_target"

    private val _editorText = MutableLiveData("")
    @JvmField val editorText: MutableLiveData<String> = _editorText

    private val _draftText = MutableLiveData("")
    val draftText: MutableLiveData<String> = _draftText

    private val _lastPdf = MutableLiveData<File?>()
    @JvmField val lastPdf: MutableLiveData<File?> = _lastPdf

    private val _building = MutableLiveData(false)
    val building: LiveData<Boolean> = _building

    private val _currentDir = MutableLiveData<File?>()
    @JvmField val currentDir: LiveData<File?> = _currentDir

    private val _dirFiles = MutableLiveData<List<File>>()
    val dirFiles: LiveData<List<File>> = _dirFiles

    private val _activeFile = MutableLiveData<File?>()
    @JvmField val activeFile: LiveData<File?> = _activeFile

    private val _viewingFile = MutableLiveData<File?>(null)
    val viewingFile: LiveData<File?> = _viewingFile

    private val _openFiles = MutableLiveData<List<File>>(emptyList())
    @JvmField val openFiles: MutableLiveData<List<File>> = _openFiles

    // Initial tab id; opening a file switches to the editor tab
    private val _selectedTab = MutableLiveData(R.id.navigation_files)
    @JvmField val selectedTab: MutableLiveData<Int> = _selectedTab

    private val _pdfQuality = MutableLiveData(1)
    val pdfQuality: LiveData<Int> = _pdfQuality

    private val _editorFontSize = MutableLiveData(14f)
    val editorFontSize: LiveData<Float> = _editorFontSize

    private val _pdfThemeMode = MutableLiveData(0)
    val pdfThemeMode: LiveData<Int> = _pdfThemeMode

    private val _exportTarget = MutableLiveData<File?>(null)
    val exportTarget: LiveData<File?> = _exportTarget

    private val _exportFile = MutableLiveData<File?>(null)
    val exportFile: LiveData<File?> = _exportFile

    var workspaceDir: File? = null
    var compiler: LatexCompiler? = null

    // The names under which the fragments read the state above.
    @JvmField val activeFileData: LiveData<File?> = _activeFile
    @JvmField val editorFontSizeData: LiveData<Float> = _editorFontSize
    @JvmField val openFilesData: LiveData<List<File>> = _openFiles
    @JvmField val editorTextData: LiveData<String> = _editorText
    @JvmField val draftTextData: LiveData<String> = _draftText
    @JvmField val flagData: LiveData<Boolean> = _building
    @JvmField val lastPdfData: LiveData<File?> = _lastPdf
    @JvmField val pdfQualityData: LiveData<Int> = _pdfQuality
    @JvmField val pdfThemeModeData: LiveData<Int> = _pdfThemeMode
    @JvmField val viewingFileData: LiveData<File?> = _viewingFile
    internal val flagState: MutableLiveData<Boolean> get() = _building

    // The names under which BrowserFragment restores the state that savePrefs writes.
    @JvmField val currentFile: MutableLiveData<File?> = _activeFile
    @JvmField val projectDir: MutableLiveData<File?> = _currentDir
    @JvmField val directoryEntries: LiveData<List<File>> = _dirFiles
    @JvmField val pdfQualityState: MutableLiveData<Int> = _pdfQuality
    @JvmField val pdfThemeModeState: MutableLiveData<Int> = _pdfThemeMode
    @JvmField val fontSize: MutableLiveData<Float> = _editorFontSize
    @JvmField val mainFile: MutableLiveData<File?> = _exportTarget
    @JvmField val viewerFile: MutableLiveData<File?> = _viewingFile
    @JvmField val fabState: LiveData<Boolean> = _building
    @JvmField val keySelectedTab = selectedTabKey
    @JvmField val keyPdfQuality = pdfQualityKey
    @JvmField val keyPdfThemeMode = pdfThemeModeKey
    @JvmField val keyFontSize = editorFontSizeKey
    @JvmField val keyContents = allContentsKey
    @JvmField val keyLegacyContents = virtualContentsKey
    @JvmField val keyMarkedPaths = dirtyPathsKey
    @JvmField val keyMainFile = exportTargetKey
    @JvmField val keyProjectDir = currentDirKey
    @JvmField val keyOpenFiles = openFilesKey
    @JvmField val keyOpenFile = activeFileKey
    @JvmField val keyLastPdf = lastPdfKey
    @JvmField val keyViewerFile = viewingFileKey

    /**
     * Text for each open file, keyed by normalized path and kept in insertion order. openFile
     * shows this cached text in preference to the disk copy when a file is reopened.
     */
    private val contentsByPath = linkedMapOf<String, String>()
    /**
     * Paths of on-disk files edited since their last save; unsaved virtual paths are never added,
     * because isDirty treats them as always dirty.
     */
    private val dirtyPaths = linkedSetOf<String>()
    @JvmField val fileContents = contentsByPath
    @JvmField val markedPaths = dirtyPaths

    /**
     * Each call opens a further unsaved tab rather than reusing an existing one.
     */
    fun openDefaultFile(context: Context) = newUnsavedFile(context)

    fun refresh() = refreshDirFiles()

    /**
     * Compiles the active file with the text the editor pushed in; the log collects in draftText.
     */
    fun compileActiveFile(context: Context, onResult: (Boolean) -> Unit) {
        // Without an active file nothing is compiled and onResult is never called.
        val file = _activeFile.value ?: return
        // Set before launching, so observers of building see the busy state before the job starts.
        _building.value = true
        // Emptied at the start of every compile, before the coroutine is launched.
        textBuffer.setLength(0)
        CoroutineScope(Dispatchers.Main).launch {
            // The editor text is read when the coroutine runs; a null value is compiled as an
            // empty string.
            compileActiveFileJob(file, context, _editorText.value ?: "", onResult)
        }
    }

    fun updateText(text: String) {
        // Edits made while no file is active are dropped.
        val active = _activeFile.value ?: return
        val path = active.normalizePath()

        // Identical text returns here, so an echo of the stored text neither re-posts editorText
        // nor marks the file dirty.
        if (contentsByPath[path] == text) return

        contentsByPath[path] = text
        _editorText.setValue(text)

        // Unsaved virtual files are not tracked in dirtyPaths; isDirty reports them as dirty by
        // their path prefix instead.
        if (!path.startsWith("/virtual/unsaved/")) {
            dirtyPaths.add(path)
        }
    }

    fun isDirty(file: File): Boolean {
        val path = file.normalizePath()
        // Every unsaved virtual file counts as dirty, even when its text is empty.
        if (path.startsWith("/virtual/unsaved/")) return true
        return dirtyPaths.contains(path)
    }

    fun newUnsavedFile(context: Context) {
        val currentUnsaved = _openFiles.value ?: emptyList()
        val unsavedNames = currentUnsaved.map { it.normalizePath() }
        // Picks the lowest number not taken among the open files: with "/virtual/unsaved/1" and
        // "/virtual/unsaved/3" open, the loop stops at 2.
        var index = 1
        while (unsavedNames.contains("/virtual/unsaved/$index")) {
            index++
        }

        val file = File("/virtual/unsaved/$index")
        val path = file.normalizePath()

        // Gives the file a fresh empty cache entry and no dirty mark, so a number reused after
        // closing starts blank.
        contentsByPath[path] = ""
        dirtyPaths.remove(path)

        // The file is added to the list before openFile runs, so openFile finds it already open
        // and only activates it.
        _openFiles.setValue(ArrayList(currentUnsaved).apply { add(file) })
        openFile(file, context)
    }

    fun navigateUp(context: Context): Boolean {
        val dir = _currentDir.value ?: return false
        val ws = workspaceDir ?: return false

        // The workspace root is the upper limit: at the root, or with no directory or workspace
        // set, nothing changes and false is returned.
        if (dir.absolutePath == ws.absolutePath) return false

        // parentFile is null only at a filesystem root, which also returns false.
        val parent = dir.parentFile
        if (parent != null) {
            _currentDir.setValue(parent)
            refreshDirFiles()
            savePrefs(context)
            return true
        }
        return false
    }

    fun savePrefs(context: Context) {
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val editor = prefs.edit()

        // Null values are passed as null strings, which SharedPreferences treats as removing the
        // key.
        editor.putString(currentDirKey, _currentDir.value?.normalizePath())

        val filesArray = JSONArray()
        // Open files are stored in tab order as a JSON array of normalized paths.
        _openFiles.value?.forEach { filesArray.put(it.normalizePath()) }
        editor.putString(openFilesKey, filesArray.toString())

        editor.putString(activeFileKey, _activeFile.value?.normalizePath())
        editor.putString(lastPdfKey, _lastPdf.value?.normalizePath())
        // The fallbacks match the initial values of the LiveData fields, so an unset value is
        // saved as its default.
        editor.putInt(selectedTabKey, _selectedTab.value ?: R.id.navigation_files)
        editor.putInt(pdfQualityKey, _pdfQuality.value ?: 1)
        editor.putInt(pdfThemeModeKey, _pdfThemeMode.value ?: 0)
        editor.putFloat(editorFontSizeKey, _editorFontSize.value ?: 14f)
        editor.putString(viewingFileKey, _viewingFile.value?.normalizePath())
        editor.putString(exportTargetKey, _exportTarget.value?.normalizePath())

        // Every cached text, including that of unsaved virtual files, is stored under its path in
        // one JSON object.
        val allContents = JSONObject()
        contentsByPath.forEach { (path, content) ->
            allContents.put(path, content)
        }
        editor.putString(allContentsKey, allContents.toString())
        val dirtyArray = JSONArray(dirtyPaths.toList())
        editor.putString(dirtyPathsKey, dirtyArray.toString())

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background without reporting failure.
        editor.apply()
    }

    /**
     * Examples: "/virtual/unsaved/1" shows as "unsaved" and "/virtual/unsaved/2" as "unsaved 2";
     * with workspace "/ws", "/ws/ch/a.tex" shows as "ch/a.tex" and "/ws" itself as "/".
     */
    fun getDisplayPath(file: File): String {
        val normalized = file.normalizePath()
        if (normalized.startsWith("/virtual/unsaved/")) {
            val index = normalized.substring("/virtual/unsaved/".length)
            if (index == "1") return "unsaved"
            return "unsaved $index"
        }
        val ws = workspaceDir ?: return file.name
        // Backslashes become slashes so that the prefix test compares strings in the same form as
        // normalizePath output.
        val wsPath = ws.absolutePath.replace("\\", "/")

        // This is a plain prefix test. A sibling such as "ws2" next to "ws" also matches; being
        // outside the workspace, it shows only its name.
        if (normalized.startsWith(wsPath)) {
            val rel = normalized.substring(wsPath.length)
            if (rel.startsWith("/")) {
                val subRel = rel.substring(1)
                return if (subRel.isNotEmpty()) subRel else "/"
            } else if (rel.isNotEmpty()) {
                return file.name
            } else {
                return "/"
            }
        }
        return file.name
    }

    fun refreshDirFiles() {
        val dir = _currentDir.value ?: return
        // Directories sort first because false orders before true, then names are compared
        // ignoring case: a folder "Figs" and files "b.tex" and "A.tex" list as Figs, A.tex, b.tex.
        // A null listing becomes an empty list.
        val files = dir.listFiles()?.sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))
            ?: emptyList()
        // postValue lets this run off the main thread; the new list reaches observers later, on
        // the main thread.
        _dirFiles.postValue(files)
    }

    fun selectFile(file: File, context: Context) {
        // The editor tab is selected even when the file is already active, so tapping that file
        // again still switches tabs.
        _selectedTab.setValue(R.id.navigation_editor)
        // This compares File objects; openFile repeats the check on normalized paths.
        if (_activeFile.value == file) return
        openFile(file, context)
    }

    fun openFile(file: File, context: Context) {
        val path = file.normalizePath()
        val isUnsavedPath = path.startsWith("/virtual/unsaved/")

        // A real path that is not a regular file, such as a missing file or a directory, is
        // ignored without changing the tab.
        if (!isUnsavedPath && !file.isFile) return

        _selectedTab.setValue(R.id.navigation_editor)

        val current = _activeFile.value
        // Reopening the active file reloads its cached text, or the disk text if none is cached,
        // and skips the stash below.
        if (current != null && current.normalizePath() == path) {
            _editorText.setValue(contentsByPath[path] ?: if (!isUnsavedPath) file.readText() else "")
            savePrefs(context)
            return
        }

        val currentPath = _activeFile.value?.normalizePath()
        // Before switching, the outgoing editor text is stored for the current file if that file
        // is still open, so its edits survive the switch.
        if (currentPath != null && _openFiles.value?.any { it.normalizePath() == currentPath } == true) {
            _editorText.value?.let { contentsByPath[currentPath] = it }
        }

        val list = _openFiles.value ?: emptyList()
        if (!list.any { it.normalizePath() == path }) {
            _openFiles.setValue(ArrayList(list).apply { add(file) })

            // A file that is already cached keeps its cached text instead of being read from disk
            // again.
            if (!isUnsavedPath && !contentsByPath.containsKey(path)) {
                contentsByPath[path] = file.readText()
            }
        }

        _activeFile.setValue(file)
        // readText runs only for a real file without a cache entry; an unsaved file without one
        // falls back to empty text.
        _editorText.setValue(contentsByPath[path] ?: if (!isUnsavedPath) file.readText() else "")
        _selectedTab.setValue(R.id.navigation_editor)
        savePrefs(context)
    }

    fun closeFile(file: File, context: Context) {
        val list = _openFiles.value ?: return
        val path = file.normalizePath()

        // Matching is by normalized path, so every entry naming the same file is dropped.
        val filtered = list.filter { it.normalizePath() != path }
        // The cached text and dirty mark are removed along with the file, so unsaved edits to a
        // closed file are discarded.
        contentsByPath.remove(path)
        dirtyPaths.remove(path)

        if (_activeFile.value?.normalizePath() == path) {
            _activeFile.setValue(null)
        }

        // Closing the last file opens a new unsaved one, so the list of open files does not stay
        // empty.
        if (filtered.isEmpty()) {
            _openFiles.setValue(emptyList())
            newUnsavedFile(context)
        } else {
            _openFiles.setValue(filtered)
            if (_activeFile.value == null) {
                // If the closed file was active, the last remaining tab becomes active.
                openFile(filtered.last(), context)
            }
        }
        savePrefs(context)
    }

    fun cycleFile(next: Boolean, activity: MainActivity) {
        val files = _openFiles.value ?: return
        if (files.isEmpty()) return
        val active = _activeFile.value ?: return
        val path = active.normalizePath()

        val idx = files.indexOfFirst { it.normalizePath() == path }
        if (idx == -1) return

        // Wraps at both ends: with three files, next from index 2 gives 0, and previous from index
        // 0 gives (0 - 1 + 3) % 3 = 2.
        val nextIdx = if (next) {
            (idx + 1) % files.size
        } else {
            (idx - 1 + files.size) % files.size
        }
        // selectFile also switches to the editor tab.
        selectFile(files[nextIdx], activity)
    }

    fun saveFile(file: File, content: String): Boolean {
        val path = file.normalizePath()
        try {
            // The disk write comes first, so if it throws, the cache and dirty mark stay as they
            // were.
            file.writeText(content)

            if (_activeFile.value?.normalizePath() == path) {
                _editorText.setValue(content)
            }

            // The cache is updated even for a file that is not open, which adds an entry for it.
            contentsByPath[path] = content
            dirtyPaths.remove(path)

            return true
        } catch (error: Exception) {
            Log.e("MainViewModel", "Save error", error)
            return false
        }
    }

    private val debounceMillis = 200L
    internal val textBuffer = StringBuilder()

    var lastFlushTime = 0L
    var initialized = false

    private val _bufferedText = MutableLiveData<String>()
    val bufferedText: LiveData<String> = _bufferedText

    companion object {
        /**
         * Returns the name unchanged if it is free; otherwise it inserts " (n)" before the
         * extension, using the first free n counting from 1. If "main.tex" and "main (1).tex"
         * exist, the result is "main (2).tex", and "notes" becomes "notes (1)".
         */
        fun uniqueFile(parent: File, name: String): File {
            var file = File(parent, name)
            if (!file.exists()) return file

            val originalName = file.name
            val extIndex = originalName.lastIndexOf(".")
            val baseName = if (extIndex != -1) originalName.substring(0, extIndex) else originalName
            val ext = file.extension
            // Only the last dot separates name from extension, so "a.tar.gz" becomes "a.tar
            // (1).gz".
            val finalExt = if (ext.isNotEmpty()) ".$ext" else ""

            var index = 1
            while (file.exists()) {
                file = File(parent, "$baseName ($index)$finalExt")
                index++
            }
            return file
        }

        @Throws(IOException::class)
        fun copyTreeToDocument(source: File, dest: DocumentFile, context: Context) {
            val files = source.listFiles() ?: return
            files.forEach { f ->
                if (f.isDirectory) {
                    val subDir = dest.createDirectory(f.name)
                    // A directory or file that the provider fails to create is skipped together
                    // with its contents, without an error.
                    if (subDir != null) {
                        copyTreeToDocument(f, subDir, context)
                    }
                } else {
                    // The MIME type comes from the lower-cased extension, with a generic binary
                    // type when the extension is unknown.
                    val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(f.extension.lowercase()) ?: "application/octet-stream"
                    val file = dest.createFile(mime, f.name)
                    if (file != null) {
                        val uri = file.uri
                        // Stream errors propagate to the caller as IOException.
                        context.contentResolver.openOutputStream(uri)?.use { out ->
                            f.inputStream().use { input -> input.copyTo(out) }
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun pathKey(file: File): String = file.normalizePath()

        /**
         * Returns the absolute path with backslashes turned into slashes; the cache, the dirty set
         * and the saved paths all use this form.
         */
        fun File.normalizePath(): String {
            return absolutePath.replace("\\", "/")
        }

        fun getDisplayName(context: Context, uri: Uri): String {
            var displayName: String? = null
            try {
                context.contentResolver.query(uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        displayName = cursor.getString(0)
                    }
                }
            } catch (e: Exception) {
                // When the first query fails, the failure is logged and the next source is tried.
                Log.w("DocumentFile", "Failed query: $e")
            }
            if (displayName == null && uri.scheme == "content") {
                context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val idx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                        if (idx != -1) displayName = cursor.getString(idx)
                    }
                }
            }
            if (displayName == null) {
                displayName = uri.path
                val cut = displayName?.lastIndexOf('/') ?: -1
                if (cut != -1) displayName = displayName?.substring(cut + 1)
            }
            return displayName ?: "unknown_file"
        }

        @Throws(IOException::class)
        fun addDirToZip(zipRootDir: File, dir: File, zipOut: ZipOutputStream) {
            val files = dir.listFiles() ?: return
            // One buffer per call is reused for every file in this directory.
            val buffer = ByteArray(8192)
            for (file in files) {
                val relativePath = file.absolutePath.substring(zipRootDir.absolutePath.length + 1).replace("\\", "/")
                if (file.isDirectory) {
                    // A trailing slash marks a directory entry in the zip format, so empty folders
                    // are kept.
                    val zipEntry = ZipEntry("$relativePath/")
                    zipEntry.time = file.lastModified()
                    zipOut.putNextEntry(zipEntry)
                    zipOut.closeEntry()
                    // The recursive call keeps the same root, so nested entries stay relative to
                    // it.
                    addDirToZip(zipRootDir, file, zipOut)
                } else {
                    val zipEntry = ZipEntry(relativePath)
                    zipEntry.time = file.lastModified()
                    zipOut.putNextEntry(zipEntry)
                    // The input stream is closed after each file; the caller owns zipOut and must
                    // finish or close it.
                    FileInputStream(file).use { fis ->
                        var length = fis.read(buffer)
                        while (length != -1) {
                            zipOut.write(buffer, 0, length)
                            length = fis.read(buffer)
                        }
                    }
                    zipOut.closeEntry()
                }
            }
        }
    }
}
