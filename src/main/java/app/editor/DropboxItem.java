/*
 * An immutable value type for one entry in a Dropbox listing: a display name, a parent flag and
 * optional metadata. Equality, hashing and the text form are all built from those three fields.
 */
package app.editor;

import com.dropbox.core.v2.files.Metadata;
import kotlin.jvm.internal.Intrinsics;

public final class DropboxItem {
    public final String name;
    public final boolean isParent;
    public final Metadata metadata;

    // Bits of "defaults" mark the arguments left at their default values.
    public DropboxItem(final String name, final Metadata metadata, final int defaults) {
        this.name = name;
        // isParent is true unless bit 2 is set, and metadata is dropped when bit 4 is set. For
        // example, defaults 0 keeps metadata with isParent true, while defaults 6 gives isParent
        // false and null metadata.
        this.isParent = (defaults & 2) == 0;
        this.metadata = (defaults & 4) != 0 ? null : metadata;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (o instanceof DropboxItem) {
                final DropboxItem dropboxItem = (DropboxItem)o;
                if (this.name.equals(dropboxItem.name) && this.isParent == dropboxItem.isParent && Intrinsics.areEqual(this.metadata, dropboxItem.metadata)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int nameHash = this.name.hashCode() * 31;
        // The result is (name hash × 31 + Boolean.hashCode(isParent)) × 31 + metadata hash, with 0
        // for null metadata, so it covers the same fields that equals compares.
        final int parentHash = (Boolean.hashCode(this.isParent) + nameHash) * 31;
        final Metadata metadata = this.metadata;
        return parentHash + (metadata == null ? 0 : metadata.hashCode());
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DropboxItem(name=");
        sb.append(this.name);
        sb.append(", isParent=");
        sb.append(this.isParent);
        sb.append(", metadata=");
        sb.append(this.metadata);
        sb.append(")");
        return sb.toString();
    }
}
