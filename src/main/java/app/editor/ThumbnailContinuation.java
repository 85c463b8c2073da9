package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvimex.mobilelatex.MainActivity;

/**
 * Coroutine body with three modes chosen by state: 0 and 1 start a Dropbox sync, anything else
 * decodes a bitmap from the adapter file.
 */
public final class ThumbnailContinuation extends z2.f implements f3.p_2 {
    public final int state;
    /**
     * The owner type must match state: DropboxBrowser for 0 and 1, PdfPageAdapter otherwise, or
     * the casts fail.
     */
    public final Object owner; // Can be DropboxBrowser, PdfPageAdapter

    public ThumbnailContinuation(Object owner, x2.d_2 completion, int state) {
        super(completion);
        this.state = state;
        this.owner = owner;
    }

    @Override
    public final Object g(Object p1, Object p2) {
        switch (this.state) {
            case 0:
                // Every mode makes a fresh copy through j and runs it from the start.
                return ((ThumbnailContinuation) j((n3.t_2) p1, (x2.d_2) p2)).k(t2.g_2.a);
            case 1:
                return ((ThumbnailContinuation) j((n3.t_2) p1, (x2.d_2) p2)).k(t2.g_2.a);
            default:
                return ((ThumbnailContinuation) j((n3.t_2) p1, (x2.d_2) p2)).k(t2.g_2.a);
        }
    }

    @Override
    public final x2.d_2 j(Object p1, x2.d_2 completion) {
        switch (this.state) {
            case 0:
                return new ThumbnailContinuation((DropboxBrowser) owner, completion, 0);
            case 1:
                return new ThumbnailContinuation((DropboxBrowser) owner, completion, 1);
            default:
                return new ThumbnailContinuation((PdfPageAdapter) owner, completion, 2);
        }
    }

    @Override
    public final Object k(Object obj) {
        switch (this.state) {
            case 0: {
                l2.a_2.L(obj);
                MainActivity activity = ((DropboxBrowser) owner).activity;
                int marker = MainActivity.INIT_MARKER;
                activity.syncDropbox(true, null);
                return t2.g_2.a;
            }
            case 1: {
                l2.a_2.L(obj);
                MainActivity activity = ((DropboxBrowser) owner).activity;
                int marker = MainActivity.INIT_MARKER;
                activity.syncDropbox(true, null);
                return t2.g_2.a;
            }
            default: {
                l2.a_2.L(obj);
                Bitmap bitmap = null;
                try {
                    // A failed decode yields null rather than an exception.
                    bitmap = BitmapFactory.decodeFile(((PdfPageAdapter) owner).file.getAbsolutePath());
                } catch (Exception ignored) {
                }
                return bitmap;
            }
        }
    }
}
