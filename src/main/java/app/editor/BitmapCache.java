/*
 * LRU cache of bitmaps keyed by strings, sized by each bitmap's byte count, so maxSize is a byte
 * budget.
 */
package app.editor;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache {

    @Override
    public final int sizeOf(Object key, Object value) {
        // Other key or value types throw ClassCastException here, and the getClass() calls throw
        // on a null key or bitmap.
        String cacheKey = (String) key;
        Bitmap bitmap = (Bitmap) value;
        cacheKey.getClass();
        bitmap.getClass();
        return bitmap.getByteCount();
    }

    public BitmapCache(int maxSize) {
        super(maxSize);
    }
}
