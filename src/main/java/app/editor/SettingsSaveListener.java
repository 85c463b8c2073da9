/*
 * Saves the settings dialog when its button is pressed. It reads the language, font, font size,
 * PDF resolution and switch controls into one SharedPreferences edit and applies it, then invokes
 * the held AppInitTask. When the language code changed, it shows a restart toast and recreates the
 * activity if the context is one.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galvimex.mobilelatex.R;

/**
 * Holds every control of the dialog so onClick can read their final state only when the user
 * confirms.
 */
public final class SettingsSaveListener implements DialogInterface.OnClickListener {
    public final AppInitTask callback;
    public final Context context;
    public final SwitchMaterial darkModeSwitch;
    public final SwitchMaterial dropboxBackupSwitch;
    public final String[] fontOptions;
    public final Spinner fontSpinner;
    public final SeekBar fontSizeSeek;
    public final SwitchMaterial highlightSwitch;
    public final String[] langOptions;
    public final Spinner languageSpinner;
    public final SwitchMaterial lineNumbersSwitch;
    public final SharedPreferences prefs;
    public final Spinner resolutionSpinner;
    public final SwitchMaterial stripesSwitch;
    public final SwitchMaterial toolbarSwitch;

    public SettingsSaveListener(String[] langOptions,
                                Spinner languageSpinner,
                                SharedPreferences prefs,
                                String[] fontOptions,
                                Spinner fontSpinner,
                                SeekBar seekBar,
                                Spinner resolutionSpinner,
                                SwitchMaterial stripesSwitch,
                                SwitchMaterial lineNumbersSwitch,
                                SwitchMaterial highlightSwitch,
                                SwitchMaterial toolbarSwitch,
                                SwitchMaterial darkModeSwitch,
                                SwitchMaterial dropboxBackupSwitch,
                                AppInitTask callback,
                                Context context) {
        this.langOptions = langOptions;
        this.languageSpinner = languageSpinner;
        this.prefs = prefs;
        this.fontOptions = fontOptions;
        this.fontSpinner = fontSpinner;
        this.fontSizeSeek = seekBar;
        this.resolutionSpinner = resolutionSpinner;
        this.stripesSwitch = stripesSwitch;
        this.lineNumbersSwitch = lineNumbersSwitch;
        this.highlightSwitch = highlightSwitch;
        this.toolbarSwitch = toolbarSwitch;
        this.darkModeSwitch = darkModeSwitch;
        this.dropboxBackupSwitch = dropboxBackupSwitch;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The spinner position indexes langOptions directly, so the array must follow the
        // spinner's order and an item must be selected.
        int selectedItemPosition = this.languageSpinner.getSelectedItemPosition();
        String code = this.langOptions[selectedItemPosition];
        // The old code is read before the write, with "id" as the default. A first save that picks
        // "id" therefore counts as no change and triggers no restart.
        String oldLang = this.prefs.getString("ui_lang", "id");
        // The integer progress is stored as a float font size, and pdf_resolution holds the
        // spinner index, not a resolution value.
        this.prefs.edit().putString("ui_lang", code)
            .putString("editor_font_type", this.fontOptions[this.fontSpinner.getSelectedItemPosition()])
            .putFloat("editor_font_size", this.fontSizeSeek.getProgress())
            .putInt("pdf_resolution", this.resolutionSpinner.getSelectedItemPosition())
            .putBoolean("editor_show_stripes", this.stripesSwitch.isChecked())
            .putBoolean("editor_show_line_numbers", this.lineNumbersSwitch.isChecked())
            .putBoolean("editor_syntax_highlighting", this.highlightSwitch.isChecked())
            .putBoolean("editor_show_symbol_toolbar", this.toolbarSwitch.isChecked())
            .putBoolean("pdf_dark_mode", this.darkModeSwitch.isChecked())
            .putBoolean("dropbox_auto_backup",
                this.dropboxBackupSwitch.isChecked() && this.dropboxBackupSwitch.getVisibility() == View.VISIBLE)
            .apply();

        // apply updates the in-memory preferences at once and writes to disk later, so the
        // callback already sees the new values.
        this.callback.invoke();

        // areEqual compares with equals and handles null, so a stored null code still compares
        // cleanly.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(code, oldLang)) {
            Toast.makeText(this.context, this.context.getString(R.string.msg_restart_for_lang), Toast.LENGTH_LONG).show();
            Context ctx = this.context;
            // With a non-Activity context only the toast appears and nothing is recreated.
            Activity activity = ctx instanceof Activity ? (Activity) ctx : null;
            if (activity != null) {
                activity.recreate();
            }
        }
    }
}
