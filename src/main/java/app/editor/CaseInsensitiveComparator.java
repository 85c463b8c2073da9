package app.editor;

import java.util.Comparator;
import java.util.Locale;

import cloudfiles.FileEntry;
import cloudfiles.FolderEntry;

/**
 * Orders folder entries (mode 0) or file entries (any other mode) by their names in lower case.
 */
public final class CaseInsensitiveComparator implements Comparator {
   public final int mode;
    public CaseInsensitiveComparator(int mode) {
        this.mode = mode;
    }
    @Override
    public final int compare(Object left, Object right) {
        String first;
        String second;
        switch (mode){
            case 0:
                // Locale.ROOT keeps lower-casing the same on every device locale.
                first = ((FolderEntry)left).name.toLowerCase(Locale.ROOT);
                second = ((FolderEntry)right).name.toLowerCase(Locale.ROOT);
                // This is a reference check only, a fast path; equal but distinct strings still
                // reach compareTo and return 0.
                if (first == second) {
                    return 0;
                }
                break;
            default:
                first = ((FileEntry)left).name.toLowerCase(Locale.ROOT);
                second = ((FileEntry)right).name.toLowerCase(Locale.ROOT);
                if (first == second) {
                    return 0;
                }
                break;
        }
        return first.compareTo(second);
    }

}
