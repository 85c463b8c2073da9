/*
 * Adapts a Kotlin one-argument function into a lifecycle Observer by passing each changed value
 * straight to it. Equality is the identity of the wrapped function, and the hash follows that
 * function, so two wrappers around the same function instance compare equal.
 */
package com.galvimex.mobilelatex;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;

final class ViewerObserver implements Observer, FunctionAdapter {
    public final Function1 function;

    public ViewerObserver(Function1 function) {
        this.function = function;
    }

    @Override
    public final void onChanged(Object value) {
        this.function.invoke(value);
    }

    @Override
    public final Function getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result = false;
        if ((other instanceof Observer) && (other instanceof FunctionAdapter)) {
            if (this.function == ((FunctionAdapter) other).getFunctionDelegate()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
}
