/*
 * Lists one tab item per file in tabs, followed by a single trailing add item, and picks a layout
 * for each position from its view type. Titles and close-button visibility come from the two
 * provider functions. The item equal to activeFile is drawn selected with a bold title. Clicks go
 * to listener objects built with this adapter and the bound file. tabs and activeFile are plain
 * public fields with no setters, so after changing them the caller must notify the adapter before
 * rows are rebound.
 */
package com.galvimex.mobilelatex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.util.List;
import java.util.Objects;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.color.MaterialColors;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// Adapter to display open tabs, followed by an "Add" button
public final class EditorTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Function1 onTabSelect;
    public final Function1 onTabClose;
    /**
     * Must return a CharSequence for a file; the result is cast, so any other type fails with
     * ClassCastException at bind time.
     */
    public final Function1 tabTitleProvider;
    /**
     * Must return a non-null Boolean; the cast result is unboxed, so null throws
     * NullPointerException at bind time.
     */
    public final Function1 tabCloseVisibleProvider;
    public final Function0 onAddTab;

    public List<? extends File> tabs;
    /**
     * Compared with each tab by File.equals, which matches path names; null leaves every tab
     * unselected.
     */
    public File activeFile;

    public EditorTabAdapter(Function1 onTabSelect, Function1 onTabClose, Function1 tabTitleProvider, Function1 tabCloseVisibleProvider, Function0 onAddTab) {
        this.onTabSelect = onTabSelect;
        this.onTabClose = onTabClose;
        this.tabTitleProvider = tabTitleProvider;
        this.tabCloseVisibleProvider = tabCloseVisibleProvider;
        this.onAddTab = onAddTab;
        // Starting empty means the adapter first shows only the add item.
        this.tabs = CollectionsKt.emptyList();
    }
    private static final int VIEW_TYPE_ADD = 1;

    @Override
    public final int getItemCount() {
        // Example: three tabs give four items, positions 0 to 2 for the tabs and 3 for the add
        // item.
        return tabs.size() + 1; // +1 for the "Add" button
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the position just past the last tab is the add item; every earlier position is a
        // tab.
        if (position == tabs.size()) {
            return VIEW_TYPE_ADD;
        }
        return 0; // Default (Tab)
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // The view type picks both the layout and the holder class, and onBindViewHolder tells
        // them apart with instanceof.
        if (viewType == VIEW_TYPE_ADD) {
            view = inflater.inflate(R.layout.item_add_tab, parent, false);
            return new AddViewHolder(Objects.requireNonNull(view));
        } else {
            view = inflater.inflate(R.layout.item_editor_tab, parent, false);
            return new TabViewHolder(Objects.requireNonNull(view));
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TabViewHolder) {
            // position is below tabs.size() here, because getItemViewType gives the tab type only
            // to those positions.
            File file = (File) tabs.get(position);
            TabViewHolder tabViewHolder = (TabViewHolder) holder;
            
            boolean isActive = Objects.equals(file, activeFile);
            ImageView iconView = tabViewHolder.iconView;
            View cardView = tabViewHolder.cardView;
            
            // getClass() on a null reference throws NullPointerException, so a null list entry
            // fails here before the providers see it.
            file.getClass();

            TextView titleView = tabViewHolder.titleView;
            
            EditorTabAdapter thisAdapter = EditorTabAdapter.this;
            titleView.setText((CharSequence) thisAdapter.tabTitleProvider.invoke(file));

            // Close/Pin button visibility
            View closeBtn = tabViewHolder.closeButton;
            boolean visible = (Boolean) thisAdapter.tabCloseVisibleProvider.invoke(file);
            closeBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
            
            // Selection state
            cardView.setSelected(isActive);
            titleView.setSelected(isActive);
            iconView.setSelected(isActive);
            titleView.setTypeface(null, isActive ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
            
            // New listeners are set on every bind so that a recycled holder carries the file it
            // now shows; the trailing number differs between the card listener and the icon
            // listener.
            cardView.setOnClickListener(new TabClickListener(thisAdapter, file, 0));
            iconView.setOnClickListener(new TabClickListener(thisAdapter, file, 1));
            
        } else if (holder instanceof AddViewHolder) {
            AddViewHolder addHolder = (AddViewHolder) holder;
            MaterialCardView addCard = addHolder.addCard;
            // The colour is resolved from the theme attribute against the card's own context on
            // each bind.
            addCard.setCardBackgroundColor(MaterialColors.getColor(addCard, 
                 com.google.android.material.R.attr.colorSurfaceVariant));
                 
            EditorTabAdapter thisAdapter = EditorTabAdapter.this;
            addCard.setOnClickListener(new ActionClickListener(4, thisAdapter));
        }
    }

    public final class TabViewHolder extends RecyclerView.ViewHolder {

        public final View closeButton;
        public final ImageView iconView;
        public final TextView titleView;
        public final MaterialCardView cardView;
        public static final int VIEW_TYPE = 0;

        public TabViewHolder(View view) {
            super(view);
            // Each lookup is null-checked and then cast, so item_editor_tab must contain these ids
            // with these widget types or building the holder throws.
            View titleText = view.findViewById(R.id.tab_title);
            titleText.getClass();
            titleView = (TextView) titleText;
            View iconImage = view.findViewById(R.id.tab_icon);
            iconImage.getClass();
            iconView = (ImageView) iconImage;
            View closeView = view.findViewById(R.id.btn_close_tab);
            closeView.getClass();
            closeButton = closeView;
            View cardLayout = view.findViewById(R.id.tab_card_view);
            cardLayout.getClass();
            cardView = (MaterialCardView) cardLayout;
        }

    }

    public final class AddViewHolder extends RecyclerView.ViewHolder {
        public final MaterialCardView addCard;

        public static final int VIEW_TYPE = 0;

        public AddViewHolder(View view) {
            super(view);
            // add_tab_card must exist in item_add_tab and be a MaterialCardView, or construction
            // throws.
            View addCardView = view.findViewById(R.id.add_tab_card);
            addCardView.getClass();
            addCard = (MaterialCardView) addCardView;
        }

    }

    public final static class Companion {
    }
}
