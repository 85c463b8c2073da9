/*
 * A one-argument callback into MainActivity, with the action picked by mode. Mode 0 shows a String
 * as a long toast, mode 1 undoes on true and redoes on false, and mode 2 ignores its String and
 * forces a Dropbox sync. Any other mode records the given tab's file as the current file. Each
 * mode returns Unit.
 */
package app.editor;

import android.widget.Toast;

import com.galvimex.mobilelatex.MainActivity;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MainActivityCallback implements Function1 {
    public final int mode;
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.mode) {
            case 0:
                String message = (String) value;
                // The message shows as a long toast.
                Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
                return Unit.INSTANCE;
            case 1:
                // Unboxing requires a non-null Boolean; a null value throws NullPointerException.
                boolean undo = ((Boolean) value).booleanValue();
                if (undo) {
                    this.activity.undo();
                } else {
                    this.activity.redo();
                }
                return Unit.INSTANCE;
            case 2:
                String ignored = (String) value;
                MainActivity.forceSyncDropbox(this.activity);
                return Unit.INSTANCE;
            default:
                TabItem tab = (TabItem) value;
                File file = null;
                // A null tab sets currentFile to null.
                if (tab != null) {
                    file = tab.file;
                }
                this.activity.currentFile = file;
                return Unit.INSTANCE;
        }
    }
}
