// Stand-in for the App Inventor runtime: the WebViewer component, a WebView on the screen.
package com.google.appinventor.components.runtime;

import android.view.View;
import android.webkit.WebView;

public class WebViewer {
    private final WebView webView;

    public WebViewer(ComponentContainer container) {
        webView = new WebView(container.$context());
    }

    public View getView() {
        return webView;
    }

    public void GoToUrl(String url) {
        webView.loadUrl(url);
    }
}
