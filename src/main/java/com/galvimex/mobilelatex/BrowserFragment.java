/*
 * Shows the project file browser and, on first use of a fresh shared view model, restores the
 * saved workspace from shared preferences. The view model comes from the host activity's store, so
 * the state filled in here is shared at activity scope. onCreateView loads that state, then binds
 * a RecyclerView adapter and observers on directoryEntries, currentDir and fabState that drive the
 * views. showNameDialog, showPopupMenu and showRenameDialog build dialogs and a popup whose
 * listeners are handed this fragment. The tablet resource flag picks the layout: two-pane shows
 * the viewer and action views and has no options menu.
 */
package com.galvimex.mobilelatex;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelStore;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.text.Charsets;

public final class BrowserFragment extends Fragment {

    /**
     * Resolves MainViewModel through the two producers below, using the host activity's
     * ViewModelStore and default factory, so the model is scoped to the activity rather than to
     * this fragment's view.
     */
    public final ViewModelLazy viewModelDelegate;
    /**
     * Every use of the model in this class goes through this cast of the delegate's value.
     */
    public final MainViewModel getViewModel() {
        return (MainViewModel) viewModelDelegate.getValue();
    }

    public BrowserFragment() {
        // Supplies the activity's store; requireActivity throws if the fragment is not attached,
        // so the delegate must not be read before attachment.
        final class StoreProducer extends Lambda implements Function0 {
            public StoreProducer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                ViewModelStore store = BrowserFragment.this.requireActivity().getViewModelStore();
                // Calling getClass() throws a NullPointerException on a null store instead of
                // handing null to the delegate.
                store.getClass();
                return store;
            }
        }
        final class FactoryProducer extends Lambda implements Function0 {
            public FactoryProducer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return BrowserFragment.this.requireActivity().getDefaultViewModelProviderFactory();
            }
        }
        this.viewModelDelegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(MainViewModel.class),
                new StoreProducer(),
                new FactoryProducer());

        // The launchers are registered in the constructor because registerForActivityResult must
        // be called before the fragment is created; each ResultHandler receives this fragment and
        // an index from 0 to 2 matching its launcher.
        this.folderPickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), new ResultHandler(this, 0));
        this.filePickerLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ResultHandler(this, 1));
        this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ResultHandler(this, 2));
    }

    public FileAdapter adapter;
    
    public final ActivityResultLauncher folderPickerLauncher;
    public final ActivityResultLauncher filePickerLauncher;
    public final ActivityResultLauncher permissionLauncher;

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Calling getClass() makes a null item throw a NullPointerException.
        item.getClass();
        // Only the new-folder item is consumed; returning false for others leaves them to the
        // activity or other fragments.
        if (item.getItemId() == R.id.action_new_folder) {
            FragmentActivity host = getActivity();
            // Under another activity type the click does nothing but still returns true, so it is
            // consumed.
            MainActivity mainActivity = host instanceof MainActivity ? (MainActivity) host : null;
            if (mainActivity != null) {
                mainActivity.onBrowserMenuSelected();
            }
            return true;
        }
        return false;
    }

    /**
     * isFile picks both the hint and the title resource; CreateEntryListener gets the EditText,
     * this fragment and the same flag, so the typed text is available to it when the positive
     * button is pressed.
     */
    public final void showNameDialog(final boolean isFile) {
        final EditText editText = new EditText(getContext());
        editText.setHint(getString(isFile ? R.string.hint_file_name : R.string.hint_folder_name));
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireContext());
        dialogBuilder.setTitle(isFile ? R.string.dialog_new_file : R.string.dialog_new_folder);
        dialogBuilder.setView(editText);
        dialogBuilder.setPositiveButton(R.string.create, new CreateEntryListener(editText, this, isFile));
        // With a null listener the cancel button only dismisses the dialog.
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.show();
    }

    public final void showPopupMenu(View anchor) {
        PopupMenu popup = new PopupMenu(requireContext(), anchor);
        Menu menu = popup.getMenu();
        menu.getClass();
        // The items are added by title without ids, so the listener is given the three MenuItem
        // references, the only handles that identify them.
        final MenuItem newFolder = menu.add(R.string.new_folder);
        final MenuItem newFile = menu.add(R.string.new_file);
        final MenuItem importFile = menu.add(R.string.import_file);
        
        popup.setOnMenuItemClickListener(new PopupItemListener(newFolder, this, newFile, importFile));
        popup.show();
    }

    /**
     * Prefills the field with the current name; RenameListener receives the EditText, the original
     * File and this fragment.
     */
    public final void showRenameDialog(final File file) {
        final EditText editText = new EditText(getContext());
        editText.setText(file.getName());
        
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireContext());
        dialogBuilder.setTitle(R.string.rename_title);
        dialogBuilder.setView(editText);
        dialogBuilder.setPositiveButton(R.string.rename, new RenameListener(editText, file, this));
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.show();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.getClass();
        inflater.getClass();
        // Called only after setHasOptionsMenu(true), which onCreateView does just in the
        // single-pane layout.
        inflater.inflate(R.menu.browser, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole body sits in a try so that checked exceptions from JSON parsing pass through
        // rethrowUnchecked unchanged instead of being declared or wrapped.
        try {
            inflater.getClass();

            // Configuration-dependent resource; true selects the two-pane layout.
            boolean isTwoPane = getResources().getBoolean(R.bool.tablet);

            // Single-pane gets the options menu; two-pane shows mobile_actions instead.
            if (!isTwoPane) {
                setHasOptionsMenu(true);
            }

            View rootView = inflater.inflate(R.layout.fragment_browser, container, false);
            RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
            FloatingActionButton fab = rootView.findViewById(R.id.fab_add);

            // The null checks allow layouts that lack these views.
            View viewerContainer = rootView.findViewById(R.id.viewer_container);
            if (viewerContainer != null) {
                viewerContainer.setVisibility(isTwoPane ? View.VISIBLE : View.GONE);
            }
            
            View mobileActions = rootView.findViewById(R.id.mobile_actions);
            if (mobileActions != null) {
                mobileActions.setVisibility(isTwoPane ? View.VISIBLE : View.GONE);
            }
            
            if (isTwoPane) {
                // Padding is cleared only in two-pane; single-pane keeps the layout's padding.
                recyclerView.setPadding(0, 0, 0, 0);
            }
            
            // Workspace root in internal storage, also used as the fallback project directory.
            java.io.File defaultBaseDir = new java.io.File(requireContext().getFilesDir(), "projects");
            // The restore runs only while currentDir is null, so recreating just the view while
            // the activity-scoped model already holds a directory skips it.
            if (getViewModel().currentDir.getValue() == null) {
                // Restore the saved browser and editor state
                MainViewModel model = getViewModel();
                Context context = requireContext();
                MutableLiveData currentFile = model.currentFile;
                MutableLiveData openFiles = model.openFiles;
                MutableLiveData projectDir = model.projectDir;
                // The directory is created before setWorkspaceDir receives it; the mkdirs result
                // is not checked.
                if (!defaultBaseDir.exists()) {
                    defaultBaseDir.mkdirs();
                }
                model.setWorkspaceDir(defaultBaseDir);
                LinkedHashMap contents = model.fileContents;
                SharedPreferences prefs = context.getSharedPreferences(model.prefsName, Context.MODE_PRIVATE);
                // Defaults for absent keys: the files tab, PDF quality 1, theme mode 0 and font
                // size 14.
                model.selectedTab.setValue(prefs.getInt(model.keySelectedTab, R.id.navigation_files));
                model.pdfQualityState.setValue(prefs.getInt(model.keyPdfQuality, 1));
                model.pdfThemeModeState.setValue(prefs.getInt(model.keyPdfThemeMode, 0));
                model.fontSize.setValue(prefs.getFloat(model.keyFontSize, 14.0F));
                // Saved buffers are a JSON object mapping path key to text; the legacy key is read
                // only when the current key is absent, never merged with it.
                String contentsJson = prefs.getString(model.keyContents, null);
                if (contentsJson == null) {
                    contentsJson = prefs.getString(model.keyLegacyContents, null);
                }
                if (contentsJson != null) {
                    JSONObject object = new JSONObject(contentsJson);
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        contents.put(key, object.getString(key));
                    }
                }
                String markedJson = prefs.getString(model.keyMarkedPaths, null);
                if (markedJson != null) {
                    JSONArray array = new JSONArray(markedJson);
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        // markedPaths is a Set, so repeated paths collapse into one entry.
                        Set set = model.markedPaths;
                        set.add(array.getString(i));
                    }
                }
                String mainPath = prefs.getString(model.keyMainFile, null);
                File mainFile = mainPath != null ? new File(mainPath) : null;
                // A saved path is kept only if it still exists as the right kind, a file here and
                // a directory for the project; stale entries are dropped without notice.
                if (mainFile != null && mainFile.exists() && mainFile.isFile()) {
                    model.mainFile.setValue(mainFile);
                }
                String projectPath = prefs.getString(model.keyProjectDir, null);
                File savedProjectDir = projectPath != null ? new File(projectPath) : null;
                if (savedProjectDir != null && savedProjectDir.exists() && savedProjectDir.isDirectory()) {
                    projectDir.setValue(savedProjectDir);
                }
                String openFilesJson = prefs.getString(model.keyOpenFiles, null);
                if (openFilesJson != null) {
                    // Paths under /virtual/unsaved/ are kept without a disk check, and other paths
                    // only if they are existing files, read as UTF-8 unless a buffer is already
                    // saved. Example: [/virtual/unsaved/a, /x/gone.tex, /x/b.tex] with gone.tex
                    // deleted yields [a, b.tex], and b.tex is read only if contents lacks its key.
                    ArrayList list = new ArrayList<>();
                    JSONArray array = new JSONArray(openFilesJson);
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        String path = array.getString(i);
                        File openedFile = new File(path);
                        if (path.startsWith("/virtual/unsaved/")) {
                            list.add(openedFile);
                        } else if (openedFile.exists() && openedFile.isFile()) {
                            list.add(openedFile);
                            String key = MainViewModel.pathKey(openedFile);
                            if (!contents.containsKey(key)) {
                                contents.put(key, FilesKt.readText(openedFile, Charsets.UTF_8));
                            }
                        }
                    }
                    // If every entry was stale, openFiles is left as it was rather than set to an
                    // empty list.
                    if (!list.isEmpty()) {
                        openFiles.setValue(list);
                    }
                }
                String openPath = prefs.getString(model.keyOpenFile, null);
                File openFile = openPath != null ? new File(openPath) : null;
                if (openFile != null) {
                    // The editor text is the restored buffer when there is one; otherwise an
                    // unsaved file starts empty and a disk file is read as UTF-8.
                    String key = MainViewModel.pathKey(openFile);
                    boolean unsaved = key.startsWith("/virtual/unsaved/");
                    if (unsaved || openFile.exists() && openFile.isFile()) {
                        currentFile.setValue(openFile);
                        MutableLiveData editorText = model.editorText;
                        String text = (String) contents.get(key);
                        if (text == null) {
                            if (unsaved) {
                                text = "";
                            } else {
                                text = FilesKt.readText(openFile, Charsets.UTF_8);
                            }
                        }
                        editorText.setValue(text);
                    }
                }
                String pdfPath = prefs.getString(model.keyLastPdf, null);
                File pdfFile = pdfPath != null ? new File(pdfPath) : null;
                if (pdfFile != null && pdfFile.exists() && pdfFile.isFile()) {
                    model.lastPdf.setValue(pdfFile);
                }
                String viewerPath = prefs.getString(model.keyViewerFile, null);
                File viewerFile = viewerPath != null ? new File(viewerPath) : null;
                // Unlike the PDF, the viewer file only has to exist, so a directory is accepted.
                if (viewerFile != null && viewerFile.exists()) {
                    model.viewerFile.setValue(viewerFile);
                }
                // Falls back to the workspace root when no valid project directory was saved.
                if (projectDir.getValue() == null) {
                    projectDir.setValue(defaultBaseDir);
                }
                // With open files but no restored current file, the last file in the list is
                // opened; with no open files, openDefaultFile runs; if a current file was
                // restored, nothing more is opened.
                Collection opened = (Collection) openFiles.getValue();
                if (opened != null && !opened.isEmpty()) {
                    if (currentFile.getValue() == null) {
                        List list = (List) openFiles.getValue();
                        if (list != null) {
                            File last = (File) (list.isEmpty() ? null : list.get(list.size() - 1));
                            if (last != null) {
                                model.openFile(last, context);
                            }
                        }
                    }
                } else {
                    model.openDefaultFile(context);
                }
                // refresh runs last, after the directories and files above have been set.
                model.refresh();
            }
            
            // This is the same view as mobileActions above, now given a click listener; both
            // listeners receive this fragment and a distinct index.
            View btnView = rootView.findViewById(R.id.mobile_actions);
            View btnClose = rootView.findViewById(R.id.btn_close_viewer);

            if (btnView != null) {
                btnView.setOnClickListener(new BrowserClickListener(this, 1));
            }
            
            if (btnClose != null) {
                btnClose.setOnClickListener(new BrowserClickListener(this, 2));
            }
            
            // The adapter takes two callbacks, each built around this fragment.
            adapter = new FileAdapter(
                new IndexedCallback(1, this),
                new FileLongClickCallback(0, this)
            );

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);

            View emptyView = rootView.findViewById(R.id.empty_view);

            // Observing with the view lifecycle owner removes the observers when the view is
            // destroyed, so a recreated view does not add duplicates to the activity-scoped
            // LiveData; ObserverWrapper adapts each Function1 handler.
            getViewModel().directoryEntries.observe(getViewLifecycleOwner(), new ObserverWrapper(
                new EntriesObserver(isTwoPane, this, emptyView)));
            
            TextView pathTextView = rootView.findViewById(R.id.current_path_text);
            HorizontalScrollView breadcrumbScrollView = rootView.findViewById(R.id.breadcrumb_scroll_view);

            getViewModel().currentDir.observe(getViewLifecycleOwner(), new ObserverWrapper(
                new CurrentDirObserver(btnClose, this, isTwoPane, pathTextView, breadcrumbScrollView)));
            
            getViewModel().fabState.observe(getViewLifecycleOwner(), new ObserverWrapper(
                new ViewStateObserver(fab, 0)));
            
            fab.setOnClickListener(new BrowserClickListener(this, 0));
            
            // Hide the FAB in the two-pane layout
            if (getResources().getBoolean(R.bool.tablet)) {
                // Reads the same tablet flag as isTwoPane.
                fab.setVisibility(View.GONE);
            }
            
            return rootView;
        } catch (Throwable thrown) {
            // Rethrows the original throwable, checked or not, without wrapping it.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to the type parameter is erased, so no check happens and the throwable
        // propagates as is; the RuntimeException return type only lets callers write throw, since
        // this never returns.
        throw (T) thrown;
    }
}
