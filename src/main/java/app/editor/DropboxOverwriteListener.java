/*
 * A dialog button handler that restarts a Dropbox transfer with the source path, destination,
 * folder and local parent folder captured at construction. The stored mode only chooses whether
 * the transfer goes through the browser's startTransfer or through a TransferJob launched in the
 * browser's coroutine scope. Which button was pressed is not read.
 */
package app.editor;

import android.content.DialogInterface;

import java.io.File;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class DropboxOverwriteListener implements DialogInterface.OnClickListener {

    public final int mode;

    public final File parentFolder;

    public final String dest;

    public final String folder;

    public final String sourcePath;

    public final DropboxBrowser owner;

    public DropboxOverwriteListener(DropboxBrowser owner, String sourcePath, String dest, String folder, File parentFolder, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.sourcePath = sourcePath;
        this.dest = dest;
        this.folder = folder;
        this.parentFolder = parentFolder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mode 0 calls startTransfer directly; every other mode launches a TransferJob on the
        // background dispatcher with the same sourcePath, dest, folder and parentFolder.
        switch (this.mode) {
            case 0:
                String folder = this.folder;
                File parentFolder = this.parentFolder;
                this.owner.startTransfer(this.sourcePath, this.dest, folder, parentFolder);
                break;
            default:
                DropboxBrowser owner = this.owner;
                // The job is built with mode 0 whatever this listener's mode is, and it runs on
                // the IO dispatcher so the click returns at once.
                BuildersKt.launch(owner.getScope(), Dispatchers.getIO(), CoroutineStart.DEFAULT, (s, c) -> new TransferJob(0, owner, this.sourcePath, this.dest, this.folder, this.parentFolder).run(c));
                break;
        }
    }
}
