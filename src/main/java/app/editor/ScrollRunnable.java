package app.editor;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;

import g3.Intrinsics;

/**
 * This runnable restores a saved list position and offset, plus the horizontal scroll of the PDF
 * viewer.
 */
public final class ScrollRunnable implements Runnable {
    public final int kind;
    public final LinearLayoutManager manager;
    public final g3.l_2 startPos;

    public final g3.l_2 endPos;
    public final MainActivity activity;
    public final g3.l_2 scrollPos;

    public ScrollRunnable(LinearLayoutManager linearLayoutManager, g3.l_2 startPos, g3.l_2 endPos, MainActivity mainActivity, g3.l_2 scrollPos, int i) {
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
                    linearLayoutManager.scrollToPositionWithOffset(this.startPos.b, this.endPos.b);
                }
                ActivityMainBinding activityMainBinding = this.activity.binding;
                if (activityMainBinding != null) {
                    // Only the horizontal axis is set, and vertical scroll is left at 0.
                    activityMainBinding.pdfViewerScroll.scrollTo(this.scrollPos.b, 0);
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
                    linearLayoutManager.scrollToPositionWithOffset(this.startPos.b, this.endPos.b);
                }
                ActivityMainBinding activityMainBinding = this.activity.binding;
                if (activityMainBinding != null) {
                    activityMainBinding.pdfViewerScroll.scrollTo(this.scrollPos.b, 0);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                return;
            }
        }
    }
}
