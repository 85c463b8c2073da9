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

import androidx.emoji2.text.DropboxClient;

import checks.NullChecks;
import cloud.ApiException;
import cloud.AuthException;
import cloud.HostSet;
import cloud.NetworkException;
import cloudauth.AuthConfig;
import cloudfiles.ErrorDetail;
import cloudfiles.RequestException;
import cloudhttp.HttpConfig;
import cloudtoken.Credentials;
import cloudui.OkClickListener;
import collections.Defaults;
import continuation.ContinuationBase;
import mainthread.MainContext;
import results.UnitValue;
import tasks.CoroutineHelper;

import java.util.List;

/**
 * Holds Dropbox login state in its own preferences and builds the client lazily from the stored
 * tokens.
 */
public final class DropboxHelper {
   public MainActivityCallback session;
   public volatile DropboxClient client;
   public final SharedPreferences prefs;

   public DropboxHelper(MainActivity activity) {
      this.prefs = activity.getApplicationContext().getSharedPreferences("DropboxPrefs", 0);
   }

   public static final Object handleError(
      DropboxHelper helper,
      String operation,
      Exception error,
      ContinuationBase continuation
   ) {
      // Every error is logged before deciding whether the user sees it.
      Log.e("DropboxHelper", "Error during " + operation + ": " + error.getMessage(), error);
      if (error instanceof RequestException) {
         ErrorDetail detail = ((RequestException) error).detail;
         // Errors with this code end silently without a message.
         if (detail.tag.code == 2) {
            return UnitValue.INSTANCE;
         }
      }
      String message;
      if (error instanceof AuthException) {
         // An auth failure clears the stored tokens so the next call needs a new login.
         helper.logout();
         message = "Sesi Dropbox berakhir. Silakan login kembali.";
      } else if (error instanceof NetworkException) {
         message = "Koneksi internet bermasalah.";
      } else if (error instanceof ApiException) {
         message = "Terjadi kesalahan Dropbox: " + error.getMessage();
      } else {
         message = "Terjadi kesalahan: " + error.getLocalizedMessage();
      }
      // The message goes to the session on the main dispatcher, since the caller may be on a
      // background thread.
      return CoroutineHelper.withContext(MainContext.dispatcher, new DropboxTaskCoroutine(helper, message, null, 0), continuation);
   }

   public static void startLogin(Context context) {
      Intent intent = new Intent("android.intent.action.VIEW");
      String scheme = "db-".concat("YOUR_DROPBOX_APP_KEY");
      intent.setData(Uri.parse(scheme.concat("://1/connect")));
      List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
      // No handler for the db- scheme means the manifest lacks the auth activity; this is a setup
      // error and throws.
      if (activities.size() == 0) {
         String message = "URI scheme in your app's manifest is not set up correctly. You should have a "
                 + AuthActivity.class.getName() + " with the scheme: " + scheme;
         throw new IllegalStateException(message.toString());
      }
      // More than one handler means another app has claimed the scheme, so login stops with a
      // warning instead of choosing one.
      if (activities.size() > 1) {
         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         builder.setTitle("Security alert");
         builder.setMessage("Another app on your phone may be trying to pose as the app you are currently using. The malicious app can't access your account, but linking to Dropbox has been disabled as a precaution. Please contact support@dropbox.com.");
         builder.setPositiveButton("OK", new OkClickListener(0));
         builder.show();
         return;
      }
      ResolveInfo info = activities.get(0);
      // The single handler must be in this package, otherwise the auth callback would go to
      // another app.
      if ((info != null ? info.activityInfo : null) == null
              || !NullChecks.areEqual(context.getPackageName(), info.activityInfo.packageName)) {
         String message = "There must be a " + AuthActivity.class.getName()
                 + " within your app's package registered for your URI scheme (" + scheme
                 + "). However, it appears that an activity in a different package is registered for that scheme instead. If you have multiple apps that all want to use the same accesstoken pair, designate one of them to do authentication and have the other apps launch it and then retrieve the token pair from it.";
         throw new IllegalStateException(message.toString());
      }
      HostSet hosts = new HostSet("api.dropboxapi.com", "content.dropboxapi.com", "www.dropbox.com",
              "notify.dropboxapi.com");
      AuthActivity.authConfig = new AuthConfig(Defaults.INSTANCE, hosts, null);
      Intent authIntent = new Intent(context, AuthActivity.class);
      // Starting an activity from a non-Activity context requires a new task.
      if (!(context instanceof Activity)) {
         authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(authIntent);
   }

   /**
    * Double-checked lazy load: the volatile field makes a client built under the lock visible to
    * unlocked readers.
    */
   public final DropboxClient getClient() {
      DropboxClient current = this.client;
      if (current != null) {
         return current;
      }

      DropboxClient loaded;
      synchronized(this) {
         loaded = this.client;
         if (loaded == null) {
            this.loadClient();
            loaded = this.client;
         }
      }

      // Still null when no access token is stored.
      return loaded;
   }

   public final synchronized void loadClient() {
      String accessToken = this.prefs.getString("access_token", null);
      String refreshToken = this.prefs.getString("refresh_token", null);
      // 0 is the default when no expiry is stored.
      long expiresAt = this.prefs.getLong("expires_at", 0L);
      if (accessToken != null) {
         HttpConfig config = HttpConfig.DEFAULT;
         DropboxClient baseClient = new DropboxClient(config);
         DropboxClient authorizedClient;
         // With a refresh token the client gets the expiry and app key it needs to renew;
         // otherwise it uses the access token alone until it fails.
         if (refreshToken != null) {
            Credentials credentials = new Credentials(accessToken, expiresAt, refreshToken, "YOUR_DROPBOX_APP_KEY", null);
            authorizedClient = new DropboxClient(baseClient, credentials);
         } else {
            Credentials credentials = new Credentials(accessToken, null, null, null, null);
            authorizedClient = new DropboxClient(baseClient, credentials);
         }
         this.client = authorizedClient;
      }
   }

   public final void logout() {
      synchronized(this) {
         // Clears every key in DropboxPrefs, not only the tokens.
         this.prefs.edit().clear().apply();
         this.client = null;
      }
   }
}
