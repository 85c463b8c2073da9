/*
 * Hosts the LaTeX editor screen. In onCreate it builds the helper objects, restores the last
 * session's tabs, editor/PDF split and preview from shared preferences, and wires the toolbar,
 * symbol bar, find bar and touch listeners; onPause writes the same preference keys back. Each of
 * the seven helpers (TabManager, FindReplaceController, SessionState, DropboxHelper, FileBrowser,
 * DropboxBrowser, CompileController) receives this activity, and several also get its binding,
 * coroutine scope, temp directory or result launchers, so they must exist before any listener
 * fires. The PDF preview is a RecyclerView fed by a single PdfPageAdapter, which openPdf either
 * reloads in place for the same path or replaces. Undo and redo swap whole-text snapshots between
 * the active tab's two stacks, and save writes the editor text locally and can then upload it in
 * the background.
 */
package com.galvimex.mobilelatex;

import app.editor.ActivityResultDispatcher;
import app.editor.AppInitTask;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Html;
import android.util.LruCache;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.contract.ActivityResultContracts;
import app.editor.CompileController;
import app.editor.DropboxHelper;
import app.editor.DropboxBrowser;
import app.editor.FileSyncWorker;
import app.editor.ImportConflictTask;
import app.editor.UndoState;
import app.editor.TabItem;
import app.editor.EditorTextWatcher;
import app.editor.FileActionListener;
import app.editor.FilePickerMode;
import app.editor.FileBrowser;
import app.editor.FindReplaceController;
import app.editor.MainActivityCallback;
import app.editor.MainDialogListener;
import app.editor.LayoutRunnable;
import app.editor.PdfPageAdapter;
import app.editor.PdfPinchZoomListener;
import app.editor.PdfScrollRestoreRunnable;
import app.editor.ToolbarInsetsListener;
import app.editor.FindBarClickListener;
import app.editor.FindTextWatcher;
import app.editor.InsertTextListener;
import app.editor.RemotePathsCallback;
import app.editor.TabManager;
import app.editor.MainToolbarClickListener;
import app.editor.ToolbarLongClickListener;
import app.editor.SplitterTouchListener;

import com.dropbox.core.android.Auth;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.editor.CompileLogAppender;
import app.editor.SessionState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;

