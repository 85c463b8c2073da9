package com.galvimex.mobilelatex;

import unnamed.DataObserver;
import unnamed.FunctionHolder;
import unnamed.UnaryFunction;

/**
 * Adapts a single-argument function to a data observer; two wrappers are equal when they wrap
 * equal functions.
 */
final class LiveDataObserver implements DataObserver, FunctionHolder {
    public final UnaryFunction function;

    public LiveDataObserver(UnaryFunction function) {
        this.function = function;
    }

    @Override
    public final UnaryFunction getFunction() {
        return this.function;
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    /**
     * Equality depends only on the wrapped function, so an observer can be found and removed with
     * a fresh wrapper around the same function.
     */
    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof DataObserver) && (obj instanceof FunctionHolder)) {
            UnaryFunction function = ((FunctionHolder) obj).getFunction();
            return this.function.equals(function);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
}
