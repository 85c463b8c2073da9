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
 * Closes the progress dialog and reopens the folder dialog with the error message and default
 * history after an export fails.
 */
public final class ExportErrorCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final AlertDialog $dialog;
   public final DropboxBrowser exporter;
   public final String fileName;
   public final File file;
   public final Exception $error;

   public ExportErrorCoroutine(AlertDialog dialog, DropboxBrowser exporter, String fileName, File file, Exception error, Continuation completion) {
      super(2, completion);
      this.$dialog = dialog;
      this.exporter = exporter;
      this.fileName = fileName;
      this.file = file;
      this.$error = error;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      ExportErrorCoroutine coroutine = (ExportErrorCoroutine)this.create(scope, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ExportErrorCoroutine(this.$dialog, this.exporter, this.fileName, this.file, this.$error, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      this.$dialog.dismiss();
      // A null message is passed on as is, so the dialog gets no text.
      String message = this.$error.getMessage();
      // An empty list replaces the browsing history, so an error reopens the dialog without
      // the folders already visited.
      this.exporter.showFolderDialog(this.fileName, this.file, CollectionsKt.emptyList(), null, message);
      return Unit.INSTANCE;
   }
}
