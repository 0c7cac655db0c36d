/*
 * Runs each block of ViewBigPdf and ViewPdfAddOn once on a Form built by Robolectric and prints
 * every result. The PDF, asset name, page range and colours come from system properties. The
 * colours are set before ViewPdf so that they apply to the page it builds. ViewPdf runs before
 * PageCount. The page that ViewPdf loads into the WebViewer is read back from the WebView shadow
 * and copied to target/ViewPdf.html so it can be opened outside the test.
 */
package uk.co.dradeza;

import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.WebViewer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import uk.co.dradeza.viewbigpdf.ViewBigPdf;
import uk.co.dradeza.viewpdfaddon.ViewPdfAddOn;

/**
 * The example app: plays the App Inventor host on one screen and calls each block once.
 * mvn -q test -Dtest=ViewPdfExample -Dpdf=FILE -Dasset=NAME [-Dstart=0 -Dend=-1
 * -Dbackground=0xFFFF0000 -Dtext=0xFF0000FF]; NAME is a file in src/test/assets.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewPdfExample {
    /**
     * Reads a system property with Long.decode, so hex such as 0xFFFF0000 and a minus sign are
     * accepted. Going through long lets an ARGB value above Integer.MAX_VALUE wrap to a negative
     * int (0xFFFF0000 gives -65536) where Integer.decode would throw.
     */
    private static int number(String name, String otherwise) {
        return (int) (long) Long.decode(System.getProperty(name, otherwise));
    }

    @Test
    public void run() throws Exception {
        String pdf = System.getProperty("pdf");
        String asset = System.getProperty("asset");
        Form form = Robolectric.buildActivity(Form.class).setup().get();
        ViewBigPdf viewer = new ViewBigPdf(form);
        ViewPdfAddOn addOn = new ViewPdfAddOn(form);
        WebViewer webViewer = new WebViewer(form);
        // Stands in for the device's storage: the folder that GetAsdPath names.
        new File(viewer.GetAsdPath()).mkdirs();

        System.out.println("ReturnPageCounts: " + viewer.ReturnPageCounts(pdf));
        // -1 is the default here; the tests show it gives the viewer's own colours, #ddffdd
        // background and black text.
        viewer.SetBackgroundColour(number("background", "-1"));
        viewer.SetTextColour(number("text", "-1"));
        System.out.println("SetBackgroundColour: " + viewer.bgCol + ", SetTextColour: " + viewer.textCol);
        // The defaults start 0 and end -1 show every page, but only for a PDF of at most 50 pages.
        viewer.ViewPdf(pdf, number("start", "0"), number("end", "-1"), webViewer);
        String url = Shadows.shadowOf((android.webkit.WebView) webViewer.getView()).getLastLoadedUrl();
        Path copy = Paths.get("target", "ViewPdf.html").toAbsolutePath();
        Files.copy(Paths.get(url.substring("file://".length())), copy, StandardCopyOption.REPLACE_EXISTING);
        System.out.println("ViewPdf: WebViewer sent to " + url + ", kept as " + copy);
        System.out.println("PageCount: " + viewer.PageCount());
        System.out.println("GetApi: " + viewer.GetApi());
        System.out.println("GetAsdPath: " + viewer.GetAsdPath());
        System.out.println("CopyFromAssetsToAsd: " + viewer.CopyFromAssetsToAsd(asset));
        System.out.println("GetAsset: " + addOn.GetAsset(asset));
    }
}