import app.editor.FileTreeUtils;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class MainActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate right after inflation; nearly every method reads it, so nothing here
     * may run before onCreate has set it.
     */
    public ActivityMainBinding binding;
    /**
     * Set by saveFile to the last file written successfully; a failed write leaves it unchanged.
     */
    public File currentFile;
    /**
     * Copied into each newly created adapter in openPdf, so the zoom level carries over when a
     * different PDF is opened; starts at 1.0.
     */
    public float pdfZoom = 1.0f;
    /**
     * Null until the first openPdf. A reload of the same absolute path reuses this adapter; any
     * other path replaces it with a new one.
     */
    public PdfPageAdapter pdfAdapter;

    public TabManager tabManager;
    public FindReplaceController searchManager;

    public FileBrowser fileSystemManager;
    public DropboxHelper dropboxHelper;
    public CompileController compilationManager;
    public SessionState stateManager;
    /**
     * Runs on the main dispatcher under a SupervisorJob, so one failed child launch does not
     * cancel its siblings. Sync and upload work is launched here with Dispatchers.getIO(), and
     * onDestroy cancels the whole scope.
     */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(SupervisorKt.SupervisorJob(null)));
    /**
     * Insertion-ordered set with no duplicates, handed to FileBrowser in onCreate.
     */
    public final LinkedHashSet pendingRequests = new LinkedHashSet();
    public DropboxBrowser dropboxSync;
    /**
     * Created in onCreate with a PdfPinchZoomListener, which receives its scale callbacks.
     */
    public ScaleGestureDetector scaleDetector;

    /**
     * Evaluated once, on the first getValue, and the same File is then reused. onCreate's calls
     * for FileBrowser and CompileController trigger it, and save reads it again for uploads.
     */
    public final Lazy tempDirProvider = LazyKt.lazy(new AppInitTask(this, 2));

    /**
     * Implemented in the native library loaded by the static block below. It takes the command as
     * an argument array plus a working directory and a main directory, and returns a String.
     */
    public final native String executeCommand(String[] command, String cwd, String mainDir);

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, so field
     * initialisers are a valid place for it. This launcher uses the multiple-document open
     * contract, and its result goes to ActivityResultDispatcher kind 0.
     */
    public final ActivityResultLauncher filePickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenMultipleDocuments(), new ActivityResultDispatcher(this, 0));

    /**
     * Uses the document-tree contract; its result is routed to ActivityResultDispatcher kind 1.
     */
    public final ActivityResultLauncher dropboxAuthLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), new ActivityResultDispatcher(this, 1));

    /**
     * Uses the create-document contract, with results going to dispatcher kind 2. It is handed to
     * FileBrowser as its save launcher.
     */
    public final ActivityResultLauncher saveLauncher = registerForActivityResult(new ActivityResultContracts.CreateDocument(), new ActivityResultDispatcher(this, 2));

    /**
     * A second document-tree launcher, routed to dispatcher kind 3 and handed to FileBrowser.
     */
    public final ActivityResultLauncher folderPickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), new ActivityResultDispatcher(this, 3));

    /**
     * One shared watcher instance. onCreate attaches it to the editor only after the session
     * restore has finished.
     */
    public final EditorTextWatcher editTextWatcher = new EditorTextWatcher(this);

    static {
        // Runs when the class is initialised, so the native method is bound before any instance
        // can call it. If the library cannot be found, the class fails to load with
        // UnsatisfiedLinkError.
        System.loadLibrary("mobilelatex");
    }

    /**
     * Static entry point that passes isInitial = true, which bypasses the five-minute throttle in
     * syncDropbox, together with a null callback.
     */
    public static void forceSyncDropbox(MainActivity activity) {
        activity.syncDropbox(true, null);
    }

    /**
     * Refreshes both buttons from the active tab. getOrNull returns null when selectedIndex lies
     * outside the list (for example -1 with no tab open), and both buttons are then disabled and
     * dimmed to 30% alpha.
     */
    public final void updateUndoRedoState() {
        TabManager tabManager = this.tabManager;
        TabItem currentTab = (TabItem) CollectionsKt.getOrNull(tabManager.tabs, tabManager.selectedIndex);
        ActivityMainBinding binding = this.binding;

        View btnUndo = binding.btnUndo;
        boolean hasRedo = false;
        // Both the null checks and the emptiness check must pass. A tab whose undo stack holds one
        // snapshot enables Undo; an empty stack disables it.
        btnUndo.setEnabled(currentTab != null && currentTab.undoStack != null && !currentTab.undoStack.isEmpty());
        btnUndo.setAlpha(btnUndo.isEnabled() ? 1.0f : 0.3f);

        View btnRedo = binding.btnRedo;
        if (currentTab != null && currentTab.redoStack != null && !currentTab.redoStack.isEmpty()) {
            hasRedo = true;
        }

        btnRedo.setEnabled(hasRedo);
        btnRedo.setAlpha(btnRedo.isEnabled() ? 1.0f : 0.3f);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Runs before onCreate, which is why the locale has to be applied here: resources are
        // resolved through the context passed to super. When no preference is stored, "id" is
        // used.
        SharedPreferences prefs = newBase.getSharedPreferences("MobileLaTeXPrefs", Context.MODE_PRIVATE);
        String lang = prefs.getString("ui_lang", "id");
        if (lang == null) {
            lang = "id";
        }

        Locale locale = new Locale(lang);
        // Also changes the JVM-wide default locale, which affects later String.format and date
        // formatting in the whole process, not just this activity's resources.
        Locale.setDefault(locale);
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(locale);

        // The wrapped context carries the copied configuration with the chosen locale, so every
        // string the activity loads comes from that language's resources.
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Follow the system day/night setting
        if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            // Set only when it differs, and before super.onCreate, so the theme is resolved with
            // the right night mode before any view is inflated.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
        
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // On API 30 and above (including 35+) the decor stops fitting system windows, so content
        // draws behind the bars and the insets listener set later pads the layout. Older versions
        // instead OR legacy system UI visibility flags into the decor's current flags.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
        } else {
            if (Build.VERSION.SDK_INT >= 30) {
                WindowCompat.setDecorFitsSystemWindows(window, false);
            } else {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x700);
            }
        }

        // The binding must exist before the helpers below, because TabManager,
        // FindReplaceController and CompileController take it in their constructors.
        ActivityMainBinding binding = ActivityMainBinding.inflate(this.getLayoutInflater());
        this.binding = binding;
        this.setContentView(binding.getRoot());

        // Must be built before SessionState, which keeps this TabManager and reads it again during
        // restore and in onPause.
        this.tabManager = new TabManager(this, binding, new MainActivityCallback(this, 3), new AppInitTask(this, 3));

        this.searchManager = new FindReplaceController(this, binding);

        this.stateManager = new SessionState(this, this.tabManager);
        DropboxHelper dropboxHelper = new DropboxHelper(this);
        // Loads any stored client before the message callback is attached. save and syncDropbox
        // later call getClient and skip their work when it returns null.
        dropboxHelper.loadClient();
        dropboxHelper.messageCallback = new MainActivityCallback(this, 0);
        this.dropboxHelper = dropboxHelper;

        // This is the first getValue on tempDirProvider, so the temp directory is computed here.
        // CompileController below then receives the same File.
        FileBrowser fileSystemManager = new FileBrowser(this, this.tabManager, dropboxHelper, (File) this.tempDirProvider.getValue(), this.scope, this.pendingRequests, this.saveLauncher, this.folderPickerLauncher);
        this.fileSystemManager = fileSystemManager;
        // Needs the FileBrowser just created, so this line has to come after it.
        this.dropboxSync = new DropboxBrowser(this, this.dropboxHelper, this.scope, fileSystemManager);

        this.compilationManager = new CompileController(this, binding, this.tabManager, dropboxHelper, (File) this.tempDirProvider.getValue(), this.scope);
        View decorView = this.getWindow().getDecorView();

        // lightBars is true outside night mode, which asks for dark status and navigation bar
        // icons over a light background.
        boolean lightBars = (this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES;
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, decorView);

        insetsController.setAppearanceLightStatusBars(lightBars);
        insetsController.setAppearanceLightNavigationBars(lightBars);
        // The AppInitTask is started on a new daemon thread here, so its work runs off the main
        // thread while startup continues.
        ThreadsKt.thread(true, false, null, null, -1, new AppInitTask(this, 0));

        // A vertical LinearLayoutManager. openPdf depends on it being a LinearLayoutManager to
        // save and restore the first visible page.
        this.binding.pdfRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        RecyclerView.ItemAnimator animator = this.binding.pdfRecyclerView.getItemAnimator();
        DefaultItemAnimator theAnimator = animator instanceof DefaultItemAnimator ? (DefaultItemAnimator) animator : null;
        if (theAnimator != null) {
            // With change animations off, notifyDataSetChanged rebinds pages in place instead of
            // cross-fading between an old and a new view holder.
            theAnimator.setSupportsChangeAnimations(false);
        }

        // The share and close-preview buttons stay disabled until openPdf enables them.
        this.setPreviewButtonsEnabled(false);
        FileBrowser fs = this.fileSystemManager;
        SessionState stateManager = this.stateManager;

        // onPause stores "" when there is no directory. An empty string still produces a File with
        // an empty path here; only a missing key yields null.
        String lastDirPath = stateManager.prefs.getString("lastVisitedDir", null);
        fs.currentDir = lastDirPath != null ? new File(lastDirPath) : null;

        // Restore the open tabs and the editor/PDF split of the last session
        SessionState sm = this.stateManager;
        ActivityMainBinding bind = this.binding;
        TabManager tm = sm.tabManager;
        SharedPreferences prefs = sm.prefs;
        // On first launch the key is absent, so the whole restore, including the split weights, is
        // skipped.
        String openTabsJson = prefs.getString("openTabs", null);
        if (openTabsJson != null) {
            // The PDF pane gets the remainder so the two weights sum to 1. For example, a stored
            // 0.7 gives the PDF pane 0.3. The default is 0.5/0.5.
            float editorWeight = prefs.getFloat("editorWeight", 0.5f);
            ViewGroup.LayoutParams layoutParams = bind.editorArea.getLayoutParams();
            ConstraintLayout.LayoutParams editorParams = (ConstraintLayout.LayoutParams) layoutParams;
            editorParams.horizontalWeight = editorWeight;

            ViewGroup.LayoutParams pdfLayoutParams = bind.pdfViewerArea.getLayoutParams();
            ConstraintLayout.LayoutParams pdfParams = (ConstraintLayout.LayoutParams) pdfLayoutParams;
            pdfParams.horizontalWeight = 1.0f - editorWeight;

            // A malformed array or a missing "filePath", "tempName" or "content" key throws. The
            // exception is only printed, and tabs added before the failure stay in the list.
            try {
                JSONArray jsonArray = new JSONArray(openTabsJson);
                tm.tabs.clear();
                int i = 0;
                for (int len = jsonArray.length(); i < len; i++) {
                    JSONObject tabJson = jsonArray.getJSONObject(i);
                    String filePath = tabJson.getString("filePath");
                    // An empty filePath is the marker onPause writes for an unsaved tab, so it is
                    // read back as a null file.
                    TabItem tab = new TabItem(filePath.length() > 0 ? new File(filePath) : null, tabJson.getString("tempName"), tabJson.getString("content"), tabJson.optBoolean("isModified", false), 240);
                    tab.selectionStart = tabJson.optInt("selectionStart", 0);
                    tab.selectionEnd = tabJson.optInt("selectionEnd", 0);
                    tm.tabs.add(tab);
                }

                // Clamps the stored index into 0..size-1. With 3 tabs, a stored 5 becomes 2 and a
                // stored -1 becomes 0. The range cannot be empty here because the list was just
                // checked to be non-empty.
                if (!tm.tabs.isEmpty()) {
                    int activeIndex = prefs.getInt("activeTabIndex", 0);
                    ArrayList tabs = tm.tabs;
                    int last = tabs.size() - 1;
                    IntRange validIndices = new IntRange(0, last);
                    int firstIndex = validIndices.getFirst();
                    int lastIndex = validIndices.getLast();

                    int finalIndex;
                    if (validIndices.isEmpty()) {
                        throw new IllegalArgumentException("Cannot coerce value to an empty range: " + validIndices + ".");
                    }

                    if (activeIndex < firstIndex) {
                        finalIndex = firstIndex;
                    } else if (activeIndex > lastIndex) {
                        finalIndex = lastIndex;
                    } else {
                        finalIndex = activeIndex;
                    }

                    tm.selectTab(finalIndex);
                    String pdfPath = prefs.getString("lastPdfPath", "");
                    // The preview is reopened only if it was visible at pause time, the stored
                    // path is non-empty, and the file still exists on disk.
                    if (prefs.getBoolean("isPdfVisible", false) && pdfPath != null && pdfPath.length() != 0) {
                        File pdfFile = new File(pdfPath);
                        if (pdfFile.exists()) {
                            this.compilationManager.texFile = pdfFile;
                            this.openPdf(pdfFile);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Runs after the restore, so a pdfAdapter that openPdf created above also picks up the
        // dark-mode and resolution preferences.
        this.applyEditorPreferences();

        // Guarantees at least one tab, whether nothing was stored or the restore threw before
        // adding any tab.
        if (this.tabManager.tabs.isEmpty()) {
            this.tabManager.addUntitledTab();
        }

        // The watcher is attached only after selectTab has loaded the restored text, so that load
        // is never recorded as a user edit.
        binding.editText.addTextChangedListener(this.editTextWatcher);
        this.binding.editText.setOnUndoRedoRequest(new MainActivityCallback(this, 1));
        // Every toolbar button uses the same listener class; the integer kind selects which action
        // it performs.
        this.binding.btnNew.setOnClickListener(new MainToolbarClickListener(this, 0));
        this.binding.btnBrowser.setOnClickListener(new MainToolbarClickListener(this, 4));
        this.binding.btnBrowser.setOnLongClickListener(new ToolbarLongClickListener(this, 0));
        this.binding.btnSave.setOnClickListener(new MainToolbarClickListener(this, 5));
        this.binding.btnSave.setOnLongClickListener(new ToolbarLongClickListener(this, 1));
        this.binding.btnUndo.setOnClickListener(new MainToolbarClickListener(this, 6));
        this.binding.btnRedo.setOnClickListener(new MainToolbarClickListener(this, 7));
        this.binding.btnFind.setOnClickListener(new MainToolbarClickListener(this, 8));
        this.binding.btnCompile.setOnClickListener(new MainToolbarClickListener(this, 9));
        this.binding.btnTerminal.setOnClickListener(new MainToolbarClickListener(this, 10));
        this.binding.btnSettings.setOnClickListener(new MainToolbarClickListener(this, 1));
        this.binding.btnShare.setOnClickListener(new MainToolbarClickListener(this, 2));
        this.binding.btnClosePreview.setOnClickListener(new MainToolbarClickListener(this, 3));

        // Each pair is a button label and the text it inserts. Only "TAB" differs from its label:
        // it inserts four spaces.
        List<Pair<String, String>> symbols = Arrays.asList(
                new Pair<>("TAB", "    "),
                new Pair<>("\\", "\\"),
                new Pair<>("{", "{"),
                new Pair<>("}", "}"),
                new Pair<>("[", "["),
                new Pair<>("]", "]"),
                new Pair<>("_", "_"),
                new Pair<>("^", "^"),
                new Pair<>("$", "$"),
                new Pair<>("&", "&"),
                new Pair<>("%", "%"),
                new Pair<>("#", "#"),
                new Pair<>("~", "~"),
                new Pair<>("|", "|"),
                new Pair<>("(", "("),
                new Pair<>(")", ")"),
                new Pair<>("<", "<"),
                new Pair<>(">", ">"),
                new Pair<>("\"", "\""),
                new Pair<>("'", "'"),
                new Pair<>("*", "*"),
                new Pair<>("/", "/"));

        // The container is cleared first, so it holds only the buttons added by this loop.
        this.binding.symbolContainer.removeAllViews();
        float density = this.getResources().getDisplayMetrics().density;
        // Converts dp to pixels. At density 2.0, buttons are 72 px square with a 12 px end margin.
        int buttonSize = (int) (36 * density);
        int margin = (int) (6 * density);

        for (Pair<String, String> symbol : symbols) {
            String displayText = symbol.getFirst();
            String insertText = symbol.getSecond();

            Button button = new Button(this);
            button.setText(displayText);
            button.setMinWidth(0);
            button.setMinHeight(0);
            // Removing the state-list animator drops the default button elevation animation, and
            // zero minimum sizes and padding let the fixed square size apply exactly.
            button.setStateListAnimator(null);
            button.setPadding(0, 0, 0, 0);
            button.setGravity(Gravity.CENTER);
            button.setBackground(getDrawable(R.drawable.bg_symbol_button));
            button.setAllCaps(false);
            button.setTextSize(12.0f);
            button.setTextColor(getColor(R.color.text_primary));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonSize, buttonSize);
            params.setMarginEnd(margin);
            button.setLayoutParams(params);
            // Each button's listener captures its own insert string, so taps insert that text.
            button.setOnClickListener(new InsertTextListener(this, insertText));

            this.binding.symbolContainer.addView(button);
        }

        // An 8 dp margin (24 px at density 3) is handed to the root's insets listener.
        int fabBottomMargin = (int) (8 * this.getResources().getDisplayMetrics().density);
        ViewCompat.setOnApplyWindowInsetsListener(this.binding.getRoot(), new ToolbarInsetsListener(this, fabBottomMargin));
        FindReplaceController controller = this.searchManager;

        ActivityMainBinding controllerBinding = controller.binding;
        // The find-bar buttons are wired on the controller's own binding, with kinds 0 to 3
        // choosing next, previous, replace and replace-all.
        controllerBinding.btnFindNext.setOnClickListener(new FindBarClickListener(0, controller));
        controllerBinding.btnFindPrev.setOnClickListener(new FindBarClickListener(1, controller));
        controllerBinding.btnReplace.setOnClickListener(new FindBarClickListener(2, controller));
        controllerBinding.btnReplaceAll.setOnClickListener(new FindBarClickListener(3, controller));
        controllerBinding.etFind.addTextChangedListener(new FindTextWatcher(controller));

        // The same touch-listener class serves the split handle (kind 1) and the page list (kind
        // 0).
        this.binding.resizeHandlePdf.setOnTouchListener(new SplitterTouchListener(this, 1));
        PdfPinchZoomListener scaleListener = new PdfPinchZoomListener(this);
        this.scaleDetector = new ScaleGestureDetector(this, scaleListener);
        this.binding.pdfRecyclerView.setOnTouchListener(new SplitterTouchListener(this, 0));
        SharedPreferences settings = this.getSharedPreferences("MobileLaTeXPrefs", Context.MODE_PRIVATE);
        // The help dialog appears on every start until the preference is set to false. The
        // positive button has no listener, so pressing it only dismisses the dialog.
        if (settings.getBoolean("show_help_at_startup", true)) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_help, null);
            TextView tvContent = dialogView.findViewById(R.id.helpContent);
            tvContent.setText(Html.fromHtml(this.getString(R.string.help_content), Html.FROM_HTML_MODE_COMPACT));
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
            dialogBuilder.setTitle(R.string.help_title);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setNeutralButton(R.string.help_dont_show_again, new MainDialogListener(this, 0));
            dialogBuilder.setPositiveButton(R.string.dialog_terminal_close, (DialogInterface.OnClickListener) null);
            dialogBuilder.show();
        }
    }

    @Override
    public final void onDestroy() {
        // Cancels every coroutine launched in this scope, including pending syncs and uploads. The
        // scope is never recreated, so any launch after this point does not run.
        CoroutineScopeKt.cancel(this.scope, null);
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ctrl shortcuts: F toggles the find bar, S saves, Shift+S opens the save dialog, Shift+W
        // closes the active tab, Enter compiles, N adds a tab and O opens the file dialog. Ctrl+W
        // without Shift is consumed but does nothing.
        if (event != null && event.isCtrlPressed()) {
            if (keyCode == KeyEvent.KEYCODE_F) {
                this.searchManager.toggleFindBar();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_S) {
                if (event.isShiftPressed()) {
                    FileBrowser fs = this.fileSystemManager;
                    fs.showFileDialog(fs.resolveStartDir(), FilePickerMode.SAVE, null);
                    return true;
                }
                this.save();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_W) {
                if (event.isShiftPressed()) {
                    this.tabManager.closeActiveTab();
                    return true;
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                this.compilationManager.onCompileClicked();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_N) {
                this.tabManager.addUntitledTab();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_O) {
                FileBrowser fs = this.fileSystemManager;
                fs.showFileDialog(fs.resolveStartDir(), FilePickerMode.OPEN, null);
                return true;
            }
        }

        // Keys without Ctrl, and Ctrl combinations not listed above, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        // Any throwable here, including the checked JSONException from put, is rethrown unwrapped
        // through sneakyThrow.
        try {
            super.onPause();
            SessionState sm = this.stateManager;
            boolean isPdfVisible = this.binding.pdfViewerArea.getVisibility() == View.VISIBLE;
            File lastPdfFile = this.compilationManager.texFile;
            File lastDirFile = this.fileSystemManager.currentDir;
            ActivityMainBinding bind = this.binding;

            TabManager tabManager = sm.tabManager;
            // Copies the editor's current state into the active tab first, so the serialised
            // content and selection are up to date.
            tabManager.saveCurrentTab();
            JSONArray jsonArray = new JSONArray();
            for (Object element : tabManager.tabs) {
                TabItem tab = (TabItem) element;
                JSONObject tabJson = new JSONObject();
                File currentFile = tab.file;
                // An unsaved tab is written as "", which onCreate turns back into a null file.
                tabJson.put("filePath", currentFile != null ? currentFile.getAbsolutePath() : "");
                tabJson.put("tempName", tab.tempName);
                tabJson.put("content", tab.content);
                tabJson.put("isModified", tab.isModified);
                tabJson.put("selectionStart", tab.selectionStart);
                tabJson.put("selectionEnd", tab.selectionEnd);
                jsonArray.put(tabJson);
            }

            SharedPreferences.Editor editor = sm.prefs.edit();
            editor.putString("openTabs", jsonArray.toString());
            // selectedIndex may be -1 when no tab is selected; the clamp in onCreate turns it back
            // into 0 on restore.
            editor.putInt("activeTabIndex", tabManager.selectedIndex);
            editor.putBoolean("isPdfVisible", isPdfVisible);
            editor.putString("lastPdfPath", lastPdfFile != null ? lastPdfFile.getAbsolutePath() : "");
            editor.putString("lastVisitedDir", lastDirFile != null ? lastDirFile.getAbsolutePath() : "");
            ViewGroup.LayoutParams layoutParams = bind.editorArea.getLayoutParams();
            ConstraintLayout.LayoutParams editorParams = (ConstraintLayout.LayoutParams) layoutParams;
            // Only the editor weight is stored, and onCreate derives the PDF weight as 1 minus it.
            // After closePdfPreview this is 1.0, so the PDF pane restores at 0.0 until openPdf
            // widens it.
            editor.putFloat("editorWeight", editorParams.horizontalWeight);
            // apply commits to memory immediately and writes to disk asynchronously.
            editor.apply();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        DropboxHelper helper = this.dropboxHelper;
        // When a credential is present, its tokens and expiry are saved into the helper's
        // preferences and the client is reloaded from them.
        DbxCredential credential = Auth.getDbxCredential();
        String accessToken;
        if (credential != null) {
            SharedPreferences.Editor editor = helper.prefs.edit();
            editor.putString("access_token", credential.getAccessToken());
            editor.putString("refresh_token", credential.getRefreshToken());
            Long expiresAt = credential.getExpiresAt();
            // A credential without an expiry is stored as 0.
            editor.putLong("expires_at", expiresAt != null ? expiresAt.longValue() : 0L);
            editor.apply();
            helper.loadClient();
            accessToken = credential.getAccessToken();
        } else {
            accessToken = null;
        }

        if (accessToken != null) {
            Toast.makeText(this, R.string.dropbox_status_connected, Toast.LENGTH_SHORT).show();
            // Forces a sync, bypassing the throttle, and shows a connected toast whenever a
            // credential with an access token was found on resume.
            this.syncDropbox(true, null);
        }
    }

    /**
     * Re-reads all editor and PDF preferences on each call. The font size defaults to 14; a null
     * or unknown font name falls back to monospace.
     */
    public final void applyEditorPreferences() {
        SharedPreferences prefs = getSharedPreferences("MobileLaTeXPrefs", Context.MODE_PRIVATE);

        ActivityMainBinding binding = this.binding;
        binding.editText.setTextSize(prefs.getFloat("editor_font_size", 14f));

        String fontType = prefs.getString("editor_font_type", "Monospace");
        Typeface typeface;
        if (fontType == null) {
            typeface = Typeface.MONOSPACE;
        } else {
            switch (fontType) {
                case "Sans Serif":
                    typeface = Typeface.SANS_SERIF;
                    break;
                case "Serif":
                    typeface = Typeface.SERIF;
                    break;
                default:
                    typeface = Typeface.MONOSPACE;
                    break;
            }
        }

        binding.editText.setTypeface(typeface);

        StripeEditText editor = binding.editText;
        editor.setStripesEnabled(prefs.getBoolean("editor_show_stripes", true));
        editor.setLineNumbersEnabled(prefs.getBoolean("editor_show_line_numbers", true));
        editor.setSyntaxHighlightingEnabled(prefs.getBoolean("editor_syntax_highlighting", true));
        // Each adapter setting is changed and rebound only when it differs from the stored value,
        // which avoids a full rebind when nothing changed. The resolution defaults to 1.
        PdfPageAdapter adapter = this.pdfAdapter;
        if (adapter != null) {
            boolean isDarkMode = prefs.getBoolean("pdf_dark_mode", false);
            if (adapter.darkMode != isDarkMode) {
                adapter.darkMode = isDarkMode;
                adapter.notifyDataSetChanged();
            }

            int resolution = prefs.getInt("pdf_resolution", 1);
            if (adapter.resolution != resolution) {
                adapter.resolution = resolution;
                adapter.notifyDataSetChanged();
            }
        }

        WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(binding.getRoot());
        // Before the root view is attached, the insets are null; the keyboard then counts as
        // hidden, and the symbol toolbar stays gone.
        boolean imeVisible = rootInsets != null ? rootInsets.isVisible(WindowInsetsCompat.Type.ime()) : false;
        boolean showSymbols = prefs.getBoolean("editor_show_symbol_toolbar", true);
        // The symbol bar is shown only while the keyboard is open
        this.binding.symbolToolbar.setVisibility(imeVisible && showSymbols ? View.VISIBLE : View.GONE);
    }

    /**
     * Two paths: reloading the path already shown keeps the adapter and scroll position, while a
     * different path disposes the old adapter and installs a new one. Both paths show the preview
     * and repair a collapsed split.
     */
    public final void openPdf(File file) {
        try {
            LinearLayoutManager layoutManager;
            ActivityMainBinding binding = this.binding;

            RecyclerView.LayoutManager lm = binding.pdfRecyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                layoutManager = (LinearLayoutManager) lm;
            } else {
                layoutManager = null;
            }

            PdfPageAdapter adapter = this.pdfAdapter;
            File adapterFile;
            String adapterPath;
            if (adapter != null && (adapterFile = adapter.file) != null) {
                adapterPath = adapterFile.getAbsolutePath();
            } else {
                adapterPath = null;
            }
            // Compares absolute paths. Objects.equals treats a missing adapter (null path) as a
            // different file, so the first call always builds a new adapter.
            boolean isSameFile = Objects.equals(adapterPath, file.getAbsolutePath());
            Ref.IntRef positionRef = new Ref.IntRef();
            // -1 means no position was saved; then the restore steps further down are skipped.
            positionRef.element = -1;
            Ref.IntRef savedOffset = new Ref.IntRef();
            Ref.IntRef savedScrollX = new Ref.IntRef();
            // Remember the scroll position when the same PDF is reloaded
            if (isSameFile && this.pdfAdapter != null) {
                int savedPosition = layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : -1;
                positionRef.element = savedPosition;
                if (savedPosition != -1) {
                    View pView = layoutManager != null ? layoutManager.findViewByPosition(savedPosition) : null;
                    // The top of the first visible page is negative when it is partly scrolled
                    // off. A top of -120 restores the same partial offset.
                    savedOffset.element = pView != null ? pView.getTop() : 0;
                }

                // Horizontal scroll belongs to the outer scroll view, so it is saved separately
                // from the list position.
                savedScrollX.element = this.binding.pdfViewerScroll.getScrollX();
            }

            this.compilationManager.texFile = file;
            this.binding.pdfViewerArea.setVisibility(View.VISIBLE);
            this.binding.resizeHandlePdf.setVisibility(View.VISIBLE);
            this.setPreviewButtonsEnabled(true);
            if (isSameFile && this.pdfAdapter != null) {
                // The width is only updated once the view has been laid out; a width of 0 keeps
                // the adapter's previous value.
                int newWidth = this.binding.pdfViewerScroll.getWidth();
                if (newWidth > 0) {
                    PdfPageAdapter sameAdapter = this.pdfAdapter;
                    if (sameAdapter != null) {
                        sameAdapter.viewWidth = newWidth;
                    }
                }

                PdfPageAdapter currentAdapter = this.pdfAdapter;
                if (currentAdapter != null) {
                    String oldPath = currentAdapter.file.getAbsolutePath();
                    LruCache pageCache = PdfPageAdapter.PAGE_CACHE;
                    // Iterates over a snapshot copy, so removing entries does not change the map
                    // being looped over. Every cached key beginning with the old path is dropped,
                    // so pages are rendered again from the new output.
                    for (String key : (Set<String>) pageCache.snapshot().keySet()) {
                        if (key.startsWith(oldPath)) {
                            pageCache.remove(key);
                        }
                    }
                    // The renderer is closed before the descriptor it reads from, and both
                    // references are then cleared before openRenderer reopens the file.
                    PdfRenderer adapterRenderer = currentAdapter.renderer;
                    if (adapterRenderer != null) {
                        adapterRenderer.close();
                    }

                    ParcelFileDescriptor adapterPfd = currentAdapter.fileDescriptor;
                    if (adapterPfd != null) {
                        adapterPfd.close();
                    }

                    currentAdapter.renderer = null;
                    currentAdapter.fileDescriptor = null;
                    currentAdapter.file = file;
                    currentAdapter.openRenderer();
                    currentAdapter.notifyDataSetChanged();
                }

                int savedPosition = positionRef.element;
                if (savedPosition != -1) {
                    if (layoutManager != null) {
                        // The saved offset is applied at once. The same saved values are then
                        // handed to two runnables: one posted for the next message-loop pass and
                        // one run 100 ms later.
                        layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset.element);
                    }

                    this.binding.pdfRecyclerView.post(new PdfScrollRestoreRunnable(layoutManager, positionRef, savedOffset, this, savedScrollX, 0));
                    this.binding.pdfRecyclerView.postDelayed(new PdfScrollRestoreRunnable(layoutManager, positionRef, savedOffset, this, savedScrollX, 1), 100L);
                }
            } else {
                PdfPageAdapter oldAdapter = this.pdfAdapter;
                if (oldAdapter != null) {
                    // Cancelling the old adapter's scope stops its outstanding render work before
                    // its renderer and descriptor are closed.
                    CoroutineScopeKt.cancel(oldAdapter.scope, null);
                    PdfRenderer adapterRenderer = oldAdapter.renderer;
                    if (adapterRenderer != null) {
                        adapterRenderer.close();
                    }

                    ParcelFileDescriptor adapterPfd = oldAdapter.fileDescriptor;
                    if (adapterPfd != null) {
                        adapterPfd.close();
                    }

                    oldAdapter.renderer = null;
                    oldAdapter.fileDescriptor = null;
                }

                SharedPreferences prefs = this.getSharedPreferences("MobileLaTeXPrefs", Context.MODE_PRIVATE);

                // The new adapter gets the same dark-mode and resolution preferences that
                // applyEditorPreferences applies, plus the activity's current zoom.
                PdfPageAdapter newAdapter = new PdfPageAdapter(file);
                boolean isDarkMode = prefs.getBoolean("pdf_dark_mode", false);
                if (newAdapter.darkMode != isDarkMode) {
                    newAdapter.darkMode = isDarkMode;
                    newAdapter.notifyDataSetChanged();
                }

                int resolution = prefs.getInt("pdf_resolution", 1);
                if (newAdapter.resolution != resolution) {
                    newAdapter.resolution = resolution;
                    newAdapter.notifyDataSetChanged();
                }

                newAdapter.zoom = this.pdfZoom;

                int initialWidth = this.binding.pdfViewerScroll.getWidth();
                if (initialWidth > 0) {
                    newAdapter.viewWidth = initialWidth;
                }

                // The field is replaced before the adapter is attached, so later calls see the new
                // adapter as the current one.
                this.pdfAdapter = newAdapter;
                RecyclerView recyclerView = this.binding.pdfRecyclerView;
                recyclerView.setAdapter(newAdapter);

                // Runs after the current layout pass, once the scroll view has its size.
                this.binding.pdfViewerScroll.post(new LayoutRunnable(this, 0));
            }

            ViewGroup.LayoutParams layoutParams = binding.editorArea.getLayoutParams();
            ConstraintLayout.LayoutParams editorParams = (ConstraintLayout.LayoutParams) layoutParams;
            float editorWeight = editorParams.horizontalWeight;
            // If the PDF pane's share is below 5%, both panes are reset to 0.5. For example, an
            // editor weight of 0.97 leaves 0.03 and is reset, while 0.9 leaves 0.1 and is kept.
            if (1.0f - editorWeight < 0.05f) {
                ViewGroup.LayoutParams editorLayoutParams = this.binding.editorArea.getLayoutParams();
                ConstraintLayout.LayoutParams eParams = (ConstraintLayout.LayoutParams) editorLayoutParams;
                eParams.horizontalWeight = 0.5f;
                ViewGroup.LayoutParams pdfLayoutParams = this.binding.pdfViewerArea.getLayoutParams();
                ConstraintLayout.LayoutParams pParams = (ConstraintLayout.LayoutParams) pdfLayoutParams;
                pParams.horizontalWeight = 0.5f;
            }

            // The weights were changed on the existing LayoutParams objects without
            // setLayoutParams, so a layout request is needed for them to take effect.
            this.binding.getRoot().requestLayout();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Shows a PDF or image in the preview (the fragment version's preview menu calls this). */
    public final void showFile(File file) {
        openPdf(file);
    }

    /** The fragment version's browser menu "new folder": the file dialog's new-folder step (FileActionListener kind 3) in the current folder. */
    public final void onBrowserMenuSelected() {
        FileBrowser fs = this.fileSystemManager;
        new FileActionListener(fs, fs.resolveStartDir(), FilePickerMode.OPEN, null, 3).onClick(null, 0);
    }

    public final void closePdfPreview() {
        // The editor gets a weight of 1.0, and the next openPdf resets that to 50/50.
        this.binding.pdfViewerArea.setVisibility(View.GONE);
        this.binding.resizeHandlePdf.setVisibility(View.GONE);
        this.setPreviewButtonsEnabled(false);
        ViewGroup.LayoutParams layoutParams = this.binding.editorArea.getLayoutParams();
        ConstraintLayout.LayoutParams editorParams = (ConstraintLayout.LayoutParams) layoutParams;
        // The PDF weight is left as it was; a GONE view takes no space in the layout anyway.
        editorParams.horizontalWeight = 1.0f;
        this.binding.getRoot().requestLayout();
    }

    /**
     * Pushes the current text and selection onto the undo stack before popping a redo snapshot, so
     * a following undo returns to exactly this state. The tab stays marked modified even if the
     * text now matches the saved file.
     */
    public final void redo() {
        TabManager tabManager = this.tabManager;
        TabItem tab = (TabItem) CollectionsKt.getOrNull(tabManager.tabs, tabManager.selectedIndex);
        if (tab != null && !tab.redoStack.isEmpty()) {
            // The updatingTabs flag is raised while setText runs, so the watcher does not record
            // this change as a new edit, which would clear the redo stack.
            this.tabManager.updatingTabs = true;
            Stack undoStack = tab.undoStack;
            String currentText = String.valueOf(this.binding.editText.getText());
            int selStart = this.binding.editText.getSelectionStart();
            int selEnd = this.binding.editText.getSelectionEnd();
            undoStack.push(new UndoState(currentText, selStart, selEnd));
            UndoState next = (UndoState) tab.redoStack.pop();
            String text = next.content;
            tab.content = text;
            this.binding.editText.setText(text);
            // The selection is clamped to the restored text. A saved selection at 50 in a
            // 30-character text becomes 30.
            this.binding.editText.setSelection(RangesKt.coerceAtMost(next.selectionStart, text.length()), RangesKt.coerceAtMost(next.selectionEnd, text.length()));
            tab.isModified = true;
            this.tabManager.updatingTabs = false;
            this.updateUndoRedoState();
            tabManager.refreshUnsavedIndicator(tabManager.selectedIndex);
        }
    }

    /**
     * A tab with a file is written in place. A selected tab without a file opens the save dialog
     * instead, and with no selected tab nothing happens.
     */
    public final void save() {
        TabManager tabManager = this.tabManager;
        TabItem currentTab = (TabItem) CollectionsKt.getOrNull(tabManager.tabs, tabManager.selectedIndex);
        if ((currentTab != null ? currentTab.file : null) != null) {
            File tabFile = currentTab.file;
            // Auto-backup uploads only after a successful local write. The upload is skipped when
            // there is no Dropbox client.
            if (this.saveFile(tabFile) && this.getSharedPreferences("MobileLaTeXPrefs", Context.MODE_PRIVATE).getBoolean("dropbox_auto_backup", false)) {
                File uploadFile = currentTab.file;
                DropboxHelper helper = this.dropboxHelper;
                File tempDir = (File) this.tempDirProvider.getValue();
                MainActivityCallback callback = new MainActivityCallback(this, 2);
                CoroutineScope scope = this.scope;
                DbxClientV2 client = helper.getClient();
                if (client != null) {
                    // The upload runs on the IO dispatcher in a new FileSyncWorker, with
                    // MainActivityCallback kind 2 as its callback. The current file, temp
                    // directory and client are captured at launch time.
                    BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (s, c) -> new FileSyncWorker(uploadFile, tempDir, helper, client, callback).run(c));
                }
            }
        } else {
            if (tabManager.selectedIndex != -1) {
                FileBrowser fs = this.fileSystemManager;
                fs.showFileDialog(fs.resolveStartDir(), FilePickerMode.SAVE, null);
            }
        }
    }

    @Keep
    public final void updateCompilationLog(String log) {
        runOnUiThread(new CompileLogAppender(this, log));
    }

    /**
     * Mirror of redo: the current state goes onto the redo stack before the previous snapshot is
     * popped and shown, with the selection clamped the same way.
     */
    public final void undo() {
        TabManager tabManager = this.tabManager;
        TabItem tab = (TabItem) CollectionsKt.getOrNull(tabManager.tabs, tabManager.selectedIndex);
        if (tab != null && !tab.undoStack.isEmpty()) {
            this.tabManager.updatingTabs = true;
            Stack redoStack = tab.redoStack;
            String currentText = String.valueOf(this.binding.editText.getText());
            int selStart = this.binding.editText.getSelectionStart();
            int selEnd = this.binding.editText.getSelectionEnd();
            redoStack.push(new UndoState(currentText, selStart, selEnd));
            UndoState previous = (UndoState) tab.undoStack.pop();
            String text = previous.content;
            tab.content = text;
            this.binding.editText.setText(text);
            this.binding.editText.setSelection(RangesKt.coerceAtMost(previous.selectionStart, text.length()), RangesKt.coerceAtMost(previous.selectionEnd, text.length()));
            tab.isModified = true;
            this.tabManager.updatingTabs = false;
            this.updateUndoRedoState();
            tabManager.refreshUnsavedIndicator(tabManager.selectedIndex);
        }
    }

    /**
     * The caller's callback is wrapped in RemotePathsCallback kind 1. Throttling uses the shared
     * FileTreeUtils.syncTimestamp: if the last sync was 240000 ms ago, a call with isInitial false
     * is skipped. Without a client, no refresh runs and the callback is never invoked.
     */
    public final void syncDropbox(boolean isInitial, RemotePathsCallback callback) {
        DropboxHelper helper = this.dropboxHelper;
        RemotePathsCallback refreshedCallback = new RemotePathsCallback(this, 1, callback);
        long now = System.currentTimeMillis();
        // Without a forced sync, sync at most once every five minutes
        if (isInitial || now - FileTreeUtils.syncTimestamp >= 300000L) {
            DbxClientV2 client = helper.getClient();
            if (client != null) {
                BuildersKt.launch(this.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (s, c) -> new ImportConflictTask(null, client, refreshedCallback).refreshRemotePaths(c));
            }
        }
    }

    /**
     * Writes the editor's text, not the tab's stored content, as UTF-8, replacing the file's
     * contents. On success the selected tab is marked clean with that text even when the target
     * differs from the tab's file. On failure a toast is shown, false is returned, and the tab
     * stays modified.
     */
    public final boolean saveFile(File file) {
        try {
            String txt = String.valueOf(this.binding.editText.getText());
            FilesKt.writeText(file, txt, Charsets.UTF_8);
            this.currentFile = file;
            TabManager tabManager = this.tabManager;

            int tabIndex = tabManager.selectedIndex;
            if (tabIndex != -1) {
                TabItem tab = (TabItem) tabManager.tabs.get(tabIndex);
                tab.content = txt;
                tab.isModified = false;
                tabManager.refreshUnsavedIndicator(tabManager.selectedIndex);
            }

            Toast.makeText(this, R.string.msg_save_success, Toast.LENGTH_SHORT).show();
            return true;
        } catch (Exception ex) {
            Toast.makeText(this, R.string.file_save_failed, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public final void setPreviewButtonsEnabled(boolean enabled) {
        // Close is shown as enabled or disabled through a tint color resource, while Share is
        // dimmed to the same 30% alpha used for Undo and Redo.
        ColorStateList closeTint = this.getColorStateList( enabled ? R.color.icon_close_active : R.color.icon_default);
        ImageButton btnClose = this.binding.btnClosePreview;
        btnClose.setEnabled(enabled);
        btnClose.setImageTintList(closeTint);
        View btnShare = this.binding.btnShare;
        btnShare.setEnabled(enabled);
        btnShare.setAlpha(enabled ? 1.0f : 0.3f);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so the original throwable propagates without
        // being wrapped. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)"; the method never returns normally.
        throw (T) thrown;
    }
}
