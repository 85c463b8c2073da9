package app.editor;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvimex.mobilelatex.MainActivity;

/**
 * What MainActivity's session save (onPause) and restore (onCreate) work on: the tab manager and
 * the preferences file that holds the open tabs, the active index, the split and the preview.
 */
public final class SessionState {
    public final TabManager tabManager;
    public final SharedPreferences prefs;

    public SessionState(MainActivity activity, TabManager tabManager) {
        this.tabManager = tabManager;
        // Every SessionState opens this one named, app-private preferences file, so save and
        // restore see the same store whichever activity instance builds it.
        this.prefs = activity.getSharedPreferences("MobileLaTeXPrefs", Context.MODE_PRIVATE);
    }
}
