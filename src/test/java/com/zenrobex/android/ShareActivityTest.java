/*
 * Drives ShareActivity against a local MockWebServer; the activity takes ACTION_SEND text, links
 * or images and posts them to the save_to_inbox endpoint. A session pointing at that server is
 * stored before each test. intent and share build the incoming share, and send taps submit and
 * returns the recorded request after checking its path and session header. The tests check how
 * shared text, subjects and links are shown, the JSON and multipart bodies, the success flow, and
 * what happens with no session, a rejection, server or network errors, or an image with no stream.
 */
package com.zenrobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storeSession() {
        Await.session(app, "sid-1", server);
    }

    private Intent intent(String type, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type)
                .setClassName(app, ShareActivity.class.getName());
        // With null text the extra is left out altogether, as in an image share.
        return text != null ? intent.putExtra(Intent.EXTRA_TEXT, text) : intent;
    }

    private ShareActivity share(Intent intent) {
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private ShareActivity share(String type, String text, Uri stream) {
        // EXTRA_STREAM is added only when a stream is given.
        return share(stream != null ? intent(type, text).putExtra(Intent.EXTRA_STREAM, stream) : intent(type, text));
    }

    private static EditText input(ShareActivity activity) {
        return activity.findViewById(R.id.et_text_input);
    }

    private static ImageButton button(ShareActivity activity, int id) {
        return activity.findViewById(id);
    }

    private RecordedRequest send(ShareActivity activity, MockResponse answer) throws Exception {
        server.enqueue(answer);
        button(activity, R.id.btn_submit).performClick();
        // Waits up to 5 seconds; if nothing arrives, request is null and the test fails at the
        // path check.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/projects/save_to_inbox/", request.getPath());
        assertEquals("sid-1", request.getHeader("WFSessionToken"));
        return request;
    }

    @Test
    public void showsTheSharedText() {
        ShareActivity activity = share("text/plain", "Hello there", null);
        assertEquals("Hello there", input(activity).getText().toString());
        // A readable text share opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void subjectsLeadATextAndTitleABareLink() {
        ShareActivity text = share(intent("text/plain", "body").putExtra(Intent.EXTRA_SUBJECT, "Hi"));
        // The subject comes first, separated from the text by a blank line.
        assertEquals("Hi\n\nbody", input(text).getText().toString());

        // When the text is only a link, the subject is shown as the link's title and the input
        // stays empty, yet submit is still enabled.
        ShareActivity link = share(intent("text/plain", "https://example.org/a")
                .putExtra(Intent.EXTRA_SUBJECT, "A page"));
        assertEquals("https://example.org/a", ((TextView) link.findViewById(R.id.tv_link_url)).getText().toString());
        assertEquals("A page", ((TextView) link.findViewById(R.id.tv_link_title)).getText().toString());
        assertEquals("", input(link).getText().toString());
        assertTrue(button(link, R.id.btn_submit).isEnabled());
    }

    @Test
    public void sendsAnEditedText() throws Exception {
        ShareActivity activity = share("text/plain", "Title line\nsecond line", null);
        // The edited text is what gets sent, not the shared one.
        input(activity).setText("Title line\nsecond line, edited");

        RecordedRequest request = send(activity, new MockResponse().setBody("{}"));
        assertEquals("application/json", request.getHeader("Accept"));
        assertEquals("XMLHttpRequest", request.getHeader("X-Requested-With"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        // 36 characters of lowercase hex and hyphens, the length of a UUID's text form.
        assertTrue(body.getString("project_id").matches("[0-9a-f-]{36}"));
        assertEquals("Title line", body.getString("title"));
        assertEquals("[\"second line, edited\"]", body.getJSONArray("description").toString());

        Await.until("the success toast", () ->
                "Successfully saved to Zenrobex!".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the main looper clock by one second; by then the activity has finished after
        // its success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "tr")
    public void sendsALinkWithThePageTitle() throws Exception {
        // The first queued answer is the page that the activity fetches for the link's title.
        server.enqueue(new MockResponse().setBody("<html><head><TITLE>Cats &amp; Dogs</TITLE></head></html>"));
        String url = "http://127.0.0.1:" + server.getPort() + "/page";
        ShareActivity activity = share("text/plain", "Nice read\n" + url, null);
        TextView title = activity.findViewById(R.id.tv_link_title);
        Await.until("the page title", () -> "Cats & Dogs".equals(title.getText().toString()));
        // Takes the page request off the server, so send's takeRequest receives the inbox post.
        server.takeRequest();

        JSONObject body = new JSONObject(send(activity, new MockResponse()).getBody().readUtf8());
        // The title shows as "Cats & Dogs" but is escaped again inside the link sent as the title;
        // the link line is removed from the description, which leaves "Nice read".
        assertEquals("<a href=\"" + url + "\">Cats &amp; Dogs</a>", body.getString("title"));
        assertEquals("[\"Nice read\"]", body.getJSONArray("description").toString());
    }

    @Test
    public void sendsAnImageAsMultipart() throws Exception {
        Uri image = Uri.parse("content://photos/1");
        byte[] bytes = "PNG-BYTES".getBytes(StandardCharsets.UTF_8);
        // Robolectric's content resolver serves these bytes for the image URI.
        shadowOf(app.getContentResolver())
                .registerInputStreamSupplier(image, () -> new ByteArrayInputStream(bytes));
        ShareActivity activity = share("image/png", null, image);
        input(activity).setText("Cat\nasleep");

        RecordedRequest request = send(activity, new MockResponse());
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        // Each string must appear: the form fields, the file part named file.png with its type,
        // and each text line and the image bytes as part bodies after a CRLF blank line.
        for (String part : new String[] {"name=\"project_id\"", "name=\"title\"",
                "name=\"description[]\"", "name=\"file\"; filename=\"file.png\"",
                "Content-Type: image/png", "\r\n\r\nCat\r\n", "\r\n\r\nasleep\r\n", "\r\n\r\nPNG-BYTES\r\n"}) {
            assertTrue(part, body.contains(part));
        }
    }

    @Test
    public void errorsHandOverOrLetTheUserRetry() throws Exception {
        // With no session the activity hands over to MainActivity at once and finishes, without
        // sending.
        app.getSharedPreferences("wf.share", 0).edit().remove("sid").commit();
        ShareActivity noSession = share("text/plain", "Hi", null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(noSession).getNextStartedActivity().getComponent().getClassName());
        assertTrue(noSession.isFinishing());

        Await.session(app, "sid-1", server);
        ShareActivity refused = share("text/plain", "Hi", null);
        send(refused, new MockResponse().setResponseCode(401));
        // A 401 also hands over to MainActivity.
        Await.until("MainActivity", () -> shadowOf(refused).getNextStartedActivity() != null);
        assertTrue(refused.isFinishing());

        ShareActivity failing = share("text/plain", "Hi", null);
        send(failing, new MockResponse().setResponseCode(500));
        Await.until("the error toast", () -> "HTTP 500".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button(failing, R.id.btn_submit).isEnabled());
        assertTrue(button(failing, R.id.btn_close).isEnabled());
        // After a server error the loading view is hidden and both buttons work again.
        assertEquals(View.GONE, failing.findViewById(R.id.ll_loading).getVisibility());

        // With the server down the click gets no answer and the toast starts with "Network error:
        // "; submit is clicked directly, because send would wait for a request.
        server.shutdown();
        button(failing, R.id.btn_submit).performClick();
        Await.until("the network error toast", () ->
                ShadowToast.getTextOfLatestToast().startsWith("Network error: "));
        assertTrue(button(failing, R.id.btn_submit).isEnabled());

        // An image share with no stream shows a dialog instead of the form.
        share("image/png", null, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
