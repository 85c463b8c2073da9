/*
 * Hands the result of a successful export back to the UI. The constructor captures the progress
 * dialog, browser, remote path, local parent folder, listing and space usage. create copies them
 * for each run, and invokeSuspend dismisses the dialog and redraws the folder view.
 */
package app.editor;

import androidx.appcompat.app.AlertDialog;
import com.dropbox.core.v2.users.SpaceUsage;
import java.io.File;
import java.util.ArrayList;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Runs on the continuation machinery to close the progress dialog and reopen the folder dialog
 * with the listing it had after an export succeeds.
 */
public final class ExportSuccessCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final AlertDialog dialog;
   public final DropboxBrowser browser;
   public final String remotePath;
   public final File parentFolder;
   public final ArrayList contents;
   public final SpaceUsage usage;

   public ExportSuccessCoroutine(
      AlertDialog dialog, DropboxBrowser browser, String remotePath, File parentFolder, ArrayList contents, SpaceUsage usage, Continuation completion
   ) {
      super(2, completion);
      this.dialog = dialog;
      this.browser = browser;
      this.remotePath = remotePath;
      this.parentFolder = parentFolder;
      this.contents = contents;
      this.usage = usage;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Runs the body synchronously on the new instance and returns Unit, so nothing suspends
      // here.
      ExportSuccessCoroutine coroutine = (ExportSuccessCoroutine)this.create(scope, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ExportSuccessCoroutine(this.dialog, this.browser, this.remotePath, this.parentFolder, this.contents, this.usage, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // A failed result is rethrown before any dialog is touched.
      ResultKt.throwOnFailure(result);
      this.dialog.dismiss();
      // The last argument is null, so no error message is passed. The failure path instead passes
      // the exception text along with an empty list.
      this.browser.showFolderDialog(this.remotePath, this.parentFolder, this.contents, this.usage, null);
      return Unit.INSTANCE;
   }
}
