/*
 * Receives an ACTION_SEND share and sorts it into a link, free text and an optional image upload.
 * It shows a preview with an editable text field and posts the result to the inbox through
 * WFInbox. onCreate checks the session, inflates the binding, then calls mount and render in that
 * order, because mount reads the intent once into the fields linkUrl, linkText, content and upload
 * and attaches listeners to views that must already exist. render redraws every view from those
 * fields and rebuilds payload. submit sends payload, and HandleSave clears loading and reacts to
 * the reply on the UI thread.
 */
package com.zenrobex.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrobex.android.databinding.ActivityShareBinding;
import com.zenrobex.android.wf.WFCrawl;
import com.zenrobex.android.wf.WFHtml;
import com.zenrobex.android.wf.WFId;
import com.zenrobex.android.wf.WFInbox;
import com.zenrobex.android.wf.WFInsets;
import com.zenrobex.android.wf.WFLines;
import com.zenrobex.android.wf.WFMime;
import com.zenrobex.android.wf.WFSession;
import com.zenrobex.android.wf.WFToast;
import com.zenrobex.android.wf.WFUrl;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen that receives ACTION_SEND shares, previews them, and saves them to the Zenrobex inbox.
 * Implements WFInsets.Listener so system-bar insets arrive through onInsets.
 */
