/*
 * Drives QuickAddActivity, a small card that posts one text to the inbox, against a local
 * MockWebServer. The @Before method stores a session whose inbox URL points at that server and
 * then builds the activity. submit types the text, taps send, waits for the request and checks its
 * session header. The tests cover focus and the send button's state, the JSON body, tag
 * suggestions and their pill span, error handling, insets, and the shortcut entries that open the
 * card.
 */
package com.zenrobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.text.Editable;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuickAddActivityTest {
    /**
     * The rule starts the server before each test and shuts it down after, so each test has its
     * own port and queue.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private QuickAddActivity activity;
    private EditText input;
    private View send;

    @Before
    public void start() {
        // Runs first, so the session and the server's URL are stored before the activity starts.
        Await.session(app, "sid-1", server);
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName(app, QuickAddActivity.class.getName());
        activity = Robolectric.buildActivity(QuickAddActivity.class, intent).setup().get();
        input = activity.findViewById(R.id.quick_add_input);
        send = activity.findViewById(R.id.quick_add_send);
    }

    private RecordedRequest submit(String text, MockResponse answer) throws Exception {
        server.enqueue(answer);
        input.getText().append(text);
        send.performClick();
        // Waits up to 5 seconds; if nothing arrives, request is null and the header check fails
        // the test.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("sid-1", request.getHeader("WFSessionToken"));
        return request;
    }

    @Test
    public void startsFocusedWithSendDisabled() {
        assertTrue(input.isFocused());
        assertFalse(send.isEnabled());
    }

    @Test
    public void savesTheText() throws Exception {
        // The first line becomes the title and each further line a description entry: "Buy
        // milk\nand bread" gives the title "Buy milk" and ["and bread"].
        JSONObject body = new JSONObject(
                submit("Buy milk\nand bread", new MockResponse()).getBody().readUtf8());
        assertEquals("Buy milk", body.getString("title"));
        assertEquals("[\"and bread\"]", body.getJSONArray("description").toString());

        View success = activity.findViewById(R.id.success_text);
        Await.until("the success text", () -> success.getVisibility() == View.VISIBLE);
        // A save clears the input, which leaves send disabled again, as it was at start.
        assertEquals("", input.getText().toString());
        assertFalse(send.isEnabled());
    }

    @Test
    public void suggestsTagsAndMakesThePill() {
        View buttons = activity.findViewById(R.id.button_container);
        ViewGroup options = activity.findViewById(R.id.autocomplete_container);
        // Typing ";" after a space shows 12 tag suggestions in place of the buttons.
        input.getText().append("note ;");
        assertEquals(View.GONE, buttons.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.autocomplete_scroll).getVisibility());
        assertEquals(12, options.getChildCount());

        // The third suggestion inserts ";work ", and one ReplacementSpan over ";work" draws it as
        // a pill.
        options.getChildAt(2).performClick();
        Editable text = input.getText();
        assertEquals("note ;work ", text.toString());
        ReplacementSpan[] pills = text.getSpans(0, text.length(), ReplacementSpan.class);
        assertEquals(1, pills.length);
        assertEquals(";work", text.subSequence(text.getSpanStart(pills[0]), text.getSpanEnd(pills[0])).toString());
        assertEquals(View.GONE, activity.findViewById(R.id.autocomplete_scroll).getVisibility());
        assertEquals(View.VISIBLE, buttons.getVisibility());

        // A second tag replaces the first pill; the new one stands over the ";" typed after it.
        text.append("x ;");
        options.getChildAt(1).performClick();
        // Trace: "note ;work x ;" loses ";work" together with its pill, leaving "note  x ;", and
        // then the typed ";" becomes ";today ".
        assertEquals("note  x ;today ", text.toString());
        pills = text.getSpans(0, text.length(), ReplacementSpan.class);
        assertEquals(1, pills.length);
        assertEquals(";today", text.subSequence(text.getSpanStart(pills[0]), text.getSpanEnd(pills[0])).toString());
        // The cursor ends after the inserted tag and its trailing space.
        assertEquals(text.length(), input.getSelectionStart());
    }

    @Test
    public void errorsHandOverOrLetTheUserRetry() throws Exception {
        // A 401 hands over to MainActivity and closes the card.
        submit("x", new MockResponse().setResponseCode(401));
        Await.until("MainActivity", () -> shadowOf(activity).getNextStartedActivity() != null);
        assertTrue(activity.isFinishing());

        // Builds a fresh activity, while the server and its queue carry on.
        start();
        submit("y", new MockResponse().setResponseCode(500));
        // Other failures show the status as a toast and enable send and close again, so the user
        // can retry.
        Await.until("the error toast", () -> "HTTP 500".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isEnabled());
        assertTrue(activity.findViewById(R.id.close_button).isEnabled());
    }

    @Test
    public void insetsPadTheCardAndBackgroundTapCloses() {
        View content = activity.findViewById(android.R.id.content);
        ViewCompat.dispatchApplyWindowInsets(content, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 63, 0, 126)).build());
        // The card is padded by the bottom system bar in raw pixels, 126, with no conversion to
        // dp.
        assertEquals(126, activity.findViewById(R.id.quick_add_container).getPaddingBottom());

        // A tap on the root, outside the card, closes the activity.
        activity.findViewById(R.id.quick_add_root).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortcutsOpenQuickAdd() throws Exception {
        // Handles legacy launcher shortcut creation: the activity returns at once with an intent
        // that opens QuickAddActivity.
        Activity shortcut = Robolectric.buildActivity(QuickAddShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        assertTrue(shortcut.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shortcut).getResultCode());
        Intent opens = shadowOf(shortcut).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(QuickAddActivity.class.getName(), opens.getComponent().getClassName());

        XmlResourceParser xml = app.getResources().getXml(R.xml.shortcuts);
        // Advances to the first intent tag of the shortcuts XML; the loop body is empty because
        // next() does the work.
        while (xml.next() != XmlResourceParser.END_DOCUMENT && !"intent".equals(xml.getName())) {
        }
        assertEquals(QuickAddActivity.class.getName(), xml.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "targetClass"));
    }
}
