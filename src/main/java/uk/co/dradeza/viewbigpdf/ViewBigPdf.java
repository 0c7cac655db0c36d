/*
 * Renders pages of a local PDF with Android's PdfRenderer, turns each page into a Base64 PNG, and
 * writes an HTML page to a temp file that a WebViewer then loads. ReturnPageCounts reads the page
 * count and proposes [start, end) ranges that callers can pass to ViewPdf one at a time.
 * SetBackgroundColour and SetTextColour must run before ViewPdf, because their hex strings are
 * copied into the HTML only when the page is built. The WebViewer's WebViewString links the page
 * number both ways: the page script polls it to scroll, and tapping an image writes that image's
 * position back. GetAsdPath and CopyFromAssetsToAsd place asset files in the app's external files
 * folder so they have a path to pass to ViewPdf.
 */
package uk.co.dradeza.viewbigpdf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.WebViewer;
import com.google.appinventor.components.runtime.util.YailList;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.acra.ACRA;

public class ViewBigPdf extends AndroidNonvisibleComponent {
    /**
     * Overwritten by ReturnPageCounts and ViewPdf with the count of the last opened document;
     * PageCount returns it.
     */
    public int pageCount=0;
    public int startPage=0;
    public int endPage=0;

    public File dir_files;

    /**
     * Contents of the extension's w3.css asset, read again on each ViewPdf call and inlined into
     * the page style.
     */
    public String mycss;
    /**
     * Comma-joined Base64 PNGs of the rendered pages; the Base64 alphabet has no comma, so the
     * page script can split on it safely.
     */
    public String output;
    /**
     * Hex colour strings such as "#ff0000", set by the colour properties and written into the HTML
     * style.
     */
    public String bgCol;
    public String textCol;

    private final Context context;

    private String filePath;


    public ViewBigPdf(ComponentContainer container) { // constructor
        super(container.$form());
        // The context is kept for package, asset and external-storage lookups.
        context = container.$context();

    }