public class ShareActivity extends AppCompatActivity implements WFInsets.Listener {
    /**
     * Alias of this, passed to the WF helpers and used inside inner classes and lambdas, where a
     * bare this would mean the inner object.
     */
    private Activity context = this;
    private ActivityShareBinding binding;
    /**
     * True from submit until HandleSave or submit's catch clears it; while set, render disables
     * both buttons and shows llLoading.
     */
    private boolean loading = false;
    /**
     * Rebuilt by every render call; null means there is nothing to send, which keeps the submit
     * button disabled and makes submit return at once.
     */
    private Payload payload;
    /**
     * These three strings start empty rather than null, because render calls length() and equals
     * on them before any share data is read.
     */
    private String linkUrl = "";
    private String linkText = "";
    private String content = "";
    /**
     * Set only when the shared MIME type starts with image/; it stays null for text shares.
     */
    private Upload upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // When WFSession.required returns false, onCreate stops before binding is assigned, so
            // mount and render never run.
            if (!WFSession.required(context)) return;
            binding = ActivityShareBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());
            WFInsets.setUp(context);
            mount();
            render();
        } catch (Exception e) {
            new AlertDialog.Builder(this)
                    .setTitle("Oops! Something went wrong.")
                    .setMessage(Log.getStackTraceString(e))
                    .setPositiveButton("OK", (dialog, which) -> {
                        finish();
                    }).show();
        }
    }

    /**
     * Pairs the shared content URI with its MIME type; the constructor throws NullPointerException
     * if either one is null.
     */
    private class Upload {
        public Uri uri;
        public String type;

        public Upload(Uri uri, String type) {
            this.uri = Objects.requireNonNull(uri, "URI cannot be null");
            this.type = Objects.requireNonNull(type, "Type cannot be null");
        }
    }

    private void mount() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Intents that are not ACTION_SEND, or that have no type, leave every field at its empty
        // default, so payload stays null until the user types.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM); // Get the URI of the shared content

            if (type.startsWith("image/")) {
                upload = new Upload(uri, type);
            }

            // Plain text falls into one of four cases. With no EXTRA_TEXT, the stream is read as
            // content. Text that is a URL becomes the link. Text whose last line is a URL splits
            // into a link and content. Anything else is all content.
            if ("text/plain".equals(type)) {
                if (text == null) {
                    if (uri != null) {
                        // The \A delimiter matches only at the start of the input, so next()
                        // returns the whole stream as one token; a failed open or read, or an
                        // empty stream, leaves content unchanged.
                        try (Scanner scanner = new Scanner(getContentResolver().openInputStream(uri))) {
                            content = scanner.useDelimiter("\\A").next();
                        } catch (Exception ignored) { }
                    }
                    linkUrl = "";
                    linkText = "";
                    if (content == null) content = "";
                }
                else if (WFUrl.is(text)) {
                    linkUrl = text;
                    if (subject != null) linkText = subject;
                    content = "";
                }
                else if (WFUrl.is(WFLines.last(text))) {
                    linkUrl = WFLines.last(text);
                    linkText = "";
                    // The link is never given a caption here, so a title lookup is always started
                    // for this case.
                    content = WFLines.slice(text, 0, -1);
                    // The length check keeps a lone quote character, which both starts and ends
                    // with a quote, from being cut to an empty string. For example, "hi" wrapped
                    // in quotes becomes hi, while a single quote mark is kept as it is.
                    if (content.length() > 1 && content.startsWith("\"") && content.endsWith("\"")) {
                        content = content.substring(1, content.length() - 1);
                    }
                }
                else {
                    linkUrl = "";
                    linkText = "";
                    content = text;
                    // A subject is placed above the text with a blank line between them, e.g.
                    // subject S and text T give S, an empty line, then T.
                    if (subject != null) content = subject + "\n\n" + content;
                }
            }
        }

        // The title is fetched only for a link without a caption; the callback stores it and uses
        // runOnUiThread so the redraw happens on the UI thread whichever thread delivers the
        // title.
        if (linkUrl.length() > 0 && linkText.isEmpty()) {
            WFCrawl.title(linkUrl, title -> {
                this.linkText = title;
                runOnUiThread(() -> render());
            });
        }

        binding.btnClose.setOnClickListener(v -> finish());
        binding.btnSubmit.setOnClickListener(v -> submit());

        // Each edit copies the field into content and re-renders, so payload and the submit button
        // follow the typing; render calls setText only when the text differs, which stops this
        // listener from triggering itself again.
        binding.etTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ShareActivity.this.content = binding.etTextInput.getText().toString();
                render();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    public void onInsets(int top, int right, int bottom, int left) {
        // The top inset pads the whole screen and the bottom inset pads only the footer; the
        // loading panel adds 50 pixels above and below.
        binding.getRoot().setPadding(0, top, 0, 0);
        binding.tvFooter.setPadding(0, 0, 0, bottom);
        binding.llLoading.setPadding(0, 50, 0, bottom + 50);
    }

    private void render() {
        binding.tvHeaderTitle.setText("Save to Zenrobex");

        // The image and link containers are only ever made visible here, never hidden again;
        // upload and linkUrl are assigned only in mount.
        if (upload != null) {
            binding.llImageContainer.setVisibility(View.VISIBLE);
            binding.ivSharedImage.setImageURI(upload.uri);
        }

        if (linkUrl.length() > 0) {
            binding.llLinkContainer.setVisibility(View.VISIBLE);
            binding.tvLinkUrl.setText(linkUrl);
            binding.tvLinkTitle.setText(linkText);
            binding.tvLinkTitle.setVisibility(linkText.length() > 0 ? View.VISIBLE : View.GONE);
        }

        // The comparison keeps render from resetting the field, and its cursor, on every
        // keystroke.
        if (!content.equals(binding.etTextInput.getText().toString())) {
            binding.etTextInput.setText(content);
        }

        // A link takes priority. Its title is the anchor HTML from WFHtml.a, its description comes
        // from the content lines, and any image is dropped. Otherwise non-blank text gives
        // WFLines.first as the title and WFLines.split(content, 1) as the description, with the
        // image kept. An image alone gives an empty title and description. With none of these,
        // payload stays null.
        payload = null;
        if (linkUrl.length() > 0) {
            payload = new Payload(WFHtml.a(linkUrl, linkText), WFLines.split(content), null);
        }
        else if (content.trim().length() > 0) {
            payload = new Payload(WFLines.first(content), WFLines.split(content, 1), upload);
        } else if (upload != null) {
            payload = new Payload("", Collections.emptyList(), upload);
        }

        binding.etTextInput.setHint("Add text (required)");
        if (payload != null) {
            binding.etTextInput.setHint("Add text (optional)");
        }

        // Both buttons are reset to enabled first, so the loading and null-payload checks below
        // can each switch them off; only the last setting made takes effect.
        binding.btnClose.setEnabled(true);
        binding.btnClose.setAlpha(1.0f);
        binding.btnSubmit.setEnabled(true);
        binding.btnSubmit.setAlpha(1.0f);

        if (loading) {
            binding.btnClose.setEnabled(false);
            binding.btnClose.setAlpha(0.5f);
            binding.btnSubmit.setEnabled(false);
            binding.btnSubmit.setAlpha(0.5f);
        }
        if (payload == null) {
            binding.btnSubmit.setEnabled(false);
            binding.btnSubmit.setAlpha(0.5f);
        }

        binding.llLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private class Payload {
        public String title;
        public List<String> description;
        public Upload upload;
        private Payload(String title, List<String> description, Upload upload) {
            this.title = title;
            this.description = description;
            this.upload = upload;
        }
    }

    private void submit() {
        if (payload == null) return;
        // Loading is rendered before the request starts, so both buttons are disabled and a second
        // tap cannot send the payload twice.
        loading = true;
        render();
        try {
            if (payload.upload == null) {
                Map<String, Object> body = new HashMap<>();
                // A fresh id from WFId.generate is sent with each save as project_id.
                body.put("project_id", WFId.generate());
                body.put("title", payload.title);
                body.put("description", payload.description);
                WFInbox.save(context, body).enqueue(new HandleSave());
            }
            else {
                byte[] image;
                // The whole image is read into memory; try-with-resources closes the stream even
                // if the read throws.
                try (InputStream in = getContentResolver().openInputStream(payload.upload.uri)) {
                    image = in.readAllBytes();
                }
                // The parts are the id, the title, one text part per description line, and the
                // image. The file name is "file." followed by WFMime.ext of the MIME type.
                WFInbox.saveImage(
                        context,
                        RequestBody.create(WFId.generate(), MediaType.parse("text/plain")),
                        RequestBody.create(payload.title, MediaType.parse("text/plain")),
                        payload.description.stream()
                                .map(t -> RequestBody.create(t, MediaType.parse("text/plain")))
                                .toArray(RequestBody[]::new),
                        MultipartBody.Part.createFormData(
                                "file", "file." + WFMime.ext(payload.upload.type), RequestBody.create(
                                        image,
                                        MediaType.parse(payload.upload.type)
                                )
                        )
                ).enqueue(new HandleSave());
            }
        } catch (Exception e) {
            // Failures raised before the request is queued, such as an unreadable image, are
            // reported in a toast, and loading is cleared so the user can try again.
            WFToast.error(this, "Exception: " + e.getMessage());
            loading = false;
            render();
        }
    }

    /**
     * Shared Retrofit callback for both kinds of save; each outcome clears loading and re-renders
     * on the UI thread before showing its result.
     */
    private class HandleSave implements Callback<ResponseBody> {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            runOnUiThread(() -> {
                loading = false;
                render();
                if (response.isSuccessful()) {
                    WFToast.success(context, "Successfully saved to Zenrobex!");
                    // After a successful save, the activity closes one second later.
                    binding.getRoot().postDelayed(() -> finish(), 1000L);
                }
                else if (response.code() == 401) {
                    // An HTTP 401 reply hands control to WFSession.demand instead of showing an
                    // error toast.
                    WFSession.demand(context);
                }
                else {
                    WFToast.error(context, "HTTP " + response.code());
                }
            });
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            runOnUiThread(() -> {
                loading = false;
                render();
                WFToast.error(context, "Network error: " + t.getMessage());
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends it, so each new share starts with a fresh intent and empty
        // fields.
        finish();
    }
}
