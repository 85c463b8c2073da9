/*
 * Sorts Dropbox metadata entries by name without regard to case, so folder or file listings come
 * out alphabetical. mode picks the cast: 0 treats both arguments as FolderMetadata, and any other
 * value treats them as FileMetadata.
 */
package app.editor;

import java.util.Comparator;
import java.util.Locale;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;

public final class CaseInsensitiveComparator implements Comparator {
   /**
    * Selects the argument type. A list that mixes folders and files has to be sorted separately,
    * because an element of the other type makes the cast throw ClassCastException.
    */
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
                first = ((FolderMetadata)left).getName().toLowerCase(Locale.ROOT);
                second = ((FolderMetadata)right).getName().toLowerCase(Locale.ROOT);
                if (first == second) {
                    return 0;
                }
                break;
            default:
                first = ((FileMetadata)left).getName().toLowerCase(Locale.ROOT);
                second = ((FileMetadata)right).getName().toLowerCase(Locale.ROOT);
                if (first == second) {
                    return 0;
                }
                break;
        }
        // Both names are lowercased with Locale.ROOT before compareTo. Comparing "Beta" with
        // "alpha" compares "beta" with "alpha", which returns a positive value and puts alpha
        // first.
        return first.compareTo(second);
    }

}
