/*
 * Reports a sync dialog button as a SyncChoice to its owner. Mode 0 means USE_LOCAL, mode 1 means
 * USE_SERVER, and any other mode means SKIP.
 */
package app.editor;

import android.content.DialogInterface;

public final class SyncChoiceListener implements DialogInterface.OnClickListener {
    public final SyncHandler owner;
    public final int mode;

    public SyncChoiceListener(SyncHandler owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                this.owner.invoke(SyncChoice.USE_LOCAL);
                return;
            case 1:
                this.owner.invoke(SyncChoice.USE_SERVER);
                return;
            default:
                this.owner.invoke(SyncChoice.SKIP);
                return;
        }
    }
}
