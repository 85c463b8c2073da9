/*
 * Holds the callbacks that PreviewFragment and ViewerFragment register on their LiveData and
 * views. Each takes the fragment as Object, and most take a kind code that picks the cast and the
 * fields they reach. PreviewObserver builds the fragment's PdfViewerAdapter from the first
 * non-null file and afterwards only swaps its file. PageSlider resets the page slider for the new
 * page count. The layout, touch, click and scroll classes keep the adapter's width, the pinch
 * detector and the horizontal scroll in step with the page list, all through the fragments'
 * fields.
 */
package com.galvimex.mobilelatex;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The observers of PreviewFragment (0 the last PDF, 1 its quality, 2 its theme mode) and of
 * ViewerFragment (4 the viewed file): the page list of both is a PdfViewerAdapter.
 */
final class PreviewObserver implements Function1 {
    final Object fragment;
    /**
     * 0 file, 1 quality, 2 theme for PreviewFragment; 4 file for ViewerFragment. Any other kind on
     * a PreviewFragment takes the theme branch.
     */
    final int kind;

    PreviewObserver(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        if (kind == 4) {
            // ViewerFragment: the viewed file
            ViewerFragment f = (ViewerFragment) fragment;
            File file = (File) value;
            // A null file is ignored, so no adapter exists until a first file arrives; later files
            // reuse it through setFile and keep its width and zoom.
            if (file == null) {
                return Unit.INSTANCE;
            }
            if (f.adapter == null) {
                f.adapter = new PdfViewerAdapter(file);
                // Before the scroller is laid out getWidth returns 0; PageWidthListener updates
                // the width on a later layout change.
                f.adapter.setViewWidth(f.viewerScroll.getWidth());
                f.adapter.setZoom(f.zoomScale);
                f.viewerRecyclerView.setAdapter(f.adapter);
            } else {
                f.adapter.setFile(file);
            }
            // The page count is read after the file is set, so the indicator shows page 1 of the
            // new document.
            PageSlider.showPages(f.viewerPageSlider, f.tvViewerPageIndicator, f.cardViewerSlider, f.adapter, f.getString(R.string.page_indicator, 1, f.adapter.getItemCount()));
            f.updatePadding();
            return Unit.INSTANCE;
        }
        PreviewFragment f = (PreviewFragment) fragment;
        if (kind == 0) {
            // The last compiled PDF
            File file = (File) value;
            if (file == null) {
                return Unit.INSTANCE;
            }
            if (f.adapter == null) {
                f.adapter = new PdfViewerAdapter(file);
                f.adapter.setViewWidth(f.viewerScroll.getWidth());
                f.adapter.setZoom(f.zoom);
                // The LiveData may hold no value yet; 1 is then used, the same default as the kind
                // 1 branch.
                Integer quality = f.getViewModel().pdfQualityData.getValue();
                f.adapter.setQuality(quality != null ? quality : 1);
                f.adapter.setNightMode(f.isNightMode());
                f.recyclerView.setAdapter(f.adapter);
            } else {
                f.adapter.setFile(file);
            }
            PageSlider.showPages(f.pageSlider, f.pageIndicator, f.cardPageSlider, f.adapter, f.getString(R.string.page_indicator, 1, f.adapter.getItemCount()));
            f.updateRecyclerPadding();
        } else if (f.adapter != null) {
            if (kind == 1) {
                f.adapter.setQuality(value != null ? (Integer) value : 1);
            } else {
                f.adapter.setNightMode(f.isNightMode());
            }
            // Rebinds every page so that the new quality or theme is drawn.
            f.adapter.notifyDataSetChanged();
        }
        return Unit.INSTANCE;
    }
}

final class PageSlider {
    /** The slider and page counter for a newly shown document; one page needs no slider. */
    static void showPages(SeekBar slider, TextView indicator, View card, PdfViewerAdapter adapter, String firstPage) {
        int count = adapter.getItemCount();
        // Progress 0..max maps to pages, e.g. 3 pages give max 2; with no pages Math.max keeps max
        // at 0 instead of -1.
        slider.setMax(Math.max(count - 1, 0));
        slider.setProgress(0);
        indicator.setText(firstPage);
        // The slider card is hidden for zero pages or one page.
        card.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }
}

/** The page width follows the width of the horizontal scroller (kind 2 preview, 3 viewer). */
final class PageWidthListener implements View.OnLayoutChangeListener {
    final int kind;
    final Object fragment;

    PageWidthListener(int kind, Object fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Kind 2 reads PreviewFragment; any other kind is treated as ViewerFragment.
        PdfViewerAdapter adapter = kind == 2 ? ((PreviewFragment) fragment).adapter : ((ViewerFragment) fragment).adapter;
        int width = right - left;
        // A zero width and an unchanged width are skipped, so pages are rebound only on a real
        // width change; a null adapter means no file is shown yet.
        if (adapter != null && width > 0 && adapter.getViewWidth() != width) {
            adapter.setViewWidth(width);
            adapter.notifyDataSetChanged();
        }
    }
}

/** Hands the page list's touches to the pinch detector (kind 1 preview, 2 viewer). */
final class PinchTouchListener implements View.OnTouchListener {
    final int kind;
    final Object fragment;

    PinchTouchListener(int kind, Object fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (kind == 1) {
            ((PreviewFragment) fragment).scaleDetector.onTouchEvent(event);
        } else {
            ((ViewerFragment) fragment).scaleDetector.onTouchEvent(event);
        }
        // Returning false leaves the event unconsumed, so the list still scrolls while the
        // detector sees the same touches.
        return false;
    }
}

/** The preview's scroll-down button: the next page. */
final class NextPageClickListener implements View.OnClickListener {
    final int kind;
    final PreviewFragment fragment;

    NextPageClickListener(int kind, PreviewFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        LinearLayoutManager manager = (LinearLayoutManager) fragment.recyclerView.getLayoutManager();
        // Scrolls to the page after the first one that is at least partly visible.
        fragment.recyclerView.smoothScrollToPosition(manager.findFirstVisibleItemPosition() + 1);
    }
}

/** After a zoom, scales the horizontal scroll position once the new width is laid out. */
final class ScrollRunnable implements Runnable {
    final Object fragment;
    final int scrollX;
    final float ratio;
    final int kind;

    ScrollRunnable(Object fragment, int scrollX, float ratio, int kind) {
        this.fragment = fragment;
        this.scrollX = scrollX;
        this.ratio = ratio;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 0 reads PreviewFragment; any other kind reads ViewerFragment.
        HorizontalScrollView scroll = kind == 0 ? ((PreviewFragment) fragment).viewerScroll : ((ViewerFragment) fragment).viewerScroll;
        // Example: scrollX 200 with ratio 1.5 gives 300, so the same spot stays in view after the
        // zoom; the int cast truncates.
        scroll.scrollTo((int) (scrollX * ratio), 0);
    }
}
