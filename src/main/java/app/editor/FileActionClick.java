package app.editor;

import android.content.DialogInterface;

import java.io.File;

/**
 * Dialog button that hands its stored files, mode and extra to FileBrowser.moveEntry.
 */
public final class FileActionClick
    implements DialogInterface.OnClickListener
{

    public final FileBrowser handler;
    public final File first;
    public final File second;
    public final File third;
    public final FilePickerMode mode;
    public final Object extra;

    public FileActionClick(FileBrowser filebrowser, File file, File file1, File file2, FilePickerMode filepickermode, Object obj)
    {
        handler = filebrowser;
        first = file;
        second = file1;
        third = file2;
        mode = filepickermode;
        extra = obj;
    }

    public final void onClick(DialogInterface dialogInterface, int i)
    {
        handler.moveEntry(first, second, third, mode, extra);
    }
}
