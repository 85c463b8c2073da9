package app.editor

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BitmapLoadTask(
    private val cacheKey: String,
    private val holder: PdfPageViewHolder,
    private val pageNumber: Int,
    private val adapter: PdfPageAdapter,
    private val scale: Float
) {
    suspend fun load() {
        val bmp = withContext(Dispatchers.IO) {
            val renderer = PdfPageRenderer(adapter, pageNumber, scale)
            renderer.render()
        }
        // A rendered bitmap is cached even when the holder no longer shows this page.
        if (bmp != null) {
            PdfPageAdapter.PAGE_CACHE.put(cacheKey, bmp)
            // The holder may have been rebound to another page during rendering.
            if (holder.pageIndex == pageNumber) {
                holder.pageImage.setImageBitmap(bmp)
            }
        }
    }
}
