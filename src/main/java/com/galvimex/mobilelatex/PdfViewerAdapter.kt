/*
 * Shows a document in a RecyclerView: a PDF as one item per page rendered through PdfRenderer, or
 * a jpg, jpeg, png or gif file as a single item. loadDocument picks the mode by file extension and
 * records each page's height-to-width ratio, so onBindViewHolder can size an item before its
 * bitmap exists. Bitmaps are decoded or rendered on the IO dispatcher and stored in a process-wide
 * LRU cache whose keys start with the file path. Page renders, setFile and close all take one
 * mutex around the renderer, and close must come last because it cancels the adapter's scope.
 */
package com.galvimex.mobilelatex

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.pdf.PdfRenderer
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import com.google.android.material.color.MaterialColors

class PdfViewerAdapter(private var file: File) : RecyclerView.Adapter<PdfViewerAdapter.PdfViewHolder>() {

    private var renderer: PdfRenderer? = null
    private var fileDescriptor: android.os.ParcelFileDescriptor? = null
    private var isImage = false
    /**
     * When positive, item width is viewWidth times zoom; at 0 the screen width is used and zoom is
     * ignored.
     */
    var viewWidth = 0

    var zoom = 1.0f
    /**
     * Index 0 to 3 into the base render scales in onBindViewHolder; any other value renders like
     * 1.
     */
    var quality = 1
    var nightMode = false

    /**
     * Height divided by width per page index, filled by loadDocument; a missing entry falls back
     * to 1.414 for PDFs and 1.0 for images.
     */
    val pageAspectRatios = mutableMapOf<Int, Float>()

