package stubs.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for PdfRenderer.Page (see ShadowPdfRenderer): the size in points and the pixels come
 * from Apache PDFBox, drawn over the bitmap's current pixels like the platform renderer does.
 */
@Implements(PdfRenderer.Page.class)
public class ShadowPdfPage {
    private ShadowPdfRenderer owner;
    private int index;
    private int width;
    private int height;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        this.owner = Shadow.extract(renderer);
        this.index = index;
        PDRectangle box = owner.document.getPage(index).getCropBox();
        this.width = Math.round(box.getWidth());
        this.height = Math.round(box.getHeight());
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    /**
     * Unlike the platform, nothing is checked: a bitmap not ARGB_8888, a clip outside it or an
     * unknown renderMode do not throw.
     */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        int bw = destination.getWidth();
        int bh = destination.getHeight();
        // Without a transform the page is scaled to fill the bitmap, as on the platform.
        float[] values = new float[9];
        if (transform != null) {
            transform.getValues(values);
        } else {
            values[Matrix.MSCALE_X] = bw / (float) width;
            values[Matrix.MSCALE_Y] = bh / (float) height;
        }
        // PDFBox clears the area it draws on, so the page is drawn on a transparent layer first
        // and then laid over the bitmap's current pixels.
        BufferedImage page = new BufferedImage(bw, bh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = page.createGraphics();
        graphics.setBackground(new Color(0, 0, 0, 0));
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (destClip != null) {
            graphics.clipRect(destClip.left, destClip.top, destClip.width(), destClip.height());
        }
        graphics.translate(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
        try {
            owner.renderer.renderPageToGraphics(index, graphics, values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            graphics.dispose();
        }
        int[] pixels = new int[bw * bh];
        destination.getPixels(pixels, 0, bw, 0, 0, bw, bh);
        BufferedImage image = new BufferedImage(bw, bh, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, bw, bh, pixels, 0, bw);
        Graphics2D over = image.createGraphics();
        over.drawImage(page, 0, 0, null);
        over.dispose();
        image.getRGB(0, 0, bw, bh, pixels, 0, bw);
        destination.setPixels(pixels, 0, bw, 0, 0, bw, bh);
    }

    /**
     * A page closed twice does not throw here, unlike the platform.
     */
    @Implementation
    protected void close() {
    }
}
