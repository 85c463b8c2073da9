/*
 * Carries the state of a failed export into a coroutine that resets the UI. The captured dialog,
 * browser, remote path, local folder and exception pass from the constructor through create into
 * invokeSuspend, which does the work.
 */
package app.editor;

import androidx.appcompat.app.AlertDialog;
import java.io.File;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Closes the progress dialog and reopens the folder dialog with the error message and no
 * entries after an export fails.
 */
public final class ExportErrorCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final AlertDialog dialog;
   public final DropboxBrowser browser;
   public final String remotePath;
   public final File parentFolder;
   public final Exception error;

   public ExportErrorCoroutine(AlertDialog dialog, DropboxBrowser browser, String remotePath, File parentFolder, Exception error, Continuation completion) {
      super(2, completion);
      this.dialog = dialog;
      this.browser = browser;
      this.remotePath = remotePath;
      this.parentFolder = parentFolder;
      this.error = error;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Builds a fresh instance bound to the given completion and runs its body at once, returning
      // Unit without suspending.
      ExportErrorCoroutine coroutine = (ExportErrorCoroutine)this.create(scope, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      // Copies every captured field, so each run sees the same dialog, path and error.
      return new ExportErrorCoroutine(this.dialog, this.browser, this.remotePath, this.parentFolder, this.error, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows if the coroutine was resumed with a failure, instead of running the body.
      ResultKt.throwOnFailure(result);
      this.dialog.dismiss();
      // getMessage can be null, and in that case null is passed on as the message.
      String message = this.error.getMessage();
      // An empty list replaces the folder contents, so an error reopens the dialog with no
      // entries.
      this.browser.showFolderDialog(this.remotePath, this.parentFolder, CollectionsKt.emptyList(), null, message);
      return Unit.INSTANCE;
   }
}
