/*
 * Checks the settings dialog opened from the toolbar button: it shows the stored preferences,
 * writes and applies them on Save, leaves them on Cancel, switches the language by recreating the
 * activity, opens help on top of itself and drives Dropbox login and logout. Tests seed two
 * preference files, MobileLaTeXPrefs for app settings and DropboxPrefs for tokens, then build a
 * fresh activity. The dialog is found through Robolectric's record of the latest shown dialog
 * after the button is clicked.
 */
package com.galvimex.mobilelatex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.editor.TabItem;
import com.dropbox.core.android.AuthActivity;
import com.google.android.material.switchmaterial.SwitchMaterial;
import java.io.File;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the settings dialog from the toolbar, Save/Cancel, language switch, help, Dropbox button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * App settings store, the same file the activity reads its settings from.
     */
    private SharedPreferences prefs;
    /**
     * Holds the Dropbox tokens; a stored access_token makes the dialog show the logged-in state.
     */
    private SharedPreferences dropboxPrefs;

    @Before
    public void setUp() {
        stubs.host.NativeGraphics.prepare();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MobileLaTeXPrefs", 0);
        dropboxPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("DropboxPrefs", 0);
        // Stops the startup help dialog, which StartTest shows opening with the activity, so that
        // openSettings finds the settings dialog as the latest one.
        prefs.edit().putBoolean("show_help_at_startup", false).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the toolbar button and idles the main looper so the dialog is shown before it is
     * fetched; returns whatever dialog was shown last.
     */
    private static AlertDialog openSettings(MainActivity activity) {
        activity.binding.btnSettings.performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The return type is inferred from the assignment, so a wrong id or view type fails where the
     * result is used.
     */
    private static <T extends View> T view(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void settingsButtonShowsTheStoredValues() {
        // Sets every setting so that each control's starting state can be traced to a stored
        // value.
        prefs.edit().putString("editor_font_type", "Serif").putFloat("editor_font_size", 20f)
                .putInt("pdf_resolution", 3).putBoolean("editor_show_stripes", false)
                .putBoolean("editor_show_line_numbers", false).putBoolean("editor_syntax_highlighting", false)
                .putBoolean("editor_show_symbol_toolbar", false).putBoolean("pdf_dark_mode", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = openSettings(activity);
        assertTrue(dialog.isShowing());
        // No ui_lang is stored, so the language spinner starts at entry 0.
        assertEquals(0, ((Spinner) view(dialog, R.id.spinnerLanguage)).getSelectedItemPosition());
        assertEquals("Serif", ((Spinner) view(dialog, R.id.spinnerFontType)).getSelectedItem());
        SeekBar size = view(dialog, R.id.seekBarFontSize);
        TextView label = view(dialog, R.id.tvFontSizeValue);
        // The seek bar's progress is the font size in whole units, and its label follows it live:
        // moving to 25 updates the text before any Save.
        assertEquals(20, size.getProgress());
        assertEquals("20", label.getText().toString());
        size.setProgress(25);
        assertEquals("25", label.getText().toString());
        Spinner resolution = view(dialog, R.id.spinnerPdfResolution);
        // Four resolution entries, positions 0 to 3; the stored int 3 selects position 3, so
        // position and stored value line up.
        assertEquals(4, resolution.getCount());
        assertEquals(3, resolution.getSelectedItemPosition());
        assertFalse(((SwitchMaterial) view(dialog, R.id.switchStripes)).isChecked());
        assertFalse(((SwitchMaterial) view(dialog, R.id.switchLineNumbers)).isChecked());
        assertFalse(((SwitchMaterial) view(dialog, R.id.switchSyntaxHighlight)).isChecked());
        assertFalse(((SwitchMaterial) view(dialog, R.id.switchShowSymbolToolbar)).isChecked());
        assertTrue(((SwitchMaterial) view(dialog, R.id.switchPdfDarkMode)).isChecked());
        // Logged out: "connect", no auto-backup switch.
        assertEquals(activity.getString(R.string.dropbox_connect), ((Button) view(dialog, R.id.btnDropboxAction)).getText().toString());
        assertEquals(View.GONE, view(dialog, R.id.switchDropboxAutoBackup).getVisibility());
        dialog.dismiss();

        // Logged in: "log out", the switch shows the stored auto-backup.
        dropboxPrefs.edit().putString("access_token", "t").commit();
        prefs.edit().putBoolean("dropbox_auto_backup", true).commit();
        // The dialog opened again reflects preferences changed while it was closed.
        dialog = openSettings(activity);
        assertEquals(activity.getString(R.string.dropbox_logout), ((Button) view(dialog, R.id.btnDropboxAction)).getText().toString());
        SwitchMaterial backup = view(dialog, R.id.switchDropboxAutoBackup);
        assertEquals(View.VISIBLE, backup.getVisibility());
        assertTrue(backup.isChecked());
    }

    @Test
    public void saveWritesAndAppliesCancelKeeps() throws Exception {
        // A one-page PDF gives the preview a page whose colour filter shows whether dark mode is
        // applied.
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "doc.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.openPdf(pdf);
        // A single idle, without polling, is enough here for row 0 to exist.
        idle();
        ImageView page = activity.binding.pdfRecyclerView.getChildAt(0).findViewById(R.id.pdfPageImage);
        assertNull(page.getColorFilter());

        // Every control except the language spinner is moved to a value unlike its current one.
        AlertDialog dialog = openSettings(activity);
        ((Spinner) view(dialog, R.id.spinnerFontType)).setSelection(1);
        ((SeekBar) view(dialog, R.id.seekBarFontSize)).setProgress(22);
        ((Spinner) view(dialog, R.id.spinnerPdfResolution)).setSelection(2);
        ((SwitchMaterial) view(dialog, R.id.switchStripes)).setChecked(false);
        ((SwitchMaterial) view(dialog, R.id.switchLineNumbers)).setChecked(false);
        ((SwitchMaterial) view(dialog, R.id.switchSyntaxHighlight)).setChecked(false);
        ((SwitchMaterial) view(dialog, R.id.switchShowSymbolToolbar)).setChecked(false);
        ((SwitchMaterial) view(dialog, R.id.switchPdfDarkMode)).setChecked(true);
        // Save closes the dialog and writes and applies all values at once.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(dialog.isShowing());
        // Left untouched, the language spinner still saves a value: entry 0 is stored as id.
        assertEquals("id", prefs.getString("ui_lang", null));
        // Font type entry 1 is saved as Serif, and resolution position 2 as the int 2.
        assertEquals("Serif", prefs.getString("editor_font_type", null));
        assertEquals(22f, prefs.getFloat("editor_font_size", 0f), 0f);
        assertEquals(2, prefs.getInt("pdf_resolution", -1));
        assertFalse(prefs.getBoolean("editor_show_stripes", true));
        assertFalse(prefs.getBoolean("editor_show_line_numbers", true));
        assertFalse(prefs.getBoolean("editor_syntax_highlighting", true));
        assertFalse(prefs.getBoolean("editor_show_symbol_toolbar", true));
        assertTrue(prefs.getBoolean("pdf_dark_mode", false));
        // Dropbox is logged out here, so auto-backup is saved off.
        assertFalse(prefs.getBoolean("dropbox_auto_backup", true));
        // Applied at once, without a restart.
        StripeEditText editor = activity.binding.editText;
        assertEquals(Typeface.SERIF, editor.getTypeface());
        // The font size is in sp, so the pixel size is 22 times scaledDensity.
        assertEquals(22f * activity.getResources().getDisplayMetrics().scaledDensity, editor.getTextSize(), 0.01f);
        assertFalse(editor.getStripesEnabled());
        assertFalse(editor.getLineNumbersEnabled());
        assertFalse(editor.getSyntaxHighlightingEnabled());
        // After Save, the page image carries a colour filter and the adapter holds resolution 2
        // without the PDF being reopened.
        page = activity.binding.pdfRecyclerView.getChildAt(0).findViewById(R.id.pdfPageImage);
        assertNotNull(page.getColorFilter());
        assertEquals(2, activity.pdfAdapter.resolution);

        // Cancel leaves the stored and applied values alone.
        dialog = openSettings(activity);
        ((SeekBar) view(dialog, R.id.seekBarFontSize)).setProgress(30);
        ((SwitchMaterial) view(dialog, R.id.switchPdfDarkMode)).setChecked(false);
        // Cancel discards the size 30 and the dark mode off picked in the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(22f, prefs.getFloat("editor_font_size", 0f), 0f);
        assertTrue(prefs.getBoolean("pdf_dark_mode", false));
        // The adapter's dark mode stays on, so nothing from the dialog was applied either.
        assertTrue(activity.pdfAdapter.darkMode);
    }

    @Test
    public void languageSwitchRecreatesInEnglishKeepingTabs() {
        // The controller is kept because the recreation swaps the activity inside it;
        // controller.get() then returns the new instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Strings start in the language of entry 0, the default.
        assertEquals("Pengaturan", activity.getString(R.string.settings_title));
        activity.binding.editText.setText("\\section{Kept}");
        // Edited text in the first tab plus a second tab show that the tab session survives the
        // recreation.
        activity.tabManager.addUntitledTab();
        idle();

        AlertDialog dialog = openSettings(activity);
        ((Spinner) view(dialog, R.id.spinnerLanguage)).setSelection(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("en", prefs.getString("ui_lang", null));
        // The toast text comes from the language in use before the switch.
        assertEquals("Bahasa diubah, aplikasi dimuat ulang", ShadowToast.getTextOfLatestToast());
        MainActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        // Both tabs and the first tab's text come back in the new instance.
        assertEquals(2, recreated.tabManager.tabs.size());
        assertEquals("\\section{Kept}", ((TabItem) recreated.tabManager.tabs.get(0)).content);
        AlertDialog english = openSettings(recreated);
        assertEquals("Save", english.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Help", english.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The reopened dialog has English button labels and the spinner on entry 1.
        assertEquals(1, ((Spinner) view(english, R.id.spinnerLanguage)).getSelectedItemPosition());
    }

    @Test
    public void helpButtonShowsTheHelpTextOverTheSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog settings = openSettings(activity);
        // The neutral button opens help.
        settings.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        // Help is a separate dialog, and the settings dialog stays showing under it.
        assertNotSame(settings, help);
        assertTrue(settings.isShowing());
        TextView content = help.findViewById(R.id.helpContent);
        assertNotNull(content);
        assertTrue(content.getText().length() > 0);
        // Checks that the shown text is drawn from help_content, comparing only its first five
        // characters.
        assertTrue(activity.getString(R.string.help_content).contains(content.getText().toString().substring(0, 5)));
    }

    @Test
    public void dropboxButtonStartsLoginOrLogsOut() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = openSettings(activity);
        // When logged out, the action button starts Dropbox's AuthActivity.
        view(dialog, R.id.btnDropboxAction).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), started.getComponent().getClassName());
        dialog.dismiss();

        // Both tokens are stored so that the logout can be seen removing each one.
        dropboxPrefs.edit().putString("access_token", "t").putString("refresh_token", "r").commit();
        prefs.edit().putBoolean("dropbox_auto_backup", true).commit();
        dialog = openSettings(activity);
        Button button = view(dialog, R.id.btnDropboxAction);
        SwitchMaterial backup = view(dialog, R.id.switchDropboxAutoBackup);
        assertTrue(backup.isChecked());
        // The logout happens inside the open dialog: the tokens are removed, the button is
        // relabelled connect and the switch hides, all without reopening.
        button.performClick();
        idle();
        assertFalse(dropboxPrefs.contains("access_token"));
        assertFalse(dropboxPrefs.contains("refresh_token"));
        assertEquals(activity.getString(R.string.dropbox_connect), button.getText().toString());
        assertEquals(View.GONE, backup.getVisibility());
        // Rule: the switch, still checked but hidden after the logout, saves auto-backup off.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs.getBoolean("dropbox_auto_backup", true));
    }

    @Test
    public void unknownStoredLanguageShowsTheFirstEntry() {
        // fr has no entry in the language list, and the spinner falls back to entry 0.
        prefs.edit().putString("ui_lang", "fr").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = openSettings(activity);
        assertEquals(0, ((Spinner) view(dialog, R.id.spinnerLanguage)).getSelectedItemPosition());
    }
}
