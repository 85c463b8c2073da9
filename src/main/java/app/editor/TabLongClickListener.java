/*
 * Long-pressing a tab opens a two-item menu, close others and close all. The chosen item goes to
 * CloseTabsListener together with the pressed position.
 */
package app.editor;

import android.content.Context;
import android.view.View;

import com.galvimex.mobilelatex.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class TabLongClickListener implements View.OnLongClickListener {
    public final TabManager tabs;
    public final int position;

    public TabLongClickListener(TabManager tabManager, int position) {
        this.tabs = tabManager;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        TabManager tabManager = this.tabs;
        Context context = tabManager.activity;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        String[] labels = new String[2];
        labels[0] = context.getString(R.string.tab_close_others);
        labels[1] = context.getString(R.string.tab_close_all);
        CharSequence[] items = labels;
        CloseTabsListener listener = new CloseTabsListener(tabManager, this.position, 0);
        builder.setItems(items, listener);
        builder.show();
        // Returning true consumes the long press, so the view does not also handle it as an
        // ordinary click.
        return true;
    }
}
