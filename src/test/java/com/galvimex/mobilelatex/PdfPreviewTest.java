/*
 * Drives the main activity's PDF preview under Robolectric with native graphics on a wide
 * landscape screen, using generated PDFs whose pages are black above and white below so that pixel
 * colours can be checked. Setup writes a three-page file before each test. Helpers read back the
 * bitmap a page row shows and the preview's layout manager, and waitFor alternates main-looper
 * time with real sleeps until a rendered page appears. Pinch gestures are built from raw
 * multi-pointer touch events sent to the page list, and splitter drags are single move events sent
 * to the resize handle.
 */
package com.galvimex.mobilelatex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.editor.PdfPageAdapter;
import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The PDF preview beside the editor: pages, dark mode and resolution, zoom, splitter, reload, share, close. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
public class PdfPreviewTest {
    MainActivity activity;
    /**
     * Three-page PDF under files/home, rewritten before each test; the share check relies on its
     * path ending in /home/pages.pdf.
     */
    File pdf;

    @Before
    public void start() throws Exception {
        stubs.host.NativeGraphics.prepare();
        // setup() takes the activity through create, start and resume, so its views exist before a
        // test opens a file.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File home = new File(activity.getFilesDir(), "home");
        home.mkdirs();
        pdf = new File(home, "pages.pdf");
        // Three pages give the scroll tests a page 1 to scroll to and a page count that can later
        // shrink.
        writePdf(pdf, 3);
    }

