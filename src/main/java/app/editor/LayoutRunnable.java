package app.editor;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;

import kotlin.jvm.internal.Intrinsics;

/**
 * This matches the PDF adapter's page width to the current viewer width, and pages are redrawn
 * only when the width really changed.
 */
public final class LayoutRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public LayoutRunnable(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ActivityMainBinding activityMainBinding2 = this.activity.binding;
                if (activityMainBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                int width2 = activityMainBinding2.pdfViewerScroll.getWidth();
                // Kind 0 skips widths of 0, which happen before layout, so pages are never laid
                // out at zero width.
                if (width2 > 0) {
                    PdfPageAdapter pdfPageAdapter2 = this.activity.pdfAdapter;
                    if (pdfPageAdapter2 == null || pdfPageAdapter2.viewWidth != width2) {
                        if (pdfPageAdapter2 != null && pdfPageAdapter2.viewWidth != width2) {
                            pdfPageAdapter2.viewWidth = width2;
                            pdfPageAdapter2.notifyDataSetChanged();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                PdfPageAdapter pdfPageAdapter = this.activity.pdfAdapter;
                // The default kind updates even to a width of 0 and only needs an adapter to
                // exist.
                if (pdfPageAdapter != null) {
                    ActivityMainBinding activityMainBinding = this.activity.binding;
                    if (activityMainBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    int width = activityMainBinding.pdfViewerScroll.getWidth();
                    if (pdfPageAdapter.viewWidth != width) {
                        pdfPageAdapter.viewWidth = width;
                        pdfPageAdapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
