/*
 * Handles the buttons of the dialogs that close several tabs at once. In mode 0, button 0 keeps
 * only the tab at index, but it first collects the other modified tabs and, if there are any, asks
 * again with a discard dialog whose positive button is a mode 1 listener. Any other button in mode
 * 0 runs closeAllTabs. Mode 1 keeps only the tab at index without any further check.
 */
package app.editor;

import android.content.DialogInterface;

import com.galvimex.mobilelatex.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

public final class CloseTabsListener implements DialogInterface.OnClickListener {
    public final int index;
    public final TabManager tabManager;
    public final int mode;

    public CloseTabsListener(TabManager tabManager, int index, int mode) {
        this.mode = mode;
        this.tabManager = tabManager;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final int mode = this.mode;
        final int index = this.index;
        final TabManager tabManager = this.tabManager;
        switch(mode){
            case 0:
                if (which == 0) {
                    ArrayList tabs = tabManager.tabs;

                    // Only tabs other than the kept one are collected, so unsaved changes in the
                    // kept tab raise no warning; for [a*, b, c*] with index 2, only a is
                    // collected.
                    ArrayList otherModified = new ArrayList();
                    int totalCount = tabs.size();
                    int position = 0;
                    int itemIndex = 0;
                    while (itemIndex < totalCount) {
                        Object currentItem = tabs.get(itemIndex);
                        itemIndex = itemIndex + 1;
                        int nextPosition = position + 1;
                        // Guards against the position counter wrapping past Integer.MAX_VALUE.
                        if (position < 0) throw new ArithmeticException("Index overflow has happened.");
                        TabItem tabItem = (TabItem) currentItem;
                        if (position != index && tabItem.isModified) {
                            otherModified.add(currentItem);
                        }
                        position = nextPosition;
                    }

                    if (!otherModified.isEmpty()) {
                        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(tabManager.activity);

                        materialAlertDialogBuilder.setTitle(R.string.dialog_unsaved_changes_title);
                        materialAlertDialogBuilder.setMessage(R.string.dialog_unsaved_changes_msg);
                        materialAlertDialogBuilder.setPositiveButton(R.string.dialog_discard, new CloseTabsListener(tabManager, index, 1));
                        materialAlertDialogBuilder.setNegativeButton(R.string.dialog_cancel, null);
                        materialAlertDialogBuilder.show();
                    } else {
                        ArrayList tabItems = tabManager.tabs;

                        TabItem selectedTabItem = (TabItem) tabItems.get(index);
                        tabItems.clear();
                        tabItems.add(selectedTabItem);

                        // With the selection reset to -1, the saveCurrentTab inside selectTab does
                        // nothing, so the editor text is not written into whatever tab now sits at
                        // the old position; selectTab then loads the kept tab, now at 0, and
                        // redraws the strip.
                        tabManager.selectedIndex = -1;
                        tabManager.selectTab(0);
                    }
                } else {
                    // This button does more than cancel: it runs the close-all path, which asks
                    // again only if some tab is modified.
                    tabManager.closeAllTabs();
                }
                break;
            default:
                ArrayList tabItems = tabManager.tabs;

                TabItem selectedTabItem = (TabItem) tabItems.get(index);
                tabItems.clear();
                tabItems.add(selectedTabItem);

                // Reached only after the user confirms discarding; it uses the same
                // reset-then-select order as above.
                tabManager.selectedIndex = -1;
                tabManager.selectTab(0);
                break;
        }
    }
}
