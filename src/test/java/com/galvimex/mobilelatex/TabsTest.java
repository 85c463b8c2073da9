/*
 * Exercises the tab strip and the session restore of the main activity. Each test starts from an
 * activity built with startup help off. Helpers type through the editor's Editable, send key down
 * and up pairs for shortcuts, and read tab views and titles from the strip container. Closing
 * through the long-press menu on a close icon first shows a list, then a confirmation when a tab
 * is modified, so tests click list items and dialog buttons in that order. Restore tests destroy
 * the activity or seed the openTabs and activeTabIndex preferences as JSON, then build a new
 * activity and compare the tabs it restores.
 */
package com.galvimex.mobilelatex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import app.editor.TabItem;
import java.io.File;
import java.util.List;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 4 steps 1 and 2: the tab strip (new, select, close, close others/all, Ctrl+N, Ctrl+Shift+W) and the restored session. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Kept so a test can take the activity through pause, stop and destroy, which stores the
     * session.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        stubs.host.NativeGraphics.prepare();
        // With startup help off, the latest dialog is always a tab menu or confirmation.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileLaTeXPrefs", 0).edit().putBoolean("show_help_at_startup", false).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text at the cursor as an input method would. */
    private void type(String s) {
        StripeEditText e = activity.binding.editText;
        // Replaces the current selection, or inserts at the cursor when the selection is empty,
        // then idles so posted tab updates run.
        e.getText().replace(e.getSelectionStart(), e.getSelectionEnd(), s);
        idle();
    }

    /**
     * Sends a key down and its key up with the same meta state and returns whether the down was
     * handled, which the shortcut checks assert.
     */
    private boolean key(int keyCode, int meta) {
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
        idle();
        return handled;
    }

    /**
     * Child i of the strip is the view for tab i, in order.
     */
    private View tab(int i) {
        return activity.binding.tabsContainer.getChildAt(i);
    }

    private String title(int i) {
        return ((TextView) tab(i).findViewById(R.id.tabTitle)).getText().toString();
    }

    private String editorText() {
        return activity.binding.editText.getText().toString();
    }

    @Test
    public void tabStripNewSelectCloseAndShortcuts() {
        // The start gives one untitled tab with the template.
        assertEquals(1, activity.binding.tabsContainer.getChildCount());
        // Untitled tabs take this name, and later ones add a number: the second is this name plus
        // 2.
        String untitled = activity.getString(R.string.tab_unsaved_name);
        assertEquals(untitled, title(0));
        // Typing at position 0 puts text before the template, so this tab is modified and its text
        // known.
        activity.binding.editText.setSelection(0);
        type("% first\n");
        String first = editorText();

        activity.binding.btnNew.performClick();
        idle();
        assertEquals(2, activity.binding.tabsContainer.getChildCount());
        assertEquals(untitled + "2", title(1));
        // A new tab starts with the default template and is selected.
        assertEquals(activity.getString(R.string.editor_default_template), editorText());
        activity.binding.editText.setText("");
        type("second");

        int ctrl = KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON;
        // Ctrl+N is handled, and its new tab, the third, becomes selected at index 2.
        assertTrue(key(KeyEvent.KEYCODE_N, ctrl));
        assertEquals(3, activity.binding.tabsContainer.getChildCount());
        assertEquals(2, activity.tabManager.selectedIndex);

        // Tapping a tab selects it and shows its text.
        tab(0).findViewById(R.id.tabRoot).performClick();
        idle();
        assertEquals(0, activity.tabManager.selectedIndex);
        assertEquals(first, editorText());
        // Clicking the tab view itself also selects it.
        tab(1).performClick();
        idle();
        assertEquals("second", editorText());
        // Tab 1 is modified, so its unsaved indicator is visible.
        assertEquals(View.VISIBLE, tab(1).findViewById(R.id.tabUnsavedIndicator).getVisibility());

        // The close icon closes its tab; the selection stays on the same tab.
        tab(2).findViewById(R.id.tabClose).performClick();
        idle();
        assertEquals(2, activity.binding.tabsContainer.getChildCount());
        assertEquals("second", editorText());

        // A long press on the close icon: close others asks first (the other tab is modified).
        assertTrue(tab(1).findViewById(R.id.tabClose).performLongClick());
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the menu is close others; item 1, used later, is close all.
        shadowOf(menu.getListView()).performItemClick(0);
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tab 0 was modified, so a confirmation follows instead of an immediate close.
        assertTrue(ask != menu && ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, activity.tabManager.tabs.size());
        assertEquals("second", editorText());
        // The remaining tab keeps its name with the 2; names are not renumbered after closing.
        assertEquals(untitled + "2", title(0));

        // Ctrl+Shift+W closes the active tab; with none left the empty state shows.
        assertTrue(key(KeyEvent.KEYCODE_W, ctrl | KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON));
        assertEquals(0, activity.binding.tabsContainer.getChildCount());
        // With no tabs the selected index is -1.
        assertEquals(-1, activity.tabManager.selectedIndex);
        assertEquals(View.VISIBLE, activity.binding.emptyStateArea.getVisibility());
        assertEquals(View.GONE, activity.binding.editorArea.getVisibility());
        // Again with no tab: nothing to close.
        assertTrue(key(KeyEvent.KEYCODE_W, ctrl | KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON));
        assertEquals(-1, activity.tabManager.selectedIndex);

        // Close all asks when a tab is modified (new untitled tabs are), then empties the strip.
        activity.binding.btnNew.performClick();
        activity.binding.btnNew.performClick();
        idle();
        assertEquals(View.VISIBLE, activity.binding.editorArea.getVisibility());
        tab(0).findViewById(R.id.tabClose).performLongClick();
        idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        idle();
        // The menu click alone closes nothing; the tabs stay until the confirmation's positive
        // button.
        assertEquals(2, activity.tabManager.tabs.size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, activity.binding.tabsContainer.getChildCount());
        assertEquals(View.VISIBLE, activity.binding.emptyStateArea.getVisibility());
    }

    @Test
    public void pauseAndRecreateGiveTheSameSession() throws Exception {
        File tex = new File(activity.getFilesDir(), "main.tex");
        File pdf = new File(activity.getFilesDir(), "main.pdf");
        // A one-page PDF to show in the preview so that its state can be restored.
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        activity.binding.editText.setText("");
        type("\\section{One}");
        // Selection 1 to 8 on tab 0 must come back after the restore.
        activity.binding.editText.setSelection(1, 8);
        ((TabItem) activity.tabManager.tabs.get(0)).file = tex;
        activity.saveFile(tex);
        activity.binding.btnNew.performClick();
        idle();
        // Cursor at 5 in the template; typing 6 characters leaves it at 11, the value checked
        // after the restore.
        activity.binding.editText.setSelection(5);
        type("typed ");
        activity.binding.btnNew.performClick();
        idle();
        // Tab 1 is selected at exit, so the restore must select index 1 out of three tabs.
        tab(1).performClick();
        idle();
        activity.openPdf(pdf);
        idle();
        ConstraintLayout.LayoutParams split = (ConstraintLayout.LayoutParams) activity.binding.editorArea.getLayoutParams();
        // Editor weight 0.7, so the viewer is expected at 0.3 after the restore.
        split.horizontalWeight = 0.7f;
        // The current folder is set so that its restore can be checked.
        activity.fileSystemManager.currentDir = activity.getFilesDir();
        String second = editorText();

        // Leave the app (onPause stores the session) and start it anew: no saved instance state.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        List<?> tabs = activity.tabManager.tabs;
        assertEquals(3, tabs.size());
        TabItem t0 = (TabItem) tabs.get(0);
        assertEquals(tex, t0.file);
        assertEquals("\\section{One}", t0.content);
        // The saved tab comes back unmodified, titled from its file and without the unsaved
        // indicator.
        assertEquals(false, t0.isModified);
        assertEquals(1, t0.selectionStart);
        assertEquals(8, t0.selectionEnd);
        assertEquals("main.tex", title(0));
        assertEquals(View.GONE, tab(0).findViewById(R.id.tabUnsavedIndicator).getVisibility());
        assertEquals(null, ((TabItem) tabs.get(1)).file);
        // Tab 1 never had a file and still counts as modified.
        assertTrue(((TabItem) tabs.get(1)).isModified);
        assertEquals(activity.getString(R.string.tab_unsaved_name) + "2", title(2));
        assertEquals(1, activity.tabManager.selectedIndex);
        assertEquals(second, editorText());
        assertEquals(11, activity.binding.editText.getSelectionStart());
        assertEquals(0.7f, ((ConstraintLayout.LayoutParams) activity.binding.editorArea.getLayoutParams()).horizontalWeight, 1e-6);
        assertEquals(0.3f, ((ConstraintLayout.LayoutParams) activity.binding.pdfViewerArea.getLayoutParams()).horizontalWeight, 1e-6);
        assertEquals(View.VISIBLE, activity.binding.pdfViewerArea.getVisibility());
        assertEquals(pdf, activity.compilationManager.texFile);
        assertEquals(activity.getFilesDir(), activity.fileSystemManager.currentDir);
        // Restored text is not an edit: nothing to undo.
        assertEquals(false, activity.binding.btnUndo.isEnabled());
    }

    @Test
    public void restoreClampsTheActiveIndexAndSelection() throws Exception {
        // Three tabs without files whose text is their own name; each has selection 2 to 99, past
        // the end of all three texts.
        JSONArray saved = new JSONArray();
        for (String text : new String[] {"zero", "one", "two"}) {
            saved.put(new JSONObject().put("filePath", "").put("tempName", text).put("content", text)
                    .put("selectionStart", 2).put("selectionEnd", 99));
        }
        // Pairs of stored active index and expected selected index: 5 clamps to the last index 2,
        // -3 to 0, and 1 stays 1.
        int[][] cases = {{5, 2}, {-3, 0}, {1, 1}};
        for (int[] c : cases) {
            RuntimeEnvironment.getApplication().getSharedPreferences("MobileLaTeXPrefs", 0).edit()
                    .putString("openTabs", saved.toString()).putInt("activeTabIndex", c[0]).commit();
            // Each case builds a fresh activity that reads the preferences just written.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            assertEquals(3, activity.tabManager.tabs.size());
            assertEquals(c[1], activity.tabManager.selectedIndex);
            String text = ((TabItem) activity.tabManager.tabs.get(c[1])).content;
            assertEquals(text, editorText());
            assertEquals(2, activity.binding.editText.getSelectionStart());
            // The end 99 clamps to the text length, for example 3 for two, while the start 2 is in
            // range and kept.
            assertEquals(text.length(), activity.binding.editText.getSelectionEnd());
        }
    }
}
