/*
 * Holds the Dropbox client, the sign-in flow and error reporting. Tokens live in the private
 * DropboxPrefs store. getClient builds a DbxClientV2 from them on first use, and logout wipes the
 * store and drops the client. handleError turns a failed operation into a user message that
 * reaches messageCallback on the main dispatcher. startLogin checks that exactly one activity in
 * this package answers the Dropbox URI scheme before it launches AuthActivity.
 */
package app.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.dropbox.core.android.AuthActivity;
import com.galvimex.mobilelatex.MainActivity;

import com.dropbox.core.v2.DbxClientV2;

import kotlin.jvm.internal.Intrinsics;
import com.dropbox.core.DbxApiException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.v2.files.GetMetadataError;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.oauth.DbxCredential;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;
import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;

import java.util.List;

public final class DropboxHelper {
   /**
    * Receives the user-facing messages from handleError. While it is null, those messages are
    * dropped.
    */
   public MainActivityCallback messageCallback;
   /**
    * Declared volatile so that the unlocked first read in getClient sees a client set by
    * loadClient, or cleared by logout, on another thread.
    */
   public volatile DbxClientV2 client;
   public final SharedPreferences prefs;

   public DropboxHelper(MainActivity activity) {
      this.prefs = activity.getApplicationContext().getSharedPreferences("DropboxPrefs", Context.MODE_PRIVATE);
   }

   public static final Object handleError(
      DropboxHelper helper,
      String operation,
      Exception error,
      Continuation continuation
   ) {
      Log.e("DropboxHelper", "Error during " + operation + ": " + error.getMessage(), error);
      if (error instanceof GetMetadataErrorException) {
         GetMetadataError detail = ((GetMetadataErrorException) error).errorValue;
         // Errors with this code end silently without a message.
         if (detail.isPath() && detail.getPathValue().isNotFound()) {
            return Unit.INSTANCE;
         }
      }
      String message;
      // Checked before the generic Dropbox branch. An expired or revoked token also logs the user
      // out, so getClient returns null until they sign in again.
      if (error instanceof InvalidAccessTokenException) {
         helper.logout();
         message = "Sesi Dropbox berakhir. Silakan login kembali.";
      } else if (error instanceof NetworkIOException) {
         message = "Koneksi internet bermasalah.";
      } else if (error instanceof DbxApiException) {
         message = "Terjadi kesalahan Dropbox: " + error.getMessage();
      } else {
         message = "Terjadi kesalahan: " + error.getLocalizedMessage();
      }
      // The message goes to the messageCallback on the main dispatcher, since the caller may be on a
      // background thread.
      return BuildersKt.withContext(Dispatchers.getMain(), new DropboxTaskCoroutine(helper, message, null, 0), continuation);
   }

   /** The form the suspending callers use: blocks the calling (background) thread until the message is handed on. */
   public static final Object handleError(DropboxHelper helper, String operation, Exception error) throws InterruptedException {
      // Returns whatever the suspending form produces: Unit for a silent not-found error,
      // otherwise the result of the message task.
      return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> handleError(helper, operation, error, continuation));
   }

   public static void startLogin(Context context) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // The scheme is "db-" followed by the same app key literal that setAuthParams and
      // DbxCredential use. The manifest must register this scheme for AuthActivity.
      String scheme = "db-".concat("YOUR_DROPBOX_APP_KEY");
      intent.setData(Uri.parse(scheme.concat("://1/connect")));
      // Finds the activities that would handle the scheme's connect URI. None means the
      // registration is missing, and the method throws. More than one shows a warning and abandons
      // login. Exactly one must belong to this package.
      List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
      if (activities.size() == 0) {
         String message = "URI scheme in your app's manifest is not set up correctly. You should have a "
                 + AuthActivity.class.getName() + " with the scheme: " + scheme;
         throw new IllegalStateException(message.toString());
      }
      if (activities.size() > 1) {
         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         builder.setTitle("Security alert");
         builder.setMessage("Another app on your phone may be trying to pose as the app you are currently using. The malicious app can't access your account, but linking to Dropbox has been disabled as a precaution. Please contact support@dropbox.com.");
         builder.setPositiveButton("OK", null);
         builder.show();
         return;
      }
      ResolveInfo info = activities.get(0);
      if ((info != null ? info.activityInfo : null) == null
              || !Intrinsics.areEqual(context.getPackageName(), info.activityInfo.packageName)) {
         String message = "There must be a " + AuthActivity.class.getName()
                 + " within your app's package registered for your URI scheme (" + scheme
                 + "). However, it appears that an activity in a different package is registered for that scheme instead. If you have multiple apps that all want to use the same accesstoken pair, designate one of them to do authentication and have the other apps launch it and then retrieve the token pair from it.";
         throw new IllegalStateException(message.toString());
      }
      AuthActivity.Companion.setAuthParams("YOUR_DROPBOX_APP_KEY", null, new String[0]);
      Intent authIntent = new Intent(context, AuthActivity.class);
      // Starting an activity from a context that is not an Activity requires
      // FLAG_ACTIVITY_NEW_TASK.
      if (!(context instanceof Activity)) {
         authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(authIntent);
   }

   /**
    * Double-checked lookup. The fast path returns the cached client without locking. Otherwise the
    * client is loaded under the lock, with a recheck first so two threads don't both build one.
    * Returns null when no access token is stored.
    */
   public final DbxClientV2 getClient() {
      DbxClientV2 current = this.client;
      if (current != null) {
         return current;
      }

      DbxClientV2 loaded;
      synchronized(this) {
         loaded = this.client;
         if (loaded == null) {
            this.loadClient();
            loaded = this.client;
         }
      }

      return loaded;
   }

   /**
    * With a refresh token, the credential carries the expiry (0 when none is stored) and the app
    * key, so the SDK can refresh the token. Without one, it holds only the access token. When no
    * access token is stored, client is left untouched.
    */
   public final synchronized void loadClient() {
      String accessToken = this.prefs.getString("access_token", null);
      String refreshToken = this.prefs.getString("refresh_token", null);
      long expiresAt = this.prefs.getLong("expires_at", 0L);
      if (accessToken != null) {
         DbxRequestConfig config = new DbxRequestConfig("latex-editor");
         DbxClientV2 authorizedClient;
         if (refreshToken != null) {
            DbxCredential credentials = new DbxCredential(accessToken, expiresAt, refreshToken, "YOUR_DROPBOX_APP_KEY", null);
            authorizedClient = new DbxClientV2(config, credentials);
         } else {
            DbxCredential credentials = new DbxCredential(accessToken, null, null, null, null);
            authorizedClient = new DbxClientV2(config, credentials);
         }
         this.client = authorizedClient;
      }
   }

   /**
    * Clears every key in DropboxPrefs, not just the tokens, and drops the client under the same
    * lock that loadClient uses. apply() updates the in-memory values at once.
    */
   public final void logout() {
      synchronized(this) {
         this.prefs.edit().clear().apply();
         this.client = null;
      }
   }
}
