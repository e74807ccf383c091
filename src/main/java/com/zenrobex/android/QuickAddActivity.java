/*
 * Shows a quick-add screen where the text in one field is saved as an inbox item. The fields
 * content, suggest and loading hold the screen state. Every handler first changes them and then
 * calls render, which copies them onto the views. Typing " ;" opens a list of tags. Picking one
 * replaces the ";" with the tag drawn as a colored pill, and only one pill is kept at a time.
 * Submitting sends a snapshot of the text. A successful save then removes that sent text from the
 * field and keeps anything typed after it.
 */
package com.zenrobex.android;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrobex.android.databinding.ActivityQuickAddBinding;
import com.zenrobex.android.wf.WFId;
import com.zenrobex.android.wf.WFInbox;
import com.zenrobex.android.wf.WFInsets;
import com.zenrobex.android.wf.WFLines;
import com.zenrobex.android.wf.WFSession;
import com.zenrobex.android.wf.WFToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuickAddActivity extends AppCompatActivity implements WFInsets.Listener {
    private ActivityQuickAddBinding binding;
    private Activity activity = this;
    /**
     * Once the text changes, the watcher points this at the field's own live Editable, so editing
     * content edits the field; it is null before the first change and after a full clear.
     */
    private Editable content;
    /**
     * While this is non-null, the tag list replaces the button row.
     */
    private Suggest suggest = null;
    /**
     * True while a save is in flight; render then disables both send and close.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        binding = ActivityQuickAddBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Watchers are attached before the first render, so render's initial setText already flows
        // back into content.
        mount();
        render();
    }

    private void mount() {
        WFInsets.setUp(this);

        binding.quickAddInput.requestFocus();
        binding.quickAddInput.addTextChangedListener(new UpdateTextWatcher());
        // Both watchers see each phase in turn: UpdateTextWatcher clears suggest before a change,
        // this watcher may set a new one during it, and afterTextChanged renders the result.
        binding.quickAddInput.addTextChangedListener(new ShortcutTextWatcher());
        binding.quickAddSend.setOnClickListener(v -> onSubmit());
        binding.closeButton.setOnClickListener(v -> finish());

        // The input already has focus, so the keyboard opens on it as the screen opens, and goes
        // with the screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void render() {
        WFRender.text(binding.quickAddInput, content);
        WFRender.off(binding.closeButton, loading);
        // Send is off during a save and whenever the field is empty.
        WFRender.off(binding.quickAddSend, loading || content == null || content.toString().isEmpty());

        if (suggest != null) {
            // Items are built only when the list is hidden, so renders while it is open don't
            // rebuild it.
            if (binding.autocompleteScroll.getVisibility() != View.VISIBLE) {
                binding.autocompleteContainer.removeAllViews();

                for (String option : suggest.options) {
                    TextView item = new TextView(this);
                    item.setText(option);
                    item.setTextColor(Color.WHITE);
                    item.setTextSize(16);
                    item.setPadding(24, 0, 24, 0);
                    item.setGravity(Gravity.CENTER_VERTICAL);
                    item.setOnClickListener(v -> {
                        suggest.onSelect.accept(option);
                        // onSelect edits the text, which already clears suggest through the
                        // watcher; clearing again and rendering makes sure the list hides.
                        suggest = null;
                        render();
                    });
                    binding.autocompleteContainer.addView(item);
                }

                binding.buttonContainer.setVisibility(View.GONE);
                binding.autocompleteScroll.setVisibility(View.VISIBLE);
            }
        } else {
            binding.autocompleteScroll.setVisibility(View.GONE);
            binding.buttonContainer.setVisibility(View.VISIBLE);
        }

    }

    public void onSubmit() {
        // Render runs before the request, so send and close are dimmed at once.
        loading = true;
        render();
        // Taken as a String snapshot because content is the live field text and may change while
        // the save runs.
        String content = this.content.toString();
        Map<String, Object> data = new HashMap<>();
        data.put("project_id", WFId.generate());
        data.put("title", WFLines.first(content));
        data.put("description", WFLines.split(content, 1));

        WFInbox.save(activity, data).enqueue(new SaveCallback(content));
    }

    public void onBackgroundTap(View view) {
        finish();
    }

    @Override
    public void onInsets(int top, int right, int bottom, int left) {
        binding.quickAddContainer.setPadding(0, 0, 0, bottom);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private class SaveCallback implements Callback<ResponseBody> {
        private final String sent;

        SaveCallback(String sent) {
            this.sent = sent;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
            runOnUiThread(() -> {
                // Runs before the branch, so the buttons come back on every outcome.
                loading = false;
                render();
                if (res.isSuccessful()) {
                    // Clearing content makes render empty the field. The watcher then sets content
                    // back to the now-empty text. Text typed after the sent text stays in the
                    // field.
                    if (content.length() > sent.length() && content.toString().startsWith(sent)) {
                        content.delete(0, sent.length());
                    } else {
                        content = null;
                    }
                    render();
                    binding.successText.setVisibility(View.VISIBLE);
                    binding.successText.setAlpha(0f);
                    binding.successText.animate().alpha(1f).setDuration(200);
                    // The message fades in over 200 ms, holds until about 1 s after the fade-in
                    // starts, then fades out and is hidden.
                    binding.getRoot().postDelayed(() -> {
                        binding.successText.animate().alpha(0f).setDuration(200).withEndAction(() -> {
                            binding.successText.setVisibility(View.GONE);
                        });
                    }, 1000);
                } else if (res.code() == 401) {
                    // A 401 response skips the toast and hands off to WFSession instead.
                    WFSession.demand(activity);
                } else {
                    WFToast.error(activity, "HTTP " + res.code());
                }
            });
        }


        @Override
        public void onFailure(Call<ResponseBody> call, Throwable error) {
            runOnUiThread(() -> {
                loading = false;
                render();
                WFToast.error(activity, "Network error: " + error.getMessage());
            });
        }
    }



    private class UpdateTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Any edit closes an open tag list.
            suggest = null;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            content = text; render();
        }
    }



    private class ShortcutTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String entered = s.toString();
            // start + count is the end of the inserted text; typing ";" at index 5 in "milk "
            // gives start 5, count 1 and upToCursor "milk ;", which matches, but "a;" or a leading
            // ";" does not.
            String upToCursor = entered.substring(0, start + count);
            if (upToCursor.endsWith(" ;")) {
                suggest = new Suggest(new String[]{
                    "inbox", "today", "work", "personal",
                    "urgent", "ideas", "shopping", "reading",
                    "projects", "meetings", "followup", "research"
                }, (option) -> {
                    Editable content = binding.quickAddInput.getText();
                    // Index just past the typed ";", captured when it was typed; the pill removal
                    // below shifts it.
                    int endIdx = start + count;
                    PillSpan[] spans = content.getSpans(0, content.length(), PillSpan.class);
                    for (int i = spans.length - 1; i >= 0; i--) {
                        int spanStart = content.getSpanStart(spans[i]);
                        int spanEnd = content.getSpanEnd(spans[i]);
                        // Removing a pill deletes its text too, so the new tag replaces any
                        // earlier one.
                        content.delete(spanStart, spanEnd);
                        // A pill deleted before the typed ";" moves it left by the pill's length.
                        if (spanEnd <= endIdx) endIdx -= spanEnd - spanStart;
                    }

                    int startIdx = endIdx - 1;
                    // With ";" at 5 and option "work", the text ";work " fills 5..10.
                    content.replace(startIdx, endIdx, ";" + option + " ");

                    int pillEnd = startIdx + option.length();
                    int pillColor = 0xFF3C88AF;
                    int pillTextColor = Color.WHITE;
                    // The span covers ";work" at 5..10, leaving out the trailing space, and its
                    // exclusive ends keep text typed at either edge out of the pill.
                    content.setSpan(new PillSpan(pillColor, pillTextColor), startIdx, pillEnd + 1, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The cursor goes after the trailing space, at 11 in the example.
                    binding.quickAddInput.setSelection(pillEnd + 2);
                });
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    }



    /**
     * Draws its text range as a rounded colored chip in place of the plain text.
     */
    private static class PillSpan extends ReplacementSpan {
        private final int bg;
        private final int color;
        private final int radius = 12;
        private final int xPadding = 20;
        private final int yPadding = 4;

        public PillSpan(int backgroundColor, int textColor) {
            this.bg = backgroundColor;
            this.color = textColor;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Width is the text width plus 20 on each side, so 60 px of text gives 100; fm is left
            // as is, so the line height doesn't grow.
            return (int) (paint.measureText(text, start, end) + xPadding * 2);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            // The background reaches 4 px above and below the line bounds.
            RectF rect = new RectF(x, top - yPadding, x + getSize(paint, text, start, end, null), bottom + yPadding);
            paint.setColor(bg);
            canvas.drawRoundRect(rect, radius, radius, paint);

            paint.setColor(color);
            // Text sits on the line's baseline, shifted right past the left padding.
            canvas.drawText(text, start, end, x + xPadding, y, paint);
        }
    }



    private static class WFRender {
        public static void text(EditText editText, CharSequence text) {
            // With null content the field is emptied; the watchers then point content at the new
            // empty text.
            if (text == null) {
                editText.setText("");
            } else {
                // Only set the text when it differs from what is already shown
                CharSequence existing = editText.getText();
                // Skipping equal text matters because content is usually the field's own Editable,
                // and setText would reset the cursor and spans and fire the watchers again.
                if (!text.toString().equals(existing.toString())) {
                    editText.setText(text);
                }
            }
        }

        public static void off(View view, boolean disabled) {
            if (disabled) {
                view.setEnabled(false);
                // Disabled views are also dimmed to half opacity.
                view.setAlpha(0.5f);
            } else {
                view.setEnabled(true);
                view.setAlpha(1f);
            }
        }
    }

    /**
     * Pairs the tag names with the action that applies the chosen one.
     */
    private class Suggest {
        public String[] options;
        public Consumer<String> onSelect;

        public Suggest(String[] options, Consumer<String> onSelect) {
            this.options = options;
            this.onSelect = onSelect;
        }
    }

}
