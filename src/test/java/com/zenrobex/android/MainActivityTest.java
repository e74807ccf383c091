/*
 * Drives MainActivity under Robolectric and checks what it wires into its Capacitor WebView: the
 * registered plugins, the JavaScript objects the page can reach, window insets, downloads, load
 * errors and Google sign-in. A shadow of WebView records every script the app evaluates. Most
 * tests then idle the main looper until a script with a known marker appears, and parse the JSON
 * that script carries. Each test gets a fresh activity from the @Before method, which first clears
 * the recorded scripts and registers a WebView package. Plugin calls go in through the bridge's
 * own message handler, so they take the same route as calls the page posts.
 */
package com.zenrobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.MessageHandler;
import com.getcapacitor.WebViewListener;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.zenrobex.android.wf.WFInsets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.RecordingWebView.class)
public class MainActivityTest {
    /** Keeps every script the app hands the page, where ShadowWebView keeps only the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so every WebView in the test process shares it; start() clears it before each
         * activity is built, or scripts from an earlier test could satisfy a later awaitScript.
         */
        static final List<String> scripts = new ArrayList<>();
        /**
         * Holds one entry per call to setWebContentsDebuggingEnabled, in call order; the start
         * test checks that none of them is true.
         */
        static final List<Boolean> debugging = new ArrayList<>();

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging.add(enabled);
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Records the script before delegating, so the parent shadow still keeps its last
            // script and still handles the callback.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private MainActivity activity;
    private WebView webView;

    @Before
    public void start() {
        RecordingWebView.scripts.clear();
        RecordingWebView.debugging.clear();
        // Must come before buildActivity, because the bridge is created during setup and needs a
        // WebView package to exist.
        Await.webViewPackage();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The class's @Config shadows this WebView with RecordingWebView, so its scripts land in
        // the static list.
        webView = activity.getBridge().getWebView();
    }

    /**
     * Idles the main looper until some recorded script contains part, and returns the last such
     * script; it fails after Await.until's 200 rounds of 25 ms.
     */
    private String awaitScript(String part) throws InterruptedException {
        String[] found = {null};
        Await.until("a script with " + part, () -> {
            // Scans a snapshot of the list, because the list keeps growing while the app works.
            for (String script : new ArrayList<>(RecordingWebView.scripts)) {
                // There is no break, so a later match replaces an earlier one: if two scripts
                // carry the same callback id, the newer one is returned.
                if (script.contains(part)) found[0] = script;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Sends a plugin call the way the page's Capacitor runtime posts it, and returns the answer. */
    private JSONObject callPlugin(String plugin, String method, String options) throws Exception {
        MessageHandler handler =
                (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        // The id is both sent with the call and used as the marker to find the answer, for example
        // "ShareNode.show".
        String id = plugin + "." + method;
        handler.postMessage("{\"type\":\"message\",\"callbackId\":\"" + id + "\",\"pluginId\":\""
                + plugin + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
        String script = awaitScript("\"callbackId\":\"" + id + "\"");
        // The answer script wraps one JSON object in a function call, so the text between the
        // first '(' and the last ')' is that object: f({...}) yields {...}.
        return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
    }

    @Test
    public void startsTheBridgeWithPluginsAndPageObjects() {
        // Every plugin named here must be registered on the bridge; the assertion message names
        // the one that is missing.
        for (String plugin : new String[] {"Http", "ShareNode", "NativeStorage", "LongPressGesture"}) {
            assertNotNull(plugin, activity.getBridge().getPlugin(plugin));
        }
        ShadowWebView shadow = shadowOf(webView);
        // These are the names under which the page reaches the two objects through
        // addJavascriptInterface.
        assertTrue(shadow.getJavascriptInterface("AndroidGoogleAuth") instanceof GoogleAuthHelper);
        assertTrue(shadow.getJavascriptInterface("Bridge.WFInsets") instanceof WFInsets.Bridge);
        // The app is no debuggable build, so the page is never open to remote debugging.
        assertFalse(RecordingWebView.debugging.contains(true));
    }

    @Test
    public void pluginCallsFromThePageResolve() throws Exception {
        // shareText carries markup, and the assertions below expect the tags stripped: "<b>Hi</b>
        // there" reaches the send intent as "Hi there".
        JSONObject shared = callPlugin("ShareNode", "show", "{\"info\":{\"shareText\":\"<b>Hi</b> there\"}}");
        assertTrue(shared.getBoolean("success"));
        // The plugin wraps ACTION_SEND in a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Hi there", send.getStringExtra(Intent.EXTRA_TEXT));

        JSONObject stored = callPlugin("NativeStorage", "getItem", "{\"key\":\"k\"}");
        // This plugin and LongPressGesture answer with a fixed message in data.value instead of
        // failing the call, so the page still gets a resolved result.
        assertEquals("Unimplemented on android", stored.getJSONObject("data").getString("value"));

        JSONObject pressed = callPlugin("LongPressGesture", "add", "{\"value\":\"x\"}");
        assertEquals("Not implemented on Android", pressed.getJSONObject("data").getString("value"));
    }

    /**
     * At 420 dpi the density is 420 / 160 = 2.625, so a 63 px top bar is 24 dp and a 126 px bottom
     * bar is 48 dp; under the Persian locale the values must still use ASCII digits.
     */
    @Test
    @Config(qualifiers = "fa-420dpi")
    public void insetsReachThePageInDp() throws Exception {
        View content = activity.findViewById(android.R.id.content);
        ViewCompat.dispatchApplyWindowInsets(content, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 63, 0, 126)).build());
        // A fresh Bridge reports these values, so the last insets are kept outside any single
        // Bridge instance.
        JSONObject insets = new JSONObject(new WFInsets.Bridge().current());
        assertEquals("24px", insets.getString("top"));
        assertEquals("48px", insets.getString("bottom"));
        // System bars alone leave the content unpadded; the page handles them through the reported
        // values.
        assertEquals(0, content.getPaddingBottom());

        ViewCompat.dispatchApplyWindowInsets(content, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 63, 0, 126))
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 840)).build());
        // Only the keyboard inset pads the content view, in raw pixels, while the bottom value
        // given to the page stays at the system bar's 48px.
        assertEquals(840, content.getPaddingBottom());
        assertEquals("48px", new JSONObject(new WFInsets.Bridge().current()).getString("bottom"));
    }

