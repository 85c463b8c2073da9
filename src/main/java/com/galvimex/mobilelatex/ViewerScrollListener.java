/*
 * Keeps the page slider and the page label in step with the list as it scrolls, by finding the
 * current page and writing its index to both.
 */
package com.galvimex.mobilelatex;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class ViewerScrollListener extends RecyclerView.OnScrollListener {
    public final ViewerFragment fragment;

    public ViewerScrollListener(ViewerFragment viewerFragment) {
        this.fragment = viewerFragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        ViewerFragment viewerFragment = this.fragment;
        // Skipped while a slider drag is moving the list, so the scroll that drag causes can't
        // move the slider the user is holding.
        if (viewerFragment.userSeeking) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        layoutManager.getClass();
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        PdfViewerAdapter adapter = viewerFragment.adapter;

        // Nothing is updated when there is no adapter or no pages.
        int itemCount = adapter != null ? adapter.getItemCount() : 0;
        if (itemCount <= 0) {
            return;
        }
        // Current page is the one under the view's center, or the last page once scrolled to the end
        View centerView = recyclerView.findChildViewUnder(recyclerView.getWidth() / 2.0f, recyclerView.getHeight() / 2);
        // -1 matches RecyclerView.NO_POSITION, which the holder or layout manager can return while
        // a position is unknown; in that case nothing changes unless the list is at its end.
        int position = -1;
        if (centerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(centerView);
            if (holder != null) {
                position = holder.getAbsoluteAdapterPosition();
            }
        } else {
            position = linearLayoutManager.findFirstVisibleItemPosition();
        }

        // canScrollVertically(1) is false at the bottom, so the last page is reported even if it
        // never reaches the center.
        if (!recyclerView.canScrollVertically(1)) {
            position = itemCount - 1;
        }
        if (position != -1) {
            int currentPage = position + 1;
            ProgressBar seekBar = viewerFragment.viewerPageSlider;
            if (seekBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewerPageSlider");
                throw null;
            }
            // Progress is the 0-based position and the label is 1-based: position 3 of 10 pages
            // sets progress 3 and a label with 4 and 10. This programmatic setProgress reaches
            // ViewerSliderListener with fromUser false, which it ignores, so no scroll loop
            // starts.
            seekBar.setProgress(position);
            TextView textView = viewerFragment.tvViewerPageIndicator;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvViewerPageIndicator");
                throw null;
            }
            textView.setText(viewerFragment.getString(R.string.page_indicator, new Object[]{Integer.valueOf(currentPage), Integer.valueOf(itemCount)}));
            return;
        }
    }
}
