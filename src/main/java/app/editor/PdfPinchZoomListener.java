package app.editor;

import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;
import kotlin.ranges.RangesKt;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;
import kotlin.jvm.internal.Intrinsics;

/**
 * Pinch gesture handler that zooms the PDF view and keeps the view near the same spot.
 */
public final class PdfPinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{

    public final MainActivity activity;

    public PdfPinchZoomListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public final boolean onScale(ScaleGestureDetector scalegesturedetector)
    {
        MainActivity activity = this.activity;
        float f = activity.pdfZoom;
        // Zoom stays within 0.5 to 5.0 times.
        activity.pdfZoom = RangesKt.coerceIn(scalegesturedetector.getScaleFactor() * f, 0.5F, 5.0F);
        // Changes under 0.001 are ignored, so a pinch at a clamp limit does no work.
        if (Math.abs(f - activity.pdfZoom) > 0.001F)
        {
            // Ratio actually applied, e.g. 1.0 to 1.2 gives 1.2; clamping can make it differ from
            // the gesture factor.
            float f1 = activity.pdfZoom / f;
            ActivityMainBinding binding = activity.binding;
            if (binding == null)
            {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            LayoutManager layoutManager = binding.pdfRecyclerView.getLayoutManager();
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            int i = manager.getChildCount();
            int top = 0;
            // j is the adapter position of the first visible child, or -1 when none is shown.
            View view = manager.findViewByPosition(manager.findFirstVisibleItemPosition());
            int j;
            if (view == null)
            {
                j = -1;
            } else
            {
                j = manager.getPosition(view);
            }
            View firstView = manager.findViewByPosition(j);
            if (firstView != null)
            {
                top = firstView.getTop();
            }
            ActivityMainBinding binding1 = activity.binding;
            if (binding1 == null)
            {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // Horizontal scroll is read before the relayout so it can be rescaled afterwards.
            int l = binding1.pdfViewerScroll.getScrollX();
            PdfPageAdapter pdfpageadapter = activity.pdfAdapter;
            if (pdfpageadapter != null)
            {
                float zoom = activity.pdfZoom;
                // The adapter is refreshed only when its zoom differs by more than 0.01, to avoid
                // rebinding on tiny steps.
                if (Math.abs(pdfpageadapter.zoom - zoom) > 0.01F)
                {
                    pdfpageadapter.zoom = zoom;
                    pdfpageadapter.notifyDataSetChanged();
                }
            }
            // keep the first visible page at the same relative offset
            manager.scrollToPositionWithOffset(j, (int) (top * f1));
            ActivityMainBinding binding2 = activity.binding;
            if (binding2 == null)
            {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // Horizontal scroll is restored after layout, scaled by the same ratio.
            binding2.pdfViewerScroll.post(new PdfScrollToFractionRunnable(activity, l, f1));
        }
        return true;
    }
}
