/*
 * Turns pinch steps into a new zoom level for the viewer fragment, resizes the adapter's pages to
 * match, and keeps the view's place on the page while they resize.
 */
package com.galvimex.mobilelatex;

import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class ViewerScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ViewerFragment fragment;

    public ViewerScaleListener(ViewerFragment viewerFragment) {
        this.fragment = viewerFragment;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        detector.getClass();
        ViewerFragment viewerFragment = this.fragment;
        float previousScale = viewerFragment.zoomScale;
        // Because onScale returns true, the detector's factor is relative to the previous event,
        // and multiplying by the stored zoom accumulates the steps. Example: 4.8 × 1.1 = 5.28,
        // clamped to 5.0; a further spread leaves the zoom at 5.0, and the check below then skips
        // all work.
        viewerFragment.zoomScale = RangesKt.coerceIn(detector.getScaleFactor() * previousScale, 0.5f, 5.0f);
        if (Math.abs(previousScale - viewerFragment.zoomScale) > 0.001f) {
            // The offsets scale with the pages: by the adapter's own zoom step, or not at all
            // while the adapter keeps its zoom.
            float ratio = 1.0f;
            RecyclerView recyclerView = viewerFragment.viewerRecyclerView;
            if (recyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewerRecyclerView");
                throw null;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Null check; the cast below assumes a LinearLayoutManager.
            layoutManager.getClass();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            View firstView = linearLayoutManager.findViewByPosition(firstVisibleItem);
            // top is where the first visible page's top edge sits relative to the list, negative
            // when that page is scrolled partly out of view.
            int top = firstView != null ? firstView.getTop() : 0;
            HorizontalScrollView horizontalScrollView = viewerFragment.viewerScroll;
            if (horizontalScrollView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewerScroll");
                throw null;
            }
            int scrollX = horizontalScrollView.getScrollX();

            PdfViewerAdapter adapter = viewerFragment.adapter;
            if (adapter != null) {
                float newScale = viewerFragment.zoomScale;
                // The adapter is changed only when it differs by more than 0.01, so tiny steps
                // resize nothing and leave ratio at 1. Example: adapter zoom 1.0 and new zoom 1.5
                // give ratio 1.5, and a top of -200 becomes an offset of -300.
                if (Math.abs(adapter.getZoom() - newScale) > 0.01f) {
                    ratio = newScale / adapter.getZoom();
                    adapter.setZoom(newScale);
                    adapter.notifyDataSetChanged();
                }
            }
            // Keep the first visible page anchored while its height scales
            linearLayoutManager.scrollToPositionWithOffset(firstVisibleItem, (int) (top * ratio));
            HorizontalScrollView restoredScroll = viewerFragment.viewerScroll;
            if (restoredScroll == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewerScroll");
                throw null;
            }
            // Posted instead of run now, so it runs after the queued rescroll; it receives the old
            // horizontal offset and the same ratio.
            restoredScroll.post(new ScrollRunnable(viewerFragment, scrollX, ratio, 1));
        }
        return true;
    }
}
