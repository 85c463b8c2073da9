package app.editor;

import android.content.DialogInterface;

import java.io.File;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class FileSaveListener implements DialogInterface.OnClickListener {

    public final int mode;

    public final File target;

    public final String title;

    public final String body;

    public final String name;

    public final DropboxBrowser owner;

    public FileSaveListener(DropboxBrowser owner, String name, String title, String body, File target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.name = name;
        this.title = title;
        this.body = body;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mode 0 calls startTransfer directly; every other mode launches a TransferJob on the
        // background dispatcher with the same name, title, body and target.
        switch (this.mode) {
            case 0:
                String body = this.body;
                File target = this.target;
                this.owner.startTransfer(this.name, this.title, body, target);
                break;
            default:
                DropboxBrowser owner = this.owner;
                BuildersKt.launch(owner.getScope(), Dispatchers.getIO(), CoroutineStart.DEFAULT, (s, c) -> new TransferJob(0, owner, this.name, this.title, this.body, this.target).run(c));
                break;
        }
    }
}
