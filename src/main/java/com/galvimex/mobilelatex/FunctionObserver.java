/*
 * Wraps a one-argument Kotlin function as a LiveData Observer that passes each changed value to
 * that function. Equality and hash code come from the wrapped function, so two wrappers around the
 * same function compare equal.
 */
package com.galvimex.mobilelatex;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;

final class FunctionObserver implements Observer, FunctionAdapter {
    public final Function1 function;

    public FunctionObserver(Function1 function) {
        this.function = function;
    }

    @Override
    public final Function getFunctionDelegate() {
        return function;
    }

    @Override
    public final void onChanged(Object value) {
        this.function.invoke(value);
    }

    @Override
    public final boolean equals(Object other) {
        // An observer that also exposes a function delegate is equal when the delegates are equal;
        // a plain observer is never equal.
        if ((other instanceof Observer) && (other instanceof FunctionAdapter)) {
            return this.function.equals(((FunctionAdapter) other).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
}
