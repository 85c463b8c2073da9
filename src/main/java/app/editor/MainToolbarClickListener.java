/*
 * Handles toolbar taps through a single listener whose action code picks the work: a new tab, the
 * settings dialog, sharing the current file, closing the PDF preview, opening, saving, undo, redo,
 * search, compile, or, for any other code, the terminal. Each branch that reads a manager field
 * from MainActivity fails fast with an uninitialized-property exception if that field was never
 * set. The settings branch fills its dialog from the MobileLaTeXPrefs store and leaves saving to
 * SettingsSaveListener.
 */
package app.editor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.R;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.collections.ArraysKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Locale;

public final class MainToolbarClickListener implements View.OnClickListener{
   /**
    * Set once at construction. The values 0 to 9 each have their own branch, and anything else
    * shows the terminal.
    */
   public final int action;
   public final MainActivity activity;
    public MainToolbarClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        switch (action){
            case 0: {
                TabManager tabManager = activity.tabManager;
                // A null manager raises UninitializedPropertyAccessException naming the field, so
                // the throw null after it is never reached.
                if (tabManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tabManager");
                    throw null;
                }
                tabManager.addUntitledTab();
                break;
            }
            case 1: {
                MainActivity host = this.activity;
                DropboxHelper dropboxHelper = host.dropboxHelper;
                if (dropboxHelper == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dropboxHelper");
                    throw null;
                }

                // Passed unchanged to SettingsSaveListener together with the widgets.
                AppInitTask initTask = new AppInitTask(host, 1);
                View dialogView = LayoutInflater.from(host).inflate(R.layout.dialog_settings, null);
                Spinner languageSpinner = dialogView.findViewById(R.id.spinnerLanguage);
                Spinner fontTypeSpinner = dialogView.findViewById(R.id.spinnerFontType);
                SeekBar fontSizeBar = dialogView.findViewById(R.id.seekBarFontSize);
                TextView fontSizeValue = dialogView.findViewById(R.id.tvFontSizeValue);
                Spinner resolutionSpinner = dialogView.findViewById(R.id.spinnerPdfResolution);
                SwitchMaterial stripesSwitch = dialogView.findViewById(R.id.switchStripes);
                SwitchMaterial lineNumbersSwitch = dialogView.findViewById(R.id.switchLineNumbers);
                SwitchMaterial syntaxSwitch = dialogView.findViewById(R.id.switchSyntaxHighlight);
                SwitchMaterial symbolToolbarSwitch = dialogView.findViewById(R.id.switchShowSymbolToolbar);
                SwitchMaterial pdfDarkModeSwitch = dialogView.findViewById(R.id.switchPdfDarkMode);
                Button dropboxButton = dialogView.findViewById(R.id.btnDropboxAction);
                SwitchMaterial autoBackupSwitch = dialogView.findViewById(R.id.switchDropboxAutoBackup);
                // The dialog shows the values stored in MobileLaTeXPrefs, with defaults for keys
                // that were never written.
                SharedPreferences prefs = host.getSharedPreferences("MobileLaTeXPrefs", Context.MODE_PRIVATE);
                String[] languageCodes = new String[]{"id", "en"};
                String[] languageNames = new String[]{host.getString(R.string.lang_id), host.getString(R.string.lang_en)};
                languageSpinner.setAdapter(new ArrayAdapter(host, android.R.layout.simple_spinner_dropdown_item, languageNames));
                // indexOf yields -1 when the stored code is not in languageCodes. For example, a
                // stored "fr" gives -1 and the spinner falls back to position 0. Spinner positions
                // line up with languageCodes, which SettingsSaveListener also receives.
                int languageIndex = ArraysKt.indexOf(languageCodes, prefs.getString("ui_lang", "id"));
                languageSpinner.setSelection(languageIndex < 0 ? 0 : languageIndex);
                String[] fontTypes = new String[]{"Monospace", "Serif", "Sans Serif"};
                fontTypeSpinner.setAdapter(new ArrayAdapter(host, android.R.layout.simple_spinner_dropdown_item, fontTypes));
                // The font names are also the stored values, so an unknown stored name falls back
                // to Monospace at position 0.
                int fontIndex = ArraysKt.indexOf(fontTypes, prefs.getString("editor_font_type", "Monospace"));
                fontTypeSpinner.setSelection(fontIndex < 0 ? 0 : fontIndex);
                // The size is stored as a float, but the SeekBar takes whole numbers, so 14.7
                // shows as 14. The label is set once here and then kept in step by
                // SeekBarLabelListener.
                fontSizeBar.setProgress((int)prefs.getFloat("editor_font_size", 14.0F));
                fontSizeValue.setText(String.valueOf(fontSizeBar.getProgress()));
                fontSizeBar.setOnSeekBarChangeListener(new SeekBarLabelListener(fontSizeValue));
                String[] resolutions = new String[]{host.getString(R.string.pdf_res_low), host.getString(R.string.pdf_res_medium), host.getString(R.string.pdf_res_high), host.getString(R.string.pdf_res_ultra)};
                resolutionSpinner.setAdapter(new ArrayAdapter(host, android.R.layout.simple_spinner_dropdown_item, resolutions));
                // The resolution preference is a spinner position (default 1, the second of the
                // four entries), not a value.
                resolutionSpinner.setSelection(prefs.getInt("pdf_resolution", 1));
                stripesSwitch.setChecked(prefs.getBoolean("editor_show_stripes", true));
                lineNumbersSwitch.setChecked(prefs.getBoolean("editor_show_line_numbers", true));
                syntaxSwitch.setChecked(prefs.getBoolean("editor_syntax_highlighting", true));
                symbolToolbarSwitch.setChecked(prefs.getBoolean("editor_show_symbol_toolbar", true));
                pdfDarkModeSwitch.setChecked(prefs.getBoolean("pdf_dark_mode", false));
                // Sets the account button and the auto-backup switch to their current state. The
                // click listener on the next line handles taps on that button.
                FileTreeUtils.setupDropboxButton(host, prefs, dropboxButton, autoBackupSwitch, dropboxHelper);
                dropboxButton.setOnClickListener(new DropboxAccountClickListener(host, prefs, dropboxButton, autoBackupSwitch, dropboxHelper));
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(host);
                builder.setTitle(host.getString(R.string.settings_title));
                builder.setView(dialogView);
                builder.setNeutralButton(R.string.menu_help, null);
                String saveText = host.getString(R.string.settings_save);
                // Receives every control plus the code and name arrays, so it can read the choices
                // when Save is tapped.
                SettingsSaveListener saveListener = new SettingsSaveListener(
                    languageCodes,
                    languageSpinner,
                    prefs,
                    fontTypes,
                    fontTypeSpinner,
                    fontSizeBar,
                    resolutionSpinner,
                    stripesSwitch,
                    lineNumbersSwitch,
                    syntaxSwitch,
                    symbolToolbarSwitch,
                    pdfDarkModeSwitch,
                    autoBackupSwitch,
                    initTask,
                    host
                );
                builder.setPositiveButton(saveText, saveListener);
                builder.setNegativeButton(host.getString(R.string.settings_cancel), null);
                AlertDialog dialog = builder.create();
                dialog.show();
                // getButton only finds the button once the dialog is shown, so this has to come
                // after show(). Setting the listener on the Button itself replaces the builder's
                // handler, which would have closed the dialog.
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new FindBarClickListener(4, host));
                break;
            }
            case 2: {
                CompileController compileController = activity.compilationManager;
                if (compileController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("compilationManager");
                    throw null;
                }

                // Nothing happens when no file is set or when the file is gone from disk.
                File texFile = compileController.texFile;
                if (texFile != null && texFile.exists()) {
                    try {
                        // The authority must match the FileProvider declared in the manifest. A
                        // file outside its configured paths makes getUriForFile throw, and the
                        // catch below turns that into a toast.
                        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", texFile);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The extension is lowercased, so ".PDF" also counts. Only pdf is sent as
                        // application/pdf; everything else, including tex, goes as text/plain.
                        String extension = FilesKt.getExtension(texFile).toLowerCase(Locale.ROOT);
                        intent.setType(extension.equals("pdf") ? "application/pdf" : "text/plain");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Lets the receiving app read the content URI without needing storage
                        // permission.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title, texFile.getName())));
                    } catch (Exception e) {
                        Toast.makeText(activity, activity.getString(R.string.msg_error_generic, e.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case 3:
                activity.closePdfPreview();
                break;
            case 4: {
                FileBrowser fileBrowser = activity.fileSystemManager;
                if (fileBrowser == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("fileSystemManager");
                    throw null;
                }

                // Opens the file dialog in OPEN mode at the start directory that FileBrowser
                // resolves. ToolbarLongClickListener opens the same dialog in SAVE mode.
                fileBrowser.showFileDialog(fileBrowser.resolveStartDir(), FilePickerMode.OPEN, null);
                break;
            }
            case 5:
                activity.save();
                break;
            case 6:
                activity.undo();
                break;
            case 7:
                activity.redo();
                break;
            case 8: {
                FindReplaceController searchManager = activity.searchManager;
                if (searchManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("searchManager");
                    throw null;
                }
                searchManager.search();
                break;
            }
            case 9: {
                CompileController compileController = activity.compilationManager;
                if (compileController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("compilationManager");
                    throw null;
                }

                compileController.onCompileClicked();
                break;
            }
            // Any code outside 0 to 9 ends up here, so an unexpected code opens the terminal
            // instead of failing.
            default: {
                CompileController compileController = activity.compilationManager;
                if (compileController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("compilationManager");
                    throw null;
                }

                compileController.showTerminal();
            }
        }
    }
}
