/*
 * Robolectric tests that drive MainActivity's compile flow in a 960 by 600 dp landscape setup with
 * native graphics. A compile started from the toolbar button or by Ctrl+Enter saves the source,
 * runs the engine, then shows the PDF pages or an error list. start waits until the engine binary
 * is executable. waitFor alternates main-looper idling with real sleeps, because the run finishes
 * outside the looper's control. The tests share the MobileLaTeXPrefs flag is_first_compile, which
 * decides whether a confirm dialog comes first, and they read results through the activity's
 * binding, compilationManager log and pdfAdapter.
 */
package com.galvimex.mobilelatex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import android.widget.ListAdapter;
import app.editor.CompileController;
import app.editor.TabItem;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Compile from the toolbar and Ctrl+Enter: the PDF preview, the error list, the terminal. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
public class CompileTest {
    /**
     * The newpage splits the text into two pages, which the first test checks both in the engine's
     * log and in the adapter's item count.
     */
    static final String VALID = "\\documentclass{article}\n\\begin{document}\nHello.\n\\newpage\nTwo.\n\\end{document}\n";
    /**
     * The undefined macro is on the fifth line, after a blank one, so the error entry must name 5
     * and a tap must move the cursor to the macro's offset.
     */
    static final String BROKEN = "\\documentclass{article}\n\\begin{document}\nHello.\n\n\\undefinedmacro\n\\end{document}\n";

    MainActivity activity;
    File home;

    @Before
    public void start() {
        stubs.host.NativeGraphics.prepare();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each test saves its sources under filesDir/home, created here if it is absent.
        home = new File(activity.getFilesDir(), "home");
        home.mkdirs();
        // The engine is unpacked by the start's background task.
        waitFor(() -> new File(activity.getFilesDir(), "bin/tectonic").canExecute());
    }

