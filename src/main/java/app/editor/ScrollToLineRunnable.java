/*
 * Smoothly scrolls the editor's NestedScrollView so the line holding offset lands about a third of
 * the way down the visible area, and also returns the horizontal scroll to 0. It does nothing
 * while the EditText has no layout yet, since line positions are unknown then.
 */
package app.editor;

import android.text.Layout;

import androidx.core.widget.NestedScrollView;

import com.galvimex.mobilelatex.databinding.ActivityMainBinding;

public final class ScrollToLineRunnable implements Runnable {
    public final FindReplaceController host;
    public final int offset;

    public ScrollToLineRunnable(final FindReplaceController host, final int offset) {
        this.host = host;
        this.offset = offset;
    }

    @Override
    public final void run() {
        final ActivityMainBinding binding = this.host.binding;
        final Layout layout = binding.editText.getLayout();
        if (layout != null) {
            final NestedScrollView editorScroll = binding.editorScroll;
            // Example: line top 1200, view height 900 and scrollY 500 give dy = 1200 − 300 − 500 =
            // 400.
            editorScroll.smoothScrollBy(0 - editorScroll.getScrollX(), layout.getLineTop(layout.getLineForOffset(this.offset)) - binding.editorScroll.getHeight() / 3 - binding.editorScroll.getScrollY());
        }
    }
}
