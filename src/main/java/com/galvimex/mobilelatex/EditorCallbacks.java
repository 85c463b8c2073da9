/*
 * Callbacks that EditorFragment wires to the editor screen: the tab strip's titles, selection,
 * closing and add card, observers of the open files, active file, text, font size and compile
 * state, editor events, the find bar with its toggles, Save As, and the compile log dialog. Many
 * classes take a kind number; some switch on it and some ignore it. Before a tab switch or a new
 * buffer, the editor's text is first handed to the view model's updateText, and every text-change
 * event does the same. Compile progress reaches the screen only through observers: the growing
 * log, the final result and the running flag.
 */
package com.galvimex.mobilelatex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.rosemoe.sora.event.Event;
import io.github.rosemoe.sora.event.EventReceiver;
import io.github.rosemoe.sora.event.Unsubscribe;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * EditorFragment's callbacks: 0 tab title, 1 close button shown, 2 font size, 3 editor text,
 * 4 select a tab, 5 close a tab.
 */
final class FragmentCallback implements Function1 {
    final EditorFragment fragment;
    final int kind;

    FragmentCallback(EditorFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        // The view model is fetched once and shared by every branch.
        MainViewModel model = fragment.getViewModel();
        switch (kind) {
            case 0: {
                File file = (File) value;
                // For example, main.tex with unsaved changes gives the title "main.tex *".
                String title = model.getDisplayPath(file);
                // An unsaved change shows as a star after the name.
                return model.isDirty(file) ? title + " *" : title;
            }
            case 1:
                // Kind 1 answers true unconditionally, so the answer never depends on the file.
                return Boolean.TRUE;
            case 2:
                // Kind 2 applies the observed font size directly to the editor.
                fragment.editor.setTextSize((Float) value);
                return Unit.INSTANCE;
            case 3: {
                String text = (String) value;
                // Text the editor already shows is not set again, so the cursor stays.
                if (!fragment.editor.getText().toString().equals(text)) {
                    fragment.editor.setText(text);
                }
                return Unit.INSTANCE;
            }
            case 4:
                // The editor's text reaches updateText before selectFile, so the model holds what
                // was on screen for the outgoing tab when the switch happens.
                fragment.getViewModel().updateText(fragment.editor.getText().toString());
                model.selectFile((File) value, fragment.requireContext());
                return Unit.INSTANCE;
            default:
                // Any kind other than 0 to 4 closes the given file.
                model.closeFile((File) value, fragment.requireContext());
                return Unit.INSTANCE;
        }
    }
}

/** The tab strip's "add" card (kind 1): a new unsaved buffer. */
final class AdapterCallback implements Function0 {
    final int kind;
    final EditorFragment fragment;

    AdapterCallback(int kind, EditorFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        // As with a tab switch, the current text goes to the model first, and then the new unsaved
        // buffer is created.
        fragment.getViewModel().updateText(fragment.editor.getText().toString());
        fragment.getViewModel().newUnsavedFile(fragment.requireContext());
        return Unit.INSTANCE;
    }
}

/** The tab strip follows the open files (kind 0) and the active file (kind 1). */
final class TabListObserver implements Function1 {
    final EditorFragment fragment;
    final RecyclerView recyclerView;
    final int kind;

    TabListObserver(EditorFragment fragment, RecyclerView recyclerView, int kind) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        EditorTabAdapter adapter = fragment.tabAdapter;
        if (kind == 0) {
            // Kind 0 replaces the whole tab list, while kind 1 only moves the active marker;
            // either way, all rows are rebound.
            adapter.tabs = (List<? extends File>) value;
        } else {
            adapter.activeFile = (File) value;
        }
        adapter.notifyDataSetChanged();
        // indexOf is -1 when the active file is null or not among the tabs, and then the strip
        // keeps its scroll position.
        int index = adapter.tabs.indexOf(adapter.activeFile);
        if (index >= 0) {
            recyclerView.scrollToPosition(index);
        }
        return Unit.INSTANCE;
    }
}

