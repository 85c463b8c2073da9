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
 * with the preserved browsing history after an export succeeds.
 */
public final class ExportSuccessCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final AlertDialog $dialog;
   public final DropboxBrowser exporter;
   public final String fileName;
   public final File file;
   public final ArrayList history;
   public final SpaceUsage exportOptions;

   public ExportSuccessCoroutine(
      AlertDialog dialog, DropboxBrowser exporter, String fileName, File file, ArrayList history, SpaceUsage exportOptions, Continuation completion
   ) {
      super(2, completion);
      this.$dialog = dialog;
      this.exporter = exporter;
      this.fileName = fileName;
      this.file = file;
      this.history = history;
      this.exportOptions = exportOptions;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Each invocation works on a fresh copy bound to the given completion, so this instance's
      // captured fields are never mutated.
      ExportSuccessCoroutine coroutine = (ExportSuccessCoroutine)this.create(scope, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      SpaceUsage options = this.exportOptions;
      return new ExportSuccessCoroutine(this.$dialog, this.exporter, this.fileName, this.file, this.history, options, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows a failure carried in the resumed result before any UI is touched.
      ResultKt.throwOnFailure(result);
      this.$dialog.dismiss();
      SpaceUsage options = this.exportOptions;
      // The final null leaves the folder dialog without an error message, unlike the error path.
      this.exporter.showFolderDialog(this.fileName, this.file, this.history, options, null);
      return Unit.INSTANCE;
   }
}
