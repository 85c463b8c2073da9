package com.galvimex.mobilelatex;

import unnamed.ChangeObserver;
import unnamed.FunctionHolder;
import unnamed.FunctionRef;
import unnamed.IndexedFunction;

/**
 * Wraps a function as a LiveData observer. Equality depends on the wrapped function instance, so
 * two wrappers around the same function count as the same observer.
 */
final class ViewerFragment$sam$androidx_lifecycle_Observer$0 implements ChangeObserver, FunctionHolder {
    public final IndexedFunction function;

    public ViewerFragment$sam$androidx_lifecycle_Observer$0(IndexedFunction function) {
        this.function = function;
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    @Override
    public final FunctionRef getFunction() {
        return this.function;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result = false;
        if ((other instanceof ChangeObserver) && (other instanceof FunctionHolder)) {
            // Reference comparison is used because the function objects define no value equality
            // of their own.
            if (this.function == ((FunctionHolder) other).getFunction()) {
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