    void waitFor(BooleanSupplier condition) {
        // A 60 second limit, after which the assertion fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The clock moves with the polls, so the app's delays run out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives the engine wall-clock time to run; idleFor alone only advances
            // the looper's fake clock.
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // A last idle runs whatever the final state change posted, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the tab as home/NAME.tex, then types TEXT into it (the tab is modified again). */
    void typeInFile(String name, String text) {
        // The placeholder x is what gets saved; the later text then differs from the file, which
        // marks the tab modified.
        activity.binding.editText.setText("x");
        activity.fileSystemManager.saveToFile(new File(home, name));
        activity.binding.editText.setText(text);
        // Runs the work that the text change posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void compileShowsThePagesAndMarksTheTabSaved() {
        typeInFile("paper.tex", VALID);
        TabItem tab = (TabItem) activity.tabManager.tabs.get(activity.tabManager.selectedIndex);
        // The text is unsaved before the compile, so the later file contents and isModified being
        // false show that the compile saved it.
        assertTrue(tab.isModified);
        activity.binding.btnCompile.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first compile asks once; Continue sets the flag and starts the run.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default true means a missing key counts as a first compile; after Continue the
        // stored value must be false.
        assertFalse(activity.getSharedPreferences("MobileLaTeXPrefs", 0).getBoolean("is_first_compile", true));
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // A disabled button is how the tests tell that a run is in progress.
        assertFalse(activity.binding.btnCompile.isEnabled());

        waitFor(() -> activity.binding.btnCompile.isEnabled());
        File pdf = new File(home, "paper.pdf");
        // The PDF is written next to the source and takes its base name.
        assertTrue(pdf.exists());
        assertFalse(progress.isShowing());
        assertEquals(VALID, readText(new File(home, "paper.tex")));
        assertFalse(tab.isModified);
        // Each output line of the engine reached the log.
        assertTrue(activity.compilationManager.log, activity.compilationManager.log.contains("Output written on paper.pdf (2 pages"));
        // The pages are bound after the button is enabled again, so a second wait is needed.
        waitFor(() -> activity.binding.pdfRecyclerView.getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.binding.pdfViewerArea.getVisibility());
        assertEquals(pdf.getAbsolutePath(), activity.pdfAdapter.file.getAbsolutePath());
        assertEquals(2, activity.pdfAdapter.getItemCount());
    }

    static String readText(File f) {
        try { return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8"); } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void undefinedMacroListsItsLineAndATapMovesTheCursorThere() {
        // Clearing the first-compile flag skips the confirm dialog, so the key press starts the
        // run directly.
        activity.getSharedPreferences("MobileLaTeXPrefs", 0).edit().putBoolean("is_first_compile", false).commit();
        typeInFile("broken.tex", BROKEN);
        activity.binding.editText.setSelection(0);
        // Down time 0, event time 0, key down, Enter, repeat 0, with the Ctrl meta flags set: a
        // Ctrl+Enter press.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.binding.btnCompile.isEnabled());
        waitFor(() -> activity.binding.btnCompile.isEnabled());
        // A failed run leaves no PDF, and the PDF pane stays hidden.
        assertFalse(new File(home, "broken.pdf").exists());
        assertEquals(View.GONE, activity.binding.pdfViewerArea.getVisibility());
        AlertDialog errors = (AlertDialog) ShadowDialog.getLatestDialog();
        // The single error yields exactly one list entry.
        assertEquals(1, errors.getListView().getAdapter().getCount());
        String item = errors.getListView().getAdapter().getItem(0).toString();
        assertTrue(item, item.contains("5") && item.contains("Undefined control sequence"));
        shadowOf(errors.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Line 5 starts after the first four lines.
        int lineStart = BROKEN.indexOf("\\undefinedmacro");
        assertEquals(lineStart, activity.binding.editText.getSelectionStart());

        // The terminal (the error list's button and the toolbar's) shows the log; Copy copies it.
        activity.binding.btnTerminal.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog terminal = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = terminal.findViewById(R.id.terminalOutputText);
        assertEquals(activity.compilationManager.log, text.getText().toString());
        assertTrue(text.getText().toString().contains("broken.tex:5: Undefined control sequence"));
        // The neutral button is Copy; the clipboard must then hold the whole log.
        terminal.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.compilationManager.log, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cancelStopsTheRunAndTheTerminalShowsTheEmptyText() {
        // Before any compile the log is empty, so the terminal shows the dialog_terminal_empty
        // text.
        activity.binding.btnTerminal.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.terminalOutputText);
        assertEquals(activity.getString(R.string.dialog_terminal_empty), text.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        activity.getSharedPreferences("MobileLaTeXPrefs", 0).edit().putBoolean("is_first_compile", false).commit();
        activity.binding.editText.setText(VALID);
        activity.binding.btnCompile.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        // The progress dialog's negative button cancels the run.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertTrue(activity.compilationManager.compileJob.isCancelled());
        assertTrue(activity.binding.btnCompile.isEnabled());
    }

    @Test
    public void logParsingKeepsOneErrorPerLineAndFallsBackToTheTerminal() {
        CompileController cc = activity.compilationManager;
        cc.log = "This is pdfTeX\n./a.tex:3: Undefined control sequence.\nl.3 \\foo\n"
                + "! LaTeX Error: Missing item on line 7.\nl.9 \\bar baz\n./sub/b.tex:3: Again.\n";
        CompileController.showErrors(cc);
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(3, items.getCount());
        assertEquals(activity.getString(R.string.error_line_format, 3, "Undefined control sequence."), items.getItem(0).toString());
        assertEquals(activity.getString(R.string.error_line_format, 7, "LaTeX Error: Missing item on line 7."), items.getItem(1).toString());
        assertEquals(activity.getString(R.string.error_line_format, 9, "Error near: \\bar baz"), items.getItem(2).toString());

        // No line can be found in this log, so showErrors opens the terminal with the whole log
        // instead of a list.
        cc.log = "This is pdfTeX\n! Emergency stop.\n";
        CompileController.showErrors(cc);
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.terminalOutputText);
        assertEquals(cc.log, text.getText().toString());
    }

    @Test
    public void thePdfTakesTheSourceNameWithoutItsLastExtension() {
        activity.getSharedPreferences("MobileLaTeXPrefs", 0).edit().putBoolean("is_first_compile", false).commit();
        // An untitled tab compiles from filesDir's untitled file.
        activity.binding.editText.setText(VALID);
        activity.binding.btnCompile.performClick();
        File untitled = new File(activity.getFilesDir(), "tanpa_nama.pdf");
        waitFor(() -> activity.binding.btnCompile.isEnabled());
        assertEquals(VALID, readText(new File(activity.getFilesDir(), "tanpa_nama.tex")));
        assertEquals(untitled.getAbsolutePath(), activity.pdfAdapter.file.getAbsolutePath());
        // Cases: only the last extension is dropped ("my.notes.tex" gives "my.notes.pdf"), ".pdf"
        // is appended when there is no extension, and spaces are kept.
        for (String[] names : new String[][] { { "my.notes.tex", "my.notes.pdf" }, { "notes", "notes.pdf" }, { "my notes.tex", "my notes.pdf" } }) {
            typeInFile(names[0], VALID);
            activity.binding.btnCompile.performClick();
            waitFor(() -> activity.binding.btnCompile.isEnabled());
            assertTrue(names[1], new File(home, names[1]).exists());
            assertEquals(new File(home, names[1]).getAbsolutePath(), activity.pdfAdapter.file.getAbsolutePath());
        }
    }
}