    /**
     * Main dispatcher so results reach the ImageView on the UI thread; SupervisorJob keeps one
     * failed render from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val mutex = kotlinx.coroutines.sync.Mutex()

    init {
        loadDocument()
    }

    companion object {
        /**
         * Capacity is a quarter of the maximum heap, counted in bytes through sizeOf: a 512 MB
         * heap gives 128 MB. As a companion member it is shared by every adapter instance.
         */
        val globalMemoryCache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 4).toInt()) {
            override fun sizeOf(key: String, value: Bitmap): Int {
                return value.byteCount
            }
        }
    }

    /**
     * Maps each colour channel c to 255 minus c and keeps alpha, so in night mode a white page
     * shows black.
     */
    private val invertFilter = ColorMatrixColorFilter(ColorMatrix(floatArrayOf(
        -1.0f, 0.0f, 0.0f, 0.0f, 255.0f,
        0.0f, -1.0f, 0.0f, 0.0f, 255.0f,
        0.0f, 0.0f, -1.0f, 0.0f, 255.0f,
        0.0f, 0.0f, 0.0f, 1.0f, 0.0f
    )))

    class PdfViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById<ImageView>(R.id.image_view)!!
        var renderJob: Job? = null
        // Page last bound to this holder, or -1 for none; it decides when a placeholder is shown
        // and drops a render that finishes after the holder has moved on.
        var boundPage: Int = -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PdfViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.pdf_viewer_item, parent, false)
        return PdfViewHolder(view)
    }

    override fun onBindViewHolder(holder: PdfViewHolder, position: Int) {
        val imageView = holder.imageView
        val context = holder.itemView.context
        // For example, viewWidth 1000 at zoom 1.5 gives an item 1500 pixels wide.
        val displayWidth = if (viewWidth > 0) (viewWidth * zoom).toInt() else context.resources.displayMetrics.widthPixels
        
        val aspectRatio = pageAspectRatios[position] ?: if (isImage) 1.0f else 1.414f
        // With no recorded ratio, 1500 wide gives 2121 high.
        val calculatedHeight = (displayWidth * aspectRatio).toInt()

        val layoutParams = holder.itemView.layoutParams
        if (layoutParams.width != displayWidth || layoutParams.height != calculatedHeight) {
            layoutParams.width = displayWidth
            layoutParams.height = calculatedHeight
            holder.itemView.layoutParams = layoutParams
        }

        if (nightMode) {
            imageView.colorFilter = invertFilter
            holder.itemView.setBackgroundColor(MaterialColors.getColor(holder.itemView, R.attr.colorSurfaceContainerHighest))
        } else {
            imageView.colorFilter = null
            if (isImage) holder.itemView.background = null else holder.itemView.setBackgroundColor(MaterialColors.getColor(holder.itemView, R.attr.codeBackgroundColor))
        }

        // A recycled holder must not keep decoding or rendering for its previous binding.
        holder.renderJob?.cancel()
        
        if (isImage) {
            // One entry per image file; the prefix keeps it apart from page keys, and setFile
            // strips it when clearing.
            val cacheKey = "img_" + file.absolutePath
            val cachedBitmap = globalMemoryCache.get(cacheKey)
            if (cachedBitmap != null) {
                imageView.setImageBitmap(cachedBitmap)
                return
            }
            // If decoding fails the view keeps whatever it showed before.
            holder.renderJob = scope.launch {
                val bitmap = withContext(Dispatchers.IO) {
                    try { BitmapFactory.decodeFile(file.absolutePath) } catch (e: Exception) { null }
                }
                if (bitmap != null) {
                    globalMemoryCache.put(cacheKey, bitmap)
                    holder.imageView.setImageBitmap(bitmap)
                }
            }
            return
        }

        val baseScale = when (quality) {
            0 -> 0.8f // Fastest
            1 -> 1.2f // Balanced
            2 -> 2.0f // High fidelity
            3 -> 3.5f // Ultra High
            else -> 1.2f
        }
        
        // Dynamic Scaling: Increase resolution when zoomed in to prevent pixelation
        val dynamicScale = when {
            // For example, quality 2 at zoom 2 renders at 2.0 times 1.5, which is 3.0.
            zoom > 3.0f -> 2.0f
            zoom > 1.5f -> 1.5f
            else -> 1.0f
        }
        
        val scale = baseScale * dynamicScale
        // Scale is part of the key, so each zoom band caches its own bitmap for the same page.
        val cacheKey = "${file.absolutePath}_${position}_${scale}_q$quality"
        
        // When the holder moves to another page, show the cached base-scale version as a placeholder
        val placeholderKey = "${file.absolutePath}_${position}_${baseScale}_q$quality"
        val cachedHighRes = globalMemoryCache.get(cacheKey)
        
        // Rebinding the same page after a zoom change skips this, so the current bitmap stays
        // visible until the sharper one arrives.
        if (holder.boundPage != position) {
            val placeholder = globalMemoryCache.get(placeholderKey)
            if (placeholder != null) imageView.setImageBitmap(placeholder) else imageView.setImageBitmap(null)
            holder.boundPage = position
        }

        if (cachedHighRes != null) {
            imageView.setImageBitmap(cachedHighRes)
            return
        }
        
        holder.renderJob = scope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                mutex.withLock {
                    try {
                        // After close or a failed load the renderer is null and the job ends with
                        // no bitmap.
                        val currentRenderer = renderer ?: return@withContext null
                        val page = currentRenderer.openPage(position)
                        // Page size is in points; a 612-point-wide page at scale 1.2 gives a
                        // bitmap 734 pixels wide.
                        val bitmap = Bitmap.createBitmap((page.width * scale).toInt(), (page.height * scale).toInt(), Bitmap.Config.ARGB_8888)
                        // Areas the page leaves unpainted stay white instead of transparent, and
                        // the night filter turns them black.
                        bitmap.eraseColor(android.graphics.Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        page.close()
                        bitmap
                    } catch (e: Exception) {
                        null
                    }
                }
            }
            if (bitmap != null) {
                globalMemoryCache.put(cacheKey, bitmap)
                // The holder may have been rebound to another page while this render ran; the
                // bitmap is still cached for later.
                if (holder.boundPage == position) holder.imageView.setImageBitmap(bitmap)
            }
        }
    }

    override fun getItemCount(): Int {
        // An unsupported extension or a PDF that failed to open yields no items.
        return if (isImage) 1 else renderer?.pageCount ?: 0
    }

    /**
     * Cancel coroutines first, then close under the mutex, which waits for a render already
     * running, so that no render touches the renderer after it is closed. The adapter's scope
     * cannot be used again after this.
     */
    fun close() {
        scope.cancel()
        runBlocking { mutex.withLock {
            renderer?.close()
            fileDescriptor?.close()
            renderer = null
            fileDescriptor = null
        } }
    }

    fun setFile(newFile: File) {
        val oldAbsPath = this.file.absolutePath
        // Cache keys start with the file path (image keys after "img_"), so this drops every page
        // and image entry of the old file. The cache is shared across adapters, so entries from
        // other files survive.
        globalMemoryCache.snapshot().keys.filter { it.removePrefix("img_").startsWith(oldAbsPath) }.forEach { globalMemoryCache.remove(it) }
        
        // Under the mutex, like a render, so no page is open while the renderer is replaced.
        runBlocking { mutex.withLock {
            renderer?.close()
            fileDescriptor?.close()
            renderer = null
            fileDescriptor = null
            file = newFile
            loadDocument()
        } }
        // Page count and every item size may have changed, so all items are rebound.
        notifyDataSetChanged()
    }

    fun loadDocument() {
        val imageExtensions = listOf("jpg", "jpeg", "png", "gif")
        val extension = file.extension.lowercase()
        // Only the extension is checked; a file with another extension leaves the renderer null.
        isImage = imageExtensions.contains(extension)
        
        pageAspectRatios.clear()
        if (isImage) {
            try {
                // Reads only the image's width and height, without allocating pixels.
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(file.absolutePath, options)
                if (options.outWidth > 0) {
                    pageAspectRatios[0] = options.outHeight.toFloat() / options.outWidth.toFloat()
                }
            } catch (e: Exception) { e.printStackTrace() }
        } else if (extension == "pdf") {
            try {
                fileDescriptor = android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY)
                renderer = PdfRenderer(fileDescriptor!!)
                // Every page is opened once up front to record its ratio, and each is closed
                // before the next one is opened.
                for (i in 0 until renderer!!.pageCount) {
                    val page = renderer!!.openPage(i)
                    pageAspectRatios[i] = page.height.toFloat() / page.width.toFloat()
                    page.close()
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
    }


}
