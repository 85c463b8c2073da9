package app.editor;

import android.content.DialogInterface;

import java.io.File;

/**
 * Dialog cancel button that reloads the listing; every kind does the same call.
 */
public final class CancelClick
    implements DialogInterface.OnClickListener
{

    /**
     * Chosen by the caller but leads to the same action for all values.
     */
    public final int kind;
    public final DropboxBrowser handler;
    public final String baseName;
    public final File file;

    public CancelClick(DropboxBrowser handler, String baseName, File file, int kind)
    {
        this.kind = kind;
        this.handler = handler;
        this.baseName = baseName;
        this.file = file;
    }

    public final void onClick(DialogInterface dialogInterface, int i)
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
                            String s = baseName;
                            File file = this.file;
                            handler.openFolder(file, s);
                            return;
                        }
                    }
                }
            }
        }
        String s1 = baseName;
        File file1 = file;
        handler.openFolder(file1, s1);
    }
}
