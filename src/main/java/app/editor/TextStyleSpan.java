/*
 * A final StyleSpan that passes its style value, such as Typeface.BOLD, unchanged to its parent.
 */
package app.editor;

import android.text.style.StyleSpan;

public final class TextStyleSpan extends StyleSpan {
    public TextStyleSpan(int style) {
        super(style);
    }
}
