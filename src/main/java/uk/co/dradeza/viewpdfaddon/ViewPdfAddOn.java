/*
 * Copies a named asset from the app package into a new temp file with the same lower-cased
 * extension and returns that file's absolute path, so the asset can be passed to code that needs a
 * real file.
 */
package uk.co.dradeza.viewpdfaddon;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.ComponentContainer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("unused")
public class ViewPdfAddOn extends AndroidNonvisibleComponent {
    private final Context context;
    String filePath;

    public ViewPdfAddOn(ComponentContainer container) {
        super(container.$form());
        context = container.$context();
    }

    @SimpleFunction(description = "Returns asset as File. This works only for a compiled app. Your file must have an extension, and there should be no 'dots' in the file other than the one that separates the name from the extension")
    public String GetAsset(String name) throws IOException {
        // The extension is the second dot-separated part, so "Doc.PDF" gives a temp file ending in
        // ".pdf", and a name with no dot makes the index 1 lookup throw.
        String[] sTempExtension = name.split("\\.");
        File tempfile = File. createTempFile("temp", "." + sTempExtension[1].toLowerCase());
        // Each call creates a new temp file; filePath keeps only the latest one.
        filePath = tempfile.getAbsolutePath();
        AssetManager assetManager = context.getAssets(); 
        InputStream in = assetManager.open(name);
        // The asset is read whole into memory, sized by available(), before being written out.
        byte[] buffer = new byte[in.available()];
        new DataInputStream(in).readFully(buffer);
        in.close();
        FileOutputStream fos = new FileOutputStream(filePath);
        fos.write(buffer);
        fos.close();
        return filePath;
    }

}
