/*
 * Handles taps on a tab strip entry. Kind 0 selects the tab at position, and any other kind closes
 * it and picks which tab stays selected.
 */
package app.editor;

import android.view.View;

import java.util.ArrayList;

public final class TabCloseClickListener implements View.OnClickListener {
    public final int kind;
    public final TabManager tabs;
    public final int position;

    public TabCloseClickListener(TabManager tabManager, int position, int kind) {
        this.kind = kind;
        this.tabs = tabManager;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.tabs.selectTab(this.position);
                return;
            default: {
                TabManager tabManager = this.tabs;
                // Saving happens before the removal, while selectedIndex still matches the list.
                tabManager.saveCurrentTab();
                int current = tabManager.selectedIndex;
                ArrayList openTabs = tabManager.tabs;
                int position = this.position;
                openTabs.remove(position);
                if (openTabs.isEmpty()) {
                    // With every tab closed, selectedIndex becomes -1 and the file updater
                    // receives null.
                    tabManager.selectedIndex = -1;
                    tabManager.showEmptyState();
                    tabManager.renderTabs();
                    tabManager.currentFileUpdater.invoke(null);
                } else {
                    // Keep the selection on the same tab, or its neighbour if it was the one closed
                    if (position < current) {
                        current--;
                    } else if (position == current && --current < 0) {
                        current = 0;
                    }
                    tabManager.selectedIndex = -1;
                    tabManager.selectTab(current);
                }
                return;
            }
        }
    }
}