    private DownloadManager.Request download(String url, String disposition, String mime) {
        // Calls the listener the activity set on the WebView, with a content length of 10. It
        // returns the newest request DownloadManager holds; if nothing was enqueued, that is the
        // previous request.
        DownloadListener listener = shadowOf(webView).getDownloadListener();
        listener.onDownloadStart(url, "TestAgent/1", disposition, mime, 10);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        int count = shadowOf(dm).getRequestCount();
        return shadowOf(dm).getRequest(count - 1);
    }

    /**
     * Returns the first header with exactly this name, or null if the request has none.
     */
    private static String header(DownloadManager.Request request, String name) {
        for (Pair<String, String> pair : shadowOf(request).getRequestHeaders()) {
            if (pair.first.equals(name)) return pair.second;
        }
        return null;
    }

    /**
     * The Turkish locale checks that case folding of file extensions does not depend on the device
     * language.
     */
    @Test
    @Config(qualifiers = "tr")
    public void downloadsBecomeDownloadManagerRequests() {
        // Robolectric's MimeTypeMap is empty until mappings are added, so pdf must be registered
        // before the type can be found from the extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // Cookies for the download URL are copied into a Cookie header; the third download, on
        // another host, gets none.
        CookieManager.getInstance().setCookie("https://example.org/files/1", "session=abc");

        DownloadManager.Request quoted = download("https://example.org/files/1",
                "attachment; filename=\"a/b\\Report.PDF \"", "application/octet-stream");
        // From the quoted name a/b\Report.PDF with a trailing space, the test expects the
        // directory parts dropped on both kinds of separator and the space trimmed, leaving
        // Report.PDF.
        assertEquals("Report.PDF", shadowOf(quoted).getTitle().toString());
        // The generic octet-stream type is replaced by the type of the name's extension; PDF finds
        // the lowercase pdf mapping.
        assertEquals("application/pdf", shadowOf(quoted).getMimeType().toString());
        assertEquals("TestAgent/1", header(quoted, "User-Agent"));
        assertTrue(header(quoted, "Cookie").contains("session=abc"));
        assertEquals("Report.PDF", shadowOf(quoted).getDestination().getLastPathSegment());
        // The file is saved under the public Download directory with the title as its name.
        assertTrue(shadowOf(quoted).getDestination().getPath().contains("Download"));

        DownloadManager.Request unquoted =
                download("https://example.org/x", "attachment; filename=notes.pdf", "text/x-custom");
        assertEquals("notes.pdf", shadowOf(unquoted).getTitle().toString());
        // A specific server type is kept even though the name's extension maps to another type.
        assertEquals("text/x-custom", shadowOf(unquoted).getMimeType().toString());

        DownloadManager.Request fromUrl =
                download("https://files.example.net/docs/guide.pdf", null, "application/pdf");
        // With no Content-Disposition, the name comes from the URL's last path segment.
        assertEquals("guide.pdf", shadowOf(fromUrl).getTitle().toString());
        assertEquals("application/pdf", shadowOf(fromUrl).getMimeType().toString());
        assertEquals(null, header(fromUrl, "Cookie"));

        // "ZIP" finds "zip" on a Turkish device too, whose lowercase of "I" is a dotless "ı".
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("zip", "application/zip");
        assertEquals("application/zip", shadowOf(download("https://example.org/y",
                "attachment; filename=DATA.ZIP", "application/octet-stream")).getMimeType().toString());

        // A header name of ".." is no name: the fallback guesses from the URL and type alone.
        DownloadManager.Request dotDot =
                download("https://cdn.example.com/x", "attachment; filename=\"..\"", "text/plain");
        // The URL's last segment x has no extension, so one is added from text/plain, giving x.txt
        // for both the title and the file.
        assertEquals("x.txt", shadowOf(dotDot).getTitle().toString());
        assertEquals("x.txt", shadowOf(dotDot).getDestination().getLastPathSegment());

        // DownloadManager takes http and https only: a blob: file is no request, and no crash.
        assertSame(dotDot, download("blob:https://example.org/1", null, "text/plain"));
    }

