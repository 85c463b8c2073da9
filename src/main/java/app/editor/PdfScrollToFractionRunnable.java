/*
 * Sets the main activity's PDF viewer horizontal scroll to a fraction of a given total, and is
 * meant to be posted as a Runnable.
 */
package app.editor;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;

import kotlin.jvm.internal.Intrinsics;

public final class PdfScrollToFractionRunnable implements Runnable {
    public final MainActivity activity;
    public final int total;
    public final float fraction;

    public PdfScrollToFractionRunnable(MainActivity activity, int total, float fraction) {
        this.activity = activity;
        this.total = total;
        this.fraction = fraction;
    }

    @Override
    public final void run() {
        ActivityMainBinding binding = activity.binding;
        if (binding == null) {
            // An unset binding raises Kotlin's uninitialized property exception.
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // For a total of 2000 and a fraction of 0.25 this gives 500, and the int cast truncates
        // any fractional part toward zero.
        binding.pdfViewerScroll.setScrollX((int) (total * fraction));
    }
}
