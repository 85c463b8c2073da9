/*
 * Drives LaTeX compilation from the editor. onCompileClicked checks that a tab is selected and the
 * text is non-empty. The first time, it shows a notice tracked by a shared preference; otherwise
 * it calls compile. compile resets log, opens a cancellable progress dialog kept in dialog, and
 * launches the compile coroutine on scope for the selected tab, keeping its Job in compileJob.
 * Afterwards, showErrors builds a per-line error list from log and showTerminal shows log as raw
 * text; both read whatever log holds when they are called.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.R;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import androidx.appcompat.app.AlertDialog;

public final class CompileController {
    public final MainActivity activity;
    public final ActivityMainBinding binding;
    public final TabManager tabManager;
    public final DropboxHelper dropboxHelper;
    public final File workDir;
    public final CoroutineScope scope;
    /**
     * Job of the latest compile launch; each compile call replaces it, so only the newest run is
     * referenced.
     */
    public Job compileJob;
    public File texFile;
    /**
     * Compiler output read by showErrors and showTerminal; it starts empty and every compile call
     * resets it to empty.
     */
    public String log;
    /**
     * The progress dialog opened by the most recent compile call.
     */
    public AlertDialog dialog;

    public CompileController(final MainActivity activity, final ActivityMainBinding binding, final TabManager tabManager, final DropboxHelper dropboxHelper, final File workDir, final CoroutineScope scope) {
        this.activity = activity;
        this.binding = binding;
        this.tabManager = tabManager;
        this.dropboxHelper = dropboxHelper;
        this.workDir = workDir;
        this.scope = scope;
        this.log = "";
    }

    public final void onCompileClicked() {
        final Editable text = this.binding.editText.getText();
        String content;
        // A null Editable is treated as empty text, which then fails the length check below.
        if ((content = ((text != null) ? text.toString() : null)) == null) {
            content = "";
        }
        // Both a selected tab (index -1 means none) and non-empty text are required; otherwise the
        // click does nothing.
        if (this.tabManager.selectedIndex != -1 && content.length() != 0) {
            final MainActivity activity = this.activity;
            final SharedPreferences sharedPreferences = activity.getSharedPreferences("MobileLaTeXPrefs", Context.MODE_PRIVATE);
            final String source = content;
            // The flag defaults to true, so the notice keeps appearing until something stores
            // false. The positive listener is handed the preferences, this controller and the
            // source, while Cancel only closes the dialog without compiling.
            if (sharedPreferences.getBoolean("is_first_compile", true)) {
                final MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(activity);
                alertDialogBuilder.setTitle(R.string.first_compile_title);
                alertDialogBuilder.setMessage(R.string.first_compile_msg);
                alertDialogBuilder.setPositiveButton(R.string.btn_continue, new PreferenceClick(sharedPreferences, this, source, 0));
                alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, null);
                alertDialogBuilder.show();
            }
            else {
                this.compile(source);
            }
        }
    }

    public final void compile(final String source) {
        // Disabled for the whole run so repeated taps cannot start a second compile while the
        // dialog is up; nothing in this class enables it again.
        this.binding.btnCompile.setEnabled(false);
        this.log = "";
        final MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this.activity);
        alertDialogBuilder.setTitle(R.string.dialog_compiling_log_title);
        alertDialogBuilder.setMessage(R.string.msg_compiling);
        final MaterialAlertDialogBuilder params = alertDialogBuilder;
        params.setCancelable(true);
        params.setOnCancelListener(new CompileCancelListener(this));
        // The back press and the Cancel button both end in cancel(), so CompileCancelListener
        // handles both the same way.
        alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, (d, which) -> d.cancel());
        this.dialog = alertDialogBuilder.show();
        final TabManager tabManager = this.tabManager;
        // Precondition: selectedIndex must be a valid index into tabs, which onCompileClicked
        // checks against -1 before calling.
        final TabItem tab = (TabItem) tabManager.tabs.get(tabManager.selectedIndex);
        // EmptyCoroutineContext adds nothing, so the coroutine runs on scope's own dispatcher; the
        // lambda hands the controller, tab and source to awaitCompile.
        this.compileJob = BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> new FileImportTask().awaitCompile(this, tab, source, c));
    }

    /**
     * Parses the compiler log for line-numbered errors and lists each line once;
     * falls back to the raw log when none are found.
     */
    public static final void showErrors(final CompileController controller) {
        final Context context = controller.activity;
        final String log = controller.log;
        final ArrayList found = new ArrayList();
        // Splits on "\n" only; an empty log yields a single empty line, which matches no pattern,
        // so the raw terminal is shown.
        final List lines = StringsKt.split(log, new String[] { "\n" }, false, 0);
        // Example: "./main.tex:12: Undefined control sequence." gives the pair (12, "Undefined
        // control sequence.").
        final Pattern filePattern = Pattern.compile("^.*\\.tex:(\\d+):\\s*(.*)$");
        final Pattern latexErrorPattern = Pattern.compile("^!\\s*LaTeX Error:.*on line\\s*(\\d+).*$");
        // Example: "l.15 \foo{bar}" gives the pair (15, "Error near: \foo{bar}").
        final Pattern linePattern = Pattern.compile("^l\\.(\\d+)\\s*(.*)$");
        // The three patterns are tried in this order for each line, and only the first that
        // matches counts, so a line yields at most one entry.
        for (int i = 0; i < lines.size(); ++i) {
            final String line = (String) lines.get(i);
            final Matcher fileMatcher = filePattern.matcher(line);
            final java.util.regex.MatchResult fileMatch = !fileMatcher.find(0) ? null : fileMatcher.toMatchResult();
            if (fileMatch != null) {
                final String lineNumber = fileMatch.group(1);
                // A digit run too large for int makes parseInt throw NumberFormatException, which
                // propagates out of this method.
                final Integer number = Integer.parseInt(lineNumber);
                final Object message = fileMatch.group(2);
                found.add(new Pair(number, message));
            }
            else {
                final Matcher errorMatcher = latexErrorPattern.matcher(line);
                final java.util.regex.MatchResult errorMatch = !errorMatcher.find(0) ? null : errorMatcher.toMatchResult();
                if (errorMatch != null) {
                    final String lineNumber = errorMatch.group(1);
                    final Integer number = Integer.parseInt(lineNumber);
                    found.add(new Pair(number, StringsKt.trim(StringsKt.substringAfter(line, "!", line)).toString()));
                }
                else {
                    final Matcher nearMatcher = linePattern.matcher(line);
                    final java.util.regex.MatchResult nearMatch = !nearMatcher.find(0) ? null : nearMatcher.toMatchResult();
                    if (nearMatch == null) {
                        continue;
                    }
                    final String lineNumber = nearMatch.group(1);
                    final Integer number = Integer.parseInt(lineNumber);
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Error near: ");
                    sb.append(nearMatch.group(2));
                    found.add(new Pair(number, sb.toString()));
                }
            }
        }
        final HashSet seenLines = new HashSet();
        final ArrayList errors = new ArrayList();
        final Iterator iterator = found.iterator();
        while (iterator.hasNext()) {
            final Pair entry = (Pair)iterator.next();
            if (seenLines.add(((Number)entry.getFirst()).intValue())) {
                errors.add(entry);
            }
        }
        if (errors.isEmpty()) {
            controller.showTerminal();
        }
        else {
            final MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context);
            alertDialogBuilder.setTitle(R.string.dialog_error_list_title);
            final Iterable iterable = errors;
            final Collection messages = new ArrayList<Object>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            final Iterator errorIterator = iterable.iterator();
            while (errorIterator.hasNext()) {
                final Pair error = (Pair)errorIterator.next();
                // The format string receives the line number first and the message second.
                messages.add(context.getString(R.string.error_line_format, new Object[] { error.getFirst(), error.getSecond() }));
            }
            // labels keep the order of errors, and errors itself goes to the item listener, so a
            // tapped index refers to the same entry in both.
            final CharSequence[] labels = (CharSequence[]) ((ArrayList)messages).toArray(new String[0]);
            final FileDialogClickListener itemListener = new FileDialogClickListener(controller, errors, 5);
            alertDialogBuilder.setItems(labels, itemListener);
            alertDialogBuilder.setNeutralButton(R.string.option_show_terminal, new TerminalClick(1, controller));
            alertDialogBuilder.setPositiveButton(R.string.dialog_terminal_close, null);
            alertDialogBuilder.show();
        }
    }

    public final void showTerminal() {
        final Context context = this.activity;
        final View terminalView = LayoutInflater.from(context).inflate(R.layout.dialog_terminal, null);
        final TextView textView = terminalView.findViewById(R.id.terminalOutputText);
        final String log = this.log;
        String text = log;
        // An empty log shows a placeholder string instead of a blank view.
        if (log.length() == 0) {
            text = context.getString(R.string.dialog_terminal_empty);
        }
        textView.setText(text);
        final MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context);
        alertDialogBuilder.setTitle(R.string.dialog_terminal_title);
        alertDialogBuilder.setView(terminalView);
        alertDialogBuilder.setNeutralButton(R.string.option_copy, new TerminalClick(0, this));
        alertDialogBuilder.setPositiveButton(R.string.dialog_terminal_close, null);
        alertDialogBuilder.show();
    }
}
