/*
 * Handles the main popup menu. Item 1 offers a choice between importing files and importing a
 * folder, answered by a MainDialogListener in mode 2. Item 2 checks whether the Dropbox helper's
 * preferences hold an access token. Without one, it offers to connect through a MainDialogListener
 * in mode 1; with one, it opens the Dropbox browser with the local start directory.
 */
package app.editor;

import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class MainMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;

    public MainMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        final MainActivity activity = this.activity;

        // Ids are compared as raw numbers, so the menu items must be created with ids 1 and 2.
        if (itemId == 1) {
            MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(activity);
            materialAlertDialogBuilder.setTitle(R.string.import_options_title);
            // Order matters: the listener receives the tapped position, 0 for files and 1 for a
            // folder.
            CharSequence[] items = new String[]{
                    activity.getString(R.string.import_option_files),
                    activity.getString(R.string.import_option_folder)
            };

            MainDialogListener listener = new MainDialogListener(activity, 2);
            materialAlertDialogBuilder.setItems(items, listener);
            materialAlertDialogBuilder.show();
        } else if (itemId == 2) {
            DropboxHelper dropboxBridge = activity.dropboxHelper;
            if (dropboxBridge == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dropboxHelper");
                throw null;
            }

            SharedPreferences prefs = dropboxBridge.prefs;

            // Only the presence of the key is checked, not its value.
            if (!prefs.contains("access_token")) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setTitle(R.string.dropbox_title);
                builder.setMessage(R.string.dropbox_status_disconnected);
                builder.setPositiveButton(R.string.dropbox_connect, new MainDialogListener(activity, 1));
                builder.setNegativeButton(R.string.dialog_cancel, null);
                builder.show();
            } else {
                DropboxBrowser dropboxUIManager = activity.dropboxSync;

                if (dropboxUIManager != null) {
                    FileBrowser fileSystemManager = activity.fileSystemManager;

                    if (fileSystemManager != null) {
                        File startDir = fileSystemManager.resolveStartDir();
                        dropboxUIManager.openFolder(startDir, "");
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("fileSystemManager");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dropboxUIManager");
                    throw null;
                }
            }
        }

        // Every item, known or not, is reported as handled.
        return true;
    }
}
