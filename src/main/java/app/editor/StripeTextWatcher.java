/*
 * Keeps the editor's sorted list of newline positions in step with each text change, then
 * schedules follow-up work. onTextChanged removes positions inside the replaced range, shifts
 * later ones by the length change, adds newlines from the inserted text, and clears the
 * line-number cache; it also notes a single typed newline. afterTextChanged always refreshes the
 * gutter. Unless the editor is updating text or highlighting, it then posts an auto-indent for the
 * noted newline and relaunches the highlighting job.
 */
package app.editor;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.AutoIndentTask;
import com.galvimex.mobilelatex.StripeEditText;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class StripeTextWatcher implements TextWatcher {
    public final StripeEditText editor;
    /**
     * -1 means no newline is pending. It is set only when exactly one '\n' is inserted while the
     * editor is not updating text.
     */
    public int pendingNewlinePos;

    public StripeTextWatcher(StripeEditText editor) {
        this.editor = editor;
        this.pendingNewlinePos = -1;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int delta = count - before;
        StripeEditText editor = this.editor;
        ArrayList offsets = editor.lineStartOffsets;
        // A miss returns -(insertion point) - 1, which is converted back. With offsets [4, 9] and
        // start 6, the search returns -2, giving startIndex 1.
        int startIndex = Collections.binarySearch(offsets, Integer.valueOf(start));
        if (startIndex < 0) {
            startIndex = -(startIndex + 1);
        }
        int endSearch = Collections.binarySearch(offsets, Integer.valueOf(before + start));
        // The end is the end of the old replaced text. An offset equal to it is found and excluded
        // from removal. Example: offsets [4, 9], start 3, before 3 gives startIndex 0 and endIndex
        // 1, so 4 is dropped and, with delta -3, 9 becomes 6.
        int endIndex = endSearch < 0 ? -(endSearch + 1) : endSearch;
        // Drop line starts inside the replaced range, then shift the following ones
        if (endIndex > startIndex) {
            offsets.subList(startIndex, endIndex).clear();
        }
        if (delta != 0) {
            int size = offsets.size();
            // After removal, entries from startIndex onward were at or past the old end, so each
            // moves by the same delta.
            for (int index = startIndex; index < size; index++) {
                offsets.set(index, ((Number) offsets.get(index)).intValue() + delta);
            }
        }
        Editable text = editor.getText();
        if (text != null) {
            ArrayList newlines = new ArrayList();
            // Scans only the inserted span [start, start + count) of the new text. Those positions
            // are below every shifted entry, so adding them at startIndex keeps the list sorted.
            int newline = StringsKt.indexOf(text, '\n', start, false);
            while (newline != -1) {
                if (newline >= start + count) {
                    break;
                }
                newlines.add(Integer.valueOf(newline));
                newline = StringsKt.indexOf(text, '\n', newline + 1, false);
            }
            if (!newlines.isEmpty()) {
                offsets.addAll(startIndex, newlines);
            }
            editor.lineNumberCache.clear();
        }
        // Only a single inserted character that is '\n' counts, which excludes pastes and
        // programmatic updates.
        if (!editor.updatingText && count == 1 && s != null && start < s.length() && s.charAt(start) == '\n') {
            this.pendingNewlinePos = start;
        } else {
            this.pendingNewlinePos = -1;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        StripeEditText editor = this.editor;
        editor.updateLineNumberGutter();
        if (editor.updatingText || editor.highlighting || s == null) {
            return;
        }

        int pos = this.pendingNewlinePos;
        if (pos != -1) {
            this.pendingNewlinePos = -1;
            // post defers the indent until after this callback returns, so it does not edit the
            // text while the watcher is running.
            editor.post(new AutoIndentTask(editor, s, pos));
        }

        if (editor.getSyntaxHighlightingEnabled()) {
            // Restart the delayed highlighting job
            Job job = editor.highlightJob;
            if (job != null) {
                // The earlier job is cancelled before a new one is launched with a 500 ms
                // argument, so rapid edits keep replacing the pending job.
                job.cancel(null);
            }
            editor.highlightJob = BuildersKt.launch(editor.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new EditTextUpdateTask(500L, editor).run(cont));
        }
    }
}
