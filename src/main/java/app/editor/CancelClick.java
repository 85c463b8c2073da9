/*
 * Dialog button listener that reopens a Dropbox folder listing, used for the cancel buttons of the
 * Dropbox dialogs. It holds the browser, a remote path and a local folder, and a tap hands the
 * last two to DropboxBrowser.openFolder.
 */
package app.editor;

import android.content.DialogInterface;

import java.io.File;

public final class CancelClick
    implements DialogInterface.OnClickListener
{

    /**
     * Marks which dialog built the listener (0 rename, 1 delete, 2 overwrite in
     * DropboxItemDialogListener); every value ends in the same openFolder call.
     */
    public final int kind;
    public final DropboxBrowser handler;
    public final String remotePath;
    public final File parentFolder;

    public CancelClick(DropboxBrowser handler, String remotePath, File parentFolder, int kind)
    {
        this.kind = kind;
        this.handler = handler;
        this.remotePath = remotePath;
        this.parentFolder = parentFolder;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        if (kind != 0)
        {
            if (kind != 1)
            {
                if (kind != 2)
                {
                    if (kind != 3)
                    {
                        if (kind != 4)
                        {
                            String path = remotePath;
                            File folder = this.parentFolder;
                            handler.openFolder(folder, path);
                            return;
                        }
                    }
                }
            }
        }
        String path = remotePath;
        File folder = parentFolder;
        handler.openFolder(folder, path);
    }
}
