/*
 * Coroutine body that shows a short toast and runs the refresh callback when showToast is set;
 * with showToast false it does nothing. invoke builds a fresh copy through create for each launch
 * and runs it straight away. It returns Unit because the body never suspends.
 */
package app.editor;

import android.content.Context;
import android.widget.Toast;

import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ServerRefreshCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final RefreshCallback onRefreshed;
    public final boolean showToast;

    public ServerRefreshCoroutine(boolean showToast, Context context, RefreshCallback refreshCallback, Continuation continuation) {
        super(2, continuation);
        this.showToast = showToast;
        this.context = context;
        this.onRefreshed = refreshCallback;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ServerRefreshCoroutine coroutine = (ServerRefreshCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ServerRefreshCoroutine(this.showToast, this.context, this.onRefreshed, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown before any UI work is done. The toast needs a thread
        // with a Looper, so the launching scope must run on the main thread.
        ResultKt.throwOnFailure(result);
        if (this.showToast) {
            Toast.makeText(this.context, "Berhasil diperbarui dari server", Toast.LENGTH_SHORT).show();
            this.onRefreshed.invoke();
        }
        return Unit.INSTANCE;
    }
}
