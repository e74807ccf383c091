/*
 * Fetches a web page on a new background thread and passes its HTML title, entity-decoded and
 * whitespace-folded, to a callback. title starts the thread and returns at once. The thread makes
 * a GET with 3-second connect and read timeouts and reads the body line by line into a buffer.
 * Once a closing title tag has arrived, it runs TITLE_PATTERN over the whole buffer. The callback
 * runs on that background thread, and only when a non-empty title is found; a non-200 status, an
 * exception or a page with no title in the read limit produces no call.
 */
package com.zenrobex.android.wf;

import android.text.Html;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WFCrawl {

    /**
     * The lazy group stops at the first closing tag, and [^>]* allows attributes on the opening
     * tag; for example "<title lang=en>A &amp; B</title>" captures "A &amp; B".
     */
    private static final Pattern TITLE_PATTERN = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final int TIMEOUT_MS = 3000;
    /**
     * This limit is compared with the buffer's length in chars, checked before each line is
     * appended, so the last appended line can take the buffer past it.
     */
    private static final int MAX_BYTES = 50000;

    private WFCrawl() {
    }

    public static void title(String url, Consumer<String> onTitle) {
        // onTitle is invoked on this new thread, not the caller's, so a callback that updates
        // views must post back to the main thread.
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36");
                connection.setInstanceFollowRedirects(true);
                // Only a 200 status reads the body; with redirects followed, this is the status of
                // the final response.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream(), "UTF-8"), 8192)) {
                        StringBuilder builder = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null
                                && builder.length() < MAX_BYTES) {
                            // readLine drops line terminators, so the appended space keeps words
                            // on adjacent lines apart; the whitespace fold later reduces such
                            // spaces to one.
                            builder.append(line).append(" ");
                            String text = builder.toString();
                            // The cheap text check avoids running the regex until a closing tag
                            // has arrived; Locale.ROOT keeps "</TITLE>" found in any locale.
                            if (text.toLowerCase(Locale.ROOT).contains("</title>")) {
                                Matcher matcher = TITLE_PATTERN.matcher(text);
                                if (matcher.find()) {
                                    // Decodes entities such as "&amp;" and folds runs of
                                    // whitespace to single spaces.
                                    String title = Html.fromHtml(
                                            matcher.group(1), Html.FROM_HTML_MODE_LEGACY).toString()
                                            .replaceAll("\\s+", " ").trim();
                                    if (!title.isEmpty()) {
                                        onTitle.accept(title);
                                    }
                                    // Reading stops at the first match even when the decoded title
                                    // is empty, so an empty title ends the request without a
                                    // callback.
                                    return;
                                }
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                // Failures are ignored; no title is reported.
            } finally {
                // Every path, a found title, another status or a failure, releases the connection.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }
}
