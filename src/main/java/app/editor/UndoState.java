package app.editor;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents a single state in the editor's undo history.
 * It stores a complete snapshot of the document's content and the user's cursor selection
 * at the time of the snapshot.
 *
 * @param content The full string content of the document.
 * @param selectionStart The starting index of the cursor selection.
 * @param selectionEnd The ending index of the cursor selection.
 */
public final class UndoState {
    public final String content;
    public final int selectionEnd;
    public final int selectionStart;

    public UndoState(String content, int selectionStart, int selectionEnd) {
        // Rejects a null content up front, since equals, hashCode and toString all read it without
        // a null check.
        content.getClass();
        this.content = content;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UndoState)) {
            return false;
        }
        UndoState undoState = (UndoState) obj;
        // Two snapshots are equal only when the text and both selection bounds match, so a cursor
        // move alone yields a distinct state.
        if (!Intrinsics.areEqual(this.content, undoState.content) || this.selectionStart != undoState.selectionStart || this.selectionEnd != undoState.selectionEnd) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Standard 31-multiplier combination over content, then selectionStart, then selectionEnd,
        // consistent with equals.
        return Integer.hashCode(this.selectionEnd) + ((Integer.hashCode(this.selectionStart) + (this.content.hashCode() * 31)) * 31);
    }

    public final String toString() {
        return "UndoState(content=" + this.content + ", selectionStart=" + this.selectionStart + ", selectionEnd=" + this.selectionEnd + ")";
    }
}
