package app.editor;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class PdfPageAdapter extends u0.z_2 {
    /**
     * One cache for all adapters, given a quarter of the heap limit: with a 512 MB limit, 128 MB.
     */
    public static final BitmapCache PAGE_CACHE = new BitmapCache((int)(Runtime.getRuntime().maxMemory() / 4L));
    public final p3.d_2 scope;
    public final s3.d_2 searchIndex;
    public boolean isImage;
    public final LinkedHashMap<Integer, Float> pageRatios;
    public PdfRenderer renderer;
    public ParcelFileDescriptor descriptor;
    public final ColorMatrixColorFilter invertFilter;
    public boolean rendering;
    public File file;
    public int pageCount;
    public float zoom;
    public int pageSize;

    public PdfPageAdapter(final File pageFile) {
        this.file = pageFile;
        this.pageRatios = new LinkedHashMap<Integer, Float>();
        this.zoom = 1.0f;
        this.pageSize = 1;
        final r3.e_2 defaultDispatcher = n3.c0_2.a;
        final o3.d_2 mainDispatcher = p3.n_2.a;
        final n3.e1_2 job = new n3.e1_2();
        this.scope = n3.w_2.a(l2.a_2.A(mainDispatcher, job));
        this.searchIndex = new s3.d_2();
        // Turns each RGB channel into 255 minus itself and leaves alpha unchanged: white becomes
        // black.
        this.invertFilter = new ColorMatrixColorFilter(new ColorMatrix(new float[] { -1.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, -1.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, -1.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f }));
        this.loadDocument();
    }

    @Override
    public final int a() {
        // An image is shown as one page; a PDF that failed to open shows none.
        return this.isImage ? 1 : ((this.renderer != null) ? this.renderer.getPageCount() : 0);
    }

    public final void loadDocument() {
        final List<String> list = u2.h_2.Q(new String[] { "jpg", "jpeg", "png" });
        final String lowerCase = d3.l_2.R(this.file).toLowerCase(Locale.ROOT);
        // Images are only flagged here; only a "pdf" extension gets a renderer and page ratios.
        this.isImage = list.contains(lowerCase);
        this.pageRatios.clear();
        final String lowerCase2 = d3.l_2.R(this.file).toLowerCase(Locale.ROOT);
        if (lowerCase2.equals("pdf")) {
            try {
                // 268435456 is ParcelFileDescriptor.MODE_READ_ONLY.
                this.descriptor = ParcelFileDescriptor.open(this.file, 268435456);
                this.renderer = new PdfRenderer((ParcelFileDescriptor)Objects.requireNonNull(this.descriptor));
                final int pageCount = this.renderer.getPageCount();
                for (int i = 0; i < pageCount; ++i) {
                    final PdfRenderer renderer = this.renderer;
                    final PdfRenderer.Page openPage = renderer.openPage(i);
                    // Height over width per page: A4 at 595x842 gives about 1.415.
                    this.pageRatios.put(i, openPage.getHeight() / (float)openPage.getWidth());
                    // PdfRenderer allows only one open page at a time, so each page is closed
                    // before the next opens.
                    openPage.close();
                }
            }
            catch (Exception ex) {
                // A broken or unreadable PDF leaves the renderer null, so the adapter reports zero
                // pages.
                ex.printStackTrace();
            }
        }
    }
}
