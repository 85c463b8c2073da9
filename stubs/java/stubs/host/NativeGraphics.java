package stubs.host;

import android.graphics.Bitmap;
import java.nio.ByteBuffer;

/**
 * Part of the host (Robolectric) setup, not of the app. Robolectric's native graphics runtime
 * fills its cache of JNI classes (java/nio buffers, FileDescriptor) on first use, and aborts the
 * whole JVM when that first use happens on a background thread and a class lookup fails there
 * ("JniConstants: Class not found"). The app decodes images and renders PDF pages on background
 * threads, so tests call prepare() on the main thread first, which fills the cache there.
 */
public final class NativeGraphics {
    private NativeGraphics() {
    }

    public static void prepare() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsToBuffer(ByteBuffer.allocate(4));
        bitmap.recycle();
    }
}
