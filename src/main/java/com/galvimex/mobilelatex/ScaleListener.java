package com.galvimex.mobilelatex;

import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.ranges.RangesKt;

/**
 * Pinch zoom for the preview, keeping the zoom between 0.5x and 5x and the visible page steady.
 */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final PreviewFragment fragment;

    public ScaleListener(PreviewFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        final float oldZoom = this.fragment.zoom;
        this.fragment.zoom = RangesKt.coerceIn(oldZoom * detector.getScaleFactor(), 0.5F, 5.0F);

        // Changes under 0.001, such as at a clamp limit, are ignored so nothing is re-laid out.
        if (Math.abs(oldZoom - this.fragment.zoom) > 0.001F) {
            // Used to scale the scroll offsets, e.g. zoom 1.0 to 1.5 gives 1.5, so a page top at
            // -200px moves to -300px. It is the adapter's zoom step, and 1 while the pages keep
            // their size.
            float ratio = 1.0F;

            // Get current visible page and scroll position
            final RecyclerView.LayoutManager layoutManager = this.fragment.recyclerView.getLayoutManager();
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            final int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            final View firstView = linearLayoutManager.findViewByPosition(firstVisiblePosition);
            final int firstViewTop = firstView != null ? firstView.getTop() : 0;

            final int scrollX = this.fragment.viewerScroll.getScrollX();

            // Update adapter
            final PdfViewerAdapter localAdapter = this.fragment.adapter;
            // Rebinding every page is costly, so the adapter is updated only when its zoom differs
            // by more than 0.01.
            if (localAdapter != null && Math.abs(localAdapter.getZoom() - fragment.zoom) > 0.01f) {
                ratio = fragment.zoom / localAdapter.getZoom();
                localAdapter.setZoom(fragment.zoom);
                localAdapter.notifyDataSetChanged();
            }

            // Restore scroll
            linearLayoutManager.scrollToPositionWithOffset(firstVisiblePosition, (int) (firstViewTop * ratio));
            // Horizontal scroll is restored after layout, once the new width is known.
            this.fragment.viewerScroll.post(new ScrollRunnable(this.fragment, scrollX, ratio, 0));
        }
        return true;
    }
}
