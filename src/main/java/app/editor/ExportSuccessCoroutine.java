package app.editor;

import continuation.ContinuationBase;
import dialog.DialogHandle;
import export.ExportSettings;
import functions.Callback2;
import java.io.File;
import java.util.ArrayList;
import results.UnitValue;
import resume.ContinuationRef;
import util.FileTreeUtils;

/**
 * Runs on the continuation machinery to close the progress dialog and reopen the folder dialog
 * with the preserved browsing history after an export succeeds.
 */
public final class ExportSuccessCoroutine extends ContinuationBase implements Callback2 {
   public final DialogHandle $dialog;
   public final DropboxBrowser exporter;
   public final String fileName;
   public final File file;
   public final ArrayList history;
   public final ExportSettings exportOptions;

   public ExportSuccessCoroutine(
      DialogHandle dialog, DropboxBrowser exporter, String fileName, File file, ArrayList history, ExportSettings exportOptions, ContinuationRef completion
   ) {
      super(completion);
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
      ExportSuccessCoroutine coroutine = (ExportSuccessCoroutine)this.create(scope, (ContinuationRef)completion);
      UnitValue unit = UnitValue.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final ContinuationRef create(Object value, ContinuationRef completion) {
      ExportSettings options = this.exportOptions;
      return new ExportSuccessCoroutine(this.$dialog, this.exporter, this.fileName, this.file, this.history, options, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows a failure carried in the resumed result before any UI is touched.
      FileTreeUtils.checkResult(result);
      this.$dialog.dismiss();
      ExportSettings options = this.exportOptions;
      // The final null leaves the folder dialog without an error message, unlike the error path.
      DropboxBrowser.showFolderDialog(this.exporter, this.fileName, this.file, this.history, options, null);
      return UnitValue.INSTANCE;
   }
}
