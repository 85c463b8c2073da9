/*
 * Dialog click handler that ignores which button was pressed and passes the resolution fixed at
 * construction to the conflict handler.
 */
package app.editor;

import android.content.DialogInterface;

public final class ConflictChoiceListener implements DialogInterface.OnClickListener {

    public final int choice;

    public final ConflictHandler handler;

    public ConflictChoiceListener(ConflictHandler handler, int choice) {
        this.choice = choice;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Choices 0 and 3 map to OVERWRITE, 1 and 4 map to RENAME, and 2 and every other value map
        // to SKIP.
        switch (choice) {
            case 0:
                handler.handle(ConflictResolution.OVERWRITE);
                break;
            case 1:
                handler.handle(ConflictResolution.RENAME);
                break;
            case 2:
                handler.handle(ConflictResolution.SKIP);
                break;
            case 3:
                handler.handle(ConflictResolution.OVERWRITE);
                break;
            case 4:
                handler.handle(ConflictResolution.RENAME);
                break;
            default:
                handler.handle(ConflictResolution.SKIP);
                break;
        }
    }
}
