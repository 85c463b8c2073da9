/*
 * Toggles the Dropbox account on a button click. When the helper's prefs hold an access token it
 * logs out and rebuilds the account button and sync switch through
 * FileTreeUtils.setupDropboxButton; otherwise it starts the login flow.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class DropboxAccountClickListener implements View.OnClickListener {
    public final DropboxHelper dropboxHelper;
    public final Context context;
    public final Button accountButton;
    public final SharedPreferences prefs;
    public final SwitchMaterial syncSwitch;

    public DropboxAccountClickListener(Context context, SharedPreferences prefs, Button accountButton,
            SwitchMaterial switchMaterial, DropboxHelper dropboxHelper) {
        this.dropboxHelper = dropboxHelper;
        this.context = context;
        this.accountButton = accountButton;
        this.syncSwitch = switchMaterial;
        this.prefs = prefs;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DropboxHelper dropboxHelper = this.dropboxHelper;
        // Login state depends only on the access_token key being present in the helper's own
        // prefs, not the prefs field held here.
        if (dropboxHelper.prefs.contains("access_token")) {
            dropboxHelper.logout();
            FileTreeUtils.setupDropboxButton(this.context, this.prefs, this.accountButton, this.syncSwitch, dropboxHelper);
        } else {
            // Starting login does not refresh the button or switch here.
            DropboxHelper.startLogin(this.context);
        }
    }
}
