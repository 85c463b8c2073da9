/*
 * Pinch-to-zoom for the PDF page list. Each scale step multiplies MainActivity.pdfZoom and pushes
 * the new zoom to the page adapter, then restores the position. The first visible page keeps its
 * top offset scaled by the zoom ratio, and the horizontal scroll is handed to a posted runnable.
 */
package app.editor;

import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;
import kotlin.ranges.RangesKt;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;
import kotlin.jvm.internal.Intrinsics;

public final class PdfPinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{

    public final MainActivity activity;

    public PdfPinchZoomListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onScale(ScaleGestureDetector detector)
    {
        MainActivity activity = this.activity;
        float oldZoom = activity.pdfZoom;
        // Clamped to 0.5–5; for example, zoom 4.8 with a factor of 1.1 gives 5.28, which is stored
        // as 5.0.
        activity.pdfZoom = RangesKt.coerceIn(detector.getScaleFactor() * oldZoom, 0.5F, 5.0F);
        // At a clamp edge the zoom does not change, so the relayout is skipped.
        if (Math.abs(oldZoom - activity.pdfZoom) > 0.001F)
        {
            // The old-to-new factor used to scale both scroll offsets; for example, going from 2.0
            // to 3.0 gives 1.5.
            float ratio = activity.pdfZoom / oldZoom;
            ActivityMainBinding binding = activity.binding;
            if (binding == null)
            {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            LayoutManager layoutManager = binding.pdfRecyclerView.getLayoutManager();
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            int top = 0;
            // firstPosition is the adapter position of the first visible child, or -1 when none
            // is shown.
            View view = manager.findViewByPosition(manager.findFirstVisibleItemPosition());
            int firstPosition;
            if (view == null)
            {
                firstPosition = -1;
            } else
            {
                firstPosition = manager.getPosition(view);
            }
            View firstView = manager.findViewByPosition(firstPosition);
            if (firstView != null)
            {
                // Taken before notifyDataSetChanged and the scroll call change the layout.
                top = firstView.getTop();
            }
            ActivityMainBinding scrollBinding = activity.binding;
            if (scrollBinding == null)
            {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // The horizontal scroll is saved now and handed, with the ratio, to the posted
            // runnable.
            int scrollX = scrollBinding.pdfViewerScroll.getScrollX();
            PdfPageAdapter pdfAdapter = activity.pdfAdapter;
            if (pdfAdapter != null)
            {
                float zoom = activity.pdfZoom;
                // The adapter is rebound only for changes above 0.01, a coarser check than the
                // 0.001 one above.
                if (Math.abs(pdfAdapter.zoom - zoom) > 0.01F)
                {
                    pdfAdapter.zoom = zoom;
                    pdfAdapter.notifyDataSetChanged();
                }
            }
            // keep the first visible page at the same relative offset
            manager.scrollToPositionWithOffset(firstPosition, (int) (top * ratio));
            ActivityMainBinding restoreBinding = activity.binding;
            if (restoreBinding == null)
            {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            restoreBinding.pdfViewerScroll.post(new PdfScrollToFractionRunnable(activity, scrollX, ratio));
        }
        // Returning true consumes the step, so the next scale factor is measured from this point
        // rather than accumulated.
        return true;
    }
}
