/*
 * View holder for one PDF page image, together with the job that loads its bitmap and the index of
 * the page it shows.
 */
package app.editor;

import android.view.View;
import android.widget.ImageView;

import com.galvimex.mobilelatex.R;

public final class PdfPageViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public final ImageView pageImage;

    public kotlinx.coroutines.Job loadJob;

    public int pageIndex;

    public PdfPageViewHolder(View itemView) {
        super(itemView);
        View view = itemView.findViewById(R.id.pdfPageImage);
        // Throws NullPointerException if the item layout has no pdfPageImage view.
        view.getClass();
        this.pageImage = (ImageView) view;
        // -1 means no page has been bound yet.
        this.pageIndex = -1;
    }
}
