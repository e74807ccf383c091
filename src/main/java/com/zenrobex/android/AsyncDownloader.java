package com.zenrobex.android;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A class to fetch plain html from a given url. After the html is received
 * (or unable to receive) the "onDownloadHtml" callback is triggered.
 */
public class AsyncDownloader implements Runnable {

    public interface IOnDownloadHtml {
        void onDownloadHtml(String text);
    }

    private final String url;
    private final IOnDownloadHtml callback;

    public AsyncDownloader(final String url, final IOnDownloadHtml callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        final StringBuilder text = new StringBuilder();

        try {
            final URL urlObj = new URL(this.url);
            // The reader, and the connection's stream under it, close even when a read fails.
            try (final BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlObj.openStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    // readLine strips line endings, so each line gets "\n" back, including the last
                    // one.
                    text.append(line).append("\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the callback fires exactly once even when the URL is malformed
            // or reading fails. It then gets whatever was read so far, possibly an empty string.
            this.callback.onDownloadHtml(text.toString());
        }
    }
}
