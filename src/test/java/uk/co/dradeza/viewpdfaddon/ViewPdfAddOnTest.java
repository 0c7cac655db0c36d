/*
 * Checks that GetAsset copies an extension asset byte for byte to a file ending in the asset's
 * extension in lower case, so Sample.TXT must give a path ending in .txt; the Form stub finds the
 * asset as a class resource beside the extension.
 */
package uk.co.dradeza.viewpdfaddon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.google.appinventor.components.runtime.Form;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewPdfAddOnTest {
    @Test
    public void getAssetCopiesTheAssetToATempFileWithItsExtension() throws IOException {
        Form form = Robolectric.buildActivity(Form.class).setup().get();
        String path = new ViewPdfAddOn(form).GetAsset("Sample.TXT");
        assertTrue(path, path.endsWith(".txt"));
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/assets/Sample.TXT")),
                Files.readAllBytes(Paths.get(path)));
    }
}
