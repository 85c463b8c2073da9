/*
 * Hosts a code editor for the active file together with a find-and-replace bar, a file tab strip
 * and a compile button, all backed by a MainViewModel shared with the host activity. onCreateView
 * binds every view field, wires the search and button listeners, and subscribes lifecycle-bound
 * observers to the view model's font size, open files, active file, editor text and flag data.
 * Menu actions lead to undo, redo, search and saving, and onPrepareOptionsMenu mirrors undo and
 * redo availability. Editor text is pushed to the view model through updateText before pausing and
 * before compiling. Methods that read a view field before onCreateView has set it throw
 * UninitializedPropertyAccessException.
 */
package com.galvimex.mobilelatex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.rosemoe.sora.event.ContentChangeEvent;
import io.github.rosemoe.sora.event.PublishSearchResultEvent;
import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.widget.EditorSearcher;
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme;
import io.github.rosemoe.sora.widget.schemes.SchemeDarcula;
import io.github.rosemoe.sora.widget.schemes.SchemeGitHub;

import java.io.File;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class EditorFragment extends Fragment {
    /**
     * Resolves the view model through viewModelDelegate, which creates or fetches it from the
     * activity's ViewModelStore on first use; the providers call requireActivity, so the first
     * call must come while the fragment is attached.
     */
    public final MainViewModel getViewModel() {
        return (MainViewModel) viewModelDelegate.getValue();
    }
    /**
     * The view fields below start null and are assigned in onCreateView; each method re-reads them
     * and throws UninitializedPropertyAccessException if one is still unset.
     */
    public EditorTabAdapter tabAdapter;
    public CodeEditor editor;
    public View searchLayout;
    public EditText etFind, etReplace;
    public TextView tvMatchCount;
    public MaterialButton btnMatchCase, btnRegex;

    /**
     * Checked buttons get a colorPrimary tint with colorOnPrimary text, unchecked ones a
     * transparent tint with colorOnSurface text. ColorStateList.valueOf yields one colour for
     * every state, so the look does not follow the checked state on its own and this must run
     * again after each change.
     */
    public static void styleToggleButton(MaterialButton button) {
        int colorToUse;
        int colorToText;

        // u holds the button's checked state
        if (button.isChecked()) {
            colorToUse = MaterialColors.getColor(button, R.attr.colorPrimary);
            colorToText = MaterialColors.getColor(button, R.attr.colorOnPrimary);
            button.setBackgroundTintList(ColorStateList.valueOf(colorToUse));
            button.setTextColor(colorToText);
        } else {
            colorToUse = Color.TRANSPARENT;
            colorToText = MaterialColors.getColor(button, R.attr.colorOnSurface);
            button.setBackgroundTintList(ColorStateList.valueOf(colorToUse));
            button.setTextColor(colorToText);
        }
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // getClass serves as a null check: a null item throws NullPointerException here before any
        // id is read.
        menuItem.getClass();
        int itemId = menuItem.getItemId();
        // After undo or redo the menu is invalidated so onPrepareOptionsMenu runs again and
        // refreshes the enabled state and icon alpha of both items.
        if (itemId == R.id.nav_undo) {
            CodeEditor editor = this.editor;
            if (editor == null) {
                // Kotlin's runtime helper always throws, so the following throw null is never
                // reached; the same guard pattern recurs throughout this class.
                Intrinsics.throwUninitializedPropertyAccessException("editor");
                throw null;
            }
            editor.undo();
            requireActivity().invalidateOptionsMenu();
            return true;
        } else if (itemId == R.id.nav_redo) {
            CodeEditor editor = this.editor;
            if (editor == null) {
                Intrinsics.throwUninitializedPropertyAccessException("editor");
                throw null;
            }
            editor.redo();
            requireActivity().invalidateOptionsMenu();
            return true;
        } else if (itemId == R.id.nav_find) {
            toggleSearchLayout();
            return true;
        } else if (itemId != R.id.nav_save) {
            return false;
        } else {
            saveFile();
            return true;
        }
    }

    @Override
    public final void onPause() {
        // The current text is handed to the view model before savePrefs runs, so the view model
        // holds the latest edits when preferences are written.
        super.onPause();
        MainViewModel viewModel = getViewModel();
        CodeEditor editor = this.editor;
        if (editor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editor");
            throw null;
        }
        String text = editor.getText().toString();
        text.getClass();
        viewModel.updateText(text);
        getViewModel().savePrefs(requireContext());
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        menu.getClass();
        // Each item is enabled only while the editor has history in that direction; a menu without
        // the item is left alone.
        MenuItem undoItem = menu.findItem(R.id.nav_undo);
        if (undoItem != null) {
            CodeEditor editor = this.editor;
            if (editor == null) {
                Intrinsics.throwUninitializedPropertyAccessException("editor");
                throw null;
            }
            undoItem.setEnabled(editor.canUndo());
        }
        MenuItem redoItem = menu.findItem(R.id.nav_redo);
        if (redoItem != null) {
            CodeEditor editor = this.editor;
            if (editor == null) {
                Intrinsics.throwUninitializedPropertyAccessException("editor");
                throw null;
            }
            redoItem.setEnabled(editor.canRedo());
        }
        // Disabled items also get a dimmed icon: alpha 255 is fully opaque and 128 about half, so
        // with nothing to undo the icon draws at roughly half strength.
        MenuItem undoIconItem = menu.findItem(R.id.nav_undo);
        if (undoIconItem != null) {
            Drawable undoIcon = undoIconItem.getIcon();
            if (undoIcon != null) {
                CodeEditor editor = this.editor;
                if (editor != null) {
                    undoIcon.setAlpha(editor.canUndo() ? 255 : 128);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("editor");
                    throw null;
                }
            }
        }
        MenuItem redoIconItem = menu.findItem(R.id.nav_redo);
        if (redoIconItem != null) {
            Drawable redoIcon = redoIconItem.getIcon();
            if (redoIcon != null) {
                CodeEditor editor = this.editor;
                if (editor != null) {
                    redoIcon.setAlpha(editor.canRedo() ? 255 : 128);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("editor");
                    throw null;
                }
            }
        }
    }

    /**
     * Returns silently when activeFileData holds no file. Files whose path lies under
     * /virtual/unsaved/ go through the Save As dialog instead; other files are written through the
     * view model, followed by a success or failure toast.
     */
    public final void saveFile() {
        Object value = getViewModel().activeFileData.getValue();
        File file = (File) value;
        if (file == null) {
            return;
        }
        CodeEditor editor = this.editor;
        if (editor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editor");
            throw null;
        }
        String text = editor.getText().toString();
        text.getClass();
        String absolutePath = file.getAbsolutePath();
        absolutePath.getClass();
        if (absolutePath.replace("\\", "/").startsWith("/virtual/unsaved/")) {
            showSaveAsDialog(text, false);
            return;
        }
        MainViewModel viewModel = getViewModel();
        // The prefix check above reads activeFileData, while the write below targets the value of
        // activeFile; a null activeFile counts as a failed save.
        Object activeValue = viewModel.activeFile.getValue();
        File activeFile = (File) activeValue;
        // The && short-circuits, so a null activeFile never reaches viewModel.saveFile.
        boolean saved = activeFile != null && viewModel.saveFile(activeFile, text);
        if (saved) {
            Toast.makeText(getContext(), R.string.file_saved, Toast.LENGTH_SHORT).show();
            EditorTabAdapter editorTabAdapter = this.tabAdapter;
            if (editorTabAdapter != null) {
                // On success the tab list is rebound so tabs redraw after the save, and the method
                // returns before the failure toast.
                editorTabAdapter.notifyDataSetChanged();
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tabAdapter");
                throw null;
            }
        }
        // Reached only when there was no active file to write or viewModel.saveFile returned
        // false.
        Toast.makeText(getContext(), R.string.file_save_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a log dialog, pushes the current editor text to the view model, starts compiling the
     * active file and streams log updates into the dialog; the result callback receives the
     * dialog, the status text and the copy button.
     */
    public final void showCompileDialog() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_compile_log, null);
        View logView = dialogView.findViewById(R.id.tv_log);
        TextView logText = (TextView) logView;
        View scrollView = dialogView.findViewById(R.id.scroll_log);
        ScrollView logScroll = (ScrollView) scrollView;
        View copyButton = dialogView.findViewById(R.id.btn_copy_log);
        View closeButton = dialogView.findViewById(R.id.btn_close_log);
        View statusView = dialogView.findViewById(R.id.tv_status);
        TextView statusText = (TextView) statusView;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        builder.setView(dialogView);
        // Not cancelable, so back presses and outside taps leave it open; closing is left to the
        // close button, whose listener receives the dialog.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Listeners are attached after show; the copy button's listener is given this fragment and
        // the log view.
        closeButton.setOnClickListener(new DialogClickListener(3, dialog));
        copyButton.setOnClickListener(new TextViewClickListener(this, logText, 1));
        MainViewModel viewModel = getViewModel();
        CodeEditor editor = this.editor;
        if (editor != null) {
            String text = editor.getText().toString();
            text.getClass();
            // Pushed before compileActiveFile is called, so the view model holds the editor's
            // current contents when compiling starts.
            viewModel.updateText(text);
            Context context = requireContext();
            getViewModel().compileActiveFile(context, new CompileResultCallback(dialog, this, statusText, copyButton));
            // This observer is tied to the view lifecycle and removed when its dialog closes, so
            // only the open dialog's log is written.
            LiveDataObserver logObserver = new LiveDataObserver(new CompileLogObserver(logText, this, logScroll));
            getViewModel().draftTextData.observe(getViewLifecycleOwner(), logObserver);
            dialog.setOnDismissListener(d -> getViewModel().draftTextData.removeObserver(logObserver));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("editor");
        throw null;
    }

    /**
     * Asks for a file name and hands the field, together with content, this fragment and followUp,
     * to SaveAsClickListener when Save is pressed; Cancel has no listener and only closes the
     * dialog.
     */
    public final void showSaveAsDialog(String content, boolean followUp) {
        EditText editText = new EditText(getContext());
        editText.setHint(getString(R.string.hint_file_name));
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        builder.setTitle(R.string.save_as_title);
        builder.setView(editText);
        builder.setPositiveButton(R.string.save, new SaveAsClickListener(editText, this, content, followUp));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Flips the search bar between shown and hidden. Hiding also stops the editor's search and
     * slides the compile button back to its resting offset; showing focuses the find field, runs a
     * search on whatever it already holds and queues a task given the compile button. The button
     * lookup yields null when the fragment has no view, and the hide animation is skipped then.
     */
    public final void toggleSearchLayout() {
        FloatingActionButton floatingActionButton;
        View view = getView();
        if (view != null) {
            floatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab_compile);
        } else {
            floatingActionButton = null;
        }

        View searchBar = this.searchLayout;
        if (searchBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("searchLayout");
            throw null;
        }
        // The bar's current visibility decides the direction: VISIBLE hides it, GONE or INVISIBLE
        // shows it.
        if (searchBar.getVisibility() == View.VISIBLE) {
            View shownBar = this.searchLayout;
            if (shownBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("searchLayout");
                throw null;
            }
            shownBar.setVisibility(View.GONE);
            CodeEditor editor = this.editor;

            if (editor == null) {
                Intrinsics.throwUninitializedPropertyAccessException("editor");
                throw null;
            }
            // Ends the editor's search so it no longer holds a query while the bar is hidden.
            editor.getSearcher().stopSearch();
            if (floatingActionButton != null) {
                // translationY 0 over 200 ms returns the button to its laid-out position; each
                // null check in the chain just ends the method.
                ViewPropertyAnimator animator = floatingActionButton.animate();
                if (animator != null) {
                    ViewPropertyAnimator translationY = animator.translationY(0.0f);
                    if (translationY != null) {
                        ViewPropertyAnimator duration = translationY.setDuration(200L);
                        if (duration != null) {
                            duration.start();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        View hiddenBar = this.searchLayout;
        if (hiddenBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("searchLayout");
            throw null;
        }
        hiddenBar.setVisibility(View.VISIBLE);
        EditText editText = this.etFind;
        if (editText != null) {
            editText.requestFocus();
            // Searching straight away means reopening the bar with text already in the field shows
            // matches without another edit.
            performSearch();
            View openedBar = this.searchLayout;
            if (openedBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("searchLayout");
                throw null;
            }
            // post queues the task on the bar's UI thread to run after this call returns, rather
            // than inline.
            openedBar.post(new DeferredTask(this, 4, floatingActionButton));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("etFind");
        throw null;
    }

    /**
     * Runs the find field's text as a search using the regex and match-case toggles, then
     * refreshes the match counter.
     */
    public final void performSearch() {
        EditText editText = this.etFind;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etFind");
            throw null;
        }
        String query = editText.getText().toString();
        // An empty query stops any search and shows 0/0 instead of searching for nothing.
        if (query.length() == 0) {
            CodeEditor editor = this.editor;
            if (editor != null) {
                editor.getSearcher().stopSearch();
                TextView textView = this.tvMatchCount;
                if (textView != null) {
                    textView.setText("0/0");
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("tvMatchCount");
                    throw null;
                }
            }
            Intrinsics.throwUninitializedPropertyAccessException("editor");
            throw null;
        }
        // Any exception inside the try, such as one raised by the search itself or one of the
        // unset-field guards below, is caught and shown as the search error text rather than
        // propagating.
        try {
            MaterialButton regexButton = this.btnRegex;
            if (regexButton != null) {
                int searchType = regexButton.isChecked() ? EditorSearcher.SearchOptions.TYPE_REGULAR_EXPRESSION : EditorSearcher.SearchOptions.TYPE_NORMAL;
                MaterialButton matchCaseButton = this.btnMatchCase;
                if (matchCaseButton != null) {
                    // The second argument is the inverse of the match-case toggle, so a checked
                    // toggle passes false.
                    EditorSearcher.SearchOptions searchOptions = new EditorSearcher.SearchOptions(searchType, !matchCaseButton.isChecked());
                    CodeEditor editor = this.editor;

                    if (editor != null) {
                        editor.getSearcher().search(query, searchOptions);
                        updateMatchCount();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("editor");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("btnMatchCase");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("btnRegex");
                throw null;
            }
        } catch (Exception e) {
            TextView textView = this.tvMatchCount;
            if (textView != null) {
                textView.setText(getString(R.string.search_error));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvMatchCount");
                throw null;
            }
        }
    }

    /**
     * Shows the one-based current match and the total, e.g. a current index of 2 with 5 matches
     * gives 3/5; with no active query it shows 0/0, and a current index of -1 would display as
     * 0/N.
     */
    public final void updateMatchCount() {
        CodeEditor editor = this.editor;

        if (editor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editor");
            throw null;
        }

        if (!editor.getSearcher().hasQuery()) {
            TextView textView = this.tvMatchCount;
            if (textView != null)
                textView.setText("0/0");
            else {
                Intrinsics.throwUninitializedPropertyAccessException("tvMatchCount");
                throw null;
            }
        } else {
            CodeEditor countEditor = this.editor;
            if (countEditor != null) {
                int matchedPositionCount = countEditor.getSearcher().getMatchedPositionCount();
                CodeEditor indexEditor = this.editor;
                if (indexEditor != null) {
                    // The searcher's index is zero-based, hence the +1 for display.
                    int currentMatchedPositionIndex = indexEditor.getSearcher().getCurrentMatchedPositionIndex() + 1;
                    TextView matchCountView = this.tvMatchCount;
                    if (matchCountView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tvMatchCount");
                        throw null;
                    }
                    matchCountView.setText(currentMatchedPositionIndex + "/" + matchedPositionCount);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("editor");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("editor");
            throw null;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        configuration.getClass();
        super.onConfigurationChanged(configuration);
        applyColorScheme();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.getClass();
        menuInflater.getClass();
        // Only called when options menus are enabled, and onCreateView enables them only on
        // non-tablet layouts.
        menuInflater.inflate(R.menu.menu_editor, menu);
    }

    /**
     * Picks a dark scheme when the night bits of uiMode say night and a light one otherwise, then
     * overrides its background, line number background, insert cursor and selection handle colours
     * with theme colours. A new scheme object is created on every call, so the overrides must
     * follow setColorScheme as they do here.
     */
    public final void applyColorScheme() {
        // Masking keeps only the night bits; UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
        // fall to the light scheme.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        CodeEditor editor = this.editor;
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            if (editor == null) {
                Intrinsics.throwUninitializedPropertyAccessException("editor");
                throw null;
            }
            editor.setColorScheme(new SchemeDarcula());
        } else {
            if (editor == null) {
                Intrinsics.throwUninitializedPropertyAccessException("editor");
                throw null;
            }
            editor.setColorScheme(new SchemeGitHub());
        }
        CodeEditor surfaceEditor = this.editor;
        if (surfaceEditor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editor");
            throw null;
        }
        // Theme colours are resolved from the editor's own context, so they follow the theme the
        // view was inflated with.
        int surfaceColor = MaterialColors.getColor(surfaceEditor, R.attr.colorSurface);
        CodeEditor backgroundEditor = this.editor;
        if (backgroundEditor != null) {
            // The two backgrounds share one theme colour, and the cursor and handle another; the
            // overrides are lost whenever the scheme object is replaced.
            backgroundEditor.getColorScheme().setColor(EditorColorScheme.WHOLE_BACKGROUND, surfaceColor);
            CodeEditor gutterEditor = this.editor;
            if (gutterEditor != null) {
                gutterEditor.getColorScheme().setColor(EditorColorScheme.LINE_NUMBER_BACKGROUND, surfaceColor);
                CodeEditor accentEditor = this.editor;
                if (accentEditor != null) {
                    int accentColor = MaterialColors.getColor(accentEditor, R.attr.colorPrimary);
                    CodeEditor cursorEditor = this.editor;
                    if (cursorEditor != null) {
                        cursorEditor.getColorScheme().setColor(EditorColorScheme.SELECTION_INSERT, accentColor);
                        CodeEditor handleEditor = this.editor;
                        if (handleEditor != null) {
                            handleEditor.getColorScheme().setColor(EditorColorScheme.SELECTION_HANDLE, accentColor);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("editor");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("editor");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("editor");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("editor");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("editor");
            throw null;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        layoutInflater.getClass();
        // R.bool.tablet is a resource boolean, so its value can differ by configuration qualifier.
        boolean isTablet = getResources().getBoolean(R.bool.tablet);
        int bottomPaddingDp = isTablet ? 0 : 100;
        if (!isTablet) {
            setHasOptionsMenu(true);
        }
        View layout = layoutInflater.inflate(R.layout.fragment_editor, viewGroup, false);
        View editorView = layout.findViewById(R.id.code_editor);
        editorView.getClass();
        this.editor = (CodeEditor) editorView;
        final View fabView = layout.findViewById(R.id.fab_compile);

        final RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_tabs);
        // The adapter takes five callbacks, each built from this fragment and a distinct number.
        this.tabAdapter = new EditorTabAdapter(
                new FragmentCallback(this, 4),
                new FragmentCallback(this, 5),
                new FragmentCallback(this, 0),
                new FragmentCallback(this, 1),
                new AdapterCallback(1, this)
        );
        recyclerView.setAdapter(this.tabAdapter);
        CodeEditor editor = this.editor;
        if (editor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editor");
            throw null;
        }
        Typeface typeface = Typeface.MONOSPACE;
        editor.setTypefaceText(typeface);
        CodeEditor lineNumberEditor = this.editor;
        if (lineNumberEditor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editor");
            throw null;
        }
        lineNumberEditor.setTypefaceLineNumber(typeface);
        CodeEditor pinEditor = this.editor;
        if (pinEditor != null) {
            pinEditor.setPinLineNumber(true);
            // Converts dp to pixels: at a density of 2.75 the 100 dp becomes 275 px, and the cast
            // truncates any fraction.
            int bottomPadding = (int) (getResources().getDisplayMetrics().density * bottomPaddingDp);
            CodeEditor paddedEditor = this.editor;
            if (paddedEditor != null) {
                int paddingLeft = paddedEditor.getPaddingLeft();
                CodeEditor topPaddingEditor = this.editor;
                if (topPaddingEditor != null) {
                    int paddingTop = topPaddingEditor.getPaddingTop();
                    CodeEditor rightPaddingEditor = this.editor;
                    if (rightPaddingEditor != null) {
                        // Keeps the existing left, top and right padding and only replaces the
                        // bottom.
                        paddedEditor.setPadding(paddingLeft, paddingTop, rightPaddingEditor.getPaddingRight(), bottomPadding);
                        LiveData fontSizeData = getViewModel().editorFontSizeData;
                        // These observers are bound to the view lifecycle, so they stop when the
                        // view is destroyed and a recreated view subscribes afresh.
                        fontSizeData.observe(getViewLifecycleOwner(), new LiveDataObserver(new FragmentCallback(this, 2)));
                        // Applied once here because onConfigurationChanged only covers later
                        // changes.
                        applyColorScheme();
                        LiveData openFiles = getViewModel().openFilesData;
                        // Both tab observers get the RecyclerView and are told apart by the
                        // numbers 0 and 1.
                        openFiles.observe(getViewLifecycleOwner(), new LiveDataObserver(new TabListObserver(this, recyclerView, 0)));
                        LiveData activeFile = getViewModel().activeFileData;
                        activeFile.observe(getViewLifecycleOwner(), new LiveDataObserver(new TabListObserver(this, recyclerView, 1)));
                        LiveData editorText = getViewModel().editorTextData;
                        editorText.observe(getViewLifecycleOwner(), new LiveDataObserver(new FragmentCallback(this, 3)));
                        CodeEditor changeEditor = this.editor;
                        if (changeEditor != null) {
                            // The returned receipt is only null-checked and then dropped, so
                            // nothing here unsubscribes the content-change receiver; the same
                            // holds for the search-result receiver below.
                            changeEditor.subscribeEvent(ContentChangeEvent.class, new EditorEventReceiver(this, 0)).getClass();

                            // Each findViewById result is null-checked with getClass before being
                            // stored, so a layout missing one of these ids fails here.
                            View searchLayoutView = layout.findViewById(R.id.layout_search);
                            searchLayoutView.getClass();
                            this.searchLayout = searchLayoutView;
                            View findView = layout.findViewById(R.id.et_find_text);
                            findView.getClass();
                            this.etFind = (EditText) findView;
                            View replaceView = layout.findViewById(R.id.et_replace_text);
                            replaceView.getClass();
                            this.etReplace = (EditText) replaceView;
                            View matchCountView = layout.findViewById(R.id.tv_match_count);
                            matchCountView.getClass();
                            this.tvMatchCount = (TextView) matchCountView;
                            View matchCaseView = layout.findViewById(R.id.btn_match_case);
                            matchCaseView.getClass();
                            this.btnMatchCase = (MaterialButton) matchCaseView;
                            View regexView = layout.findViewById(R.id.btn_regex);
                            regexView.getClass();
                            this.btnRegex = (MaterialButton) regexView;
                            View prevButton = layout.findViewById(R.id.btn_prev_match);
                            View nextButton = layout.findViewById(R.id.btn_next_match);
                            View closeButton = layout.findViewById(R.id.btn_close_search);
                            View replaceButton = layout.findViewById(R.id.btn_replace_one);
                            View replaceAllButton = layout.findViewById(R.id.btn_replace_all_matches);
                            MaterialButton matchCaseButton = this.btnMatchCase;
                            if (matchCaseButton == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("btnMatchCase");
                                throw null;
                            }
                            // Styled once so both toggles match their initial checked state before
                            // any change listener runs.
                            styleToggleButton(matchCaseButton);
                            MaterialButton regexButton = this.btnRegex;
                            if (regexButton == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("btnRegex");
                                throw null;
                            }
                            styleToggleButton(regexButton);
                            EditText editText = this.etFind;
                            if (editText != null) {
                                // Every edit of the find text reruns the search, so the results
                                // and counter follow typing; clearing the field takes the
                                // empty-query branch.
                                editText.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public final void afterTextChanged(Editable editable) {
                                        performSearch();
                                    }
                                    @Override
                                    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                                    }
                                    @Override
                                    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                    }
                                });
                                MaterialButton matchCaseToggle = this.btnMatchCase;
                                if (matchCaseToggle == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("btnMatchCase");
                                    throw null;
                                }
                                // Each toggle gets its own listener, told apart by the number
                                // passed with the fragment.
                                matchCaseToggle.addOnCheckedChangeListener(new ToggleCheckedListener(this, 0));
                                MaterialButton regexToggle = this.btnRegex;

                                if (regexToggle == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("btnRegex");
                                    throw null;
                                }
                                regexToggle.addOnCheckedChangeListener(new ToggleCheckedListener(this, 1));
                                // The search bar buttons and the compile button share
                                // EditorClickListener, told apart by the numbers 0 to 5.
                                prevButton.setOnClickListener(new EditorClickListener(this, 0));
                                nextButton.setOnClickListener(new EditorClickListener(this, 1));
                                closeButton.setOnClickListener(new EditorClickListener(this, 2));
                                replaceButton.setOnClickListener(new EditorClickListener(this, 3));
                                replaceAllButton.setOnClickListener(new EditorClickListener(this, 4));

                                CodeEditor searchEditor = this.editor;
                                if (searchEditor != null) {
                                    searchEditor.subscribeEvent(PublishSearchResultEvent.class, new EditorEventReceiver(this, 1)).getClass();
                                    fabView.setOnClickListener(new EditorClickListener(this, 5));
                                    // Tablets hide the compile button, though it keeps its click
                                    // listener.
                                    if (getResources().getBoolean(R.bool.tablet)) {
                                        fabView.setVisibility(View.GONE);
                                    }

                                    LiveData flag = getViewModel().flagData;
                                    flag.observe(getViewLifecycleOwner(), new LiveDataObserver(new ViewStateObserver((FloatingActionButton) fabView, 1)));
                                    return layout;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("editor");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("etFind");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("editor");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("editor");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("editor");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("editor");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("editor");
        throw null;
    }
    /**
     * Lazily resolves MainViewModel from the activity's store; set once in the constructor and
     * read through getViewModel.
     */
    public final ViewModelLazy viewModelDelegate;

    /**
     * Only builds the providers; no activity is touched until the delegate's value is first read,
     * so the fragment can be constructed before attachment.
     */
    public EditorFragment() {
        final KClass viewModelClass = Reflection.getOrCreateKotlinClass(MainViewModel.class);
        // A zero-argument Kotlin lambda; ViewModelLazy calls invoke when the model is first
        // needed.
        class StoreProvider extends Lambda implements Function0 {
            StoreProvider() {
                super(0);
            }
            @Override
            public Object invoke() {
                // Using the activity's store gives every caller that asks for MainViewModel this
                // way the same instance while that store lives.
                return EditorFragment.this.requireActivity().getViewModelStore();
            }
        }
        StoreProvider storeProvider = new StoreProvider();

        final class FactoryProvider extends Lambda implements Function0 {
            FactoryProvider() {
                super(0);
            }
            @Override
            public final Object invoke() {
                // The activity's default factory creates MainViewModel when the store does not yet
                // hold one.
                return EditorFragment.this.requireActivity().getDefaultViewModelProviderFactory();
            }
        }
        FactoryProvider factoryProvider = new FactoryProvider();

        // ViewModelLazy takes the class, the store provider and the factory provider and caches
        // the model after the first lookup.
        this.viewModelDelegate = new ViewModelLazy(viewModelClass, storeProvider, factoryProvider);
    }
}
