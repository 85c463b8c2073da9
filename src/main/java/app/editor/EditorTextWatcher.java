/*
 * Records undo history for the active editor tab as its text changes. beforeTextChanged saves the
 * caret selection. afterTextChanged then pushes the tab's previous content, with that selection,
 * onto the undo stack, copies the new text into the tab, clears redo and marks the tab modified.
 * Both skip their work while TabManager.updatingTabs is set, so text loaded while switching tabs
 * makes no undo entry.
 */
package app.editor;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.collections.CollectionsKt;
import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;
import kotlin.jvm.internal.Intrinsics;

import java.util.Stack;

public final class EditorTextWatcher implements TextWatcher
{

    /**
     * The selection is taken before the edit, so the undo snapshot puts the caret back where it
     * was when that text was current.
     */
    public int selStart;
    public int selEnd;
    public final MainActivity activity;

    public EditorTextWatcher(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public final void afterTextChanged(Editable editable)
    {
        MainActivity activity = this.activity;
        TabManager manager = activity.tabManager;
        if (manager == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("tabManager");
            throw null;
        }
        // Programmatic text swaps during tab updates must not count as user edits.
        if (!manager.updatingTabs)
        {
            TabItem tab = (TabItem) CollectionsKt.getOrNull(manager.tabs, manager.selectedIndex);
            if (tab != null)
            {
                String text = String.valueOf(editable);
                // Equal text, such as a tab's own content set back into the editor, adds no
                // history.
                if (!Intrinsics.areEqual(tab.content, text))
                {
                    String previous = tab.content;
                    UndoState snapshot = new UndoState(previous, selStart, selEnd);
                    Stack undoStack = tab.undoStack;
                    // skip the snapshot when the top of the stack already holds this text
                    if (undoStack.isEmpty() || !Intrinsics.areEqual(((UndoState) undoStack.peek()).content, previous))
                    {
                        // Caps history at 50: with 50 entries, the oldest one, at index 0 of the
                        // Stack, is dropped before the 51st is pushed.
                        if (undoStack.size() >= 50)
                        {
                            undoStack.remove(0);
                        }
                        undoStack.push(snapshot);
                    }
                    tab.content = text;
                    // Any new edit invalidates the redo chain.
                    tab.redoStack.clear();
                    tab.isModified = true;
                    activity.updateUndoRedoState();
                    TabManager tabManager = activity.tabManager;
                    if (tabManager == null)
                    {
                        Intrinsics.throwUninitializedPropertyAccessException("tabManager");
                        throw null;
                    }
                    // Updates the unsaved marker for the selected tab, the one just changed.
                    tabManager.refreshUnsavedIndicator(tabManager.selectedIndex);
                    return;
                }
            }
        }
    }

    public final void beforeTextChanged(CharSequence text, int start, int count, int after)
    {
        MainActivity activity = this.activity;
        TabManager manager = activity.tabManager;
        if (manager == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("tabManager");
            throw null;
        }
        if (manager.updatingTabs)
        {
            return;
        }
        ActivityMainBinding startBinding = activity.binding;
        if (startBinding == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        selStart = startBinding.editText.getSelectionStart();
        ActivityMainBinding endBinding = activity.binding;
        if (endBinding == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        } else
        {
            selEnd = endBinding.editText.getSelectionEnd();
            return;
        }
    }

    public final void onTextChanged(CharSequence text, int start, int before, int count)
    {
    }
}
