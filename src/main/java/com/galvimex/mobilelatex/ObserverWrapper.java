package com.galvimex.mobilelatex;

import unnamed.FunctionHolder;
import unnamed.UnaryFunction;
import unnamed.ValueObserver;

/**
 * Wraps a function as an observer; two wrappers compare equal when they hold equal functions, so
 * an equivalent wrapper can be matched to a registered one.
 */
final class ObserverWrapper implements ValueObserver, FunctionHolder {
    public final UnaryFunction function;

    public ObserverWrapper(UnaryFunction inVar) {
        this.function = inVar;
    }

    @Override
    public final UnaryFunction getFunction() {
        return this.function;
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    @Override
    public final boolean equals(Object obj) {
        // The other object has to be both a ValueObserver and a FunctionHolder for its function to
        // be compared.
        if ((obj instanceof ValueObserver) && (obj instanceof FunctionHolder)) {
            return this.function.equals(((FunctionHolder) obj).getFunction());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
}
