/*
 * Binds a list of DropboxItem entries to rows of a file browser, reusing recycled row views. Each
 * row shows the item name and an icon: a half-transparent folder for the parent entry, and a
 * labelled folder for folders. Files get an icon chosen by extension plus a details line with the
 * client-modified date and a human-readable size. The sync icon is hidden on every row.
 */
package app.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.galvimex.mobilelatex.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class DropboxBrowserAdapter extends BaseAdapter {

    public final List<DropboxItem> items;
    public final SimpleDateFormat dateFormat;

    public DropboxBrowserAdapter(List<DropboxItem> items) {
        this.items = items;
        // The pattern gives day/month/year and 24-hour time, with month names or digits shaped by
        // the device's default locale.
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    }

    @Override
    public int getCount() { return items.size(); }

    @Override
    public Object getItem(int position) { return items.get(position); }

    /**
     * The id is just the position, so ids are not stable when the list changes.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.item_file_browser, parent, false);
        }

        ImageView icon = view.findViewById(R.id.itemIcon);
        TextView text = view.findViewById(R.id.itemText);
        TextView details = view.findViewById(R.id.itemDetails);
        View syncIcon = view.findViewById(R.id.syncIcon);
        // Reset on every bind, because a recycled view may arrive with any visibility.
        syncIcon.setVisibility(View.GONE);

        DropboxItem item = items.get(position);
        text.setText(item.name);

        if (item.isParent) {
            icon.setImageResource(R.drawable.ic_folder);
            // Each branch sets alpha explicitly, so a recycled parent row at 0.5 does not leave a
            // normal item dimmed.
            icon.setAlpha(0.5f);
            details.setVisibility(View.GONE);
        } else if (item.metadata instanceof FolderMetadata) {
            icon.setImageResource(R.drawable.ic_folder);
            icon.setAlpha(1f);
            details.setVisibility(View.VISIBLE);
            details.setText(parent.getContext().getString(R.string.label_folder));
        } else if (item.metadata instanceof FileMetadata) {
            // Takes the text after the last dot and lowercases it with Locale.ROOT, so "Main.TEX"
            // gives "tex". A name without a dot gives "" and falls to the generic icon.
            String ext = kotlin.text.StringsKt.substringAfterLast(item.name, '.', "").toLowerCase(Locale.ROOT);
            switch (ext) {
                case "tex": icon.setImageResource(R.drawable.ic_file_latex); break;
                case "cls": case "sty": case "bst": case "bib": icon.setImageResource(R.drawable.ic_file_code); break;
                case "pdf": icon.setImageResource(R.drawable.ic_file_pdf); break;
                case "jpg": case "jpeg": case "png": icon.setImageResource(R.drawable.ic_image); break;
                default: icon.setImageResource(R.drawable.ic_file_generic); break;
            }
            icon.setAlpha(1f);
            details.setVisibility(View.VISIBLE);
            
            FileMetadata fileEntry = (FileMetadata) item.metadata;
            String dateStr = dateFormat.format(fileEntry.getClientModified());
            
            long sizeBytes = fileEntry.getSize();
            String sizeStr;
            if (sizeBytes > 0) {
                // Human-readable size using powers of 1024
                String[] units = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};
                // Picks the unit by the base-1024 exponent; for example 1536 bytes gives
                // log10(1536)/log10(1024) of about 1.06, so index 1 and "1.5 KB".
                int digitGroups = (int) (Math.log10(sizeBytes) / Math.log10(1024));
                // Even the largest long, about 9.2e18, gives a base-1024 log of about 6.3, so the
                // index never passes 6 (EB). String.format uses the default locale, so the decimal
                // mark may be a comma.
                sizeStr = String.format("%.1f %s", sizeBytes / Math.pow(1024, digitGroups), units[digitGroups]);
            } else {
                sizeStr = "0 B";
            }
            // Joins the date and size, as in a date string followed by " | 1.5 KB".
            details.setText(dateStr + " | " + sizeStr);
        }

        return view;
    }
}
