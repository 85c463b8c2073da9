/*
 * Feeds a RecyclerView with either the pages of a PDF or a single image file. openRenderer, run by
 * the constructor and again whenever called, sets isImage from the extension; for PDFs it opens a
 * PdfRenderer and records each page's height/width ratio. onBindViewHolder sizes each holder from
 * viewWidth, zoom and that ratio, and applies the invert filter in darkMode. It then shows a
 * bitmap from the shared PAGE_CACHE or launches a load task on scope. The public fields file,
 * viewWidth, zoom, resolution and darkMode are read at bind time, so changes take effect once
 * items are rebound.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.mobilelatex.databinding.ItemPdfPageBinding;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.FilesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

public final class PdfPageAdapter extends RecyclerView.Adapter<PdfPageViewHolder> {
    /**
     * Static, so every adapter shares one cache; its size argument is a quarter of the VM's
     * maximum heap in bytes, cast to int.
     */
    public static final BitmapCache PAGE_CACHE = new BitmapCache((int)(Runtime.getRuntime().maxMemory() / 4L));
    public final CoroutineScope scope;
    public final Mutex renderMutex;
    public boolean isImage;
    /**
     * Maps page index to height/width ratio. For PDFs openRenderer fills it; for example, an A4
     * page of 595 by 842 points gives about 1.415.
     */
    public final LinkedHashMap<Integer, Float> pageRatios;
    public PdfRenderer renderer;
    public ParcelFileDescriptor fileDescriptor;
    public final ColorMatrixColorFilter invertFilter;
    public boolean darkMode;
    public File file;
    public int viewWidth;
    /**
     * Multiplies the measured width at bind time; 1 draws pages exactly viewWidth wide.
     */
    public float zoom;
    /**
     * Quality level used in the scale choice and cache key; any value other than 0, 2 or 3 scales
     * like 1.
     */
    public int resolution;

    public PdfPageAdapter(final File pageFile) {
        this.file = pageFile;
        this.pageRatios = new LinkedHashMap<Integer, Float>();
        this.zoom = 1.0f;
        this.resolution = 1;
        final CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        final MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
        final CompletableJob job = SupervisorKt.SupervisorJob(null);
        // Main dispatcher with a SupervisorJob, so one failed load does not cancel the other page
        // loads in this scope.
        this.scope = CoroutineScopeKt.CoroutineScope(mainDispatcher.plus(job));
        this.renderMutex = MutexKt.Mutex(false);
        // Each colour channel becomes 255 minus itself and alpha is kept, so white paper turns
        // black and black text turns white.
        this.invertFilter = new ColorMatrixColorFilter(new ColorMatrix(new float[] { -1.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, -1.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, -1.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f }));
        this.openRenderer();
    }

    @Override
    public final int getItemCount() {
        // Zero while renderer is null, for example for a file that is neither a PDF nor a listed
        // image type, or when opening the PDF failed.
        return this.isImage ? 1 : ((this.renderer != null) ? this.renderer.getPageCount() : 0);
    }

    @Override
    public final PdfPageViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new PdfPageViewHolder(ItemPdfPageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false).getRoot());
    }

    @Override
    public final void onBindViewHolder(final PdfPageViewHolder holder, final int position) {
        // Before the width is measured the screen width is used, without zoom.
        final int displayWidth = (this.viewWidth > 0) ? ((int)(this.viewWidth * this.zoom)) : holder.itemView.getResources().getDisplayMetrics().widthPixels;
        // Until a ratio is known, about the A-series height over width for PDFs, square for images.
        final Float ratio = this.pageRatios.get(position);
        final float aspectRatio = (ratio != null) ? ratio : (this.isImage ? 1.0f : 1.414f);
        final ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.width = displayWidth;
        // Example: viewWidth 1000 and zoom 1.5 give a width of 1500 and, with ratio 1.414, a
        // height of 2121.
        layoutParams.height = (int)(displayWidth * aspectRatio);
        holder.itemView.setLayoutParams(layoutParams);
        // Set or cleared on every bind, because a recycled holder would otherwise keep the filter
        // from its previous page.
        holder.pageImage.setColorFilter(this.darkMode ? this.invertFilter : null);
        // A render still pending from this holder's previous page is cancelled.
        if (holder.loadJob != null) {
            holder.loadJob.cancel(null);
        }
        if (this.isImage) {
            holder.pageIndex = position;
            // One key per image file, independent of zoom and resolution, so changing either
            // reuses the same cached bitmap.
            final String key = this.file.getAbsolutePath() + "_img";
            final Bitmap cached = (Bitmap) PAGE_CACHE.get(key);
            if (cached != null) {
                holder.pageImage.setImageBitmap(cached);
                return;
            }
            // Launched on the main-dispatcher scope; the Job is stored in the holder so the next
            // bind can cancel it.
            holder.loadJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> new MediaLoadTask(key, holder, this).run((kotlin.coroutines.Continuation) c));
            return;
        }
        // Resolution 0-3 gives the bitmap scale; zooming in raises it so pages stay sharp.
        final float baseScale = (this.resolution == 0) ? 0.8f : ((this.resolution == 2) ? 2.0f : ((this.resolution == 3) ? 3.5f : 1.2f));
        // Example: resolution 2 and zoom 2.0 give 2.0 × 1.5 = 3.0. A zoom of exactly 1.5 keeps
        // factor 1.0, because the comparisons are strict.
        final float scale = baseScale * ((this.zoom > 3.0f) ? 2.0f : ((this.zoom > 1.5f) ? 1.5f : 1.0f));
        // Keys start with the file path, so a reload can evict every page of the file.
        final String key = this.file.getAbsolutePath() + "_" + position + "_" + scale + "_q" + this.resolution;
        // A holder moving to another page shows the base-scale bitmap, if cached, until its own
        // arrives; the same page keeps its image while a sharper one renders.
        if (holder.pageIndex != position) {
            holder.pageImage.setImageBitmap((Bitmap) PAGE_CACHE.get(this.file.getAbsolutePath() + "_" + position + "_" + baseScale + "_q" + this.resolution));
            holder.pageIndex = position;
        }
        final Bitmap cached = (Bitmap) PAGE_CACHE.get(key);
        if (cached != null) {
            holder.pageImage.setImageBitmap(cached);
            return;
        }
        // BitmapLoadTask receives the key, holder, page and scale; its Job is stored so a rebind
        // of this holder can cancel it.
        holder.loadJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> new BitmapLoadTask(key, holder, position, this, scale).load(c));
    }

    /**
     * Decodes the image file shown as the single page (ThumbnailContinuation state 2); null when
     * it cannot be decoded.
     */
    public final Bitmap renderPage() {
        return (Bitmap) new ThumbnailContinuation(this, null, 2).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    public final void openRenderer() {
        final List<String> list = CollectionsKt.listOf(new String[] { "jpg", "jpeg", "png" });
        // The check ignores case, so PHOTO.JPG counts as an image; a file with no extension gives
        // an empty string and matches neither list.
        final String extensionForImage = FilesKt.getExtension(this.file).toLowerCase(Locale.ROOT);
        this.isImage = list.contains(extensionForImage);
        // Old ratios are cleared even for images, which then fall back to the 1.0 default at bind.
        this.pageRatios.clear();
        final String extensionForPdf = FilesKt.getExtension(this.file).toLowerCase(Locale.ROOT);
        if (extensionForPdf.equals("pdf")) {
            try {
                this.fileDescriptor = ParcelFileDescriptor.open(this.file, ParcelFileDescriptor.MODE_READ_ONLY);
                this.renderer = new PdfRenderer((ParcelFileDescriptor)Objects.requireNonNull(this.fileDescriptor));
                final int pageCount = this.renderer.getPageCount();
                for (int i = 0; i < pageCount; ++i) {
                    final PdfRenderer renderer = this.renderer;
                    // Pages are opened and closed one at a time, since PdfRenderer allows only one
                    // open page at once.
                    final PdfRenderer.Page openPage = renderer.openPage(i);
                    this.pageRatios.put(i, openPage.getHeight() / (float)openPage.getWidth());
                    openPage.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
