/*
 * One click handler serves several file dialogs: mode chooses the action, and owner and payload
 * are cast to what that action needs. Modes 0 to 4 take a FileBrowser as owner and a File as
 * payload. Mode 0 calls saveToFile, modes 1 and 3 reopen the file dialog in OPEN mode at the
 * file's parent, mode 2 deletes the entry and drops its tabs, and mode 4 asks for a file name to
 * save into a folder. Any other mode takes a CompileController and a list of error Pairs and moves
 * the cursor to the tapped error's line.
 */
package app.editor;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.galvimex.mobilelatex.R;
import com.galvimex.mobilelatex.StripeEditText;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.Pair;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class FileDialogClickListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final Serializable payload;
    public final int mode;

    public FileDialogClickListener(Object owner, Serializable payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Shortcut for the delete action, which fixes the mode at 2.
     */
    public FileDialogClickListener(File file, FileBrowser fileBrowser) {
        this.mode = 2;
        this.payload = file;
        this.owner = fileBrowser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        FilePickerMode filePickerMode = FilePickerMode.OPEN;
        Serializable serializable = this.payload;
        Object object = this.owner;
        switch (mode){
            case 0:
                ((FileBrowser) object).saveToFile((File) serializable);
                break;
            case 1:
                FileBrowser renameBrowser = (FileBrowser)object;
                File selectedFile = (File)serializable;
                File parent = selectedFile.getParentFile();
                // getClass() throws NullPointerException when the file has no parent, such as a
                // filesystem root, before any dialog opens.
                parent.getClass();

                renameBrowser.showFileDialog(parent, filePickerMode, null);
                break;
            case 2: {
                File target = (File)serializable;
                FileBrowser fileBrowser = (FileBrowser)object;
                // deleteRecursively returns a Boolean that is ignored here, so the tabs are
                // dropped whether or not the delete fully succeeded.
                FilesKt.deleteRecursively(target);

                TabManager tabManager = fileBrowser.tabManager;
                ArrayList tabs = tabManager.tabs;
                // The editor text goes into its own tab first, so the tab that stays selected can
                // be reloaded below.
                tabManager.saveCurrentTab();
                // The selected TabItem is kept by reference so that its new position can be found
                // after compaction.
                Object selectedTab = tabManager.selectedIndex >= 0 ? tabs.get(tabManager.selectedIndex) : null;

                // Compact the tab list in place, dropping tabs that show the deleted file
                int keptCount = 0;
                int itemIndex = 0;
                // Two-index compaction: itemIndex reads every tab and keptCount is the next slot
                // to write. On an empty list the loop is skipped and itemIndex stays 0.
                int loopEnd = tabs.size() - 1;
                if (loopEnd >= 0) {
                    while (true) {
                        Object item = tabs.get(itemIndex);
                        TabItem tab = (TabItem)item;

                        File tabFile = tab.file;
                        String path = (tabFile != null) ? tabFile.getAbsolutePath() : null;
                        // Tabs are matched by absolute path, so a tab showing the deleted path or
                        // a file inside the deleted folder is dropped. Untitled tabs always stay.
                        if (!Intrinsics.areEqual(path, target.getAbsolutePath()) && (tabFile == null || !FilesKt.startsWith(tabFile, target))) {
                            if (keptCount != itemIndex) {
                                tabs.set(keptCount, item);
                            }
                            keptCount++;
                        }
                        if (itemIndex == loopEnd) {
                            // itemIndex is reused as the start of the tail to remove. For [a, x,
                            // b] with x dropped, b moves to slot 1, keptCount ends at 2 and slot 2
                            // is removed, which leaves [a, b].
                            itemIndex = keptCount;
                            break;
                        }
                        itemIndex++;
                    }
                }
                if (itemIndex < tabs.size()) {
                    // Removing from the end keeps the positions that still have to be removed from
                    // shifting.
                    for (int i = tabs.size() - 1; i >= itemIndex; i--) {
                        tabs.remove(i);
                    }
                }

                if (tabs.isEmpty()) {
                    tabManager.selectedIndex = -1;
                    // selectedIndex is reset by hand because showEmptyState leaves it unchanged.
                    tabManager.showEmptyState();
                } else {
                    // The selected tab keeps its selection; if it was dropped, the selection is
                    // clamped to the new last index, so a selection of 4 with 3 tabs left becomes 2.
                    int selected = tabs.contains(selectedTab) ? tabs.indexOf(selectedTab) : tabManager.selectedIndex;
                    tabManager.selectedIndex = (selected > tabs.size() - 1) ? (tabs.size() - 1) : selected;
                    // Reselecting the same index loads that tab's text into the editor.
                    tabManager.selectTab(tabManager.selectedIndex);
                }

                File targetParent = target.getParentFile();
                targetParent.getClass();
                // Reopening in OPEN mode lists the folder that held the deleted entry.
                fileBrowser.showFileDialog(targetParent, filePickerMode, null);
                break;
            }
            case 3:
                FileBrowser deleteBrowser = (FileBrowser)object;
                File existingFile = (File)serializable;
                File parentDir = existingFile.getParentFile();
                parentDir.getClass();

                deleteBrowser.showFileDialog(parentDir, filePickerMode, null);
                break;
            case 4:
                FileBrowser folderBrowser = (FileBrowser)object;
                File destinationDir = (File)serializable;
                destinationDir.getClass();

                EditText editText = new EditText(folderBrowser.activity);
                File currentFile = folderBrowser.activity.currentFile;

                // The prompt is filled in with the open file's name, or with the default name when
                // no file is open.
                String string = currentFile != null ? currentFile.getName() : null;
                if (string == null) {
                    string = folderBrowser.activity.getString(R.string.default_filename);
                    string.getClass();
                }
                editText.setText(string);
                editText.setSingleLine(true);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);

                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(folderBrowser.activity);
                builder.setTitle(R.string.dialog_file_name);
                builder.setView(editText);
                // FileNameDialogListener in mode 0 trims the typed name, saves into destinationDir
                // and asks before overwriting an existing entry.
                builder.setPositiveButton(R.string.settings_save, new FileNameDialogListener(editText, destinationDir, folderBrowser, 0));
                builder.setNegativeButton(R.string.dialog_cancel, null);
                builder.show();
                break;
            default:
                CompileController compilationController = (CompileController)object;
                ArrayList errorsList = (ArrayList)serializable;
                // which is the tapped row. Each Pair carries its 1-based source line in first.
                Object result = ((Pair) errorsList.get(which)).getFirst();
                int lineNumber = ((Number) result).intValue();

                ActivityMainBinding binding = compilationController.binding;
                String textContent = String.valueOf(binding.editText.getText());

                // Splitting on "\n" keeps empty lines, including a trailing one, so list position
                // equals line number minus one.
                List contentLines = StringsKt.split(textContent, new String[]{"\n"}, false, 0);

                if (lineNumber > contentLines.size() || lineNumber < 1) return;

                IntRef charIndexState = new IntRef();
                for (int lineIndex = 0; lineIndex < lineNumber - 1; lineIndex++) {
                    charIndexState.element += ((String) contentLines.get(lineIndex)).length() + 1;
                }

                StripeEditText editor = binding.editText;
                editor.requestFocus();
                editor.setSelection(charIndexState.element);
                // Posting runs the scroll later on the UI thread, after this click handler has
                // returned.
                editor.post(new ScrollToLineRunnable(compilationController.activity.searchManager, charIndexState.element));
                break;
        }
    }
}
