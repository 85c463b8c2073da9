/*
 * Keeps the PDF page adapter's width in step with the width of the activity's PDF scroll view, and
 * rebinds all pages only when that width has changed. Kind 0 ignores a width of zero or less,
 * which is what a view reports before layout. Any other kind copies the width as it is.
 */
package app.editor;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;

import kotlin.jvm.internal.Intrinsics;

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
                ActivityMainBinding mainBinding = this.activity.binding;
                if (mainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                int scrollWidth = mainBinding.pdfViewerScroll.getWidth();
                // Example: a width of 1080 against a viewWidth of 720 stores 1080 and rebinds.
                // Running again at 1080 returns without work, and with no adapter there is nothing
                // to update.
                if (scrollWidth > 0) {
                    PdfPageAdapter pdfAdapter = this.activity.pdfAdapter;
                    if (pdfAdapter == null || pdfAdapter.viewWidth != scrollWidth) {
                        if (pdfAdapter != null && pdfAdapter.viewWidth != scrollWidth) {
                            pdfAdapter.viewWidth = scrollWidth;
                            pdfAdapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                PdfPageAdapter adapter = this.activity.pdfAdapter;
                if (adapter != null) {
                    ActivityMainBinding binding = this.activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // Unlike kind 0, this branch stores a zero width too. Here binding must be set
                    // only when an adapter exists.
                    int width = binding.pdfViewerScroll.getWidth();
                    if (adapter.viewWidth != width) {
                        adapter.viewWidth = width;
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
