package com.zenrobex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.shadows.ShadowWebView;

/**
 * Test helpers: runs the main looper until work from other threads has come back; stores a session;
 * gives Robolectric the WebView package that a device has.
 */
final class Await {
    private Await() {
    }

    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Stores the session key as the web app does, and points the inbox at the local server. */
    static void session(Context ctx, String sid, MockWebServer server) {
        ctx.getSharedPreferences("wf.share", Context.MODE_PRIVATE).edit()
                .putString("sid", sid).putString("inbox_url", server.url("/").toString()).commit();
    }

    /** Capacitor's bridge needs a WebView package, as a device has one. */
    static void webViewPackage() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }
}
