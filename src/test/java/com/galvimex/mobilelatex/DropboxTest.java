/*
 * Drives MainActivity's Dropbox features end to end under Robolectric: sign-in and logout, an
 * expired session, sync markers in the local file dialog, the sync interval, automatic backup on
 * save and compile, uploads with conflict choices, and browsing and editing the remote account.
 * Each test starts a DropboxStubServer on a temporary account folder holding main.tex and
 * sub/deep.tex, may store an access token, then clicks through the real dialogs. Network work
 * posts its results to the main looper, so assertions go through waitFor, which idles the looper
 * until a condition holds. Dialog rows are found and tapped through list, row and tap, and
 * latest() is the most recent dialog. Server-side effects are checked by reading the account
 * folder directly.
 */
package com.galvimex.mobilelatex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupMenu;
import androidx.appcompat.app.AlertDialog;
import app.editor.FileTreeUtils;
import com.dropbox.core.android.AuthActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import stubs.dropbox.DropboxStubServer;

/** Dropbox account, sync markers, backup, upload and browser against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    /**
     * A fresh folder for each test, removed afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private DropboxStubServer server;
    /**
     * The folder the server exposes as the account; tests read it to see uploads and change it to
     * fake edits made on the server side.
     */
    private File account;
    /**
     * Set by start(); stopServer tears the activity down through it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        stubs.host.NativeGraphics.prepare();
        account = tmp.newFolder("account");
        // main.tex holds 6 bytes and sub/deep.tex 4, which makes the 10 bytes of usage the browser
        // title shows later.
        Files.write(new File(account, "main.tex").toPath(), "server".getBytes(StandardCharsets.UTF_8));
        new File(account, "sub").mkdir();
        Files.write(new File(account, "sub/deep.tex").toPath(), "deep".getBytes(StandardCharsets.UTF_8));
        // Tests that log in store "test-token", the token the server is started with;
        // anUnknownTokenEndsTheSession stores another one instead.
        server = DropboxStubServer.start(account, "test-token");
        // The sync timestamp is static and outlives a test; zero puts the last sync far in the
        // past, so the first sync of each test is not held back by the five-minute interval.
        FileTreeUtils.syncTimestamp = 0L;
        Context app = RuntimeEnvironment.getApplication();
        // Written before any activity is built, so it is already set when the app starts up.
        app.getSharedPreferences("MobileLaTeXPrefs", 0).edit().putBoolean("show_help_at_startup", false).commit();
    }

    @After
    public void stopServer() {
        // The sign-in result is a static field; clearing it keeps a later test's resume from
        // logging in.
        AuthActivity.result = null;
        // destroying cancels the app's coroutines, so no sync of this test reaches the next one
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Idles the main looper until the condition holds (background work posts back to it). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 50 ms, about 15 seconds, before giving up.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle delivers anything posted during the last sleep; the assertion then fails
        // the test on timeout instead of letting it go on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static void loggedIn(String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("DropboxPrefs", 0).edit().putString("access_token", token).commit();
    }

    /** A dialog's list: its own, or the one in its custom view (the Dropbox browser's). */
    private static ListView list(AlertDialog dialog) {
        // Dialogs built from items have their own ListView; the browser's custom layout has none.
        if (dialog.getListView() != null) {
            return dialog.getListView();
        }
        // Precondition: the custom view's first child is a layout whose last child is the list;
        // any other layout makes a cast fail.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        return (ListView) layout.getChildAt(layout.getChildCount() - 1);
    }

    /** The row of a dialog's list that shows name. */
    private static View row(AlertDialog dialog, String name) {
        ListView list = list(dialog);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row view is built from the adapter, so rows are found whether or not the list
            // has been laid out.
            View row = list.getAdapter().getView(i, null, list);
            // Item dialogs give a bare TextView per row, while the browser's rows keep their name
            // in itemText.
            TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.itemText);
            if (name.equals(text.getText().toString())) {
                // The position is kept in the tag so tap() knows which item to click.
                row.setTag(i);
                return row;
            }
        }
        // Only exact name matches count; a name that is not listed fails the test here.
        throw new AssertionError(name + " not listed");
    }

    /** Taps (or long-presses) the row of name. */
    private static void tap(AlertDialog dialog, String name, boolean longPress) {
        View row = row(dialog, name);
        int i = (Integer) row.getTag();
        ListView list = list(dialog);
        if (longPress) {
            // The row built by row() is not a child of the list, so the list's long-click listener
            // is called directly with the row's position.
            list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
        } else {
            list.performItemClick(row, i, i);
        }
        // Idling lets whatever the click opens or posts happen before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latest() {
        // The most recently created dialog, which may already be dismissed; callers check
        // isShowing where that matters.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the Dropbox browser's dialog on path; returns its title. */
    private static String browserAt(String path) throws InterruptedException {
        // The "\n" after the path makes "/" match only the root and not "/sub"; the browser loads
        // in the background, so the title is waited for.
        waitFor(() -> latest().isShowing() && latest().findViewById(R.id.alertTitle) != null
                && ((TextView) latest().findViewById(R.id.alertTitle)).getText().toString().startsWith("Dropbox: " + path + "\n"));
        return ((TextView) latest().findViewById(R.id.alertTitle)).getText().toString();
    }

    private static String read(File file) throws Exception {
        // UTF-8 matches the way the tests write their files.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Long press on the browser button, then the menu's "Dropbox" item. */
    private static void openDropboxBrowser(MainActivity activity) {
        // The long press opens a popup menu rather than the file dialog.
        activity.binding.btnBrowser.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginStoresTheTokenAndSyncsAndLogoutClearsIt() throws Exception {
        MainActivity activity = start();
        // Before login, settings offers connect and hides the auto-backup switch.
        activity.binding.btnSettings.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog settings = latest();
        Button action = settings.findViewById(R.id.btnDropboxAction);
        assertEquals(activity.getString(R.string.dropbox_connect), action.getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.switchDropboxAutoBackup).getVisibility());
        action.performClick();
        // Connecting starts the SDK's AuthActivity instead of signing in inside the app.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), started.getComponent().getClassName());
        settings.dismiss();

        // The sign-in page's answer, as AuthActivity leaves it for Auth.getDbxCredential().
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "test-token")
                .putExtra("UID", "1").putExtra("REFRESH_TOKEN", "test-token").putExtra("CONSUMER_KEY", "YOUR_DROPBOX_APP_KEY")
                .putExtra("EXPIRES_AT", System.currentTimeMillis() + 14400000L);
        // Pausing and resuming, as when coming back from the sign-in page, makes the activity take
        // up that result: the token is stored and a sync starts.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.dropbox_status_connected), ShadowToast.getTextOfLatestToast());
        assertEquals("test-token", activity.dropboxHelper.prefs.getString("access_token", null));
        // The sync after login is seen to reach the account once pendingRequests holds
        // "/main.tex".
        waitFor(() -> activity.pendingRequests.contains("/main.tex"));
        // Cleared now so a later resume in this test does not sign in again.
        AuthActivity.result = null;

        // After login, reopened settings offers logout and shows the backup switch.
        activity.binding.btnSettings.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        action = latest().findViewById(R.id.btnDropboxAction);
        assertEquals(activity.getString(R.string.dropbox_logout), action.getText().toString());
        assertEquals(View.VISIBLE, latest().findViewById(R.id.switchDropboxAutoBackup).getVisibility());
        // Logout removes the stored token and the client, and the same button goes back to
        // connect.
        action.performClick();
        assertFalse(activity.dropboxHelper.prefs.contains("access_token"));
        assertNull(activity.dropboxHelper.getClient());
        assertEquals(activity.getString(R.string.dropbox_connect), action.getText().toString());
    }

    @Test
    public void anUnknownTokenEndsTheSession() throws Exception {
        // The server does not accept this token, so the first request, made when the browser
        // opens, fails authentication.
        loggedIn("unknown-token");
        MainActivity activity = start();
        openDropboxBrowser(activity);
        // The app reports this in a toast and then drops the token and the client.
        waitFor(() -> "Sesi Dropbox berakhir. Silakan login kembali.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.dropboxHelper.prefs.contains("access_token"));
        assertNull(activity.dropboxHelper.getClient());
    }

    @Test
    public void theFileDialogMarksTheFilesThatAreInDropbox() throws Exception {
        loggedIn("test-token");
        MainActivity activity = start();
        // home is the folder the file dialog lists when it opens.
        File home = new File(activity.getFilesDir(), "home");
        home.mkdirs();
        // main.tex exists on both sides; local.tex exists only locally.
        Files.write(new File(home, "main.tex").toPath(), "local".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(home, "local.tex").toPath(), "local".getBytes(StandardCharsets.UTF_8));
        activity.binding.btnBrowser.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = latest();
        // The icon appears only after the background sync, so it is waited for.
        waitFor(() -> row(dialog, "main.tex").findViewById(R.id.syncIcon).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(dialog, "local.tex").findViewById(R.id.syncIcon).getVisibility());
        // the listing is recursive
        assertTrue(activity.pendingRequests.contains("/sub/deep.tex"));
    }

    @Test
    public void syncRunsAtMostEveryFiveMinutesUnlessForced() throws Exception {
        loggedIn("test-token");
        MainActivity activity = start();
        // A forced sync runs at once and sets syncTimestamp.
        MainActivity.forceSyncDropbox(activity);
        waitFor(() -> activity.pendingRequests.contains("/main.tex"));
        // Added after that sync, so only a later sync can report it.
        Files.write(new File(account, "new.tex").toPath(), "new".getBytes(StandardCharsets.UTF_8));
        activity.binding.btnBrowser.performClick();
        // About a second of idling gives an unwanted sync time to finish before its absence is
        // checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(activity.pendingRequests.contains("/new.tex"));
        latest().dismiss();
        // Moves the last sync five minutes into the past, so opening the dialog again syncs.
        FileTreeUtils.syncTimestamp -= 300000L;
        activity.binding.btnBrowser.performClick();
        waitFor(() -> activity.pendingRequests.contains("/new.tex"));
        Files.write(new File(account, "forced.tex").toPath(), "forced".getBytes(StandardCharsets.UTF_8));
        // A forced sync ignores the interval even though a sync just ran.
        MainActivity.forceSyncDropbox(activity);
        waitFor(() -> activity.pendingRequests.contains("/forced.tex"));
    }

    @Test
    public void savingAndCompilingBackUpTheFileAtItsPathUnderTheWorkspace() throws Exception {
        loggedIn("test-token");
        // Both preferences are written before the activity starts and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileLaTeXPrefs", 0).edit()
                .putBoolean("dropbox_auto_backup", true).putBoolean("is_first_compile", false).commit();
        MainActivity activity = start();
        // The file lies at chap/intro.tex under home, and the backup keeps that relative path in
        // the account.
        File chapter = new File(activity.getFilesDir(), "home/chap");
        chapter.mkdirs();
        String text = "\\documentclass{article}\n\\begin{document}\nHi\n\\end{document}\n";
        Files.write(new File(chapter, "intro.tex").toPath(), text.getBytes(StandardCharsets.UTF_8));
        activity.binding.btnBrowser.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the folder and then the file loads it into the editor.
        tap(latest(), "chap", false);
        tap(latest(), "intro.tex", false);
        // The added first line lets the uploaded content be told apart from the original.
        activity.binding.editText.getText().insert(0, "% saved\n");
        activity.binding.btnSave.performClick();
        File backup = new File(account, "chap/intro.tex");
        waitFor(() -> ("% saved\n" + text).equals(readQuietly(backup)));
        // the sync after the backup marks the file
        waitFor(() -> activity.pendingRequests.contains("/chap/intro.tex"));

        // With the backup deleted, its return shows that compiling uploads on its own.
        backup.delete();
        activity.binding.btnCompile.performClick();
        waitFor(() -> backup.exists());
    }

    @Test
    public void uploadFromTheFileDialogAsksWhenTheServerCopyIsNewer() throws Exception {
        loggedIn("test-token");
        MainActivity activity = start();
        File home = new File(activity.getFilesDir(), "home");
        home.mkdirs();
        File local = new File(home, "main.tex");
        // fresh.tex has no server copy, while main.tex exists on both sides.
        Files.write(new File(home, "fresh.tex").toPath(), "fresh".getBytes(StandardCharsets.UTF_8));
        Files.write(local.toPath(), "local".getBytes(StandardCharsets.UTF_8));
        String upload = activity.getString(R.string.dropbox_upload_to);

        activity.binding.btnBrowser.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(latest(), "fresh.tex", true);
        // The long-press menu offers the upload item, found by its label.
        tap(latest(), upload, false);
        // With no server copy nothing is asked; the file just appears in the account.
        waitFor(() -> new File(account, "fresh.tex").exists());
        waitFor(() -> "Berhasil diunggah".equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses a file over its folder "sub": the error is shown, not the success.
        Files.write(new File(home, "sub").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        activity.binding.btnBrowser.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(latest(), "sub", true);
        tap(latest(), upload, false);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Terjadi kesalahan Dropbox"));

        // The server copy is newer: "local" uploads over it.
        File remote = new File(account, "main.tex");
        // Setting the server file's time an hour ahead makes it newer than the local one, which
        // brings up the conflict dialog.
        remote.setLastModified(System.currentTimeMillis() + 3600000L);
        activity.binding.btnBrowser.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(latest(), "main.tex", true);
        tap(latest(), upload, false);
        waitFor(() -> latest().isShowing() && latest().getButton(DialogInterface.BUTTON_POSITIVE) != null);
        // The positive button keeps the local version and uploads it.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "local".equals(readQuietly(remote)));

        // Newer again: "server" downloads it over the local file.
        Files.write(remote.toPath(), "server again".getBytes(StandardCharsets.UTF_8));
        remote.setLastModified(System.currentTimeMillis() + 3600000L);
        activity.binding.btnBrowser.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(latest(), "main.tex", true);
        tap(latest(), upload, false);
        waitFor(() -> latest().isShowing() && latest().getButton(DialogInterface.BUTTON_NEGATIVE) != null);
        // The negative button takes the server version and writes it over the local file; the
        // server file is left as it was.
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "server again".equals(readQuietly(local)));
        assertEquals("server again", read(remote));

        // With the server gone, choosing "local" reports the network error.
        activity.binding.btnBrowser.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(latest(), "main.tex", true);
        tap(latest(), upload, false);
        waitFor(() -> latest().isShowing() && latest().getButton(DialogInterface.BUTTON_POSITIVE) != null);
        // Stopping the server after the dialog is up but before choosing makes the upload itself
        // fail.
        server.stop();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Koneksi internet bermasalah.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theDropboxBrowserListsNavigatesAndDownloads() throws Exception {
        loggedIn("test-token");
        MainActivity activity = start();
        File home = new File(activity.getFilesDir(), "home");
        home.mkdirs();
        openDropboxBrowser(activity);
        // the space usage: the account's 10 bytes of the stand-in's 2 GiB
        assertEquals("Dropbox: /\n(Terpakai: 10,0 B / 2,0 GB)", browserAt("/"));
        // The root dialog is kept because tapping a file makes the file dialog the latest one.
        AlertDialog root = latest();
        tap(root, "main.tex", false);
        // the file lands in the current local folder, which the file dialog then shows
        waitFor(() -> "server".equals(readQuietly(new File(home, "main.tex"))) && latest().isShowing() && latest().getListView() != null);
        // The file dialog is the one with its own ListView, while the browser's list sits in a
        // custom view; the downloaded file is shown as synced.
        assertEquals(View.VISIBLE, row(latest(), "main.tex").findViewById(R.id.syncIcon).getVisibility());
        latest().dismiss();
        // Goes back to the kept root dialog.
        tap(root, "sub", false);
        browserAt("/sub");
        row(latest(), "deep.tex");
        // ".." goes to the parent folder.
        tap(latest(), "..", false);
        browserAt("/");
        tap(latest(), "sub", true);
        // Downloading the folder recreates sub/deep.tex under home.
        tap(latest(), "Download Folder", false);
        waitFor(() -> "deep".equals(readQuietly(new File(home, "sub/deep.tex"))));
    }

    @Test
    public void theDropboxBrowserEditsTheAccount() throws Exception {
        loggedIn("test-token");
        MainActivity activity = start();
        new File(activity.getFilesDir(), "home").mkdirs();
        openDropboxBrowser(activity);
        browserAt("/");
        // new folder
        latest().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ((ViewGroup) latest().findViewById(R.id.custom)).getChildAt(0)).setText("made");
        // The name prompt's EditText is its custom view's first child; confirming creates the
        // folder on the server and the browser shows the root again.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> new File(account, "made").isDirectory());
        browserAt("/");
        // copy main.tex, paste it in sub
        tap(latest(), "main.tex", true);
        // Copy only remembers the file; the server does not change until the paste.
        tap(latest(), activity.getString(R.string.option_copy), false);
        browserAt("/");
        tap(latest(), "sub", false);
        browserAt("/sub");
        // In the target folder the negative button pastes, and the original stays where it was.
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> new File(account, "sub/main.tex").exists());
        assertTrue(new File(account, "main.tex").exists());
        // cut sub/deep.tex, paste it in made
        browserAt("/sub");
        tap(latest(), "deep.tex", true);
        // Cut likewise waits for a paste, which then moves the file.
        tap(latest(), activity.getString(R.string.option_cut), false);
        browserAt("/sub");
        tap(latest(), "..", false);
        browserAt("/");
        tap(latest(), "made", false);
        browserAt("/made");
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Both conditions together show a move rather than a copy.
        waitFor(() -> new File(account, "made/deep.tex").exists() && !new File(account, "sub/deep.tex").exists());
        // rename made/deep.tex, then delete it
        browserAt("/made");
        tap(latest(), "deep.tex", true);
        tap(latest(), activity.getString(R.string.option_rename), false);
        ((EditText) ((ViewGroup) latest().findViewById(R.id.custom)).getChildAt(0)).setText("renamed.tex");
        // Renaming keeps the folder and changes only the name.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> new File(account, "made/renamed.tex").exists() && !new File(account, "made/deep.tex").exists());
        browserAt("/made");
        tap(latest(), "renamed.tex", true);
        tap(latest(), activity.getString(R.string.option_delete), false);
        // Delete asks for confirmation first.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !new File(account, "made/renamed.tex").exists());
        browserAt("/made");
    }

    private static String readQuietly(File file) {
        // A missing or unreadable file gives null, so waitFor conditions can be checked before the
        // file exists.
        try {
            return read(file);
        } catch (Exception e) {
            return null;
        }
    }
}