    //converting bitmap into base64string
    public String bitMapToBase64(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument is ignored; NO_WRAP keeps the string free of
        // line breaks so it can sit inside a JavaScript string literal.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }


    /**
     * Splits the document into 50-page ranges, each ending where the next starts, as ViewPdf's end
     * is exclusive. Fewer than 50 pages gives one flat pair [0, pageCount]; otherwise it gives a
     * list of pairs. For example, 120 pages gives [0,50], [50,100], [100,120].
     */
    @SimpleFunction(description = "returns page count ranges")
    public YailList ReturnPageCounts(String path) throws IOException {

        ArrayList aList = new ArrayList();

        File mFile = new File(path);
        // The renderer is opened only to read the page count, then closed together with its
        // descriptor.
        ParcelFileDescriptor mFileDescriptor = ParcelFileDescriptor.open(mFile,
                ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer mPdfRenderer = new PdfRenderer(mFileDescriptor);
        pageCount = mPdfRenderer.getPageCount();
        mPdfRenderer.close();
        mFileDescriptor.close();

        YailList pageRanges;

        // For example, 30 pages gives the flat [0,30]; exactly 50 pages goes to the else branch
        // with threshold 0, so the single pair [0,50] comes back wrapped in an outer list.
        if (pageCount < 50) {
            pageRanges = YailList.makeList(Arrays.asList(0,pageCount));
        } else {
            // Number of 50-page blocks before the final range, which ends at pageCount and holds
            // the last 1 to 50 pages.
            int threshold = (pageCount - 1) / 50;
            int rangeStart = 0;
            // For 120 pages threshold is 2, so this adds [0,50] and [50,100] and leaves rangeStart
            // at 100 for the final pair.
            for (int i=0; i < threshold; i++) {
                aList.add(YailList.makeList(Arrays.asList(i*50,(i*50)+50)));
                rangeStart = (i*50)+50;
            }
            aList.add(YailList.makeList(Arrays.asList(rangeStart,pageCount)));

            pageRanges = YailList.makeList(aList);

        }
        // set the list in a YailList
        return pageRanges;
    }




    /**
     * Renders pages start to end-1 (0-based) into one HTML page and loads it into the given
     * WebViewer; the renderer and descriptor stay open until every page is drawn and are closed in
     * the finally block even if a page fails.
     */
    @SimpleFunction(description = "presents a local pdf file in a webviewer")
    public void ViewPdf(String path, int start, int end, WebViewer wv) throws IOException {

        final WebView mWebView = (WebView)wv.getView();
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setAllowContentAccess(true);



        File mFile = new File(path);
        ParcelFileDescriptor mFileDescriptor = ParcelFileDescriptor.open(mFile,
                ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer mPdfRenderer = new PdfRenderer(mFileDescriptor);
        pageCount = mPdfRenderer.getPageCount();
        PageCount();

        final StringBuilder sb = new StringBuilder();
        try {
            // Reads the stylesheet one byte at a time, treating each byte as a char; if reading
            // fails, the page is built with whatever was read before the error.
            InputStream is = form.openAssetForExtension(this,"w3.css");
            int i = is.read();
            while (i != -1)
            {  sb.append((char) i);
                i = is.read();
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mycss = sb.toString();

        // An end of -1 asks for the whole document when it has at most 50 pages; for example, 30
        // pages sets end to 30.
        if (end == -1) {
            //50 at a time for speed
            if (pageCount <= 50) {
                end = pageCount;
            }
        }




        StringBuilder builder = new StringBuilder();
        try {
            // Each page is opened, drawn at its own page size into an ARGB_8888 bitmap, encoded,
            // and closed before the next, since PdfRenderer allows only one open page at a time.
            for (int i = start; i < end; i++) {
                final PdfRenderer.Page page = mPdfRenderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(),
                        Bitmap.Config.ARGB_8888);
                page.render(bitmap, null , null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                String base64String = bitMapToBase64(bitmap);
                builder.append(base64String).append(",");
                page.close();
            }
        } finally {
            mPdfRenderer.close();
            mFileDescriptor.close();
        }


        output = builder.toString();



        //remove last char (comma)
        if (output.endsWith(",")) {
            output = output.substring(0, output.length() - 1);
        }




        try {
            // The script writes a heading with id p1, p2, ... and a tappable image for each page,
            // labelled start plus position, so with start 50 the first is Page: 51. Every 110 ms
            // it compares WebViewString with the last value seen, and on a change it scrolls to
            // heading p<value> after 100 ms. The inline bgCol style overrides the .bgcol class.
            String xhtml = "" +
                    "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "<title>ImagePDF</title>\n" +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"  +
                    "<style>\n"  +
                    ".bgcol { background-color:#ddffdd; }\n" +
                    "p { color:" + textCol + "}\n" +
                    mycss + "\n" +
                    "</style>\n" +
                    "</head>\n" +
                    "<body class = \"bgcol\" style=\"background-color:" + bgCol + "\">\n" +
                    "<div class=\"w3-container\">\n" +
                    "<script type=\"text/javascript\">\n" +
                    "var input = " + "\"" +  output + "\"" + ";\n" +
                    "var wvs = input.split(\",\");\n" +
                    "for (var i=0;i<wvs.length;i++)\n" +
                    "{\n" +
                    "document.write('<p id=\"p' + (i+1) + '\"><b>Page: ' + (" + start + "+i+1) + '</b></p><img  onclick=\"whichPage(' + (i+1) + ')\"  class= \"w3-mobile\" src=\"data:image/png;base64,' + wvs[i] + '\"/>');\n" +
                    "}\n" +
                    "var pge = 0;\n" +
                    "setInterval(function(){\n" +
                    "var num = window.AppInventor.getWebViewString();\n"+
                    "if ( pge != num ) {\n" +
                    "    pge = num;\n" +
                    "    goScroll(num);\n" +
                    "}\n" +
                    "}, 110);\n" +
                    "function goScroll(num) {\n" +
                    "setTimeout(() => {\n" +
                    "        var page = document.getElementById(\"p\" + num);\n" +
                    "        page.scrollIntoView();\n" +
                    "}, 100);\n" +
                    "}\n" +
                    "function whichPage(pn) {\n" +
                    "window.AppInventor.setWebViewString(pn);\n" +
                    "}\n" +
                    "</script>\n" +
                    "</div>\n" +
                    "</body>\n" +
                    "</html>";
            // Each call creates a new temp file, and deleteOnExit removes it only when the VM
            // exits.
            File tempfile = File.createTempFile("display", ".html");
            filePath = tempfile.getAbsolutePath(); // path of the temp file
            FileWriter fileWrite = new FileWriter(tempfile); // open the file for writing
            fileWrite.write(xhtml); // write the html text to the file
            fileWrite.close();
            tempfile.deleteOnExit();

        } catch (IOException  e) {
            Log.e(ACRA.LOG_TAG, "IOException", e);
        }

        wv.GoToUrl("file://" + filePath);



    }



    /**
     * Builds the path from a fixed primary-storage prefix plus the package name, and creates the
     * real external files directory if it is missing; if the package lookup throws, the name part
     * becomes "Not_found.".
     */
    @SimpleFunction(description = "Get App Specific Directory path (ASD). Example: /storage/emulated/0/Android/data/<namepackage>/files/")
    public String GetAsdPath() {
        PackageManager m = context.getPackageManager();
        String s = context.getPackageName();
        try {
            m.getPackageInfo(s, 0);
        } catch (Exception e) {
            s = "Not_found.";
        }
        dir_files = new File("/storage/emulated/0/Android/data/" + s + "/files");
        if (!context.getExternalFilesDir(null).exists()) {
            context.getExternalFilesDir(null).mkdirs();
        }
        return "/storage/emulated/0/Android/data/" + s + "/files/";
    }

    @SimpleFunction(description = "Copy a file from asset to ASD with compiled app. Return absolute path file.")
    public String CopyFromAssetsToAsd(String nameFile) {
        // The copy happens only when the target is absent, so a changed asset never replaces an
        // earlier copy; any failure is rethrown unchecked.
        File f = new File(GetAsdPath() + nameFile);
        if (!f.exists()) {
            try {
                AssetManager assetManager = context.getAssets();
                InputStream in = assetManager.open(nameFile);
                // available() is taken as the asset's full length, and readFully fills exactly
                // that many bytes.
                byte[] buffer = new byte[in.available()];
                new DataInputStream(in).readFully(buffer);
                in.close();

                FileOutputStream fos = new FileOutputStream(f);
                fos.write(buffer);
                fos.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return f.getPath();
    }

    @SimpleFunction(description = "Get API.")
    public int GetApi() {

        // Scans the public constants of Build.VERSION_CODES and stops at the first whose value
        // equals SDK_INT; if none matches, the last field's value is returned, or -1 if reading it
        // threw.
        int myVersion = -1;
        for(Field f : Build.VERSION_CODES.class.getFields()){
            try {
                // The fields are static, so the object passed to getInt is ignored.
                myVersion = f.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                myVersion = -1;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                myVersion = -1;
            } catch (NullPointerException e) {
                e.printStackTrace();
                myVersion = -1;
            }
            if (myVersion == Build.VERSION.SDK_INT){
                break;
            }
        }
        return  myVersion;
    }

    @SimpleProperty(description = "change colour of background on html, must be done before calling pdf. Set to -1 to return to default.")
    public void SetBackgroundColour(int colour) {
        if (colour == -1) {
            bgCol = "#ddffdd";
        } else {
            // App Inventor colours are ARGB ints. Setting the alpha makes toHexString give 8 digits,
            // and substring(2) drops the alpha. For example, 0xFFFF0000 becomes "ffff0000" and
            // then "#ff0000". Opaque white is -1, so it selects the default instead.
            bgCol = "#" + Integer.toHexString(colour | 0xFF000000).substring(2);
        }
    }

    @SimpleProperty(description = "change colour of text on html, must be done before calling pdf. Set to -1 to return to default.")
    public void SetTextColour(int colour) {
        // Same ARGB-to-hex conversion as SetBackgroundColour; -1 selects black.
        if (colour == -1) {
            textCol = "#000000";
        } else {
            textCol = "#" + Integer.toHexString(colour | 0xFF000000).substring(2);
        }
    }

    @SimpleProperty(description = "Gets the number of pages in the document. First page is: 1.")
    public int PageCount() {
        // Holds 0 until ReturnPageCounts or ViewPdf has opened a document.
        return pageCount;
    }



}
