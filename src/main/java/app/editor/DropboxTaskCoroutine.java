package app.editor;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import java.io.Serializable;
import java.util.LinkedHashSet;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;

/**
 * One continuation class for three tasks chosen by taskId: 0 passes a message to the helper
 * messageCallback, 1 hands on the remote paths, and any other value calls a string callback.
 */
public final class DropboxTaskCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final int taskId;
   public final Object target;
   public final Serializable payload;

   public DropboxTaskCoroutine(Object target, Serializable payload, Continuation completion, int taskId) {
      super(2, completion);
      this.taskId = taskId;
      this.target = target;
      this.payload = payload;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      switch (this.taskId){
         case 0:
            // Task 0 returns the result of invokeSuspend directly, which can be null when no
            // messageCallback is attached; the other tasks always return unit.
            return ((DropboxTaskCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
         case 1: {
            DropboxTaskCoroutine coroutine = (DropboxTaskCoroutine) create(scope, (Continuation) completion);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
         default: {
            DropboxTaskCoroutine coroutine = (DropboxTaskCoroutine) create(scope, (Continuation) completion);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
      }
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      switch (this.taskId){
         case 0:
            // The casts must match the constructor arguments used for each taskId, or create
            // throws ClassCastException.
            return new DropboxTaskCoroutine((DropboxHelper) target, (String) payload, completion, 0);
         case 1:
            return new DropboxTaskCoroutine((RemotePathsCallback) target, (LinkedHashSet) payload, completion, 1);
         default:
            return new DropboxTaskCoroutine((Function1) target, (String) payload, completion, 2);
      }
   }

   @Override
   public final Object invokeSuspend(Object result) {
      switch (taskId){
         case 0: {
            ResultKt.throwOnFailure(result);

            MainActivityCallback messageCallback = ((DropboxHelper)this.target).messageCallback;
            Unit unit;
            // A missing messageCallback drops the message and yields null rather than failing.
            if (messageCallback != null) {
               messageCallback.invoke((String) this.payload);
               unit = Unit.INSTANCE;
            } else {
               unit = null;
            }

            return unit;
         }
         case 1:
            ResultKt.throwOnFailure(result);
            ((RemotePathsCallback) target).invoke((LinkedHashSet) payload);
            return Unit.INSTANCE;
         default:
            ResultKt.throwOnFailure(result);
            ((Function1) target).invoke((String) payload);
            return Unit.INSTANCE;
      }
   }
}
