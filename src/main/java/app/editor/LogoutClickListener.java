package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Toggles the button between logging out and starting a login, depending on a stored access token.
 */
public final class LogoutClickListener implements View.OnClickListener {
    public final DropboxHelper account;
    public final Context context;
    public final Button logoutButton;
    public final SharedPreferences prefs;
    public final SwitchMaterial syncSwitch;

    public LogoutClickListener(Context context, SharedPreferences prefs, Button logoutButton,
            SwitchMaterial switchMaterial, DropboxHelper dropboxHelper) {
        this.account = dropboxHelper;
        this.context = context;
        this.logoutButton = logoutButton;
        this.syncSwitch = switchMaterial;
        this.prefs = prefs;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DropboxHelper dropboxHelper = this.account;
        // A stored access token is taken to mean the user is logged in.
        if (dropboxHelper.prefs.contains("access_token")) {
            dropboxHelper.logout();
            // Refreshes the button and switch after logout using the same prefs and views.
            FileTreeUtils.setupDropboxButton(this.context, this.prefs, this.logoutButton, this.syncSwitch, dropboxHelper);
        } else {
            DropboxHelper.startLogin(this.context);
        }
    }
}
