/*
 * Holds one editor tab's state: its file or temporary name, its text, a modified flag, the cursor
 * selection, and its own undo and redo stacks. It is a mutable data holder whose equals, hashCode
 * and toString cover every field.
 */
package app.editor;

import java.io.File;
import java.util.Stack;

import kotlin.jvm.internal.Intrinsics;

public final class TabItem {
    /**
     * The stacks use raw Stack types, and each tab is built with new empty stacks of its own.
     */
    public final Stack redoStack;
    public int selectionEnd;

    public File file;

    public String content;
    public boolean isModified;
    /**
     * Both selection ends start at 0, which is a cursor at the start of the text.
     */
    public int selectionStart;

    public String tempName;

    public final Stack undoStack;

    /**
     * Bits of defaults choose defaults: bit 1 gives a null file (an unsaved tab), bit 2 an
     * empty temp name, and bit 8 an unmodified tab. The content is always taken as passed.
     */
    public TabItem(File file, String tempName, String content, boolean isModified, int defaults) {
        Stack undoStack = new Stack<>();
        Stack redoStack = new Stack<>();
        // Example: defaults 3 gives a null file and an empty temp name whatever was passed, while
        // isModified is kept as given.
        file = (defaults & 1) != 0 ? null : file;
        tempName = (defaults & 2) != 0 ? "" : tempName;
        isModified = (defaults & 8) != 0 ? false : isModified;
        this.file = file;
        this.tempName = tempName;
        this.content = content;
        this.isModified = isModified;
        this.selectionStart = 0;
        this.selectionEnd = 0;
        this.undoStack = undoStack;
        this.redoStack = redoStack;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TabItem)) {
            return false;
        }
        TabItem tabItem = (TabItem) obj;
        // Every mutable field is compared, so two tabs become unequal as soon as their text,
        // cursor or history differ, and hashCode changes with them. A TabItem therefore must not
        // stay in a hash-based set or map while it is being edited.
        return Intrinsics.areEqual(this.file, tabItem.file) && Intrinsics.areEqual(this.tempName, tabItem.tempName) && Intrinsics.areEqual(this.content, tabItem.content) && this.isModified == tabItem.isModified && this.selectionStart == tabItem.selectionStart && this.selectionEnd == tabItem.selectionEnd && Intrinsics.areEqual(this.undoStack, tabItem.undoStack) && Intrinsics.areEqual(this.redoStack, tabItem.redoStack);
    }

    @Override
    public int hashCode() {
        File file = this.file;
        // file may be null and then hashes as 0. content and tempName must be non-null, or
        // hashCode throws.
        return this.redoStack.hashCode() + ((this.undoStack.hashCode() + ((Integer.hashCode(this.selectionEnd) + ((Integer.hashCode(this.selectionStart) + ((Boolean.hashCode(this.isModified) + ((this.content.hashCode() + ((this.tempName.hashCode() + ((file == null ? 0 : file.hashCode()) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public String toString() {
        File file = this.file;
        String tempName = this.tempName;
        String content = this.content;
        boolean isModified = this.isModified;
        int selectionStart = this.selectionStart;
        int selectionEnd = this.selectionEnd;
        Stack undoStack = this.undoStack;
        Stack redoStack = this.redoStack;
        // The output includes the full content and both stacks, so it grows with the document.
        StringBuilder sb = new StringBuilder();
        sb.append("TabItem(file=");
        sb.append(file);
        sb.append(", tempName=");
        sb.append(tempName);
        sb.append(", content=");
        sb.append(content);
        sb.append(", isModified=");
        sb.append(isModified);
        sb.append(", selectionStart=");
        sb.append(selectionStart);
        sb.append(", selectionEnd=");
        sb.append(selectionEnd);
        sb.append(", undoStack=");
        sb.append(undoStack);
        sb.append(", redoStack=");
        sb.append(redoStack);
        sb.append(")");
        return sb.toString();
    }
}
