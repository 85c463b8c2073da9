/*
 * Starts the main activity with default preferences and checks the first-run state: one tab with
 * no file, the help dialog showing and the tectonic binary unpacked under files/bin; after help's
 * neutral button is pressed, a second start shows no dialog.
 */
package com.galvimex.mobilelatex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 3: the app starts with one empty tab, shows help until "don't show again", unpacks the engine. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsWithOneTabHelpAndEngine() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, activity.tabManager.tabs.size());
        assertEquals(null, ((app.editor.TabItem) activity.tabManager.tabs.get(0)).file);

        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());

        File tectonic = new File(activity.getFilesDir(), "bin/tectonic");
        // The binary appears off the main thread, so the test polls for up to 10 seconds in 100 ms
        // steps.
        for (int i = 0; i < 100 && !tectonic.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(tectonic.exists());

        help.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(help.isShowing());
        controller.pause().stop().destroy();

        // Reset clears the latest-dialog record, so a null afterwards proves the new activity
        // showed no dialog.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
