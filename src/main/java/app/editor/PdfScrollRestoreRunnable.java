/*
 * Restores a saved PDF viewer position after the page list has been rebuilt. The page list scrolls
 * to a stored item and offset, and then the horizontal scroll view returns to a stored x. The
 * three IntRef holders are shared with the code that posts this runnable, so their values are read
 * when it runs, not when it is built.
 */
package app.editor;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class PdfScrollRestoreRunnable implements Runnable {
    public final int kind;
    /**
     * This may be null, and then only the horizontal position is restored.
     */
    public final LinearLayoutManager manager;
    public final Ref.IntRef position;

    public final Ref.IntRef offset;
    public final MainActivity activity;
    public final Ref.IntRef scrollX;

    public PdfScrollRestoreRunnable(LinearLayoutManager manager, Ref.IntRef position, Ref.IntRef offset, MainActivity activity, Ref.IntRef scrollX, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.position = position;
        this.offset = offset;
        this.activity = activity;
        this.scrollX = scrollX;
    }

    @Override
    public final void run() {
        // Both kinds restore the same list and horizontal scroll positions
        switch (this.kind) {
            case 0: {
                LinearLayoutManager linearLayoutManager = this.manager;
                if (linearLayoutManager != null) {
                    // Places the item at position.element so that its start is offset.element
                    // pixels from the top of the list. For example, 3 and -200 shows page 3 with
                    // its first 200 pixels scrolled past.
                    linearLayoutManager.scrollToPositionWithOffset(this.position.element, this.offset.element);
                }
                ActivityMainBinding activityMainBinding = this.activity.binding;
                if (activityMainBinding != null) {
                    // scrollTo sets both axes, so the scroll view's vertical offset goes back to 0
                    // along with the stored x.
                    activityMainBinding.pdfViewerScroll.scrollTo(this.scrollX.element, 0);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                return;
            }
            default: {
                LinearLayoutManager linearLayoutManager = this.manager;
                if (linearLayoutManager != null) {
                    linearLayoutManager.scrollToPositionWithOffset(this.position.element, this.offset.element);
                }
                ActivityMainBinding activityMainBinding = this.activity.binding;
                if (activityMainBinding != null) {
                    activityMainBinding.pdfViewerScroll.scrollTo(this.scrollX.element, 0);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                return;
            }
        }
    }
}
