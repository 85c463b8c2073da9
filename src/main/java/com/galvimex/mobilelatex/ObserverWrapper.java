/*
 * Adapts a Kotlin Function1 to a LiveData Observer by passing each changed value to the wrapped
 * function. Equality and hash code follow that function, so two wrappers around the same function
 * compare equal.
 */
package com.galvimex.mobilelatex;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;

final class ObserverWrapper implements Observer, FunctionAdapter {
    public final Function1 function;

    public ObserverWrapper(Function1 inVar) {
        this.function = inVar;
    }

    @Override
    public final Function1 getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final void onChanged(Object value) {
        this.function.invoke(value);
    }

    @Override
    public final boolean equals(Object obj) {
        // The other object has to be both an Observer and a FunctionAdapter for its function to be
        // compared.
        if ((obj instanceof Observer) && (obj instanceof FunctionAdapter)) {
            return this.function.equals(((FunctionAdapter) obj).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the function alone, matching equals, which compares only the functions.
        return this.function.hashCode();
    }
}
