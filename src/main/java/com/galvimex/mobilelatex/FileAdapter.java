/*
 * Shows a list of File entries, one item_file row each. A row named ".." is drawn as a dimmed back
 * entry with no details and no long-click. Any other row shows its name, a size or Folder label
 * with the modification time, and an icon picked by folder status or lowercased extension. Clicks
 * go to listener objects built with the adapter and the row's file. files is a public field that
 * the caller replaces and must then notify the adapter about.
 */
package com.galvimex.mobilelatex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;

// Simple adapter to display files in the RecyclerView
public final class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Begins empty, so getItemCount is 0 until the caller assigns a list.
     */
    public List<? extends File> files = CollectionsKt.emptyList();

    public final Function1 onFileClick;
    public final Function1 onFileLongClick;

    public FileAdapter(Function1 onFileClick, Function1 onFileLongClick) {
        this.onFileClick = onFileClick;
        this.onFileLongClick = onFileLongClick;
    }

    public static final class FileViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView nameView;
        public final TextView detailsView;

        public FileViewHolder(View view) {
            super(view);
            View iconImage = view.findViewById(R.id.file_icon);
            // getClass() throws NullPointerException when an id is absent from item_file, so a
            // mismatched layout fails as soon as the holder is created.
            iconImage.getClass();
            iconView = (ImageView) iconImage;
            View nameText = view.findViewById(R.id.file_name);
            nameText.getClass();
            nameView = (TextView) nameText;
            View detailsText = view.findViewById(R.id.file_details);
            detailsText.getClass();
            detailsView = (TextView) detailsText;
        }

    }

    @Override
    public final int getItemCount() {
        return files.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
        return new FileViewHolder(Objects.requireNonNull(view));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FileViewHolder.
        FileViewHolder vh = (FileViewHolder) holder;
        TextView detailsView = vh.detailsView;
        View itemView = vh.itemView;
        ImageView iconView = vh.iconView;
        TextView nameView = vh.nameView;

        File file = (File) files.get(position);
        // Only the name is checked, so any File whose last path segment is ".." counts as the
        // parent entry, for example new File(dir, "..").
        boolean isParent = Objects.equals(file.getName(), "..");

        if (isParent) {
            nameView.setText("..");
            detailsView.setVisibility(View.GONE);
            iconView.setImageResource(R.drawable.back);
            iconView.setAlpha(0.6f);
            itemView.setOnClickListener(new FileClickListener(this, file, 0));
            // Rows are recycled, so a long-click listener left from an earlier file row has to be
            // cleared here.
            itemView.setOnLongClickListener(null);
        } else {
            String name = file.getName();
            nameView.setText(name);
            // Visibility and alpha are reset because this holder may last have shown the dimmed
            // parent row.
            detailsView.setVisibility(View.VISIBLE);
            iconView.setAlpha(1.0f);

            // Date
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            // lastModified returns 0 when the time can't be read, which formats as the start of
            // the epoch in local time.
            Date date = new Date(file.lastModified());
            String dateStr = sdf.format(date);

            // Size/Details
            String details;
            if (file.isDirectory()) {
                details = "Folder | " + dateStr;
            } else {
                long length = file.length();
                String sizeStr;
                // Sizes under 1024 bytes print in bytes. Larger ones are truncated to whole
                // kilobytes with no larger unit, so 1536 bytes shows 1 KB and 5 MiB shows 5120 KB.
                if (length < 1024) {
                    sizeStr = length + " B";
                } else {
                    long kb = length / 1024;
                    sizeStr = kb + " KB";
                }
                details = sizeStr + " | " + dateStr;
            }
            detailsView.setText(details);

            // Icon Logic
            int iconRes;
            if (file.isDirectory()) {
                iconRes = R.drawable.folder;
            } else {
                // getExtension takes the text after the last dot, or an empty string when there is
                // none, which falls through to the generic icon; Locale.ROOT lowercases without
                // locale-specific rules, so Paper.TEX maps to tex.
                String ext = FilesKt.getExtension(file).toLowerCase(Locale.ROOT);
                ext.getClass();
                switch (ext) {
                    case "tex":
                        iconRes = R.drawable.tex_file;
                        break;
                    case "pdf":
                        iconRes = R.drawable.pdf_file;
                        break;
                    case "bib":
                        iconRes = R.drawable.bib_file;
                        break;
                    case "txt":
                    case "md":
                    case "dat":
                        iconRes = R.drawable.text_file;
                        break;
                    case "cls":
                    case "sty":
                    case "dtx":
                        iconRes = R.drawable.package_file;
                        break;
                    case "png":
                    case "jpg":
                    case "jpeg":
                    case "gif":
                    case "bmp":
                    case "svg":
                    case "webp":
                        iconRes = R.drawable.image_file;
                        break;
                    case "aux":
                    case "log":
                    case "toc":
                    case "bbl":
                    case "blg":
                    case "fls":
                    case "out":
                        iconRes = R.drawable.log_file;
                        break;
                    default:
                        iconRes = R.drawable.generic_file;
                        break;
                }
            }
            iconView.setImageResource(iconRes);

            // The number passed here differs from the one used for the parent row's listener.
            itemView.setOnClickListener(new FileClickListener(this, file, 1));
            itemView.setOnLongClickListener(new FileLongClickListener(this, file));
        }
    }
}
