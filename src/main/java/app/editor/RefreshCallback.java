/*
 * Adapts a one-argument MultiFunction into a no-argument Kotlin function by binding the path in
 * advance; invoke passes that path and returns Unit.
 */
package app.editor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RefreshCallback implements Function0 {
    public final MultiFunction callback;
    public final String path;

    public RefreshCallback(MultiFunction callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    @Override
    public final Object invoke() {
        this.callback.invoke(this.path);
        return Unit.INSTANCE;
    }
}
