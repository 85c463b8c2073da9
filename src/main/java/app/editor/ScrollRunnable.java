package app.editor;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * This runnable restores a saved list position and offset, plus the horizontal scroll of the PDF
 * viewer.
 */
public final class ScrollRunnable implements Runnable {
    public final int kind;
    public final LinearLayoutManager manager;
    public final Ref.IntRef startPos;

    public final Ref.IntRef endPos;
    public final MainActivity activity;
    public final Ref.IntRef scrollPos;

    public ScrollRunnable(LinearLayoutManager linearLayoutManager, Ref.IntRef startPos, Ref.IntRef endPos, MainActivity mainActivity, Ref.IntRef scrollPos, int i) {
        this.kind = i;
        this.manager = linearLayoutManager;
        this.startPos = startPos;
        this.endPos = endPos;
        this.activity = mainActivity;
        this.scrollPos = scrollPos;
    }

    @Override
    public final void run() {
        // Both kinds restore the same list and horizontal scroll positions
        switch (this.kind) {
            case 0: {
                LinearLayoutManager linearLayoutManager = this.manager;
                if (linearLayoutManager != null) {
                    int i = MainActivity.INIT_STATE;
                    // The list may be missing and is then skipped, but the PDF scroll view is
                    // always restored.
                    linearLayoutManager.scrollToPositionWithOffset(this.startPos.element, this.endPos.element);
                }
                ActivityMainBinding activityMainBinding = this.activity.binding;
                if (activityMainBinding != null) {
                    // Only the horizontal axis is set, and vertical scroll is left at 0.
                    activityMainBinding.pdfViewerScroll.scrollTo(this.scrollPos.element, 0);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                return;
            }
            default: {
                LinearLayoutManager linearLayoutManager = this.manager;
                if (linearLayoutManager != null) {
                    int i = MainActivity.INIT_STATE;
                    linearLayoutManager.scrollToPositionWithOffset(this.startPos.element, this.endPos.element);
                }
                ActivityMainBinding activityMainBinding = this.activity.binding;
                if (activityMainBinding != null) {
                    activityMainBinding.pdfViewerScroll.scrollTo(this.scrollPos.element, 0);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                return;
            }
        }
    }
}
