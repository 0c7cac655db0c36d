/*
 * Checks ViewBigPdf against PDFs built with PDFBox, in which page n is 100 + n points wide. Each
 * ViewPdf call loads an HTML page into a WebViewer; view reads that page back from disk, and
 * pagesShown reads the page numbers back from the base64 PNG widths in its input variable. The
 * tests cover the page ranges, the range shown, the W3.CSS styling, the colours, and the copying
 * of assets to the app's external files folder.
 */
package uk.co.dradeza.viewbigpdf;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.webkit.WebView;

import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.WebViewer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewBigPdfTest {
    /**
     * Each test gets a fresh folder, so the PDFs made by pdf() are removed afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ViewBigPdf viewer;
    private WebViewer webViewer;

    @Before
    public void setUp() {
        Form form = Robolectric.buildActivity(Form.class).setup().get();
        viewer = new ViewBigPdf(form);
        webViewer = new WebViewer(form);
    }

    /** A PDF whose page n is 100 + n points wide, so that each page's image carries its number. */
    private String pdf(int pages) throws IOException {
        File file = tmp.newFile();
        try (PDDocument document = new PDDocument()) {
            for (int n = 1; n <= pages; n++) {
                document.addPage(new PDPage(new PDRectangle(100 + n, 40)));
            }
            document.save(file);
        }
        return file.getPath();
    }

    /** The page that ViewPdf sent the WebViewer to. */
    private String view(int pages, int start, int end) throws IOException {
        viewer.ViewPdf(pdf(pages), start, end, webViewer);
        String url = shadowOf((WebView) webViewer.getView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://"));
        return new String(Files.readAllBytes(Paths.get(url.substring(7))), UTF_8);
    }

    /** The page numbers of the PNG images in a page, read from their widths. */
    private static List<Integer> pagesShown(String html) {
        List<Integer> pages = new ArrayList<>();
        // Takes the text between var input = " and the next quote and splits it on commas, one
        // base64 PNG per page; the 51-page case below is checked with contains because an empty
        // input would leave nothing to decode.
        for (String png : html.split("var input = \"")[1].split("\"")[0].split(",")) {
            // A PNG opens with an 8-byte signature, then the IHDR chunk's 4-byte length and 4-byte
            // type, so bytes 16 to 19 hold the width, big-endian as ByteBuffer reads by default.
            // For example, a width of 102 gives page 2.
            pages.add(ByteBuffer.wrap(Base64.getDecoder().decode(png)).getInt(16) - 100);
        }
        return pages;
    }

    @Test
    public void returnPageCountsSplitsIntoFiftyPageRanges() throws IOException {
        // Up to 50 pages give one flat [start, end] pair, but more give a list of pairs, with each
        // end exclusive: 120 pages split into 0-50, 50-100 and 100-120.
        assertEquals("[0, 3]", viewer.ReturnPageCounts(pdf(3)).toString());
        assertEquals("[[0, 50], [50, 100]]", viewer.ReturnPageCounts(pdf(100)).toString());
        assertEquals("[[0, 50], [50, 100], [100, 120]]", viewer.ReturnPageCounts(pdf(120)).toString());
        // PageCount holds the count of the last PDF read, 120, not of the earlier ones.
        assertEquals(120, viewer.PageCount());
    }

    @Test
    public void viewPdfShowsTheRangeOfPages() throws IOException {
        String html = view(3, 0, -1);
        assertEquals(List.of(1, 2, 3), pagesShown(html));
        // The label is JavaScript that adds the start page to the loop index, so with start 0 the
        // first image is labelled Page 1.
        assertTrue(html.contains("<b>Page: ' + (0+i+1)"));
        assertEquals(3, viewer.PageCount());

        // start counts from zero and end is exclusive, so 1 to 3 shows pages two and three.
        html = view(3, 1, 3);
        assertEquals(List.of(2, 3), pagesShown(html));
        assertTrue(html.contains("<b>Page: ' + (1+i+1)"));

        // -1 shows all pages only up to 50.
        assertTrue(view(51, 0, -1).contains("var input = \"\";"));
    }

    @Test
    public void viewPdfStylesThePageWithW3Css() throws IOException {
        String html = view(1, 0, -1);
        assertTrue(html.contains(".w3-container,.w3-panel{padding:0.01em 16px}"));
        assertTrue(html.contains(".w3-mobile{display:block;width:100%!important}"));
    }

    @Test
    public void coloursApplyToTheNextPage() throws IOException {
        viewer.SetBackgroundColour(0xFFFF0000);
        viewer.SetTextColour(0xFF0000FF);
        String html = view(1, 0, -1);
        // For 0xFFFF0000, the alpha byte is dropped and the rest is written as six lowercase hex
        // digits.
        assertTrue(html.contains("style=\"background-color:#ff0000\""));
        assertTrue(html.contains("p { color:#0000ff}"));

        viewer.SetBackgroundColour(-1);
        viewer.SetTextColour(-1);
        html = view(1, 0, -1);
        // -1, though it is opaque white as ARGB, gives the defaults #ddffdd and #000000 rather
        // than #ffffff.
        assertTrue(html.contains("style=\"background-color:#ddffdd\""));
        assertTrue(html.contains("p { color:#000000}"));
    }

    @Test
    public void getApiIsTheSdkLevel() {
        assertEquals(Build.VERSION.SDK_INT, viewer.GetApi());
    }

    @Test
    public void getAsdPathIsTheAppsExternalFilesFolder() {
        assertEquals("/storage/emulated/0/Android/data/uk.co.dradeza.example/files/",
                viewer.GetAsdPath());
    }

    @Test
    public void copyFromAssetsToAsdKeepsAFileAlreadyThere() throws IOException {
        // Stands in for the device's storage: the folder that GetAsdPath names.
        String asd = viewer.GetAsdPath();
        new File(asd).mkdirs();
        File copy = new File(asd + "Sample.TXT");
        // The file is removed first, so that one left by an earlier run can't pass for a fresh
        // copy.
        copy.delete();
        try {
            assertEquals(copy.getPath(), viewer.CopyFromAssetsToAsd("Sample.TXT"));
            assertEquals(Files.readString(Paths.get("src/test/assets/Sample.TXT")),
                    Files.readString(copy.toPath()));
            // Overwriting the copy and copying again shows that a file already there is kept, not
            // replaced from the asset.
            Files.writeString(copy.toPath(), "kept");
            viewer.CopyFromAssetsToAsd("Sample.TXT");
            assertEquals("kept", Files.readString(copy.toPath()));
        } finally {
            copy.delete();
        }
    }
}
