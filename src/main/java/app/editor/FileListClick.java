/*
 * Dialog click handler with two jobs picked by kind. Kind 0 confirms a Dropbox delete and launches
 * FileCheckAndSendTask on the IO dispatcher with the browser, item path, listing path and local
 * directory. Any other kind handles a tap in the local file picker. A folder opens as a new
 * picker; in OPEN mode a file goes to an editor tab or the PDF viewer, or else raises an
 * unsupported-format toast.
 */
package app.editor;

import android.content.DialogInterface;
import android.widget.Toast;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.R;
import kotlin.coroutines.Continuation;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class FileListClick implements DialogInterface.OnClickListener
{

    /**
     * 0 for the Dropbox delete confirmation; any other value selects the file picker branch, where
     * files, manager and mode hold the listed files, the FileBrowser and the FilePickerMode.
     */
    public final int kind;
    public final Object files;
    public final Object manager;
    public final Object mode;
    public final Object target;

    public FileListClick(Object files, Object manager, Object mode, Object target, int kind)
    {
        this.kind = kind;
        this.files = files;
        this.manager = manager;
        this.mode = mode;
        this.target = target;
    }

    public final void onClick(DialogInterface dialogInterface, int which)
    {
        Object target = this.target;
        Object mode = this.mode;
        Object manager = this.manager;
        Object files = this.files;
        switch (this.kind)
        {
        default:
            ArrayList list = (ArrayList) files;
            FileBrowser browser = (FileBrowser) manager;
            FilePickerMode pickerMode = (FilePickerMode) mode;
            // which is the tapped row, an index into the same list the dialog shows.
            File file = (File) list.get(which);
            if (file.isDirectory())
            {
                // The picker mode and target carry over when moving into a subfolder.
                browser.showFileDialog(file, pickerMode, target);
            } else
            if (pickerMode == FilePickerMode.OPEN)
            {
                // Only OPEN mode reaches this point; other modes ignore taps on files. Lowercasing
                // with Locale.ROOT maps "MAIN.TEX" to "tex" whatever the device locale.
                String extension = FilesKt.getExtension(file).toLowerCase(Locale.ROOT);
                if (browser.textExtensions.contains(extension))
                {
                    TabManager tabManager = browser.tabManager;
                    ArrayList tabs = tabManager.tabs;
                    int size = tabs.size();
                    int index = 0;
                    int m = 0;
                    // look for a tab that already shows this file
                    do
                    {
                        // index counts alongside m, so a match breaks with index at that tab. For
                        // example, opening b with tabs [a, b]: m=0 misses (index becomes 1), then
                        // m=1 matches and index stays 1. Running off the end gives -1.
                        if (m >= size)
                        {
                            index = -1;
                            break;
                        }
                        Object obj = tabs.get(m);
                        m++;
                        File tabFile = ((TabItem) obj).file;
                        if (Intrinsics.areEqual(tabFile != null ? tabFile.getAbsolutePath() : null, file.getAbsolutePath()))
                        {
                            break;
                        }
                        index++;
                    } while (true);
                    if (index != -1)
                    {
                        // A file that is already open is only selected, not read again, so its
                        // unsaved edits stay.
                        tabManager.selectTab(index);
                        return;
                    }
                    try
                    {
                        // The file is read as UTF-8 before the tab is added, so a read failure
                        // leaves tabs unchanged; the new tab is last, hence size - 1.
                        tabs.add(new TabItem(file, null, FilesKt.readText(file, Charsets.UTF_8), false, 250));
                        tabManager.selectTab(tabs.size() - 1);
                        return;
                    }
                    catch (Exception exception)
                    {
                        Toast.makeText(tabManager.activity, R.string.msg_read_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                boolean isPdf = browser.pdfExtensions.contains(extension);
                MainActivity activity = browser.activity;
                if (isPdf)
                {
                    activity.openPdf(file);
                } else
                {
                    Toast.makeText(activity, R.string.msg_unsupported_format, Toast.LENGTH_SHORT).show();
                }
            }
            return;

        case 0:
            DropboxBrowser browserHost = (DropboxBrowser) files;
            BuildersKt.launch(browserHost.getScope(), Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, c) -> new FileCheckAndSendTask(1, browserHost, (String) manager, (String) mode, (File) target).run((Continuation) c));
            return;
        }
    }
}
