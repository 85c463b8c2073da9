/*
 * Sets up a page viewer made of a RecyclerView of pages, a HorizontalScrollView, a page slider and
 * a page label. The constructor prepares a lazily resolved MainViewModel that is shared with the
 * host activity. onCreateView binds the views and flattens the slider card on tablets. It then
 * wires the layout, pinch, slider and scroll listeners, sizes the list padding, and only after
 * that starts observing viewingFileData. The listener classes share this fragment's public fields:
 * zoomScale carries the pinch zoom between gestures, and userSeeking keeps the scroll listener
 * from writing back to the slider during a jump.
 */
package com.galvimex.mobilelatex;

import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.color.MaterialColors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class ViewerFragment extends Fragment {
    /**
     * While null, the scroll and slider listeners count zero pages, pinch zoom only re-anchors the
     * scroll position, and onDestroyView has nothing to close.
     */
    public PdfViewerAdapter adapter;
    public View cardViewerSlider;
    public HorizontalScrollView viewerScroll;
    public SeekBar viewerPageSlider;
    public TextView tvViewerPageIndicator;
    public ScaleGestureDetector scaleDetector;
    public RecyclerView viewerRecyclerView;
    public final ViewModelLazy viewModelDelegate;
    /**
     * Current pinch zoom, starting unscaled at 1.0; ViewerScaleListener multiplies it by each
     * scale step and keeps it within 0.5 to 5.0.
     */
    public float zoomScale = 1.0f;
    /**
     * True while a slider drag moves the list; ViewerScrollListener skips its updates then, so the
     * scrolls the jump causes don't pull the slider and label back.
     */
    public boolean userSeeking = false;

    public ViewerFragment() {
        // The producers call requireActivity only when the delegate is first read, so the fragment
        // can be built with no activity, but reading the view model before attachment throws
        // IllegalStateException; the model lives in the activity's ViewModelStore.
        KClass viewModelClass = Reflection.getOrCreateKotlinClass(MainViewModel.class);
        final class StoreProducer extends Lambda implements Function0 {
            public StoreProducer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return requireActivity().getViewModelStore();
            }
        }

        StoreProducer storeProducer = new StoreProducer();
        final class FactoryProducer extends Lambda implements Function0 {
            public FactoryProducer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return requireActivity().getDefaultViewModelProviderFactory();
            }
        }

        FactoryProducer factoryProducer = new FactoryProducer();
        this.viewModelDelegate = new ViewModelLazy(viewModelClass, storeProducer, factoryProducer);
    }

    @Override
    public final void onDestroyView() {
        // Closes the adapter, if one is set, each time the view is destroyed.
        super.onDestroyView();
        PdfViewerAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.close();
        }
    }

    /**
     * Pads the list by 8dp on the left, top and right, with a bottom inset that clears the slider
     * card: 16dp when the card is not visible, or 52dp on tablets and 68dp on phones when it is.
     * At density 2.0 on a phone with the card shown, that gives 16 px on three sides and 136 px at
     * the bottom. Both views must already be bound by onCreateView, or it throws
     * UninitializedPropertyAccessException.
     */
    public final void updatePadding() {
        boolean isTablet = getResources().getBoolean(R.bool.tablet);
        float density = getResources().getDisplayMetrics().density;
        int height = 16;
        View view = this.cardViewerSlider;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardViewerSlider");
            throw null;
        }
        // INVISIBLE and GONE both count as hidden.
        if (view.getVisibility() == View.VISIBLE) {
            height = 52;
            if (!isTablet) {
                height = 68;
            }
        }
        int basePadding = (int) (8 * density);
        float sliderPadding = height * density;
        RecyclerView recyclerView = this.viewerRecyclerView;
        if (recyclerView != null) {
            recyclerView.setPadding(basePadding, basePadding, basePadding, (int) sliderPadding);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewerRecyclerView");
            throw null;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // These getClass() calls, here and below, act as null checks: they throw
        // NullPointerException before a missing inflater, view or layout params is used.
        layoutInflater.getClass();
        View layout = layoutInflater.inflate(R.layout.fragment_viewer, viewGroup, false);
        View pageList = layout.findViewById(R.id.viewerRecyclerView);
        pageList.getClass();
        this.viewerRecyclerView = (RecyclerView) pageList;
        View scrollView = layout.findViewById(R.id.viewerScroll);
        scrollView.getClass();
        this.viewerScroll = (HorizontalScrollView) scrollView;
        View sliderCard = layout.findViewById(R.id.cardViewerSlider);
        sliderCard.getClass();
        this.cardViewerSlider = sliderCard;
        View pageSlider = layout.findViewById(R.id.viewerPageSlider);
        pageSlider.getClass();
        this.viewerPageSlider = (SeekBar) pageSlider;
        View pageIndicator = layout.findViewById(R.id.tvViewerPageIndicator);
        pageIndicator.getClass();
        this.tvViewerPageIndicator = (TextView) pageIndicator;
        // On tablets the slider card becomes a flat 44dp bar with no elevation, square corners, no
        // bottom margin and 24dp side padding on its content. Width 0 with weight 1 lets
        // ConstraintLayout size it from its constraints. The cast throws ClassCastException if the
        // card's parent is not a ConstraintLayout.
        if (getResources().getBoolean(R.bool.tablet)) {
            View view = this.cardViewerSlider;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cardViewerSlider");
                throw null;
            }
            MaterialCardView materialCardView = view instanceof MaterialCardView ? (MaterialCardView) view : null;
            if (materialCardView != null) {
                materialCardView.setCardElevation(0f);
                materialCardView.setRadius(0f);
                ViewGroup.LayoutParams layoutParams = materialCardView.getLayoutParams();
                layoutParams.getClass();
                ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) layoutParams;
                constraintParams.bottomMargin = 0;
                constraintParams.height = (int) (materialCardView.getResources().getDisplayMetrics().density * 44);
                constraintParams.width = 0;
                constraintParams.horizontalWeight = 1.0f;
                materialCardView.setLayoutParams(constraintParams);
                materialCardView.setBackgroundColor(MaterialColors.getColor(materialCardView, R.attr.colorSurfaceContainerHighest));
                View sliderContent = layout.findViewById(R.id.layoutViewerSliderContent);
                if (sliderContent != null) {
                    sliderContent.setPadding((int) (materialCardView.getResources().getDisplayMetrics().density * 24), 0, (int) (materialCardView.getResources().getDisplayMetrics().density * 24), 0);
                }
            }
        }
        HorizontalScrollView horizontalScrollView = this.viewerScroll;
        if (horizontalScrollView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewerScroll");
            throw null;
        }
        horizontalScrollView.addOnLayoutChangeListener(new PageWidthListener(3, this));
        scaleDetector = new ScaleGestureDetector(requireContext(), new ViewerScaleListener(this));
        RecyclerView recyclerView = this.viewerRecyclerView;
        if (recyclerView != null) {
            recyclerView.setOnTouchListener(new PinchTouchListener(2, this));
            SeekBar seekBar = this.viewerPageSlider;
            if (seekBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewerPageSlider");
                throw null;
            }
            seekBar.setOnSeekBarChangeListener(new ViewerSliderListener(this));
            // Registers the scroll listener, creating the listener list on first use
            recyclerView.addOnScrollListener(new ViewerScrollListener(this));
            // Padding is sized once the views are bound. viewingFileData is then observed with the
            // view lifecycle owner, so the observer is removed when this view is destroyed and a
            // recreated view registers its own.
            updatePadding();
            ((MainViewModel) this.viewModelDelegate.getValue()).viewingFileData.observe(getViewLifecycleOwner(), new ViewerObserver(new PreviewObserver(this, 4)));
            return layout;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewerRecyclerView");
        throw null;
    }
}
