/*
 * Exercises MainActivity's editor under Robolectric: the line-number gutter and stripes drawn into
 * a bitmap, syntax colours applied after edits, Enter, Tab and comment keys, the symbol bar and
 * its visibility with the keyboard, and undo and redo with their limits. setUp builds the
 * activity, focuses the editor and empties it. type() edits the text as an input method would and
 * key() sends key events through the activity, and both idle the main looper so posted work has
 * run before the assertions. Colour checks read the ColorSpan and TextStyleSpan on the first
 * character of a substring, and they wait, because colouring finishes later off the main thread.
 */
package com.galvimex.mobilelatex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import app.editor.ColorSpan;
import app.editor.TabItem;
import app.editor.TextStyleSpan;
import app.editor.UndoState;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 4 steps 3 to 5: the editor (gutter, stripes, colours, indent, comments), the symbol bar, undo and redo. */
@RunWith(RobolectricTestRunner.class)
public class EditingTest {
    /**
     * Both the generic and the left-side meta flags, as a left Ctrl or Shift key sets them.
     */
    private static final int CTRL = KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON;
    private static final int SHIFT = KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON;
    private MainActivity activity;
    private StripeEditText editor;

    @Before
    public void setUp() {
        stubs.host.NativeGraphics.prepare();
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileLaTeXPrefs", 0).edit().putBoolean("show_help_at_startup", false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        editor = activity.binding.editText;
        editor.requestFocus();
        // Clears the text the activity opens with, so each test starts from an empty editor.
        editor.setText("");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text at the cursor as an input method would. */
    private void type(String s) {
        // Replacing the selection covers both typing at a caret and typing over a selection.
        editor.getText().replace(editor.getSelectionStart(), editor.getSelectionEnd(), s);
        idle();
    }

    /** Presses a key (down and up) on the focused editor through the activity, as a keyboard does. */
    private void key(int keyCode, int meta) {
        // Sent to the activity rather than the view, so shortcuts handled at activity level are
        // reached too.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
        idle();
    }

    private String text() {
        return editor.getText().toString();
    }

    private void assertSelection(int start, int end) {
        assertEquals(start, editor.getSelectionStart());
        assertEquals(end, editor.getSelectionEnd());
    }

    @Test
    public void gutterStripesAndLatexColours() throws InterruptedException {
        type("\\begin{document}\n\\section{A} $x$\n% note");
        // Line numbers in a gutter left of the text, stripes behind every other line.
        int plain = (int) (8 * activity.getResources().getDisplayMetrics().density);
        int gutter = editor.getPaddingLeft() - plain;
        assertTrue(gutter > 0);
        Bitmap shot = draw();
        Rect line = new Rect();
        for (int i = 0; i < 3; i++) {
            editor.getLineBounds(i, line);
            assertTrue("number of line " + i, ink(shot, 0, gutter, line));
            assertEquals(i == 1, shot.getPixel(editor.getWidth() - 2, line.centerY()) == activity.getColor(R.color.editor_stripe_odd));
        }
        editor.setStripesEnabled(false);
        editor.setLineNumbersEnabled(false);
        // With line numbers off, the padding drops back to the plain 8 dp.
        assertEquals(plain, editor.getPaddingLeft());
        shot = draw();
        editor.getLineBounds(1, line);
        assertFalse(ink(shot, 0, plain, line));
        assertTrue(shot.getPixel(editor.getWidth() - 2, line.centerY()) != activity.getColor(R.color.editor_stripe_odd));

        // Colours come some time after an edit, off the main thread.
        Editable t = awaitColour("\\section", R.color.syntax_command);
        assertColour(t, "\\begin{document}", R.color.syntax_keyword);
        assertColour(t, "$x$", R.color.syntax_math);
        assertColour(t, "% note", R.color.syntax_comment);
        assertEquals(Typeface.ITALIC, style(t, "% note"));
        assertEquals(Typeface.BOLD, style(t, "\\begin{document}"));
        // A further edit is coloured again.
        editor.setSelection(editor.length());
        // The caret moves to the end so the new line follows the existing text.
        type("\n\\emph{b}");
        // "{b}" checks the bracket colour on the newly typed line.
        assertColour(awaitColour("\\emph", R.color.syntax_command), "{b}", R.color.syntax_bracket);
    }

    private Bitmap draw() {
        // ARGB_8888 leaves the undrawn background as pixel value 0, which ink() treats as empty.
        Bitmap shot = Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888);
        editor.draw(new Canvas(shot));
        return shot;
    }

