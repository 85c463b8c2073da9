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

import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.BrowserClickListener;
import unnamed.ClassRefs;
import unnamed.ContentTypeContract;
import unnamed.CreateEntryListener;
import unnamed.CurrentDirObserver;
import unnamed.DialogBuilder;
import unnamed.DialogParams;
import unnamed.EntriesObserver;
import unnamed.ErrorHelper;
import unnamed.FabObserver;
import unnamed.FileLongClickCallback;
import unnamed.IndexedCallback;
import unnamed.LambdaBase;
import unnamed.MenuModel;
import unnamed.ModelLazy;
import unnamed.ModelStore;
import unnamed.ObservableValue;
import unnamed.PopupHelper;
import unnamed.PopupItemListener;
import unnamed.PopupMenuHolder;
import unnamed.Producer;
import unnamed.RenameListener;
import unnamed.ResultContract;
import unnamed.ResultLauncher;
import unnamed.TextFiles;

public final class BrowserFragment extends BaseFragment {

    public final ModelLazy viewModelDelegate;
    public final MainViewModel getViewModel() {
        return (MainViewModel) viewModelDelegate.getValue();
    }

    public BrowserFragment() {
        final class StoreProducer extends LambdaBase implements Producer {
            public StoreProducer() {
                super(0);
            }

            @Override
            public final Object produce() {
                // getClass() forces a NullPointerException here if the host has no model store, so
                // ModelLazy never receives null.
                ModelStore store = BrowserFragment.this.requireHost().getModelStore();
                store.getClass();
                return store;
            }
        }
        final class ExtrasProducer extends LambdaBase implements Producer {
            public ExtrasProducer() {
                super(0);
            }

            @Override
            public final Object produce() {
                return BrowserFragment.this.requireHost().getDefaultExtras();
            }
        }
        final class FactoryProducer extends LambdaBase implements Producer {
            public FactoryProducer() {
                super(0);
            }

            @Override
            public final Object produce() {
                return BrowserFragment.this.requireHost().getDefaultFactory();
            }
        }
        this.viewModelDelegate = new ModelLazy(ClassRefs.of(MainViewModel.class),
                new StoreProducer(),
                new FactoryProducer(),
                new ExtrasProducer());

        // Result launchers are registered in the constructor, before the fragment is created; each
        // ResultHandler index selects how its result is handled.
        this.folderPickerLauncher = (ResultLauncher) registerForResult(new ResultHandler(this, 0), new ResultContract(2));
        this.filePickerLauncher = (ResultLauncher) registerForResult(new ResultHandler(this, 1), new ContentTypeContract("*/*"));
        this.permissionLauncher = (ResultLauncher) registerForResult(new ResultHandler(this, 2), new ResultContract(1));
    }

    public FileAdapter adapter;
    
