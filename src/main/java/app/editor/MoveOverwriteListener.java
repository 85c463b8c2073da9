/*
 * A dialog button handler that performs a move held back for confirmation: its fields are captured
 * at construction and passed unchanged to FileBrowser.moveEntry on click, whichever button was
 * pressed.
 */
package app.editor;

import android.content.DialogInterface;

import java.io.File;

public final class MoveOverwriteListener
    implements DialogInterface.OnClickListener
{

    public final FileBrowser browser;
    public final File itemToMove;
    public final File newPath;
    public final File browseDir;
    public final FilePickerMode mode;
    public final Object extra;

    public MoveOverwriteListener(FileBrowser browser, File itemToMove, File newPath, File browseDir, FilePickerMode browseMode, Object browseExtra)
    {
        this.browser = browser;
        this.itemToMove = itemToMove;
        this.newPath = newPath;
        this.browseDir = browseDir;
        this.mode = browseMode;
        this.extra = browseExtra;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // All six values go through as they were when the listener was built, even if the browser
        // has since shown another folder.
        browser.moveEntry(itemToMove, newPath, browseDir, mode, extra);
    }
}
