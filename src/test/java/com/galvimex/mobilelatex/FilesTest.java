/*
 * Exercises the editor activity under Robolectric through opening, saving, the file dialog's
 * folder actions, import from and export to a document provider, and the dialog's listing rules.
 * Each test starts from a fresh activity with a home folder and a picker root folder under the
 * app's files directory, and a test content provider registered to serve that root. The helpers
 * act on whatever dialog was shown last: names reads its list, tap and menu click its rows, button
 * presses its buttons and type fills its text field. Each step idles the main looper so posted
 * work runs before the next check. Results that arrive later, as in import and export, are polled
 * with waitFor.
 */
package com.galvimex.mobilelatex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import app.editor.FileBrowser;
import app.editor.FileNameNormalizer;
import app.editor.FilePickerMode;
import app.editor.TabItem;
import app.editor.TabManager;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: open, save, the file dialog's folder actions, import and export, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Kept so the first activity can be paused, stopped and destroyed in the restart check; the
     * rebuilt activity is stored only in the activity field.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The file dialog is expected to open here the first time, since tests tap its entries
     * straight after pressing the browser button.
     */
    private File home;

    /**
     * The provider's static root is set before the provider is registered, so each test's picker
     * sees only the folder made for it.
     */
    @Before
    public void start() {
        stubs.host.NativeGraphics.prepare();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the work the activity posted during setup before the test or the folder setup
        // touches it.
        idle();
        home = new File(activity.getFilesDir(), "home");
        home.mkdirs();
        DocsProvider.root = new File(activity.getFilesDir(), "picker");
        DocsProvider.root.mkdirs();
        Robolectric.setupContentProvider(DocsProvider.class, DocsProvider.AUTHORITY);
    }

    // --- step 1: open ---

    @Test
    public void openNavigatesFoldersAndOpensTexFilesAndPdfs() throws Exception {
        File sub = new File(home, "sub");
        // Non-ASCII letters and a backslash make the editor's text prove the file was decoded as
        // UTF-8 and kept verbatim.
        File tex = write(new File(sub, "a.tex"), "Grüße \\LaTeX");
        File pdf = new File(sub, "doc.pdf");
        // A one-page PDF written with PDFBox; the viewer's adapter must then report exactly one
        // item.
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        File png = new File(sub, "pic.png");
        // A 2×2 RGB PNG written through javax.imageio on the JVM host, to check that images open
        // in the same viewer.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // Counts are taken relative to this, since the activity may start with tabs of its own.
        int before = tabs().size();
        activity.binding.btnBrowser.performClick();
        idle();
        tap("sub");
        assertEquals(sub, fs().currentDir);
        // ".." is a row of its own and leads back to the parent folder.
        tap("..");
        assertEquals(home, fs().currentDir);
        tap("sub");
        tap("a.tex");
        assertEquals(before + 1, tabs().size());
        assertEquals(tex, activeTab().file);
        assertEquals("Grüße \\LaTeX", activity.binding.editText.getText().toString());

        // Ctrl+O opens in the last folder; an open file selects its tab instead of adding one.
        activity.binding.btnNew.performClick();
        idle();
        // Meta 0 means Ctrl alone, since ctrl ORs in META_CTRL_ON itself.
        ctrl(KeyEvent.KEYCODE_O, 0);
        assertEquals(sub, fs().currentDir);
        tap("a.tex");
        // before + 2 counts the first a.tex tab and the tab from the new button, so reopening
        // a.tex added no tab.
        assertEquals(before + 2, tabs().size());
        assertEquals(tex, activeTab().file);

        ctrl(KeyEvent.KEYCODE_O, 0);
        tap("pic.png");
        assertEquals(png, activity.pdfAdapter.file);
        // Images go to the same viewer adapter as PDFs, marked by isImage.
        assertTrue(activity.pdfAdapter.isImage);
        assertEquals(View.VISIBLE, activity.binding.pdfViewerArea.getVisibility());
        ctrl(KeyEvent.KEYCODE_O, 0);
        tap("doc.pdf");
        assertEquals(pdf, activity.pdfAdapter.file);
        assertEquals(1, activity.pdfAdapter.getItemCount());

        // The folder is remembered across a restart.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ctrl(KeyEvent.KEYCODE_O, 0);
        assertEquals(sub, fs().currentDir);
    }

    // --- step 2: save ---

    @Test
    public void saveWritesUtf8AndSaveAsGivesTheTabTheNewFile() throws Exception {
        File a = write(new File(home, "a.tex"), "alt");
        File b = write(new File(home, "b.tex"), "b");
        open(a);
        activity.binding.editText.setText("neu ü");
        idle();
        // The modified flag is read after idling, so a flag set by posted work is counted.
        assertTrue(activeTab().isModified);
        activity.binding.btnSave.performClick();
        idle();
        assertEquals("neu ü", read(a));
        assertFalse(activeTab().isModified);

        // Save as under a new name: the tab takes the file, its text stays in the tab.
        activity.binding.btnSave.performLongClick();
        idle();
        button(AlertDialog.BUTTON_POSITIVE);
        type("c.tex");
        button(AlertDialog.BUTTON_POSITIVE);
        File c = new File(home, "c.tex");
        assertEquals("neu ü", read(c));
        assertEquals(c, activeTab().file);
        // Undo after save-as must only step back to the saved text, showing the tab's edit history
        // still works with its new file.
        activity.binding.editText.setText("neu ü!");
        idle();
        activity.binding.btnUndo.performClick();
        idle();
        assertEquals("neu ü", activity.binding.editText.getText().toString());

        // Ctrl+Shift+S onto an existing name asks first; cancel keeps, overwrite writes.
        ctrl(KeyEvent.KEYCODE_S, KeyEvent.META_SHIFT_ON);
        button(AlertDialog.BUTTON_POSITIVE);
        type("b.tex");
        button(AlertDialog.BUTTON_POSITIVE);
        // The third dialog is the overwrite question; its negative button cancels and b.tex keeps
        // its old content.
        button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("b", read(b));
        ctrl(KeyEvent.KEYCODE_S, KeyEvent.META_SHIFT_ON);
        button(AlertDialog.BUTTON_POSITIVE);
        type("b.tex");
        button(AlertDialog.BUTTON_POSITIVE);
        // Same flow, but the overwrite question is answered yes, and the tab then points at b.tex.
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("neu ü", read(b));
        assertEquals(b, activeTab().file);

        // A tab without a file: Ctrl+S opens the save dialog.
        activity.binding.btnNew.performClick();
        idle();
        activity.binding.editText.setText("x");
        // No idle between setText and the key: ctrl idles after dispatching the key event.
        ctrl(KeyEvent.KEYCODE_S, 0);
        button(AlertDialog.BUTTON_POSITIVE);
        type("d.tex");
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("x", read(new File(home, "d.tex")));

        // A file whose folder is gone: the save says it failed, and the tab keeps its changes.
        File e = write(new File(home, "gone/e.tex"), "e");
        open(e);
        activity.binding.editText.setText("e!");
        idle();
        e.delete();
        e.getParentFile().delete();
        activity.binding.btnSave.performClick();
        idle();
        assertEquals(activity.getString(R.string.file_save_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activeTab().isModified);
    }

    // --- step 3: folder actions ---

    @Test
    public void folderActionsCreateCopyCutRenameAndDelete() throws Exception {
        File a = write(new File(home, "a.tex"), "A");
        File b = write(new File(home, "b.tex"), "B");
        open(a);
        open(b);
        activity.binding.btnBrowser.performClick();
        idle();
        // The neutral button makes a new folder; the name is typed with spaces around it and the
        // folder must be "dir", so the name is trimmed, and the dialog then moves into it.
        button(AlertDialog.BUTTON_NEUTRAL);
        type("  dir  ");
        button(AlertDialog.BUTTON_POSITIVE);
        File dir = new File(home, "dir");
        assertTrue(dir.isDirectory());
        assertEquals(dir, fs().currentDir);
        tap("..");

        // Copy, paste in dir, paste again: overwrite question.
        menu("a.tex", 0);
        tap("dir");
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("A", read(new File(dir, "a.tex")));
        assertTrue(a.exists());
        // The clipboard still holds a.tex after the first paste, so a second paste onto the
        // rewritten copy brings up the overwrite question, answered yes by the second positive
        // press.
        write(new File(dir, "a.tex"), "old");
        button(AlertDialog.BUTTON_POSITIVE);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("A", read(new File(dir, "a.tex")));

        // Cut moves the source and its tab; the clipboard is then empty.
        tap("..");
        // Action 1 is cut.
        menu("b.tex", 1);
        tap("dir");
        button(AlertDialog.BUTTON_POSITIVE);
        File movedB = new File(dir, "b.tex");
        assertFalse(b.exists());
        assertEquals("B", read(movedB));
        assertNotNull(tabOf(movedB));
        // After a cut is pasted the clipboard is empty, so the paste button is hidden.
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

        // Rename onto an existing name asks, then replaces it; the open tab follows.
        menu("b.tex", 2);
        type("a.tex");
        button(AlertDialog.BUTTON_POSITIVE);
        button(AlertDialog.BUTTON_POSITIVE);
        File c = new File(dir, "a.tex");
        assertEquals("B", read(c));
        assertFalse(movedB.exists());
        assertNotNull(tabOf(c));

        // Delete the open file: its tab goes, and the next save writes the other tab's text.
        int count = tabs().size();
        // Makes the deleted file's tab the active one, so the check covers which tab takes over.
        activity.tabManager.selectTab(tabs().indexOf(tabOf(c)));
        idle();
        menu("a.tex", 3);
        button(AlertDialog.BUTTON_POSITIVE);
        assertFalse(c.exists());
        assertEquals(count - 1, tabs().size());
        dialog().dismiss();
        // With a.tex's tab now active, the editor shows its text and Ctrl+S writes that text back
        // to a.tex.
        assertEquals(a, activeTab().file);
        assertEquals("A", activity.binding.editText.getText().toString());
        ctrl(KeyEvent.KEYCODE_S, 0);
        assertEquals("A", read(a));

        // A renamed folder takes the tabs of its files along.
        open(write(new File(dir, "e.tex"), "E"));
        // Reopens the dialog at home directly, with no callback.
        fs().showFileDialog(home, FilePickerMode.OPEN, null);
        idle();
        menu("dir", 2);
        type("dir2");
        button(AlertDialog.BUTTON_POSITIVE);
        // The open tab's file must now be dir2/e.tex rather than dir/e.tex.
        assertNotNull(tabOf(new File(home, "dir2/e.tex")));
    }

    // --- step 4: import ---

    @Test
    public void importFilesAndFolderIntoTheChosenFolderWithConflictChoice() throws Exception {
        // Sources live under the provider root so the picker answers with content URIs; dest
        // already holds an x.tex to force a conflict.
        File picked = write(new File(DocsProvider.root, "in/x.tex"), "X");
        write(new File(DocsProvider.root, "in/y.bib"), "Y");
        write(new File(DocsProvider.root, "in/deep/z.tex"), "Z");
        File dest = new File(home, "dest");
        write(new File(dest, "x.tex"), "mine");

        importItem(0);
        // x.tex is set as data and both documents as clip data, the form a multi-select picker
        // returns.
        Intent files = new Intent().setData(DocsProvider.document("in/x.tex"));
        files.setClipData(android.content.ClipData.newRawUri("", DocsProvider.document("in/x.tex")));
        files.getClipData().addItem(new android.content.ClipData.Item(DocsProvider.document("in/y.bib")));
        pickerResult(files);
        // After the picker the folder dialog asks where to import; tapping dest and pressing
        // positive chooses it.
        tap("dest");
        button(AlertDialog.BUTTON_POSITIVE);
        // The conflict dialog is recognised by its neutral button reading the skip label, and it
        // shows only once the copy reaches x.tex, hence waitFor instead of idle.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString().equals(activity.getString(R.string.conflict_skip)));
        button(AlertDialog.BUTTON_NEGATIVE); // keep both
        waitFor(() -> fs().currentDir.equals(dest) && names().contains("y.bib"));
        assertEquals("mine", read(new File(dest, "x.tex")));
        // Keep both gives the copy " (1)" before the extension.
        assertEquals("X", read(new File(dest, "x (1).tex")));
        assertEquals("Y", read(new File(dest, "y.bib")));
        // Import copies, so the picked source stays.
        assertTrue(picked.exists());
        importItem(0);
        pickerResult(new Intent().setData(DocsProvider.document("in/x.tex")));
        // No folder is tapped: the dialog already stands in dest, the last import folder.
        button(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString().equals(activity.getString(R.string.conflict_skip)));
        button(AlertDialog.BUTTON_NEUTRAL); // skip
        // y.bib is already there, so this waits for the dialog to list dest again, that is, for
        // the import to finish.
        waitFor(() -> fs().currentDir.equals(dest) && names().contains("y.bib"));
        assertEquals("mine", read(new File(dest, "x.tex")));
        // Skip writes no copy at all, so no further numbered name appears.
        assertFalse(new File(dest, "x (2).tex").exists());

        // A folder through the tree picker; a second import of it: replace.
        importItem(1);
        // A tree URI selects the whole folder, and the dialog opens in dest again.
        pickerResult(new Intent().setData(DocsProvider.tree("in")));
        assertEquals(dest, fs().currentDir);
        button(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> fs().currentDir.equals(dest) && names().contains("in"));
        assertEquals("Z", read(new File(dest, "in/deep/z.tex")));
        assertEquals("X", read(new File(dest, "in/x.tex")));
        // The imported copy is changed so that replace is seen restoring "X".
        write(new File(dest, "in/x.tex"), "edited");
        importItem(1);
        pickerResult(new Intent().setData(DocsProvider.tree("in")));
        assertEquals(dest, fs().currentDir);
        button(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString().equals(activity.getString(R.string.conflict_skip)));
        button(AlertDialog.BUTTON_POSITIVE); // replace
        waitFor(() -> read(new File(dest, "in/x.tex")).equals("X"));
        // Replace writes into the existing folder instead of adding a numbered "in (1)".
        assertFalse(new File(dest, "in (1)").exists());
    }

    // --- step 5: export ---

    @Test
    public void exportCopiesAFileAndAFolderToThePickedPlace() throws Exception {
        write(new File(home, "a.tex"), "Ä");
        write(new File(home, "proj/main.tex"), "M");
        write(new File(home, "proj/img/p.txt"), "P");
        File out = new File(DocsProvider.root, "out");
        out.mkdirs();
        // The empty out/a.tex is the document the create picker would hand back; export fills it.
        write(new File(out, "a.tex"), "");

        activity.binding.btnBrowser.performClick();
        idle();
        // Action 4 is export; peek leaves the request in place for pickerResult to take.
        menu("a.tex", 4);
        ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        // The picker is offered the file's own name.
        assertEquals("a.tex", request.intent.getStringExtra(Intent.EXTRA_TITLE));
        pickerResult(new Intent().setData(DocsProvider.document("out/a.tex")));
        waitFor(() -> activity.getString(R.string.msg_export_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ä", read(new File(out, "a.tex")));

        // Cleared so the second wait sees a fresh success toast, not the first one.
        ShadowToast.reset();
        activity.binding.btnBrowser.performClick();
        idle();
        menu("proj", 4);
        // A folder is exported through the tree picker rather than the create picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        pickerResult(new Intent().setData(DocsProvider.tree("out")));
        waitFor(() -> activity.getString(R.string.msg_export_success).equals(ShadowToast.getTextOfLatestToast()));
        // The folder is copied under its own name, subfolders included.
        assertEquals("P", read(new File(out, "proj/img/p.txt")));
        assertEquals("M", read(new File(out, "proj/main.tex")));
    }

    // --- rules ---

    @Test
    public void listingIsCaseInsensitiveFoldersFirstOnlyWhenOpeningAndHidesDotNames() throws Exception {
        // In this example the whole name is lowercased, extension included.
        assertEquals("main.tex", new FileNameNormalizer().invoke(new File("/x/MaIn.TEX")));
        write(new File(home, "b.tex"), "");
        write(new File(home, "A.tex"), "");
        write(new File(home, ".hidden"), "");
        new File(home, "Zdir").mkdirs();
        new File(home, "adir").mkdirs();
        fs().showFileDialog(home, FilePickerMode.OPEN, null);
        idle();
        // In OPEN mode folders come first and each group is sorted ignoring case, so "adir"
        // precedes "Zdir"; the dot file is hidden and home shows no ".." row.
        assertEquals(List.of("adir", "Zdir", "A.tex", "b.tex"), names());
        // A folder's row reused for a file drops the folder tint.
        ListView list = dialog().getListView();
        // Row 0 is a folder; passing it as the reused view for row 2, a file, checks that the
        // folder's colour filter is cleared.
        View folderRow = list.getAdapter().getView(0, null, list);
        assertNull(((ImageView) list.getAdapter().getView(2, folderRow, list).findViewById(R.id.itemIcon)).getColorFilter());
        fs().showFileDialog(home, FilePickerMode.SAVE, null);
        idle();
        // In SAVE mode folders and files share one order by name, case ignored.
        assertEquals(List.of("A.tex", "adir", "b.tex", "Zdir"), names());
        fs().showFileDialog(new File(home, "adir"), FilePickerMode.OPEN, null);
        idle();
        // An empty subfolder lists only "..".
        assertEquals(List.of(".."), names());
    }

    // --- helpers ---

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms for up to 15 seconds, idling the main looper each round so results posted
     * back to it are delivered; a RuntimeException from the condition counts as not yet met.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // a file not yet written
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Creates parent folders and overwrites any existing file with the text as UTF-8.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Wraps I/O failures as RuntimeException so read can be used inside waitFor conditions, where
     * a missing file means not yet.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private FileBrowser fs() {
        return activity.fileSystemManager;
    }

    private ArrayList<TabItem> tabs() {
        return activity.tabManager.tabs;
    }

    private TabItem activeTab() {
        TabManager tm = activity.tabManager;
        // selectedIndex indexes the tab list directly.
        return tabs().get(tm.selectedIndex);
    }

    /**
     * Matches by File.equals, that is, by path; null when no tab holds the file.
     */
    private TabItem tabOf(File file) {
        for (TabItem tab : tabs()) {
            if (file.equals(tab.file)) {
                return tab;
            }
        }
        return null;
    }

    /**
     * The latest dialog is cast to AlertDialog, so a helper fails with ClassCastException if some
     * other dialog was shown last.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void ctrl(int keyCode, int meta) {
        // Only the key-down is sent, through dispatchKeyEvent, with Ctrl added to the given meta
        // state.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON | meta));
        idle();
    }

    /** The names the latest list dialog shows (the file dialog's own labels, ".." included). */
    private static List<String> names() {
        android.widget.ListAdapter adapter = dialog().getListView().getAdapter();
        if (adapter instanceof app.editor.LocalFileAdapter) {
            // A copy, so later changes in the adapter leave the returned list as it was.
            return new ArrayList<>(((app.editor.LocalFileAdapter) adapter).names);
        }
        List<String> names = new ArrayList<>();
        // Other list dialogs, such as the action menu, fall back to each item's string.
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(String.valueOf(adapter.getItem(i)));
        }
        return names;
    }

    private static int position(String name) {
        List<String> names = names();
        int i = names.indexOf(name);
        // The failure message lists the names shown, to make a missing entry easy to see.
        assertTrue(name + " not in " + names, i >= 0);
        return i;
    }

    private static void tap(String name) {
        ListView list = dialog().getListView();
        int i = position(name);
        // getView builds a fresh row for the click; position and id are both the row index.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    /** Long press on an entry, then the action at index item (copy, cut, rename, delete, export). */
    private static void menu(String name, int item) {
        ListView list = dialog().getListView();
        int i = position(name);
        // The long-click listener is called directly with no view; the action list then becomes
        // the latest dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        idle();
        ListView actions = dialog().getListView();
        actions.performItemClick(null, item, item);
        idle();
    }

    private static void button(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    private static void type(String text) {
        // Fills the first EditText found depth-first in the dialog's view tree.
        findEditText(dialog().getWindow().getDecorView()).setText(text);
    }

    /**
     * Depth-first search; null when the tree holds no EditText.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void open(File file) {
        // Opens the dialog in the file's folder and taps its name, so the file is opened as a user
        // would.
        fs().showFileDialog(file.getParentFile(), FilePickerMode.OPEN, null);
        idle();
        tap(file.getName());
    }

    /** Long press on the browser button, "import", then files (0) or a folder (1). */
    private void importItem(int which) {
        activity.binding.btnBrowser.performLongClick();
        idle();
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // findItem looks up by item id 1, not by position.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(1));
        idle();
        dialog().getListView().performItemClick(null, which, which);
        idle();
    }

    /** Hands the activity the result of the picker it started last, as the system would. */
    private void pickerResult(Intent data) {
        // Taking the request consumes it, so each call answers one started picker; the assertion
        // fails if none was started.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
    }
}