    public final ResultLauncher folderPickerLauncher;
    public final ResultLauncher filePickerLauncher;
    public final ResultLauncher permissionLauncher;

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        item.getClass();
        if (item.getItemId() == R.id.action_new_folder) {
            BaseActivity host = getHostActivity();
            // Only a MainActivity host handles the menu action; the item is still reported as
            // consumed with any other host.
            MainActivity mainActivity = host instanceof MainActivity ? (MainActivity) host : null;
            if (mainActivity != null) {
                mainActivity.onBrowserMenuSelected();
            }
            return true;
        }
        return false;
    }

    public final void showNameDialog(final boolean z) {
        final EditText editText = new EditText(getHostContext());
        editText.setHint(getStringResource(z ? R.string.hint_file_name : R.string.hint_folder_name));
        DialogBuilder dVar = new DialogBuilder(requireHostContext());
        dVar.setTitle(z ? R.string.dialog_new_file : R.string.dialog_new_folder);
        ((DialogParams) dVar.params).view = editText;
        dVar.setPositiveButton(R.string.create, new CreateEntryListener(editText, this, z));
        dVar.setNegativeButton(R.string.cancel, null);
        dVar.show();
    }

    public final void showPopupMenu(View anchor) {
        PopupMenuHolder popup = new PopupMenuHolder(requireHostContext(), anchor);
        MenuModel menu = (MenuModel) popup.menu;
        menu.getClass();
        final MenuItem newFolder = menu.add(R.string.new_folder);
        final MenuItem newFile = menu.add(R.string.new_file);
        final MenuItem importFile = menu.add(R.string.import_file);
        
        popup.itemClickListener = new PopupItemListener(newFolder, this, newFile, importFile);
        PopupHelper menuPopupHelper = (PopupHelper) popup.helper;
        // Opening the popup again while it is already showing does nothing.
        if (menuPopupHelper.isShowing()) {
            return;
        }
        if (menuPopupHelper.anchorView != null) {
            menuPopupHelper.showPopup(0, 0, false, false);
        } else {
            // Without an anchor view the popup cannot be positioned, so this fails with an
            // IllegalStateException.
            ErrorHelper.throwIllegalState("MenuPopupHelper cannot be used without an anchor");
        }
    }

    public final void showRenameDialog(final File file) {
        final EditText editText = new EditText(getHostContext());
        editText.setText(file.getName());
        
        DialogBuilder dVar = new DialogBuilder(requireHostContext());
        dVar.setTitle(R.string.rename_title);
        ((DialogParams) dVar.params).view = editText;
        dVar.setPositiveButton(R.string.rename, new RenameListener(editText, file, this));
        dVar.setNegativeButton(R.string.cancel, null);
        dVar.show();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.getClass();
        inflater.getClass();
        inflater.inflate(R.menu.browser, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        try {
            inflater.getClass();

            // The "tablet" resource selects the two-pane layout; the options menu is enabled only
            // in single-pane mode.
            boolean isTwoPane = requireResources().getBoolean(R.bool.tablet);

            if (!isTwoPane) {
                enableOptionsMenu();
            }

            View rootView = inflater.inflate(R.layout.fragment_browser, container, false);
            RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
            FloatingActionButton fab = rootView.findViewById(R.id.fab_add);

            View viewerContainer = rootView.findViewById(R.id.viewer_container);
            if (viewerContainer != null) {
                viewerContainer.setVisibility(isTwoPane ? View.VISIBLE : View.GONE);
            }
            
            View mobileActions = rootView.findViewById(R.id.mobile_actions);
            if (mobileActions != null) {
                mobileActions.setVisibility(isTwoPane ? View.VISIBLE : View.GONE);
            }
            
            if (isTwoPane) {
                recyclerView.setPadding(0, 0, 0, 0);
            }
            
            java.io.File defaultBaseDir = new java.io.File(requireHostContext().getFilesDir(), "projects");
            // Restoration runs only while currentDir is still null, so a recreated view reuses the
            // existing model state instead of reloading preferences over it.
            if (getViewModel().currentDir.getValue() == null) {
                // Restore the saved browser and editor state
                MainViewModel model = getViewModel();
                Context context = requireHostContext();
                ObservableValue currentFile = model.currentFile;
                ObservableValue openFiles = model.openFiles;
                ObservableValue projectDir = model.projectDir;
                // mkdirs is attempted only if the directory is missing; its result is not checked.
                if (!defaultBaseDir.exists()) {
                    defaultBaseDir.mkdirs();
                }
                model.baseDir = defaultBaseDir;
                LinkedHashMap contents = model.fileContents;
                SharedPreferences prefs = context.getSharedPreferences(model.prefsName, 0);
                model.selectedTab.setValue(prefs.getInt(model.keySelectedTab, 2131231124));
                model.displayMode.setValue(prefs.getInt(model.keyDisplayMode, 1));
                model.sortOrder.setValue(prefs.getInt(model.keySortOrder, 0));
                model.fontSize.setValue(prefs.getFloat(model.keyFontSize, 14.0F));
                String contentsJson = prefs.getString(model.keyContents, null);
                // The newer contents key takes precedence; the legacy key is read only when the
                // newer one is absent.
                if (contentsJson == null) {
                    contentsJson = prefs.getString(model.keyLegacyContents, null);
                }
                if (contentsJson != null) {
                    // Parse errors throw JSONException, which the surrounding catch rethrows
                    // unchecked, so malformed saved JSON aborts view creation.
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
                        Set set = model.markedPaths;
                        set.add(array.getString(i));
                    }
                }
                String mainPath = prefs.getString(model.keyMainFile, null);
                File mainFile = mainPath != null ? new File(mainPath) : null;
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
                    ArrayList list = new ArrayList<>();
                    JSONArray array = new JSONArray(openFilesJson);
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        String path = array.getString(i);
                        File openedFile = new File(path);
                        // Paths under this prefix have no file on disk, so they are kept without
                        // an existence check and without reading contents.
                        if (path.startsWith("/virtual/unsaved/")) {
                            list.add(openedFile);
                        } else if (openedFile.exists() && openedFile.isFile()) {
                            list.add(openedFile);
                            String key = MainViewModel.pathKey(openedFile);
                            // Text already restored from saved contents wins over the file on
                            // disk, so unsaved edits survive a restart.
                            if (!contents.containsKey(key)) {
                                contents.put(key, TextFiles.read(openedFile));
                            }
                        }
                    }
                    if (!list.isEmpty()) {
                        openFiles.setValue(list);
                    }
                }
                String openPath = prefs.getString(model.keyOpenFile, null);
                File openFile = openPath != null ? new File(openPath) : null;
                if (openFile != null) {
                    String key = MainViewModel.pathKey(openFile);
                    boolean unsaved = key.startsWith("/virtual/unsaved/");
                    if (unsaved || openFile.exists() && openFile.isFile()) {
                        currentFile.setValue(openFile);
                        ObservableValue editorText = model.editorText;
                        String text = (String) contents.get(key);
                        // With no cached text, an unsaved entry starts empty and a real file is
                        // read from disk.
                        if (text == null) {
                            if (unsaved) {
                                text = "";
                            } else {
                                text = TextFiles.read(openFile);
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
                // Unlike the other restored paths, the viewer entry only has to exist, so a
                // directory is accepted here.
                if (viewerFile != null && viewerFile.exists()) {
                    model.viewerFile.setValue(viewerFile);
                }
                // Falls back to the base directory when no saved project directory survived the
                // checks above.
                if (projectDir.getValue() == null) {
                    projectDir.setValue(defaultBaseDir);
                }
                Collection opened = (Collection) openFiles.getValue();
                // When files were reopened but none is current, the last one in the list becomes
                // current; with no open files at all a default file is opened instead.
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
                // Runs after projectDir and the open files are set, so the refresh sees the
                // restored state.
                model.refresh();
            }
            
            View btnView = rootView.findViewById(R.id.mobile_actions);
            View btnClose = rootView.findViewById(R.id.btn_close_viewer);

            if (btnView != null) {
                btnView.setOnClickListener(new BrowserClickListener(this, 1));
            }
            
            if (btnClose != null) {
                btnClose.setOnClickListener(new BrowserClickListener(this, 2));
            }
            
            adapter = new FileAdapter(
                new IndexedCallback(1, this),
                new FileLongClickCallback(0, this)
            );

            recyclerView.setLayoutManager(new LinearLayoutManager(getHostContext()));
            recyclerView.setAdapter(adapter);

            View emptyView = rootView.findViewById(R.id.empty_view);

            getViewModel().directoryEntries.observe(getViewLifecycleHost(), new ObserverWrapper(
                new EntriesObserver(isTwoPane, this, emptyView)));
            
            TextView pathTextView = rootView.findViewById(R.id.current_path_text);
            HorizontalScrollView breadcrumbScrollView = rootView.findViewById(R.id.breadcrumb_scroll_view);

            getViewModel().currentDir.observe(getViewLifecycleHost(), new ObserverWrapper(
                new CurrentDirObserver(btnClose, this, isTwoPane, pathTextView, breadcrumbScrollView)));
            
            getViewModel().fabState.observe(getViewLifecycleHost(), new ObserverWrapper(
                new FabObserver(fab, 0)));
            
            fab.setOnClickListener(new BrowserClickListener(this, 0));
            
            // Hide the FAB in the two-pane layout
            if (requireResources().getBoolean(R.bool.tablet)) {
                fab.setVisibility(View.GONE);
            }
            
            return rootView;
        } catch (Throwable thrown) {
            // Checked exceptions such as JSONException leave as-is, without being wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable escape a method that declares only T; the
        // return type exists so callers can write "throw".
        throw (T) thrown;
    }
}
