/*
 * Checks how ShareToPayload sorts shared text: plain text becomes a text payload, while text whose
 * last line is a URL becomes a URL payload with an empty title. The title is filled in later, once
 * the local MockWebServer serves the page, and the callback passed to the constructor then
 * receives the updated map.
 */
package com.zenrobex.android;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;

public class ShareToPayloadTest {
    /**
     * As a JUnit rule the server starts before each test and shuts down after it, so getPort is
     * valid inside the tests.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void plainTextIsATextPayload() {
        Map<String, String> payload = new ShareToPayload().getPayload("Just words\nand more");
        assertEquals("public.text", payload.get("dataType"));
        assertEquals("Just words\nand more", payload.get("selectedText"));
    }

    @Test
    public void textEndingInAUrlIsAUrlPayloadWhoseTitleArrivesLater() throws Exception {
        String url = "http://127.0.0.1:" + server.getPort() + "/a";
        CompletableFuture<Map<String, String>> updated = new CompletableFuture<>();
        Map<String, String> payload = new ShareToPayload(updated::complete)
                .getPayload("Nice article\nabout cats\n" + url);
        // Copied so the first-look assertions see the map as returned, before any later title
        // update changes it.
        Map<String, String> first = new HashMap<>(payload);

        assertEquals("public.url", first.get("dataType"));
        assertEquals(url, first.get("url"));
        assertEquals("Nice article\nabout cats", first.get("selectedText"));
        assertEquals("", first.get("title"));
        // The page is served only now, so the title cannot arrive before the first look.
        server.enqueue(new MockResponse().setBody("<html><title>Cats</title></html>"));
        // Fails with a TimeoutException if the callback is not completed within five seconds.
        Map<String, String> later = updated.get(5, TimeUnit.SECONDS);
        // The callback's map must match the returned map's current contents.
        assertEquals(payload, later);
        assertEquals("Cats", later.get("title"));
    }
}
