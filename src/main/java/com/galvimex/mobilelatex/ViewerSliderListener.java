/*
 * Jumps the list to the page the user drags the slider to and updates the page label. It sets the
 * fragment's userSeeking flag so the scroll listener does not fight the drag.
 */
package com.galvimex.mobilelatex;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class ViewerSliderListener implements SeekBar.OnSeekBarChangeListener {
    public final ViewerFragment fragment;

    public ViewerSliderListener(ViewerFragment viewerFragment) {
        this.fragment = viewerFragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes not made by the user, such as the scroll listener's setProgress calls, are
        // ignored.
        if (fromUser) {
            ViewerFragment viewerFragment = this.fragment;
            viewerFragment.userSeeking = true;
            RecyclerView recyclerView = viewerFragment.viewerRecyclerView;
            if (recyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewerRecyclerView");
                throw null;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // If the layout manager is not a LinearLayoutManager, the scroll is skipped here
            // rather than throwing as in the other listeners.
            LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
            if (linearLayoutManager != null) {
                // Offset 0 puts the chosen page's top at the list's top edge; progress is the
                // 0-based page index.
                linearLayoutManager.scrollToPositionWithOffset(progress, 0);
            }
            PdfViewerAdapter adapter = viewerFragment.adapter;

            // With no adapter, the label shows a total of 0.
            int itemCount = adapter != null ? adapter.getItemCount() : 0;
            TextView textView = viewerFragment.tvViewerPageIndicator;
            if (textView != null) {
                textView.setText(viewerFragment.getString(R.string.page_indicator, new Object[]{Integer.valueOf(progress + 1), Integer.valueOf(itemCount)}));
                // userSeeking is cleared only after the label is set, and after the list's next
                // layout pass, which does the scroll; if the indicator view is missing the method
                // throws and the flag stays true.
                recyclerView.post(() -> viewerFragment.userSeeking = false);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvViewerPageIndicator");
                throw null;
            }
        }
    }

    /**
     * The start and end of a drag need no handling, since the flag is set and cleared on each
     * progress change.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
