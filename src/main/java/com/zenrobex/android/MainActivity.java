/*
 * Hosts the app's Capacitor web page and adds native behaviour around it: it registers plugins,
 * sets up window insets, exposes a Google sign-in helper and an insets bridge to the page's
 * JavaScript, saves page-started downloads through the system DownloadManager, and reports failed
 * page loads to Sentry inside the page. The bridge and its web view come from super.onCreate, so
 * plugins are registered before it and every setup step that reads getBridge() runs after it.
 * Activity results are passed on to the same Google sign-in helper object that the page calls.
 */
package com.zenrobex.android;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.BridgeWebViewClient;
import com.getcapacitor.plugin.http.Http;
import com.example.zenrobex.capacitor.native_storage.NativeStoragePlugin;
import com.mycompany.plugins.example.LongPressGesturePlugin;
import com.zenrobex.android.wf.WFInsets;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MainActivity extends BridgeActivity {
    /**
     * Created in initGoogleAuth and shared by the page's "AndroidGoogleAuth" interface and
     * onActivityResult; it stays null until onCreate has run that step.
     */
    private GoogleAuthHelper googleAuthHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Remote debugging of the page is for debuggable builds only.
        WebView.setWebContentsDebuggingEnabled(
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Registration must come before super.onCreate, which builds the bridge from the
        // registered plugin classes.
        registerPlugin(Http.class);
        registerPlugin(ShareNode.class);
        registerPlugin(NativeStoragePlugin.class);
        registerPlugin(LongPressGesturePlugin.class);
        super.onCreate(savedInstanceState);
        WFInsets.setUp(this);
        initGoogleAuth();
        initNetworkDiagnostics();
    }

    private void initGoogleAuth() {
        WebView webView = getBridge().getWebView();
        googleAuthHelper = new GoogleAuthHelper(this, webView);
        // Pages reach this object as window.AndroidGoogleAuth, and the same instance later
        // receives activity results.
        webView.addJavascriptInterface(googleAuthHelper, "AndroidGoogleAuth");
        webView.addJavascriptInterface(new WFInsets.Bridge(), "Bridge.WFInsets");
        webView.setDownloadListener(
            new DownloadListener() {
                @Override
                public void onDownloadStart(
                        String url,
                        String userAgent,
                        String contentDisposition,
                        String mimeType,
                        long contentLength) {
                    // DownloadManager.Request throws for any scheme but http and https, such as
                    // the page's blob: and data: files, so those are not handed to it.
                    if (!URLUtil.isNetworkUrl(url)) {
                        return;
                    }
                    // Extract filename from Content-Disposition header
                    String filename = null;
                    if (contentDisposition != null) {
                        // Matches either "filename=" or "filename*=", with or without a quote, and
                        // captures up to the next quote or semicolon. For example, attachment;
                        // filename="report.pdf" gives report.pdf. find() keeps only the first
                        // match, so whichever form comes first in the header wins.
                        Pattern pattern = Pattern.compile("filename\\*?=\"?([^\";]+)");
                        Matcher matcher = pattern.matcher(contentDisposition);
                        if (matcher.find()) {
                            String name = matcher.group(1);
                            // filename*= (RFC 5987) is charset'language'percent-encoded name.
                            if (matcher.group().startsWith("filename*")) {
                                // Drops the charset'language' prefix and then percent-decodes the
                                // rest. For example, UTF-8''my%20file.txt becomes my file.txt.
                                name = Uri.decode(name.replaceFirst("^[^']*'[^']*'", ""));
                            }
                            // Only the last path segment is kept, so a header name cannot point
                            // outside the Downloads folder. A name that reduces to nothing gives
                            // null and falls through to the URL guess below.
                            filename = baseFileName(name);
                        }
                    }
                    
                    // If no filename from header, try to get from URL
                    if (filename == null) {
                        filename = URLUtil.guessFileName(url, null, mimeType);
                    }
                    
                    // Get the correct MIME type based on file extension
                    String correctedMimeType = mimeType;
                    // Returns an empty string when the name has no usable extension, and the check
                    // below treats that as "no guess".
                    String extension = MimeTypeMap.getFileExtensionFromUrl(filename);
                    // Only a missing MIME type or the generic octet-stream type is replaced. A
                    // specific type sent by the server is kept as is.
                    if ((mimeType == null || "application/octet-stream".equalsIgnoreCase(mimeType)) 
                            && extension != null && !extension.isEmpty()) {
                        // The extension is lowercased so "PDF" and "pdf" find the same entry, in
                        // any device locale.
                        String guessedMime = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
                        if (guessedMime != null) {
                            correctedMimeType = guessedMime;
                        }
                    }
                    
                    DownloadManager.Request request =
                        new DownloadManager.Request(Uri.parse(url));
                    // The download is fetched by the system service rather than the WebView, so
                    // the page's user agent and cookies are copied onto it to make the server see
                    // the same client.
                    request.addRequestHeader("User-Agent", userAgent);

                    // Add cookies if needed for authenticated downloads
                    String cookies = CookieManager.getInstance().getCookie(url);
                    if (cookies != null) {
                        request.addRequestHeader("Cookie", cookies);
                    }

                    if (correctedMimeType != null) {
                        request.setMimeType(correctedMimeType);
                    }

                    // The title and description are what the system download notification shows.
                    request.setTitle(filename);
                    request.setDescription("Downloading " + filename);
                    
                    // Debug logging
                    Log.d("DL", "url=" + url + " cd=" + contentDisposition
                        + " mime=" + correctedMimeType + " guessed=" +
                        URLUtil.guessFileName(url, contentDisposition, correctedMimeType));

                    request.setNotificationVisibility(
                        DownloadManager.Request
                            .VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Saves the file in the shared public Downloads directory under the chosen
                    // name.
                    request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        filename);

                    DownloadManager dm =
                        (DownloadManager
                        ) getSystemService(Context.DOWNLOAD_SERVICE);
                    // The returned download id is not kept; the transfer and its completion notice
                    // are handled entirely by the system service.
                    dm.enqueue(request);
                }
            }
        );
    }

    /**
     * Keeps the text after the last forward or back slash and trims it. It returns null for an
     * empty result, "." or "..". For example, ../../a.txt gives a.txt and dir/ gives null.
     */
    private static String baseFileName(String name) {
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(slash + 1).trim();
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            return null;
        }
        return base;
    }

    private void initNetworkDiagnostics() {
        // Subclasses BridgeWebViewClient so the bridge's own client behaviour stays in place; only
        // error reporting is added.
        getBridge().getWebView().setWebViewClient(
            new BridgeWebViewClient(getBridge()) {
                @Override
                public void onReceivedError(
                        WebView webView,
                        WebResourceRequest request,
                        WebResourceError error) {
                    // With org.json, putting a null value removes the key, so fields for a missing
                    // request or error are left out of the JSON rather than stored as null.
                    JSONObject data = new JSONObject();
                    try {
                        data.put(
                            "req.url",
                            request != null ? request.getUrl() : null);
                        data.put(
                            "req.forMainFrame",
                            request != null ? request.isForMainFrame() : null);
                        data.put(
                            "req.method",
                            request != null ? request.getMethod() : null);
                        data.put(
                            "err.errorCode",
                            error != null ? error.getErrorCode() : null);
                        data.put(
                            "err.description",
                            error != null
                                ? String.valueOf(error.getDescription())
                                : null);
                    } catch (Exception e) {
                        // If building the data fails, the exception is recorded in the same object
                        // so the report still goes out with whatever fields were set.
                        try {
                            data.put(
                                "serialization-error",
                                e.getClass().getSimpleName() + ": " +
                                    e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                    try {
                        // Falls back to "Android.onReceivedError" when there is no error
                        // description, so the reported Error always has a message.
                        String description =
                            data.optString(
                                "err.description",
                                "Android.onReceivedError");
                        // The script does nothing unless the page has defined Sentry. The JSON is
                        // inserted as an object literal for the breadcrumb, and the description is
                        // placed inside a template literal as the Error message.
                        webView.evaluateJavascript(String.format(
                            (
                                "if (typeof Sentry !== 'undefined') {\n" +
                                "  Sentry.addBreadcrumb({data: %s})\n" +
                                "  Sentry.captureException(" +
                                "new Error(`%s`))\n" +
                                "}\n"
                            ),
                            data.toString(),
                            description), null);
                    } catch (Exception ignored) {
                    }
                    // Called last, and after the guarded reporting, so the bridge's own error
                    // handling runs even when reporting fails.
                    super.onReceivedError(webView, request, error);
                }
            });
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper is null if a result arrives before initGoogleAuth has run.
        if (googleAuthHelper != null) {
            googleAuthHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
