/*
 * Shows a PDF as a vertical RecyclerView of pages inside a horizontal scroller, with pinch zoom, a
 * page slider with a page indicator, and an options menu. onCreateView looks up the views,
 * restyles the slider card in the tablet layout, and attaches the listeners. It also observes
 * three LiveData values on a MainViewModel shared with the activity. Separate listener classes
 * read and write this fragment's public fields (zoom, seeking, adapter and the views), so those
 * view fields must be assigned before any listener or updateRecyclerPadding runs. Those accesses
 * throw when a field is still null.
 */
package com.galvimex.mobilelatex;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.util.ArrayList;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelStore;

import com.google.android.material.color.MaterialColors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class PreviewFragment extends Fragment {

    /**
     * Resolves MainViewModel lazily from the activity's ViewModelStore using the activity's
     * default factory, so the fragment shares the instance owned by the activity.
     */
    public final ViewModelLazy viewModelDelegate;
    public PdfViewerAdapter adapter;
    public RecyclerView recyclerView;
    public HorizontalScrollView viewerScroll;
    public View cardPageSlider;
    public SeekBar pageSlider;
    public TextView pageIndicator;
    public ScaleGestureDetector scaleDetector;

    /**
     * Current zoom factor; ScaleListener keeps it between 0.5 and 5.0.
     */
    public float zoom = 1.0f;
    /**
     * Set by SliderListener during a slider jump so that ScrollListener skips its slider and
     * indicator update.
     */
    public boolean seeking = false;

    public PreviewFragment() {
        this.viewModelDelegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(MainViewModel.class), new OwnerProducer(), new FactoryProducer());
    }

    /**
     * Both producers call requireActivity, so the ViewModel can only be resolved while the
     * fragment is attached.
     */
    private final class OwnerProducer extends Lambda implements Function0 {
        OwnerProducer() {
            super(0);
        }

        @Override
        public final Object invoke() {
            ViewModelStore store = PreviewFragment.this.requireActivity().getViewModelStore();
            return store;
        }
    }

    private final class FactoryProducer extends Lambda implements Function0 {
        FactoryProducer() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return PreviewFragment.this.requireActivity().getDefaultViewModelProviderFactory();
        }
    }

    /**
     * The first call creates or fetches the ViewModel; later calls return the instance held by the
     * lazy delegate.
     */
    public final MainViewModel getViewModel() {
        return (MainViewModel) this.viewModelDelegate.getValue();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the tablet flag. When it is false, the fragment adds its own options menu and sets
        // the toolbar title. When it is true, the slider card is restyled and the method returns
        // before touching the title.
        final boolean isLandscape = getResources().getBoolean(R.bool.tablet);
        if (!isLandscape) {
            setHasOptionsMenu(true);
        }

        final View view = inflater.inflate(R.layout.fragment_preview, container, false);
        View pdfRecyclerView = view.findViewById(R.id.pdf_recycler_view);
        this.recyclerView = (RecyclerView) pdfRecyclerView;

        View pdfViewerScroll = view.findViewById(R.id.pdf_viewer_scroll);
        this.viewerScroll = (HorizontalScrollView) pdfViewerScroll;

        View pageSliderCard = view.findViewById(R.id.card_page_slider);
        this.cardPageSlider = pageSliderCard;

        View pageSliderView = view.findViewById(R.id.page_slider);
        this.pageSlider = (SeekBar) pageSliderView;

        View pageIndicatorView = view.findViewById(R.id.tv_page_indicator);
        this.pageIndicator = (TextView) pageIndicatorView;

        final View btnScrollToTop = view.findViewById(R.id.btn_scroll_top);
        final View btnScrollDown = view.findViewById(R.id.btn_scroll_down);

        // In the tablet layout, the slider card becomes a flat, square-cornered bar 44dp tall with
        // 24dp side padding and no bottom margin.
        if (isLandscape) {
            if (btnScrollToTop != null) {
                btnScrollToTop.setVisibility(View.VISIBLE);
            }

            final View card = this.cardPageSlider;
            if (card == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cardPageSlider");
                throw null;
            }
            final MaterialCardView cardView = card instanceof MaterialCardView ? (MaterialCardView) card : null;

            if (cardView != null) {
                cardView.setCardElevation(0.0F);
                cardView.setRadius(0.0F);

                final ViewGroup.LayoutParams params = cardView.getLayoutParams();
                // This cast requires the card to sit in a ConstraintLayout; otherwise it throws
                // ClassCastException.
                final ConstraintLayout.LayoutParams clParams = (ConstraintLayout.LayoutParams) params;
                clParams.bottomMargin = 0;

                final float density = cardView.getResources().getDisplayMetrics().density;
                // Converts dp to pixels; at a density of 2.0, 44dp gives 88 px.
                clParams.height = (int) (44.0f * density);
                // Stretch the card across the full available width
                clParams.width = 0;
                clParams.matchConstraintPercentWidth = 1.0f;
                cardView.setLayoutParams(clParams);

                cardView.setBackgroundColor(MaterialColors.getColor(cardView, R.attr.colorSurfaceContainerHighest));

                final View inner = cardView.findViewById(R.id.layout_slider_content);
                if (inner != null) {
                    inner.setPadding(
                            (int) (24.0f * cardView.getResources().getDisplayMetrics().density),
                            0,
                            (int) (24.0f * cardView.getResources().getDisplayMetrics().density),
                            0);
                }
            }
        }

        if (btnScrollDown != null) {
            btnScrollDown.setOnClickListener(new NextPageClickListener(6, this));
        }

        final HorizontalScrollView scrollView = this.viewerScroll;
        if (scrollView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pdfViewerScroll");
            throw null;
        }
        scrollView.addOnLayoutChangeListener(new PageWidthListener(2, this));

        // ── Scale / pinch-zoom ────────────────────────────────────────────
        final Context context = requireContext();
        // The detector reports pinch changes to ScaleListener, which updates zoom and the adapter
        // and keeps the scroll position.
        scaleDetector = new ScaleGestureDetector(context, (ScaleGestureDetector.OnScaleGestureListener) new ScaleListener(this));

        final RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.setOnTouchListener(new PinchTouchListener(1, this));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("pdfRecyclerView");
            throw null;
        }

        // ── Page slider ───────────────────────────────────────────────────
        final SeekBar seekBar = this.pageSlider;
        if (seekBar != null) {
            // SliderListener jumps the list to the chosen page and raises seeking during the jump.
            seekBar.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) new SliderListener(this));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("pageSlider");
            throw null;
        }

        final RecyclerView listening = this.recyclerView;
        if (listening != null) {
            final ScrollListener scrollListener = new ScrollListener(this);
            // ScrollListener moves the slider and indicator to follow the page at the centre of
            // the list.
            listening.addOnScrollListener(scrollListener);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("pdfRecyclerView");
            throw null;
        }

        // Must run after cardPageSlider and recyclerView are assigned above, because it throws
        // when either is null.
        updateRecyclerPadding();

        // ── ViewModel observers ───────────────────────────────────────────
        getViewModel().lastPdfData.observe(getViewLifecycleOwner(), new FunctionObserver(new PreviewObserver(this, 0)));
        getViewModel().pdfQualityData.observe(getViewLifecycleOwner(), new FunctionObserver(new PreviewObserver(this, 1)));
        getViewModel().pdfThemeModeData.observe(getViewLifecycleOwner(), new FunctionObserver(new PreviewObserver(this, 2)));

        // Update toolbar title outside landscape mode
        if (isLandscape) {
            return view;
        }

        // The title is set once, from the file present when the view is created, and only outside
        // the tablet layout.
        final File lastFile = (File) getViewModel().lastPdfData.getValue();
        if (lastFile != null) {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return view;
            }

            // Assumes the host activity is an AppCompatActivity; any other host would throw here.
            final ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (supportActionBar != null) {
                //noinspection DataFlowIssue
                supportActionBar.setTitle(getViewModel().getDisplayPath(lastFile));
            }
        }

        return view;
    }

    /**
     * Reserves bottom space under the pages to match the slider card. The space is 52dp in the
     * tablet layout and 68dp otherwise while the card is visible, and 16dp when it is not. At a
     * density of 3.0 on a phone with the card visible, this gives 204 px.
     */
    public final void updateRecyclerPadding() {
        final boolean isLandscape = getResources().getBoolean(R.bool.tablet);
        final float density = getResources().getDisplayMetrics().density;
        final View card = cardPageSlider;
        if (card == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardPageSlider");
            throw null;
        }
        final float baseDp = isLandscape ? 52.0f : 68.0f;
        final int bottomPadding = (int) ((card.getVisibility() == View.VISIBLE ? baseDp : 16.0f) * density);
        final View view = recyclerView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pdfRecyclerView");
            throw null;
        }
        view.setPadding(0, 0, 0, bottomPadding);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Only called when setHasOptionsMenu(true) was set, which happens outside the tablet
        // layout.
        menuInflater.inflate(R.menu.menu_preview, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Passes the last PDF file to MainActivity.showFile. The click is consumed even when there
        // is no file or the host is another activity; other items return false.
        if (menuItem.getItemId() == R.id.action_open_pdf) {
            final File file = (File) getViewModel().lastPdfData.getValue();
            if (file != null) {
                FragmentActivity fragmentActivity = getActivity();
                if (!(fragmentActivity instanceof MainActivity)) {
                    fragmentActivity = null;
                }
                final MainActivity mainActivity = (MainActivity) fragmentActivity;
                if (mainActivity != null) {
                    mainActivity.showFile(file);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The adapter is closed with the view, but the field keeps the closed instance.
        final PdfViewerAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.close();
        }
    }

    /**
     * Theme mode 1 forces light and 2 forces dark. Any other value, including null, which is
     * treated as 0, follows the system night-mode setting.
     */
    public final boolean isNightMode() {
        final Integer mode = (Integer) getViewModel().pdfThemeModeData.getValue();
        final int modeValue = mode != null ? mode.intValue() : 0;
        if (modeValue == 1) {
            return false;
        }
        if (modeValue == 2) {
            return true;
        }

        // Otherwise follow the system night mode
        final int nightModeFlags = requireContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }
}