    @Test
    public void loadErrorsReachSentryAndCapacitor() throws Exception {
        // The one-element array lets the anonymous listener set a flag that the test reads
        // afterwards.
        boolean[] capacitorSaw = {false};
        activity.getBridge().addWebViewListener(new WebViewListener() {
            @Override
            public void onReceivedError(WebView view) {
                capacitorSaw[0] = true;
            }
        });
        // The request is for a subresource rather than the main frame, so the test covers errors
        // other than the page's own load.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.org/app.js"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // Calls the client the bridge installed, as WebView would on a failed load.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);

        String script = awaitScript("Sentry");
        // The payload sits between "{data: " (7 characters, hence + 7) and the first "})" that is
        // followed by a newline.
        JSONObject data = new JSONObject(script.substring(
                script.indexOf("{data: ") + 7, script.indexOf("})\n")));
        assertEquals("https://example.org/app.js", data.getString("req.url"));
        assertFalse(data.getBoolean("req.forMainFrame"));
        assertEquals("GET", data.getString("req.method"));
        assertEquals(-2, data.getInt("err.errorCode"));
        assertEquals("net::ERR_NAME_NOT_RESOLVED", data.getString("err.description"));
        // The error description goes into the page's Sentry call inside a template literal.
        assertTrue(script.contains("Sentry.captureException(new Error(`net::ERR_NAME_NOT_RESOLVED`))"));
        // The app's client also forwards the error to the listeners registered on the Capacitor
        // bridge.
        assertTrue(capacitorSaw[0]);
    }

    /** Calls signIn() on the page object and returns the sign-in activity it starts. */
    private ShadowActivity.IntentForResult signIn(GoogleAuthHelper auth) throws Exception {
        // Called as the page would call it; the activity start can come later on the main looper,
        // so the code waits for it.
        auth.signIn();
        ShadowActivity.IntentForResult[] result = {null};
        Await.until("the sign-in activity", () ->
                (result[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return result[0];
    }

    @Test
    public void googleSignInAndSignOutReachThePage() throws Exception {
        GoogleAuthHelper auth =
                (GoogleAuthHelper) shadowOf(webView).getJavascriptInterface("AndroidGoogleAuth");
        ShadowActivity.IntentForResult started = signIn(auth);
        assertEquals(9001, started.requestCode);
        assertEquals(SignInHubActivity.class.getName(), started.intent.getComponent().getClassName());

        // A cancelled result carries only a status, and the page gets onGoogleSignInError with
        // that code and its message in one string.
        Intent cancelled = new Intent().putExtra("googleSignInStatus", new Status(12501));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, cancelled);
        assertTrue(awaitScript("onGoogleSignInError(").contains(
                "{\"success\":false,\"error\":\"Sign-in failed: 12501: Unknown error\"}"));

        auth.signOut();
        // Sign-out calls the page's handler only if the page defines one, and passes an empty
        // object.
        assertEquals("window.onSignOutComplete && window.onSignOutComplete({});",
                awaitScript("onSignOutComplete"));
    }

    @Test
    public void googleSignInSuccessHandsThePageTheTokens() throws Exception {
        GoogleAuthHelper auth =
                (GoogleAuthHelper) shadowOf(webView).getJavascriptInterface("AndroidGoogleAuth");
        ShadowActivity.IntentForResult started = signIn(auth);
        // The account has an email but no display name, so displayName reaches the page as an
        // empty string.
        Intent picked = new Intent()
                .putExtra("googleSignInAccount",
                        GoogleSignInAccount.fromAccount(new Account("ann@example.org", "com.google")))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked);

        String script = awaitScript("onGoogleSignInSuccess(");
        JSONObject page = new JSONObject(script.substring(
                script.lastIndexOf("onGoogleSignInSuccess(") + 22, script.lastIndexOf(')')));
        assertTrue(page.getBoolean("success"));
        String scope = "oauth2:https://www.googleapis.com/auth/userinfo.email";
        // The page gets the token that GoogleAuthUtil gives for this account with the email scope.
        assertEquals(GoogleAuthUtil.getToken(activity, "ann@example.org", scope),
                page.getString("accessToken"));
        assertEquals("ann@example.org", page.getString("email"));
        assertEquals("", page.getString("displayName"));
    }
}
