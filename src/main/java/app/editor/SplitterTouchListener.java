/*
 * Handles touches for the split layout, with mode choosing the role. Mode 0 feeds every event to
 * the activity's ScaleGestureDetector and claims the gesture only while two or more fingers are
 * down. Any other mode turns horizontal drags into layout weights for the editor and PDF areas.
 */
package app.editor;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.galvimex.mobilelatex.MainActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class SplitterTouchListener implements View.OnTouchListener {
    public final MainActivity activity;
    public final int mode;

    public SplitterTouchListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int mode = this.mode;
        final MainActivity activity = this.activity;
        switch(mode){
            case 0:
                ScaleGestureDetector scaleGestureDetector = activity.scaleDetector;
                if (scaleGestureDetector == null) {

                    Intrinsics.throwUninitializedPropertyAccessException("scaleDetector");
                    throw null;
                }
                // The detector sees every event, single-finger ones included, so it can follow the
                // start of a pinch.
                scaleGestureDetector.onTouchEvent(event);
                if (event.getPointerCount() > 1) {
                    ViewParent parent = view.getParent();
                    if (parent != null) {
                        // Stops a parent that intercepts touches from taking over the pinch.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                // Single-finger touches fall through to the view's own handling.
                return false;
            default:
                // Only drags resize the panes, but every event is
                // consumed so the drag stays with this handle.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float rawX = event.getRawX();
                    View rootLinearLayout = activity.binding.getRoot();

                    float rootWidth = (float) rootLinearLayout.getWidth();
                    // The finger position as a share of the root width, kept between 0.1 and 0.9
                    // so that neither pane collapses; on a 1080-pixel root, x 540 gives 0.5, and x
                    // 50 gives 0.046, which is raised to 0.1.
                    float clampedWeight = RangesKt.coerceIn(rawX / rootWidth, 0.1f, 0.9f);

                    ViewGroup.LayoutParams params = activity.binding.editorArea.getLayoutParams();
                    params.getClass();
                    ((ConstraintLayout.LayoutParams) params).horizontalWeight = clampedWeight;

                    ViewGroup.LayoutParams pdfParams = activity.binding.pdfViewerArea.getLayoutParams();
                    pdfParams.getClass();
                    ((ConstraintLayout.LayoutParams) pdfParams).horizontalWeight = 1.0f - clampedWeight;

                    activity.binding.getRoot().requestLayout();

                    // Posted so that LayoutRunnable runs later on the UI thread rather than inside
                    // the touch event.
                    activity.binding.pdfViewerScroll.post(new LayoutRunnable(activity, 1));
                }
                return true;
        }
    }
}
