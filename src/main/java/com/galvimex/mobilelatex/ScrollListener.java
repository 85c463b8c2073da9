/*
 * Keeps the page slider and indicator in step with scrolling. On each scroll it finds the page
 * under the centre of the RecyclerView, or the last page once the bottom is reached. It then
 * writes that zero-based index to the slider and a one-based "page of total" string to the
 * indicator. Updates are skipped while the fragment's seeking flag is raised, so a slider jump is
 * not overwritten.
 */
package com.galvimex.mobilelatex;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final PreviewFragment fragment;

    public ScrollListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        final PreviewFragment localFragment = fragment;
        if (localFragment.seeking)
            return;
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        final LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
        final PdfViewerAdapter localAdapter = localFragment.adapter;
        final int n = localAdapter != null ? localAdapter.getItemCount() : 0;
        // With no adapter or no pages there is nothing to show.
        if (n <= 0)
            return;

        // Find what's at the vertical center of the recyclerView
        final int centerY = recyclerView.getHeight() / 2;
        final float centerX = recyclerView.getWidth() / 2.0F;
        final View vCenter = recyclerView.findChildViewUnder(centerX, centerY);
        int topPos = -1;
        if (vCenter != null) {
            final RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(vCenter);
            if (vh != null) {
                topPos = vh.getAbsoluteAdapterPosition();
            }
        } else {
            // When nothing lies under the centre point, the first visible item is used instead. If
            // a view is found but has no holder, topPos stays -1 and the update is skipped.
            topPos = llm.findFirstVisibleItemPosition();
        }
        boolean canScrollBottom = recyclerView.canScrollVertically(1);

        // At the bottom, the last page is reported even if it never reaches the centre. With 10
        // pages, topPos becomes 9, the slider is set to 9 and the indicator shows page 10 of 10.
        if (!canScrollBottom) {
            topPos = n - 1;
        }

        if (topPos == -1)
            return;

        final int currentPage = topPos + 1;
        final ProgressBar slider = localFragment.pageSlider;
        slider.setProgress(topPos);
        final TextView indicator = localFragment.pageIndicator;
        indicator.setText(localFragment.getString(R.string.page_indicator, new Object[]{Integer.valueOf(currentPage), Integer.valueOf(n)}));
    }
}
