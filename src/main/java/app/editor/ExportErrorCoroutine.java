package app.editor;

import collections.Defaults;
import continuation.ContinuationBase;
import dialog.DialogHandle;
import functions.Callback2;
import java.io.File;
import results.UnitValue;
import resume.ContinuationRef;
import util.FileTreeUtils;

/**
 * Closes the progress dialog and reopens the folder dialog with the error message and default
 * history after an export fails.
 */
public final class ExportErrorCoroutine extends ContinuationBase implements Callback2 {
   public final DialogHandle $dialog;
   public final DropboxBrowser exporter;
   public final String fileName;
   public final File file;
   public final Exception $error;

   public ExportErrorCoroutine(DialogHandle dialog, DropboxBrowser exporter, String fileName, File file, Exception error, ContinuationRef completion) {
      super(completion);
      this.$dialog = dialog;
      this.exporter = exporter;
      this.fileName = fileName;
      this.file = file;
      this.$error = error;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      ExportErrorCoroutine coroutine = (ExportErrorCoroutine)this.create(scope, (ContinuationRef)completion);
      UnitValue unit = UnitValue.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final ContinuationRef create(Object value, ContinuationRef completion) {
      return new ExportErrorCoroutine(this.$dialog, this.exporter, this.fileName, this.file, this.$error, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      FileTreeUtils.checkResult(result);
      this.$dialog.dismiss();
      // A null message is passed on as is, so the dialog gets no text.
      String message = this.$error.getMessage();
      // Defaults.INSTANCE replaces the browsing history, so an error reopens the dialog without
      // the folders already visited.
      DropboxBrowser.showFolderDialog(this.exporter, this.fileName, this.file, Defaults.INSTANCE, null, message);
      return UnitValue.INSTANCE;
   }
}
