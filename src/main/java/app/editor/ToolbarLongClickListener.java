/*
 * Handles long presses, with rows choosing the behaviour. 0 pops up a menu with an import entry
 * and a Dropbox entry. Any other value opens the file dialog in SAVE mode at the resolved start
 * directory.
 */
package app.editor;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.R;

import kotlin.jvm.internal.Intrinsics;

public final class ToolbarLongClickListener implements View.OnLongClickListener {
    public final int rows;
    public final MainActivity target;
    public ToolbarLongClickListener(MainActivity target, int rows) {
        this.rows = rows;
        this.target = target;
    }
    @Override
    public final boolean onLongClick(View view) {
        switch (rows){
            case 0: {
                PopupMenu popupMenu = new PopupMenu(target, view);
                Menu menu = popupMenu.getMenu();
                // Item ids 1 and 2 are the ids MainMenuListener gets from the tapped item, which
                // tell the two entries apart.
                menu.add(0, 1, 0, R.string.menu_import);
                menu.add(0, 2, 0, "Dropbox (Cloud)");
                popupMenu.setOnMenuItemClickListener(new MainMenuListener(target));
                popupMenu.show();
                break;
            }
            default: {
                FileBrowser fileBrowser = target.fileSystemManager;
                if (fileBrowser == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("fileSystemManager");
                    throw null;
                }

                fileBrowser.showFileDialog(fileBrowser.resolveStartDir(), FilePickerMode.SAVE, null);
                break;
            }
        }

        // Returning true consumes the long press, so the view does not also treat it as a click.
        return true;
    }
}
