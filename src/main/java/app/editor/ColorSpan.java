/*
 * A final ForegroundColorSpan that hands the given color straight to its parent.
 */
package app.editor;

import android.text.style.ForegroundColorSpan;

public final class ColorSpan extends ForegroundColorSpan {
    public ColorSpan(int color) {
        super(color);
    }
}
