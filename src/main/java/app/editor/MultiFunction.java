/*
 * One-argument function whose behaviour is chosen by kind, with arg as its captured value. Kind 0
 * starts a Dropbox sync on the compile controller's activity, kind 1 is a sort key for file lists,
 * and kind 2 forces a Dropbox sync. Any other kind renders a collection element as text.
 */
package app.editor;

import com.galvimex.mobilelatex.MainActivity;

import java.io.File;

public final class MultiFunction implements kotlin.jvm.functions.Function1 {

    public final int kind;
    public final Object arg;

    public MultiFunction(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0: {
                String left = (String) value;
                MainActivity activity = ((CompileController) this.arg).activity;
                activity.syncDropbox(true, null);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                // Sort key: in OPEN mode directories come before files
                FilePickerMode mode = (FilePickerMode) this.arg;
                File it = (File) value;
                // Every mode other than OPEN returns TRUE for all entries, so this key leaves
                // their order to the next key.
                return mode == FilePickerMode.OPEN ? !it.isDirectory() : Boolean.TRUE;
            }
            case 2: {
                FileBrowser browser = (FileBrowser) this.arg;
                ((String) value).getClass();
                MainActivity.forceSyncDropbox(browser.activity);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                // An element that is the collection itself prints as "(this Collection)" instead
                // of recursing into the collection's own text.
                return value == ((java.util.Collection) this.arg) ? "(this Collection)" : String.valueOf(value);
            }
        }
    }
}
