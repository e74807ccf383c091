/*
 * Turns shared content into string maps. getPayload treats text whose last line is a web URL as a
 * link: it builds a URL map, keeps it in jsonData and starts a thread that downloads the page with
 * this object as callback. When the download ends, onDownloadHtml writes the page title into that
 * same map and hands it to handler on the download thread. Other text becomes a plain text map,
 * and images get a map holding their URI.
 */
package com.zenrobex.android;

import android.net.Uri;

import androidx.core.util.PatternsCompat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareToPayload implements AsyncDownloader.IOnDownloadHtml {
    static final String vTypeText = "public.text";
    static final String vTypeURL = "public.url";
    static final String kTitle = "title";
    static final String kURL = "url";
    static final String kSelectedText = "selectedText";
    static final String kDataType = "dataType";

    /**
     * Holds the last URL map returned by getPayload; the title is later written into this same
     * instance.
     */
    private Map<String, String> jsonData;
    IOnPayloadUpdated handler;

    public interface IOnPayloadUpdated {
        public void onPayloadUpdated(Map<String, String> payload);
    }

    enum DataTypes {
        URL, TEXT
    }

    public Map<String, String> getPayloadFromImage(Uri uri) {
        Map<String, String> json = new HashMap<>();
        json.put(kDataType, "image");
        json.put("uri", uri.toString());
        return json;
    }

    public ShareToPayload() {}

    public ShareToPayload(IOnPayloadUpdated handler) {
        this.handler = handler;
    }

    @Override
    public void onDownloadHtml(String text) {
        // Try to extract the page title from the downloaded text.
        final Pattern pattern = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);
        final Matcher matcher = pattern.matcher(text);
        // Only the first title is used, and with no match (such as empty text after a failed
        // download) handler is not called; DOTALL lets a title span lines.
        if (matcher.find()) {
            final String title = matcher.group(1);
            jsonData.put(kTitle, title);
            handler.onPayloadUpdated(jsonData);
        }
    }

    public Map<String, String> getPayload(String txt) {
        Map<String, String> json;
        String[] lines = txt.split("\n");
        String lastLine = lines[lines.length - 1];

        if (PatternsCompat.WEB_URL.matcher(lastLine.trim()).matches()) {
            String url = lastLine.trim();
            String[] selection = Arrays.copyOf(lines, lines.length - 1);
            json = jsonDataFactory(DataTypes.URL);
            json.put(kDataType, vTypeURL);
            json.put(kURL, url);
            // The selected lines keep their breaks: ["a","b"] becomes "a\nb".
            json.put(kSelectedText, String.join("\n", selection));
            jsonData = json;
            final Thread thread = new Thread(new AsyncDownloader(url, this));
            thread.start();
        } else {
            json = jsonDataFactory(DataTypes.TEXT);
            json.put(kDataType, vTypeText);
            json.put(kSelectedText, txt);
        }

        return json;
    }

    /**
     * Presets every key of the type with an empty string, so consumers find all keys present.
     */
    public static Map<String, String> jsonDataFactory(DataTypes type) {
        Map<String, String> json = new HashMap<>();
        switch(type) {
            case URL:
                json.put(kDataType, vTypeURL);
                json.put(kURL, "");
                json.put(kTitle, "");
                json.put(kSelectedText, "");
                break;
            case TEXT:
                json.put(kDataType, vTypeText);
                json.put(kSelectedText, "");
                break;
            default:
                throw new UnsupportedOperationException("Unsupported data type for json payload");
        }
        return json;
    }
}
