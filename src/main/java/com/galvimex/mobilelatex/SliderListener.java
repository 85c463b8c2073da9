package com.galvimex.mobilelatex;

import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag on the page slider jumps the list to the chosen page and updates the counter.
 */
public final class SliderListener implements SeekBar.OnSeekBarChangeListener {
    public final PreviewFragment fragment;

    public SliderListener(PreviewFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes from ScrollListener are ignored here to avoid feedback
        // loops.
        if (!fromUser)
            return;
        // Raised while jumping so ScrollListener does not write the slider back during the jump;
        // the list scrolls on its next layout pass, so the flag is cleared after that pass.
        this.fragment.seeking = true;
        RecyclerView.LayoutManager layoutManager = this.fragment.recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) layoutManager = null;
        LinearLayoutManager vllm = (LinearLayoutManager) layoutManager;
        if (vllm != null) vllm.scrollToPositionWithOffset(progress, 0);
        final PdfViewerAdapter localAdapter = this.fragment.adapter;
        final int n = localAdapter != null ? localAdapter.getItemCount() : 0;
        // Progress is zero-based; the counter shows one-based pages, e.g. progress 0 of 12 shows
        // page 1 of 12.
        this.fragment.pageIndicator.setText(this.fragment.getString(R.string.page_indicator, new Object[]{Integer.valueOf(progress + 1), Integer.valueOf(n)}));
        this.fragment.recyclerView.post(() -> this.fragment.seeking = false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