/** Editor events: 0 a text change goes to the view model, 1 new search results are counted. */
final class EditorEventReceiver implements EventReceiver {
    final EditorFragment fragment;
    final int kind;

    EditorEventReceiver(EditorFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onReceive(Event event, Unsubscribe unsubscribe) {
        if (kind == 0) {
            // Each text change copies the full text into the model, rebinds the tabs so their
            // titles are rebuilt, and asks the activity to rebuild its options menu.
            fragment.getViewModel().updateText(fragment.editor.getText().toString());
            fragment.tabAdapter.notifyDataSetChanged();
            fragment.requireActivity().invalidateOptionsMenu();
        } else {
            fragment.updateMatchCount();
        }
    }
}

/** The match-case (0) and regex (1) toggles restyle themselves and search again. */
final class ToggleCheckedListener implements MaterialButton.OnCheckedChangeListener {
    final EditorFragment fragment;
    final int kind;

    ToggleCheckedListener(EditorFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(MaterialButton button, boolean isChecked) {
        // Both kinds do the same: styleToggleButton gets the button, and the search runs again at
        // once with the changed option.
        EditorFragment.styleToggleButton(button);
        fragment.performSearch();
    }
}

/** The find bar: 0 previous, 1 next, 2 close, 3 replace, 4 replace all; 5 the compile button. */
final class EditorClickListener implements View.OnClickListener {
    final EditorFragment fragment;
    final int kind;

    EditorClickListener(EditorFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                // Each searcher action is guarded by hasQuery, so with no active query these
                // buttons do nothing but refresh the count.
                if (fragment.editor.getSearcher().hasQuery()) {
                    fragment.editor.getSearcher().gotoPrevious();
                }
                break;
            case 1:
                if (fragment.editor.getSearcher().hasQuery()) {
                    fragment.editor.getSearcher().gotoNext();
                }
                break;
            case 2:
                fragment.toggleSearchLayout();
                // Closing the bar returns early and skips the count update, as does the compile
                // button below.
                return;
            case 3:
                if (fragment.editor.getSearcher().hasQuery()) {
                    fragment.editor.getSearcher().replaceThis(fragment.etReplace.getText().toString());
                }
                break;
            case 4:
                if (fragment.editor.getSearcher().hasQuery()) {
                    fragment.editor.getSearcher().replaceAll(fragment.etReplace.getText().toString());
                }
                break;
            default:
                fragment.showCompileDialog();
                return;
        }
        // This is reached only after previous, next, replace or replace all, so the count shows
        // the result of the action just taken.
        fragment.updateMatchCount();
    }
}

/**
 * Save As: writes the content under the typed name in the workspace, opens that file in place of
 * the unsaved buffer, and compiles afterwards when followUp is set.
 */
final class SaveAsClickListener implements DialogInterface.OnClickListener {
    final EditText editText;
    final EditorFragment fragment;
    final String content;
    final boolean followUp;

    SaveAsClickListener(EditText editText, EditorFragment fragment, String content, boolean followUp) {
        this.editText = editText;
        this.fragment = fragment;
        this.content = content;
        this.followUp = followUp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = editText.getText().toString().trim();
        if (name.isEmpty()) {
            return;
        }
        MainViewModel model = fragment.getViewModel();
        Context context = fragment.requireContext();
        // The file goes into the current folder, or into the workspace root when there is none.
        File dir = model.currentDir.getValue() != null ? model.currentDir.getValue() : model.getWorkspaceDir();
        File file = new File(dir, name);
        // This is read before openFile, so the file closed afterwards is the one that was active
        // when Save As was confirmed.
        File old = model.activeFile.getValue();
        // A failed save shows a message and stops: nothing opens or closes, and no compile
        // follows.
        if (!model.saveFile(file, content)) {
            Toast.makeText(context, R.string.file_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, R.string.file_saved, Toast.LENGTH_SHORT).show();
        // The saved file is opened before the previous one is closed.
        model.openFile(file, context);
        if (old != null) {
            model.closeFile(old, context);
        }
        model.refresh();
        if (followUp) {
            // With followUp, the compile dialog opens only once the file is saved and open.
            fragment.showCompileDialog();
        }
    }
}

/** The compile log's copy button (kind 1): the log onto the clipboard. */
final class TextViewClickListener implements View.OnClickListener {
    final EditorFragment fragment;
    final TextView textView;
    final int kind;

