/*
 * Keeps the open editor tabs and ties them to one shared EditText: each TabItem stores its own
 * text and selection, and only the selected tab is live in the editor. saveCurrentTab copies the
 * editor back into the selected tab, so it must run before selectedIndex changes. selectTab does
 * this before it loads the new tab, shows it and rebuilds the tab strip through renderTabs. When
 * nothing can be selected, selectTab and closeAllTabs set the index to -1 and show the empty
 * state, and currentFileUpdater is told about each new selection.
 */
package app.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.R;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class TabManager {
    public final MainActivity activity;
    public final ActivityMainBinding binding;
    public final MainActivityCallback currentFileUpdater;
    public final AppInitTask undoRedoUpdater;

    /**
     * Holds TabItem objects, whose positions match the child positions in tabsContainer after each
     * renderTabs.
     */
    public final ArrayList tabs;
    /**
     * -1 means no tab is selected; saveCurrentTab and selectTab treat any value outside the list
     * the same way.
     */
    public int selectedIndex;
    /**
     * True only while selectTab runs, from just before the editor text is replaced until the very
     * end.
     */
    public boolean updatingTabs;

    public TabManager(MainActivity activity, ActivityMainBinding binding,
                      MainActivityCallback currentFileUpdater, AppInitTask undoRedoUpdater) {
        // Throws NullPointerException at once if binding is null.
        binding.getClass();

        this.activity = activity;
        this.binding = binding;
        this.currentFileUpdater = currentFileUpdater;
        this.undoRedoUpdater = undoRedoUpdater;
        this.tabs = new ArrayList();
        this.selectedIndex = -1;
    }


    public final void addUntitledTab() {
        saveCurrentTab();
        Context context = this.activity;
        String newName = context.getString(R.string.tab_unsaved_name);
        newName.getClass();

        // Names are tried in order: base, then base2, base3 and so on, and only untitled tabs (no
        // file) count as clashes; with untitled tabs named base and base2 open, the new tab gets
        // base3.
        int counter = 2;
        boolean hasDuplicate;
        do {
            hasDuplicate = false;
            if (this.tabs == null || !this.tabs.isEmpty()) {
                for (Object item : this.tabs) {

                    TabItem tabItem = (TabItem)item;
                    if (Intrinsics.areEqual(tabItem.tempName, newName) && tabItem.file == null) {
                        hasDuplicate = true;
                        break;
                    }
                }
            }
            if (!hasDuplicate) break;

            newName = context.getString(R.string.tab_unsaved_name) + counter;
            counter++;
        } while (true);

        String emptyContent = context.getString(R.string.editor_default_template);
        emptyContent.getClass();

        this.tabs.add(new TabItem(null, newName, emptyContent, true, 241));
        // Selecting the new last position loads its template text into the editor.
        selectTab(this.tabs.size() - 1);
    }

    public final void closeAllTabs() {
        ArrayList tabs = this.tabs;

        boolean hasModifiedTabs = false;
        boolean isEmpty = tabs == null || tabs.isEmpty();
        if (!isEmpty) {
            for (Object item : tabs) {
                TabItem tabItem = (TabItem)item;
                if (tabItem.isModified) {
                    hasModifiedTabs = true;
                    break;
                }
            }
        }
        // When nothing is modified, everything closes at once; otherwise the tabs stay until the
        // user confirms in the discard dialog handled by TerminalClick in mode 2.
        if (!hasModifiedTabs) {
            tabs.clear();
            this.selectedIndex = -1;
            showEmptyState();
            renderTabs();
            // null tells the callback that no file is open.
            this.currentFileUpdater.invoke(null);
            return;
        }

        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this.activity);
        materialAlertDialogBuilder.setTitle(R.string.dialog_unsaved_changes_title);
        materialAlertDialogBuilder.setMessage(R.string.dialog_unsaved_changes_msg);

        materialAlertDialogBuilder.setPositiveButton(R.string.dialog_discard, new TerminalClick(2, this));
        materialAlertDialogBuilder.setNegativeButton(R.string.dialog_cancel, null);
        materialAlertDialogBuilder.show();
    }

    public final void renderTabs() {

        ActivityMainBinding localBinding = this.binding;

        // The strip is rebuilt from scratch on every call, so each listener holds a current
        // position; any change to tabs or selectedIndex needs another call before it shows.
        localBinding.tabsContainer.removeAllViews();
        ArrayList tabsCopy = this.tabs;
        int position = 0;

        for (Object item : tabsCopy) {
            final int currentIndex = position++;
            // Guards against the position counter wrapping past Integer.MAX_VALUE.
            if (currentIndex < 0) throw new ArithmeticException("Index overflow has happened.");

            TabItem tab = (TabItem)item;

            LayoutInflater inflater = LayoutInflater.from(this.activity);
            View tabLayout = inflater.inflate(R.layout.item_tab, this.binding.tabsContainer, false);

//------- Set the name---
            TextView titleView = (TextView)tabLayout.findViewById(R.id.tabTitle);
            java.io.File tabFile = tab.file;

            String displayName;
            if (tabFile != null) {
                displayName = tabFile.getName();
            } else {
                displayName = null;
            }

            // Untitled tabs show their tempName.
            if (displayName == null) {
                displayName = tab.tempName;
            }

            titleView.setText(displayName);
//----- Unsaved Indicator-----

            View unsavedDot = tabLayout.findViewById(R.id.tabUnsavedIndicator);
            unsavedDot.setVisibility(tab.isModified ? View.VISIBLE : View.GONE);
//-----tab icon----

            ImageView iconView = (ImageView)tabLayout.findViewById(R.id.tabIcon);
            File fileItem = tab.file;
            int iconResId;
            if (fileItem != null) {
                String fileExtension = FilesKt.getExtension(fileItem);
                Locale locale = Locale.ROOT;
                fileExtension.getClass();

                // The extension is the text after the last dot, lower-cased, so "Main.TEX" gets
                // the LaTeX icon; a name without a dot has an empty extension and gets the generic
                // icon.
                String extLower = fileExtension.toLowerCase(locale);

                if (extLower != null) {
                    iconResId = R.drawable.ic_file_generic;
                    switch (extLower) {
                        case "tex":
                            iconResId = R.drawable.ic_file_latex;
                            break;
                        case "pdf":
                            iconResId = R.drawable.ic_file_pdf;
                            break;
                        case "jpg":
                        case "png":
                        case "jpeg":
                            iconResId = R.drawable.ic_image;
                            break;
                        case "sty":
                        case "cls":
                        case "bib":
                        case "bst":
                            iconResId = R.drawable.ic_file_code;
                            break;
                    }
                    iconView.setImageResource(iconResId);
                } else {
                    iconResId = R.drawable.ic_file_generic;
                    iconView.setImageResource(iconResId);
                }
            } else {
                iconResId = R.drawable.ic_file_generic;
                iconView.setImageResource(iconResId);
            }
//------ Click listener

            View rootView = tabLayout.findViewById(R.id.tabRoot);
            int backgroundRes;

            // Only the tab at selectedIndex gets the active background, and with -1 none does.
            if (currentIndex == this.selectedIndex) {
                backgroundRes = R.drawable.bg_tab_active;
            } else {
                backgroundRes = R.drawable.bg_tab_inactive;
            }

            rootView.setBackgroundResource(backgroundRes);
            // The tab body and its close icon both use a TabCloseClickListener bound to this
            // position, with modes 0 and 1.
            rootView.setOnClickListener(new TabCloseClickListener(this, currentIndex, 0));

            //----- Tab close listener

            View buttonView = tabLayout.findViewById(R.id.tabClose);
            ImageView tabCloseButton = (ImageView)buttonView;
            tabCloseButton.setOnClickListener(new TabCloseClickListener(this, currentIndex, 1));
            // The long-press handler sits on the close icon, not on the whole tab.
            tabCloseButton.setOnLongClickListener(new TabLongClickListener(this ,currentIndex));

            localBinding.tabsContainer.addView(tabLayout);
        }
    }

    public final void saveCurrentTab() {
        ArrayList tabs = this.tabs;
        int size = tabs.size();
        int index = this.selectedIndex;
        // Does nothing when no tab is selected or the index no longer fits the list, as after tabs
        // have been removed.
        if (index >= 0 && index < size) {
            TabItem tab = (TabItem) tabs.get(index);
            ActivityMainBinding binding = this.binding;

            String content = String.valueOf(binding.editText.getText());
            tab.getClass();

            tab.content = content;
            // The selection is stored so that selectTab can restore it when the tab is shown
            // again.
            tab.selectionStart = binding.editText.getSelectionStart();
            tab.selectionEnd = binding.editText.getSelectionEnd();
        }
    }

    public final void showEmptyState() {
        ActivityMainBinding binding = this.binding;

        // Only views change here; tabs and selectedIndex are left as they are, so callers reset
        // the selection themselves.
        binding.editorArea.setVisibility(View.GONE);
        binding.emptyStateArea.setVisibility(View.VISIBLE);
        binding.pdfViewerArea.setVisibility(View.GONE);
        binding.resizeHandlePdf.setVisibility(View.GONE);

        this.activity.setPreviewButtonsEnabled(false);
        this.undoRedoUpdater.invoke();
    }

    public final void selectTab(int index) {

        // The editor is saved into the old tab only when the index changes; reselecting the
        // current index skips the save and reloads the tab's stored text over whatever is in the
        // editor.
        if (this.selectedIndex != index) {
            saveCurrentTab();
        }
        this.updatingTabs = true;
        this.selectedIndex = index;

        ArrayList tabs = this.tabs;
        ActivityMainBinding binding = this.binding;

        int tabListSize = tabs.size();
        int currentSelection = this.selectedIndex;

        if (currentSelection >= 0 && currentSelection < tabListSize) {
            TabItem selectedTab = (TabItem)tabs.get(index);

            binding.editText.setText(selectedTab.content);
            // Stored positions are capped at the text length, so a selection of 50 in a
            // 20-character text becomes 20, which setSelection accepts.
            int selectionStart = RangesKt.coerceAtMost(selectedTab.selectionStart, selectedTab.content.length());
            int selectionEnd = RangesKt.coerceAtMost(selectedTab.selectionEnd, selectedTab.content.length());
            binding.editText.setSelection(selectionStart, selectionEnd);

            binding.editorArea.setVisibility(View.VISIBLE);
            binding.emptyStateArea.setVisibility(View.GONE);

            this.currentFileUpdater.invoke(selectedTab);
        } else {
            // Any index outside the list, -1 included, ends with no selection and the empty state.
            this.selectedIndex = -1;
            showEmptyState();
            this.currentFileUpdater.invoke(null);
        }
        // The strip is rebuilt after the selection changes so that the active background moves.
        renderTabs();
        this.undoRedoUpdater.invoke();

        this.updatingTabs = false;
    }

    public final void refreshUnsavedIndicator(int index) {
        // Updates a single dot without rebuilding the strip, which relies on tabsContainer's
        // children being in tab order as renderTabs adds them.
        View childView = this.binding.tabsContainer.getChildAt(index);
        if (childView == null) {
            return;
        }
        View indicatorView = childView.findViewById(R.id.tabUnsavedIndicator);
        if (indicatorView == null) {
            return;
        }

        // getOrNull returns null for an index past the end of the list, and that hides the dot.
        TabItem tabItem = (TabItem) CollectionsKt.getOrNull(tabs, index);

        if (tabItem != null && tabItem.isModified) {
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the selected tab as its close icon does (Ctrl+Shift+W); nothing when no tab is selected.
     */
    public final void closeActiveTab() {
        if (this.selectedIndex >= 0) {
            new TabCloseClickListener(this, this.selectedIndex, 1).onClick(null);
        }
    }
}
