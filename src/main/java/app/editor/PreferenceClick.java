/*
 * Dialog button listener with two jobs picked by kind. Kind 0 clears the is_first_compile
 * preference and then compiles the stored string with CompileController; any other kind asks
 * FileBrowser to rename one File to another.
 */
package app.editor;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.File;

public final class PreferenceClick implements DialogInterface.OnClickListener
{

    public final int kind;
    public final Object target;
    public final Object state;
    public final Object value;

    public PreferenceClick(Object target, Object state, Object value, int kind)
    {
        this.kind = kind;
        this.target = target;
        this.state = state;
        this.value = value;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // Every non-zero kind takes the rename path.
        if (this.kind != 0)
        {
            ((FileBrowser) target).renameEntry((File) state, (File) value);
            return;
        }
        ((SharedPreferences) target).edit().putBoolean("is_first_compile", false).apply();
        ((CompileController) state).compile((String) value);
    }
}