    /** Whether anything other than the background or a stripe is drawn in [x0, x1) on the line. */
    private boolean ink(Bitmap shot, int x0, int x1, Rect line) {
        for (int x = x0; x < x1; x++) {
            for (int y = line.top; y < line.bottom; y++) {
                int p = shot.getPixel(x, y);
                // Transparent pixels and both stripe colours count as background; any other pixel
                // counts as drawing.
                if (p != 0 && p != activity.getColor(R.color.editor_stripe_odd) && p != activity.getColor(R.color.editor_stripe_even)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Editable awaitColour(String what, int colorRes) throws InterruptedException {
        // Up to 100 rounds, each moving the looper clock on by 100 ms and sleeping 50 ms so the
        // background colouring can post back.
        for (int i = 0; i < 100 && colour(editor.getText(), what) != activity.getColor(colorRes); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Fails with both colours shown if the expected one never arrived.
        assertColour(editor.getText(), what, colorRes);
        return editor.getText();
    }

    private int colour(Editable t, String what) {
        // Only the first occurrence and the spans on its first character are checked, so what must
        // occur in the text.
        int at = t.toString().indexOf(what);
        ColorSpan[] spans = t.getSpans(at, at + 1, ColorSpan.class);
        // 0 stands for no colour span.
        return spans.length == 0 ? 0 : spans[0].getForegroundColor();
    }

    private void assertColour(Editable t, String what, int colorRes) {
        // Hex strings make a mismatch readable in the failure message.
        assertEquals(what, Integer.toHexString(activity.getColor(colorRes)), Integer.toHexString(colour(t, what)));
    }

    private int style(Editable t, String what) {
        int at = t.toString().indexOf(what);
        TextStyleSpan[] spans = t.getSpans(at, at + 1, TextStyleSpan.class);
        // -1 stands for no style span.
        return spans.length == 0 ? -1 : spans[0].getStyle();
    }

    @Test
    public void enterTabAndCommentKeys() {
        // Enter keeps the indentation; after \begin{..} it adds an indented line and the \end.
        type("  \\item a");
        key(KeyEvent.KEYCODE_ENTER, 0);
        // The new line copies the two leading spaces, and the caret ends after them.
        assertEquals("  \\item a\n  ", text());
        assertSelection(text().length(), text().length());
        editor.setText("\\begin{itemize}");
        editor.setSelection(editor.length());
        key(KeyEvent.KEYCODE_ENTER, 0);
        assertEquals("\\begin{itemize}\n    \n\\end{itemize}", text());
        // "\begin{itemize}" is 15 characters, the newline makes 16 and four spaces make 20, so the
        // caret sits on the indented line above \end.
        assertSelection(20, 20);
        key(KeyEvent.KEYCODE_ENTER, 0);
        // A second Enter there keeps the four spaces and adds no second \end.
        assertEquals("\\begin{itemize}\n    \n    \n\\end{itemize}", text());

        // Tab indents the selected lines, Shift+Tab takes four spaces off again.
        editor.setText("a\nb\nc");
        editor.setSelection(0, 3);
        key(KeyEvent.KEYCODE_TAB, 0);
        // Selection 0 to 3 covers "a\nb", so lines a and b are indented and c is not.
        assertEquals("    a\n    b\nc", text());
        // Each of the two lines gained four characters, so the end moves from 3 to 11 and the
        // selection still spans both.
        assertSelection(0, 11);
        key(KeyEvent.KEYCODE_TAB, SHIFT);
        assertEquals("a\nb\nc", text());
        // Tab without a selection puts four spaces at the cursor.
        editor.setSelection(4);
        key(KeyEvent.KEYCODE_TAB, 0);
        assertEquals("a\nb\n    c", text());

        // Ctrl+/ comments the selected lines and uncomments them again (both ways).
        editor.setText("x\n  y\nz");
        editor.setSelection(0, 4);
        key(KeyEvent.KEYCODE_SLASH, CTRL);
        // Selection 0 to 4 reaches into the second line; "% " goes at the start of each line,
        // before its indentation.
        assertEquals("% x\n%   y\nz", text());
        key(KeyEvent.KEYCODE_SLASH, CTRL);
        assertEquals("x\n  y\nz", text());
        editor.setText("  %y\n% z");
        // With only a caret, the key acts on the caret's line, and a "%" after indentation with no
        // space after it is removed too.
        editor.setSelection(1);
        key(KeyEvent.KEYCODE_SLASH, CTRL);
        assertEquals("  y\n% z", text());
    }

    @Test
    public void symbolBarInsertsAtTheCursorAndShowsWithTheKeyboard() {
        LinearLayout symbols = activity.binding.symbolContainer;
        type("ab");
        editor.setSelection(1);
        for (int i = 0; i < symbols.getChildCount(); i++) {
            Button b = (Button) symbols.getChildAt(i);
            // The bar's buttons are found by their label; the caret sits between a and b.
            if (b.getText().toString().equals("{")) {
                b.performClick();
            }
        }
        idle();
        assertEquals("a{b", text());
        assertSelection(2, 2);
        ((Button) symbols.getChildAt(0)).performClick();
        // The first button inserts four spaces, here at offset 2 right after "{".
        assertEquals("a{    b", text());
        // A selection made backwards is replaced as well.
        editor.setSelection(7, 1);
        ((Button) symbols.getChildAt(0)).performClick();
        // A backward selection, 7 to 1, still covers "{    b", which is replaced by four spaces,
        // leaving "a    " with the caret at 5.
        assertEquals("a    ", text());
        assertSelection(5, 5);

        View root = activity.binding.getRoot();
        // Insets for a visible input method 300 px tall, then insets with none showing.
        WindowInsetsCompat keyboard = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300))
                .setVisible(WindowInsetsCompat.Type.ime(), true).build();
        WindowInsetsCompat none = new WindowInsetsCompat.Builder().setVisible(WindowInsetsCompat.Type.ime(), false).build();
        ViewCompat.dispatchApplyWindowInsets(root, keyboard);
        assertEquals(View.VISIBLE, activity.binding.symbolToolbar.getVisibility());
        ViewCompat.dispatchApplyWindowInsets(root, none);
        assertEquals(View.GONE, activity.binding.symbolToolbar.getVisibility());
        // With the preference off, the bar stays hidden even while the keyboard shows.
        activity.getSharedPreferences("MobileLaTeXPrefs", 0).edit().putBoolean("editor_show_symbol_toolbar", false).commit();
        ViewCompat.dispatchApplyWindowInsets(root, keyboard);
        assertEquals(View.GONE, activity.binding.symbolToolbar.getVisibility());
    }

    @Test
    public void undoRedoOnButtonsAndKeys() {
        TabItem tab = (TabItem) activity.tabManager.tabs.get(0);
        // Resets the tab so the text set in setUp leaves no history and no unsaved mark.
        tab.isModified = false;
        activity.tabManager.refreshUnsavedIndicator(0);
        tab.undoStack.clear();
        activity.updateUndoRedoState();
        assertFalse(activity.binding.btnUndo.isEnabled());
        // Each type() call makes one undo step: first "one", then " two".
        type("one");
        type(" two");
        assertTrue(tab.isModified);
        assertEquals(View.VISIBLE, activity.binding.tabsContainer.getChildAt(0).findViewById(R.id.tabUnsavedIndicator).getVisibility());
        assertTrue(activity.binding.btnUndo.isEnabled());
        assertFalse(activity.binding.btnRedo.isEnabled());

        activity.binding.btnUndo.performClick();
        assertEquals("one", text());
        // Undo also restores the stored caret, after "one".
        assertSelection(3, 3);
        assertTrue(activity.binding.btnRedo.isEnabled());
        key(KeyEvent.KEYCODE_Z, CTRL);
        assertEquals("", text());
        // At the empty start there is nothing left to undo.
        assertFalse(activity.binding.btnUndo.isEnabled());
        activity.binding.btnRedo.performClick();
        assertEquals("one", text());
        key(KeyEvent.KEYCODE_Y, CTRL);
        assertEquals("one two", text());
        // Redo puts the caret back at the end, offset 7.
        assertSelection(7, 7);
        assertFalse(activity.binding.btnRedo.isEnabled());
        // A new edit after an undo drops the redo history.
        key(KeyEvent.KEYCODE_Z, CTRL);
        // The new edit after Ctrl+Z clears the redo history.
        type("!");
        assertEquals("one!", text());
        assertFalse(activity.binding.btnRedo.isEnabled());
    }

    @Test
    public void undoKeepsFiftySnapshotsAndClampsTheSelection() {
        for (int i = 0; i < 60; i++) {
            type("x");
        }
        TabItem tab = (TabItem) activity.tabManager.tabs.get(0);
        // Of sixty edits only 50 snapshots remain; the oldest ones are dropped.
        assertEquals(50, tab.undoStack.size());
        for (int i = 0; i < 60; i++) {
            activity.binding.btnUndo.performClick();
        }
        // The ten oldest snapshots were dropped: undo stops at ten x.
        assertEquals("xxxxxxxxxx", text());
        assertFalse(activity.binding.btnUndo.isEnabled());

        // A stored selection past the end of the restored text is cut to its length.
        tab.undoStack.push(new UndoState("ab", 5, 9));
        // Selection 5 to 9 lies beyond "ab", whose length is 2, so both ends are cut to 2.
        activity.binding.btnUndo.performClick();
        assertEquals("ab", text());
        assertSelection(2, 2);
        // Start 1 fits in "abc", and end 7 is cut to its length, 3.
        tab.redoStack.push(new UndoState("abc", 1, 7));
        activity.binding.btnRedo.performClick();
        assertEquals("abc", text());
        assertSelection(1, 3);
    }
}
