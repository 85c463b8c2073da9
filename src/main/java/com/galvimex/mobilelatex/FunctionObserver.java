package com.galvimex.mobilelatex;

import unnamed.Callback;
import unnamed.FunctionHolder;
import unnamed.ValueObserver;

/**
 * Wraps a callback as a value observer; two wrappers are equal when their callbacks are, so the
 * same callback is not registered twice.
 */
final class FunctionObserver implements ValueObserver, FunctionHolder {
    public final Callback function;

    public FunctionObserver(Callback function) {
        this.function = function;
    }

    @Override
    public final Callback getFunction() {
        return function;
    }

    @Override
    public final void onChanged(Object value) {
        this.function.invoke(value);
    }

    @Override
    public final boolean equals(Object other) {
        if ((other instanceof ValueObserver) && (other instanceof FunctionHolder)) {
            return this.function.equals(((FunctionHolder) other).getFunction());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
}