    /** PAGES pages of 200 x 400 points, black at the top half, white below. */
    static void writePdf(File file, int pages) throws Exception {
        // Pages are 200 by 400 points, so a page drawn at the view's width is twice as tall as it
        // is wide, which the row height check depends on.
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(new PDRectangle(200, 400));
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    // PDF coordinates start at the bottom left, so the rectangle from y 200 to 400
                    // covers the top half; the fill uses the default black and leaves the lower
                    // half unpainted.
                    content.addRect(0, 200, 200, 200);
                    content.fill();
                }
            }
            // Saving over an existing file replaces it, which the reload test uses to shrink
            // pages.pdf to two pages.
            doc.save(file);
        }
    }

    /**
     * Polls for up to 30 real seconds. Each round runs 50 ms of main-looper time and then sleeps
     * 20 ms of wall time so that work off the main thread can progress. Once the condition holds,
     * 200 ms more of looper time lets posted layout and image updates land. A timeout fails the
     * test instead of hanging.
     */
    void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Returns null while the row is not laid out or has no image yet, which is what waitFor polls
     * on; a set drawable is expected to be a BitmapDrawable.
     */
    Bitmap pageBitmap(int position) {
        LinearLayoutManager lm = (LinearLayoutManager) activity.binding.pdfRecyclerView.getLayoutManager();
        View item = lm.findViewByPosition(position);
        if (item == null) return null;
        BitmapDrawable d = (BitmapDrawable) ((ImageView) item.findViewById(R.id.pdfPageImage)).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    LinearLayoutManager layoutManager() {
        return (LinearLayoutManager) activity.binding.pdfRecyclerView.getLayoutManager();
    }

    @Test
    public void pagesAreRenderedAtViewWidthAndResolutionAndInvertedInDarkMode() throws Exception {
        // Page 0 must show a bitmap before the adapter, the row size and the pixels are read.
        activity.openPdf(pdf);
        waitFor(() -> pageBitmap(0) != null);
        PdfPageAdapter adapter = activity.pdfAdapter;
        assertEquals(3, adapter.getItemCount());
        View item = layoutManager().findViewByPosition(0);
        int width = activity.binding.pdfViewerScroll.getWidth();
        assertTrue(width > 0);
        // Rows fill the scroll view's width, and the 1:2 page shape makes each row twice that
        // tall.
        assertEquals(width, item.getWidth());
        assertEquals(2 * width, item.getLayoutParams().height);
        // Resolution 1 draws the 200-point page at 1.2 pixels per point; black on top, white below.
        Bitmap bmp = pageBitmap(0);
        // 200 points times 1.2 gives a bitmap 240 pixels wide and 480 tall; row 100 falls in the
        // black top half and row 400 in the white lower half.
        assertEquals(240, bmp.getWidth());
        assertEquals(Color.BLACK, bmp.getPixel(120, 100));
        assertEquals(Color.WHITE, bmp.getPixel(120, 400));
        // The cache key joins the absolute path, page index 0, the 1.2 scale and q1; the reload
        // part of the splitter test clears keys of this form.
        assertNotNull(PdfPageAdapter.PAGE_CACHE.get(pdf.getAbsolutePath() + "_0_1.2_q1"));
        // No colour filter while dark mode is off.
        assertNull(((ImageView) item.findViewById(R.id.pdfPageImage)).getColorFilter());

        // Dark mode and the highest resolution, from the settings, for a newly opened file.
        activity.getSharedPreferences("MobileLaTeXPrefs", 0).edit().putBoolean("pdf_dark_mode", true).putInt("pdf_resolution", 3).commit();
        File other = new File(pdf.getParentFile(), "other.pdf");
        writePdf(other, 1);
        activity.openPdf(other);
        // At resolution 3 the 200-point page comes out 700 pixels wide, 3.5 pixels per point, so
        // waiting on that width also waits past the 240-pixel bitmap still shown from the old
        // file.
        waitFor(() -> pageBitmap(0) != null && pageBitmap(0).getWidth() == 700);
        assertEquals(1, activity.pdfAdapter.getItemCount());
        // Dark mode shows as a colour filter on the page image.
        assertNotNull(((ImageView) layoutManager().findViewByPosition(0).findViewById(R.id.pdfPageImage)).getColorFilter());

        // An image opens as one page.
        File png = new File(pdf.getParentFile(), "picture.png");
        // A 30 by 20 red PNG; the page bitmap keeps the 30-pixel width even with resolution 3
        // still stored, so an image is not scaled the way PDF pages are.
        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        Files.write(png.toPath(), bytes.toByteArray());
        activity.openPdf(png);
        waitFor(() -> pageBitmap(0) != null);
        assertEquals(1, activity.pdfAdapter.getItemCount());
        assertEquals(30, pageBitmap(0).getWidth());
    }

    /**
     * Builds one touch event with the given pointer count, fingers on a horizontal line at y 300
     * and centred on x 2000, span apart: span 400 puts them at 1800 and 2200. All events of one
     * gesture share the down time, and the event time is read from the clock, which looper idling
     * advances.
     */
    MotionEvent pinchEvent(long down, int action, int pointers, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 2000 + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = 300;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0x1002, 0);
    }

    /** Two fingers on the pages, moving from one span to the other in steps. */
    void pinch(float from, float to) {
        // Events go to the page list itself, where the pinch is picked up.
        View view = activity.binding.pdfRecyclerView;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(pinchEvent(down, MotionEvent.ACTION_DOWN, 1, from));
        // The action carries pointer index 1, so the second finger, not the first, is the one
        // going down.
        view.dispatchTouchEvent(pinchEvent(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from));
        // Ten moves, each after 10 ms of looper time: from 400 to 600 the spans are 420, 440 and
        // so on up to 600.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            view.dispatchTouchEvent(pinchEvent(down, MotionEvent.ACTION_MOVE, 2, from + (to - from) * i / 10));
        }
        // Lifting mirrors the start: the second finger goes up at the final span, then the first.
        view.dispatchTouchEvent(pinchEvent(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to));
        view.dispatchTouchEvent(pinchEvent(down, MotionEvent.ACTION_UP, 1, to));
        // Lets the zoom settle and the rows lay out again before the caller checks them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void pinchZoomIsClampedAndKeepsTheFirstVisiblePage() {
        activity.openPdf(pdf);
        waitFor(() -> pageBitmap(0) != null);
        // Row width at zoom 1, against which the zoomed row widths are checked.
        int width = activity.pdfAdapter.viewWidth;
        // Starting on page 1 checks that zooming keeps the first visible page instead of jumping
        // back to the top.
        layoutManager().scrollToPositionWithOffset(1, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, layoutManager().findFirstVisibleItemPosition());

        // The gesture counts from the move that starts it, so a 400 to 600 pinch zooms in by less than 1.5.
        pinch(400, 600);
        // With the first move at 420, a ratio of 600 over 420 is about 1.43, inside the asserted
        // range.
        assertTrue(activity.pdfZoom > 1.2f && activity.pdfZoom <= 1.5f);
        assertEquals(1, layoutManager().findFirstVisibleItemPosition());
        // Row width is the base width times the zoom, truncated to an int.
        assertEquals((int) (width * activity.pdfZoom), layoutManager().findViewByPosition(1).getWidth());
        // Far beyond the limits, the zoom stops at 5.0 and 0.5.
        pinch(300, 3000);
        assertEquals(5.0f, activity.pdfZoom, 0.001f);
        assertEquals(1, layoutManager().findFirstVisibleItemPosition());
        // From 5.0, the first move is at 5440 and 400 over 5440 times 5 is about 0.37, below the
        // 0.5 floor.
        pinch(6000, 400);
        assertEquals(0.5f, activity.pdfZoom, 0.001f);
        // The adapter's zoom follows the activity's, so rows are drawn at the clamped value.
        assertEquals(0.5f, activity.pdfAdapter.zoom, 0.001f);
    }

    @Test
    public void splitterReloadShareAndClose() throws Exception {
        activity.openPdf(pdf);
        waitFor(() -> pageBitmap(0) != null);
        // Both layout param objects are read once and checked after each drag, so the handle must
        // change these same instances.
        ConstraintLayout.LayoutParams editor = (ConstraintLayout.LayoutParams) activity.binding.editorArea.getLayoutParams();
        ConstraintLayout.LayoutParams viewer = (ConstraintLayout.LayoutParams) activity.binding.pdfViewerArea.getLayoutParams();
        // Dragging the handle sets the weights from the finger's share of the width, 0.1 to 0.9.
        View handle = activity.binding.resizeHandlePdf;
        // A move at 0.3 of the root width gives the editor 0.3 and the viewer the rest.
        float rootWidth = activity.binding.getRoot().getWidth();
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, rootWidth * 0.3f, 10, 0));
        assertEquals(0.3f, editor.horizontalWeight, 0.001f);
        assertEquals(0.7f, viewer.horizontalWeight, 0.001f);
        // 0.99 of the width is clamped to 0.9, with the viewer taking 1 minus the editor's weight.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, rootWidth * 0.99f, 10, 0));
        assertEquals(0.9f, editor.horizontalWeight, 0.001f);
        // x 1 is close to zero width and clamps to the 0.1 floor.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 10, 0));
        assertEquals(0.1f, editor.horizontalWeight, 0.001f);
        assertEquals(0.9f, viewer.horizontalWeight, 0.001f);
        // Waits for page 0 to show a bitmap again after the width changes.
        waitFor(() -> pageBitmap(0) != null);

        // Reopening the same file (a recompile) drops its cached pages and keeps the position.
        layoutManager().scrollToPositionWithOffset(1, 0);
        // Page 1 must be rendered so its cache entry exists before the reload.
        waitFor(() -> pageBitmap(1) != null);
        Bitmap marker = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // A key for another path with the same file name: the reload must clear only keys that
        // start with this file's absolute path.
        PdfPageAdapter.PAGE_CACHE.put("/elsewhere/pages.pdf_0_1.2_q1", marker);
        assertNotNull(PdfPageAdapter.PAGE_CACHE.get(pdf.getAbsolutePath() + "_1_1.2_q1"));
        PdfPageAdapter adapter = activity.pdfAdapter;
        // Overwrites pages.pdf with two pages, like a recompile that changes the page count.
        writePdf(pdf, 2);
        activity.openPdf(pdf);
        // The cache is checked right after openPdf with no idling, so the entries must be dropped
        // synchronously.
        assertNull(PdfPageAdapter.PAGE_CACHE.get(pdf.getAbsolutePath() + "_1_1.2_q1"));
        assertNull(PdfPageAdapter.PAGE_CACHE.get(pdf.getAbsolutePath() + "_0_1.2_q1"));
        assertEquals(marker, PdfPageAdapter.PAGE_CACHE.get("/elsewhere/pages.pdf_0_1.2_q1"));
        waitFor(() -> pageBitmap(1) != null);
        // The same adapter instance is reused for the same path, now holding 2 pages.
        assertEquals(adapter, activity.pdfAdapter);
        assertEquals(2, adapter.getItemCount());
        // Page 1 still exists in the two-page file, so the scroll position is kept.
        assertEquals(1, layoutManager().findFirstVisibleItemPosition());

        // Share sends the PDF through the file provider's content URI.
        activity.binding.btnShare.performClick();
        // The activity starts a chooser, and the send intent sits in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", uri.getAuthority());
        // The content URI's path ends with the file's own location, which is why setup writes it
        // under home.
        assertTrue(uri.getPath(), uri.getPath().endsWith("/home/pages.pdf"));

        // Close hides the preview and gives the editor the whole width.
        activity.binding.btnClosePreview.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.binding.pdfViewerArea.getVisibility());
        assertEquals(View.GONE, handle.getVisibility());
        // The editor's weight goes to 1.0 so it fills the row, checked against the root's width
        // inside its padding.
        assertEquals(1.0f, editor.horizontalWeight, 0.001f);
        // Share is turned off once no preview is open.
        assertFalse(activity.binding.btnShare.isEnabled());
        View root = activity.binding.getRoot();
        assertEquals(root.getWidth() - root.getPaddingLeft() - root.getPaddingRight(), activity.binding.editorArea.getWidth());
    }
}
