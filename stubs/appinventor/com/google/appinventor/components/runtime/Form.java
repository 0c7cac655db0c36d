// Stand-in for the App Inventor runtime: the screen, an Activity that holds its components.
package com.google.appinventor.components.runtime;

import android.app.Activity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Form extends Activity implements ComponentContainer {
    @Override
    public Activity $context() {
        return this;
    }

    @Override
    public Form $form() {
        return this;
    }

    /** Opens one of an extension's assets, which the build puts beside the extension's class. */
    public InputStream openAssetForExtension(AndroidNonvisibleComponent component, String asset)
            throws IOException {
        InputStream in = component.getClass().getResourceAsStream(asset);
        if (in == null) {
            throw new FileNotFoundException(asset);
        }
        return in;
    }
}
