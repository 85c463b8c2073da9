package com.galvimex.mobilelatex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 4 step 6: the find bar (find button, Ctrl+F), next/previous with count and scrolling, replace, replace all. */
@RunWith(RobolectricTestRunner.class)
public class FindReplaceTest {
    private MainActivity activity;
    private StripeEditText editor;

    @Before
    public void setUp() {
        stubs.host.NativeGraphics.prepare();
        // Stored before the activity is built, so the startup preference is already off when the
        // activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileLaTeXPrefs", 0).edit().putBoolean("show_help_at_startup", false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        editor = activity.binding.editText;
        editor.requestFocus();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            text.append(i == 2 ? "a Foo b" : i == 60 ? "foo" : i == 90 ? "xFOOx" : "line " + i).append('\n');
        }
        editor.setText("");
        editor.getText().append(text);
        editor.setSelection(0);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(View v) {
        v.performClick();
        // Advances the looper's clock by a second, so delayed posts such as animation steps run
        // too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The host draws no frames: run the scroll animation's step a frame would run.
        activity.binding.editorScroll.computeScroll();
    }

    private String count() {
        return activity.binding.tvFindCount.getText().toString();
    }

    private String selected() {
        return editor.getText().subSequence(editor.getSelectionStart(), editor.getSelectionEnd()).toString();
    }

    private int line() {
        return editor.getLayout().getLineForOffset(editor.getSelectionStart());
    }

    @Test
    public void findBarNextPreviousReplaceAndReplaceAll() {
        View bar = (View) activity.binding.etFind.getParent();
        assertEquals(View.GONE, bar.getVisibility());
        click(activity.binding.btnFind);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(activity.binding.etFind.hasFocus());
        // Ctrl+F: the activity's key handler (on a device the focused field passes Ctrl+letter on to it;
        // the host's key map would type the letter instead).
        KeyEvent ctrlF = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F, 0, KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON);
        // onKeyDown is called directly; each Ctrl+F toggles the bar, hiding it here and showing it
        // again below.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_F, ctrlF));
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_F, ctrlF));
        assertEquals(View.VISIBLE, bar.getVisibility());

        activity.binding.etFind.getText().append("foo");
        click(activity.binding.btnFindNext);
        assertEquals("Foo", selected());
        assertEquals(2, line());
        assertEquals("1/3", count());
        click(activity.binding.btnFindNext);
        assertEquals(60, line());
        assertEquals("2/3", count());
        // The editor scrolls so that the match's line is in view.
        int scroll = activity.binding.editorScroll.getScrollY();
        int top = editor.getLayout().getLineTop(60);
        assertTrue(scroll + " " + top, scroll > 0 && top >= scroll && top < scroll + activity.binding.editorScroll.getHeight());
        // Editing the find text resets the count.
        activity.binding.etFind.setText("FOO");
        assertEquals(activity.getString(R.string.find_no_match), count());

        // Replace puts the replace text over the selected match and moves on to the next one.
        activity.binding.etReplace.setText("bar");
        click(activity.binding.btnReplace);
        assertEquals("bar", editor.getText().toString().split("\n")[60]);
        assertEquals("FOO", selected());
        assertEquals(90, line());
        assertEquals("2/2", count());
        // A match selected backwards is replaced too.
        editor.setSelection(editor.getSelectionEnd(), editor.getSelectionStart());
        click(activity.binding.btnReplace);
        assertEquals("xbarx", editor.getText().toString().split("\n")[90]);
        click(activity.binding.btnReplaceAll);
        String[] lines = editor.getText().toString().split("\n");
        assertEquals("a bar b", lines[2]);
        assertEquals("xbarx", lines[90]);
        // Replace all reaches every remaining match whatever its case.
        assertEquals(-1, editor.getText().toString().toLowerCase().indexOf("foo"));
    }

    @Test
    public void findWrapsAroundAndReportsNoMatch() {
        activity.binding.etFind.setText("foo");
        editor.setSelection(editor.length());
        click(activity.binding.btnFindNext);
        assertEquals(2, line());
        assertEquals("1/3", count());
        click(activity.binding.btnFindPrev);
        assertEquals(90, line());
        assertEquals("3/3", count());
        click(activity.binding.btnFindPrev);
        assertEquals(60, line());
        click(activity.binding.btnFindNext);
        assertEquals(90, line());
        click(activity.binding.btnFindNext);
        assertEquals(2, line());

        // No match: the count says so and the selection stays; replace changes nothing.
        activity.binding.etFind.setText("zzz");
        // Recorded so the checks can show the selection and the text stay unchanged when nothing
        // matches.
        int start = editor.getSelectionStart();
        String before = editor.getText().toString();
        click(activity.binding.btnFindNext);
        assertEquals(activity.getString(R.string.find_no_match), count());
        assertEquals(start, editor.getSelectionStart());
        activity.binding.etReplace.setText("q");
        click(activity.binding.btnReplace);
        click(activity.binding.btnReplaceAll);
        assertEquals(before, editor.getText().toString());
    }
}
