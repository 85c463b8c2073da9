package app.editor;

import continuation.ContinuationBase;
import functions.Callback1;
import functions.Callback2;
import java.io.Serializable;
import java.util.LinkedHashSet;
import results.UnitValue;
import resume.ContinuationRef;
import util.FileTreeUtils;

/**
 * One continuation class for three tasks chosen by taskId: 0 passes a message to the helper
 * session, 1 updates a selection, and any other value calls a string callback.
 */
public final class DropboxTaskCoroutine extends ContinuationBase implements Callback2 {
   public final int taskId;
   public final Object target;
   public final Serializable payload;

   public DropboxTaskCoroutine(Object target, Serializable payload, ContinuationRef completion, int taskId) {
      super(completion);
      this.taskId = taskId;
      this.target = target;
      this.payload = payload;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      switch (this.taskId){
         case 0:
            // Task 0 returns the result of invokeSuspend directly, which can be null when no
            // session is attached; the other tasks always return unit.
            return ((DropboxTaskCoroutine) create(scope, (ContinuationRef) completion)).invokeSuspend(UnitValue.INSTANCE);
         case 1: {
            DropboxTaskCoroutine coroutine = (DropboxTaskCoroutine) create(scope, (ContinuationRef) completion);
            UnitValue unit = UnitValue.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
         default: {
            DropboxTaskCoroutine coroutine = (DropboxTaskCoroutine) create(scope, (ContinuationRef) completion);
            UnitValue unit = UnitValue.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
      }
   }

   @Override
   public final ContinuationRef create(Object value, ContinuationRef completion) {
      switch (this.taskId){
         case 0:
            // The casts must match the constructor arguments used for each taskId, or create
            // throws ClassCastException.
            return new DropboxTaskCoroutine((DropboxHelper) target, (String) payload, completion, 0);
         case 1:
            return new DropboxTaskCoroutine((SelectionUpdater) target, (LinkedHashSet) payload, completion, 1);
         default:
            return new DropboxTaskCoroutine((Callback1) target, (String) payload, completion, 2);
      }
   }

   @Override
   public final Object invokeSuspend(Object result) {
      switch (taskId){
         case 0: {
            FileTreeUtils.checkResult(result);

            MainActivityCallback session = ((DropboxHelper)this.target).session;
            UnitValue unit;
            // A missing session drops the message and yields null rather than failing.
            if (session != null) {
               session.invoke((String) this.payload);
               unit = UnitValue.INSTANCE;
            } else {
               unit = null;
            }

            return unit;
         }
         case 1:
            FileTreeUtils.checkResult(result);
            ((SelectionUpdater) target).update((LinkedHashSet) payload);
            return UnitValue.INSTANCE;
         default:
            FileTreeUtils.checkResult(result);
            ((Callback1) target).invoke((String) payload);
            return UnitValue.INSTANCE;
      }
   }
}
