package app.editor;

import android.content.SharedPreferences;

import com.galvimex.mobilelatex.MainActivity;

/**
 * What MainActivity's session save (onPause) and restore (onCreate) work on: the tab manager and
 * the preferences file that holds the open tabs, the active index, the split and the preview.
 */
public final class SessionState {
    public final TabManager b_2;
    public final SharedPreferences c;

    public SessionState(MainActivity activity, TabManager tabManager) {
        this.b_2 = tabManager;
        this.c = activity.getSharedPreferences("MobileLaTeXPrefs", 0);
    }
}
