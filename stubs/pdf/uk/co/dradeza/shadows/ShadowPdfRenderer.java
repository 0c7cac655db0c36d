// Stand-in for Android's PDF renderer, which Robolectric lacks: a Robolectric shadow of
// PdfRenderer and PdfRenderer.Page that hands the work on to Apache PDFBox.
package uk.co.dradeza.shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Loads the descriptor's bytes into one PDFBox document, which each page shadow borrows from its
 * renderer's shadow.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject private PdfRenderer realRenderer;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The stream is left open: closing it would close the caller's descriptor.
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer),
                ClassParameter.from(int.class, index));
    }

    /**
     * Android also closes the descriptor given to the constructor; this stub closes only the
     * PDFBox document.
     */
    @Implementation
    protected void close() throws IOException {
        document.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private PDDocument document;
        private int index;
        private PDRectangle box;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            document = ((ShadowPdfRenderer) Shadow.extract(renderer)).document;
            this.index = index;
            box = document.getPage(index).getCropBox();
        }

        @Implementation
        protected int getWidth() {
            return (int) box.getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) box.getHeight();
        }

        /** Draws the whole page scaled to the bitmap; clip and transform are not used here. */
        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode)
                throws IOException {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            // As on Android, what the page leaves blank stays transparent.
            graphics.setBackground(new Color(0, true));
            new PDFRenderer(document).renderPageToGraphics(index, graphics,
                    width / box.getWidth(), height / box.getHeight());
            bitmap.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0,
                    width, height);
        }

        /**
         * Empty, and openPage checks for no open page, unlike Android, which allows one open page
         * at a time and throws on a second.
         */
        @Implementation
        protected void close() {
        }
    }
}
