/*
 * Runs one of three dialog actions on the main activity, chosen by the mode fixed at construction.
 */
package app.editor;

import android.content.Context;
import android.content.DialogInterface;

import com.galvimex.mobilelatex.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * The same class serves several dialogs, and the fixed `mode` value picks the behaviour.
 */
public final class MainDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public MainDialogListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            // Mode 0 records show_help_at_startup as false in the private MobileLaTeXPrefs file.
            // apply writes the change asynchronously.
            case 0:
                this.activity.getSharedPreferences("MobileLaTeXPrefs", Context.MODE_PRIVATE).edit().putBoolean("show_help_at_startup", false).apply();
                return;
            case 1:
                // startLogin is static, but an unset dropboxHelper still throws, so this mode
                // needs the helper to be initialised.
                DropboxHelper dropboxHelper = this.activity.dropboxHelper;
                if (dropboxHelper != null) {
                    DropboxHelper.startLogin(this.activity);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dropboxHelper");
                    throw null;
                }
            default:
                // Other modes treat which as a list position. Position 0 opens the file picker for
                // any MIME type, and any other value launches the Dropbox auth launcher.
                if (which == 0) {
                    this.activity.filePickerLauncher.launch(new String[]{"*/*"});
                    return;
                } else {
                    this.activity.dropboxAuthLauncher.launch(null);
                    return;
                }
        }
    }
}
