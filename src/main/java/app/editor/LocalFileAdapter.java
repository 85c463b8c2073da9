/*
 * Fills each row of the file browser list from two lists at the same index. The File supplies the
 * date, size, folder state and extension, and the name list supplies the label shown. A row
 * labelled ".." is drawn as a faded folder with no details and no sync mark. Files get a type icon
 * based on their extension, and remotePaths is the one field that can be replaced after
 * construction.
 */
package app.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvimex.mobilelatex.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

/**
 * This list adapter shows files, with names kept in a parallel list at the same index. A sync mark
 * appears for paths in remotePaths.
 */
public final class LocalFileAdapter extends BaseAdapter {
    /**
     * files and names must have the same length. getCount uses files, so a shorter names list
     * makes getView throw.
     */
    public final ArrayList files;
    public final ArrayList names;
    public Set remotePaths;
    public final File rootDir;
    /**
     * The format is day/month/year with 24-hour time. A single instance is shared by every row
     * that getView formats.
     */
    public final SimpleDateFormat dateFormat;

    public LocalFileAdapter(ArrayList files, ArrayList names, Set remotePaths, File rootDir) {
        super();
        // remotePaths and rootDir must be non-null, or getClass() throws NullPointerException.
        remotePaths.getClass();
        rootDir.getClass();
        this.files = files;
        this.names = names;
        this.remotePaths = remotePaths;
        this.rootDir = rootDir;
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    }

    @Override
    public int getCount() {
        return this.files.size();
    }

    @Override
    public Object getItem(int i) {
        return (File) this.files.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an entry's id changes when the lists are reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        parent.getClass();

        View viewToUse;

        // Rows are reused, so every view inside must be set on each call, including visibility,
        // tint and alpha.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            viewToUse = inflater.inflate(R.layout.item_file_browser, parent, false);
        } else {
            viewToUse = view;
        }

        ImageView imgIcon = (ImageView) viewToUse.findViewById(R.id.itemIcon);
        TextView tvText = (TextView) viewToUse.findViewById(R.id.itemText);
        TextView tvDetails = (TextView) viewToUse.findViewById(R.id.itemDetails);
        ImageView imgSyncStatus = (ImageView) viewToUse.findViewById(R.id.syncIcon);

        File currentFile = (File) this.files.get(i);
        Object namesValue = this.names.get(i);
        namesValue.getClass();

        String fileName = (String) namesValue;
        tvText.setText(fileName);

        if (fileName.equals("..")) {

            tvDetails.setVisibility(View.GONE);
        } else {
            tvDetails.setVisibility(View.VISIBLE);

            long lastModified = currentFile.lastModified();
            Date date = new Date(lastModified);
            String formattedDate = this.dateFormat.format(date);

            long size;
            {
                // A folder's size is the sum over its direct children: FileTreeUtils.folderSize
                // for each subfolder and length for each file. A folder whose listing fails counts
                // as 0.
                if (currentFile.isDirectory()) {
                    if (currentFile.isDirectory()) {
                        File[] children = currentFile.listFiles();
                        if (children != null) {
                            size = 0L;
                            for (File child : children) {
                                if (child.isDirectory()) {
                                    size += FileTreeUtils.folderSize(child);
                                } else {
                                    size += child.length();
                                }
                            }
                        } else {
                            size = 0L;
                        }
                    } else {
                        size = currentFile.length();
                    }
                } else {
                    size = currentFile.length();
                }
            }
            // The unit index is the floor of log base 1024 of the size. For 1536 bytes the index
            // is 1 and the value is 1536/1024, giving "1.5 KB". A size of 0 or less shows "0 B".
            // String.format uses the default locale, so the decimal mark may be a comma.
            String formattedSize = size <= 0
                    ? "0 B"
                    : String.format("%.1f %s", size / Math.pow(1024.0, (int) (Math.log10(size) / Math.log10(1024.0))), new String[]{"B", "KB", "MB", "GB", "TB", "PB", "EB"}[(int) (Math.log10(size) / Math.log10(1024.0))]);

            tvDetails.setText(formattedDate + " | " + formattedSize);
        }

        boolean shouldHideIcon = currentFile.isDirectory() || fileName.equals("..");

        if (!shouldHideIcon) {
            // The path relative to rootDir is everything after the root's path, and a file outside
            // the root gives an empty string that becomes "/". For example, root /data/proj and
            // file /data/proj/ch1/intro.tex give "/ch1/intro.tex", which is lower-cased before it
            // is compared.
            String fullPath = currentFile.getAbsolutePath();
            fullPath.getClass();
            String rootPath = this.rootDir.getAbsolutePath();
            rootPath.getClass();
            String relativePath = StringsKt.substringAfter(fullPath, rootPath, "");
            if (!relativePath.startsWith("/")) {
                relativePath = "/".concat(relativePath);
            }
            String normalizedPath = relativePath.toLowerCase(Locale.ROOT);
            normalizedPath.getClass();

            // The sync icon is shown when the file's path relative to the root is in the set, ignoring case
            Set remoteSet = this.remotePaths;
            boolean isRemote = false;
            if (!remoteSet.isEmpty()) {
                Iterator iterator = remoteSet.iterator();
                while (iterator.hasNext()) {
                    String remotePath = (String) iterator.next();
                    remotePath = remotePath.toLowerCase(Locale.ROOT);
                    remotePath.getClass();

                    if (remotePath.equals(normalizedPath)) {
                        isRemote = true;
                        break;
                    }
                }
            }

            imgSyncStatus.setVisibility(isRemote ? View.VISIBLE : View.GONE);
        } else {
            imgSyncStatus.setVisibility(View.GONE);
        }

        // Folders, including "..", get the folder tint, and ".." is drawn at half opacity.
        if (fileName.equals("..")) {
            imgIcon.setImageResource(R.drawable.ic_folder);
            imgIcon.setColorFilter(imgIcon.getContext().getColor(R.color.icon_folder));
            imgIcon.setAlpha(0.5f);
        } else if (currentFile.isDirectory()) {

            imgIcon.setImageResource(R.drawable.ic_folder);
            imgIcon.setColorFilter(imgIcon.getContext().getColor(R.color.icon_folder));
            imgIcon.setAlpha(1.0f);
        } else {
            // Extensions are matched in lower case, so "PDF" and "pdf" get the same icon. A file
            // with no extension gets the generic icon.
            String extension = FilesKt.getExtension(currentFile).toLowerCase(Locale.ROOT);
            extension.getClass();
            switch (extension) {
                case "pdf": {
                    imgIcon.setImageResource(R.drawable.ic_file_pdf);
                    break;
                }
                case "png":
                case "jpg":
                case "jpeg": {
                    imgIcon.setImageResource(R.drawable.ic_image);
                    break;
                }
                case "cls":
                case "bib":
                case "bst":
                case "sty": {
                    imgIcon.setImageResource(R.drawable.ic_file_code);
                    break;
                }
                case "tex": {
                    imgIcon.setImageResource(R.drawable.ic_file_latex);
                    break;
                }
                default: {
                    imgIcon.setImageResource(R.drawable.ic_file_generic);
                    break;
                }
            }
            // A recycled folder row's tint is cleared, so the file icon keeps its own colour.
            imgIcon.clearColorFilter();
            imgIcon.setAlpha(1.0f);
        }

        return viewToUse;
    }
}