    TextViewClickListener(EditorFragment fragment, TextView textView, int kind) {
        this.fragment = fragment;
        this.textView = textView;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is read at click time, so the clip holds the whole log so far under the label
        // "log"; the kind is not read.
        clipboard.setPrimaryClip(ClipData.newPlainText("log", textView.getText()));
    }
}

/** The end of a compile: success closes the log dialog, failure says so and keeps the log. */
final class CompileResultCallback implements Function1 {
    final AlertDialog dialog;
    final EditorFragment fragment;
    final TextView statusText;
    final View copyButton;

    CompileResultCallback(AlertDialog dialog, EditorFragment fragment, TextView statusText, View copyButton) {
        this.dialog = dialog;
        this.fragment = fragment;
        this.statusText = statusText;
        this.copyButton = copyButton;
    }

    @Override
    public Object invoke(Object value) {
        // Boolean.TRUE.equals treats null like false, so only a true result closes the dialog.
        if (Boolean.TRUE.equals(value)) {
            dialog.dismiss();
        } else {
            statusText.setText(R.string.compile_failed);
            // The copy button appears only after a failure, next to the kept log.
            copyButton.setVisibility(View.VISIBLE);
        }
        return Unit.INSTANCE;
    }
}

/** The compile log as it grows, scrolled to its end. */
final class CompileLogObserver implements Function1 {
    final TextView logText;
    final EditorFragment fragment;
    final ScrollView logScroll;

    CompileLogObserver(TextView logText, EditorFragment fragment, ScrollView logScroll) {
        this.logText = logText;
        this.fragment = fragment;
        this.logScroll = logScroll;
    }

    @Override
    public Object invoke(Object value) {
        // The whole log text is replaced on each update rather than appended.
        logText.setText((String) value);
        // The scroll is posted so it happens after the new text is laid out and the bottom line
        // can be reached.
        logScroll.post(() -> logScroll.fullScroll(View.FOCUS_DOWN));
        return Unit.INSTANCE;
    }
}

/** Posted after the find bar shows (kind 4): the floating button moves up by the bar's height. */
final class DeferredTask implements Runnable {
    final EditorFragment fragment;
    final int kind;
    final FloatingActionButton fab;

    DeferredTask(EditorFragment fragment, int kind, FloatingActionButton fab) {
        this.fragment = fragment;
        this.kind = kind;
        this.fab = fab;
    }

    @Override
    public void run() {
        // Without a floating button, there is nothing to move.
        if (fab != null) {
            // The bar's height is negated to lift the button by exactly that height, animated over
            // 200 ms.
            fab.animate().translationY(-fragment.searchLayout.getHeight()).setDuration(200L).start();
        }
    }
}

/** The compile button is off while a compile runs (editor kind 1, browser kind 0). */
final class ViewStateObserver implements Function1 {
    final FloatingActionButton fab;
    final int kind;

    ViewStateObserver(FloatingActionButton fab, int kind) {
        this.fab = fab;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        // Only a true running flag disables the button; false or null enables it.
        fab.setEnabled(!Boolean.TRUE.equals(value));
        return Unit.INSTANCE;
    }
}

/** The compile log's close button (kind 3). */
final class DialogClickListener implements View.OnClickListener {
    final int kind;
    final AlertDialog dialog;

    DialogClickListener(int kind, AlertDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The kind is not read; any click dismisses the dialog.
        dialog.dismiss();
    }
}
