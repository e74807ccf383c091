/*
 * Makes an activity draw edge to edge while keeping its content clear of the on-screen keyboard,
 * and reports system bar insets both to the activity and to page script. setUp does nothing below
 * Android 10, on builds whose display string names Lineage (below API 35) and on builds that name
 * Cyanogen. Otherwise, on each inset change, the listener pads the content view's bottom by the
 * keyboard height. It then calls Listener.onInsets if the activity implements it, and stores the
 * bar insets in dp in Bridge's static fields. Bridge.current returns those fields as JSON to
 * JavaScript.
 */
package com.zenrobex.android.wf;

import android.app.Activity;
import android.os.Build;
import android.webkit.JavascriptInterface;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Locale;

public class WFInsets {

    private WFInsets() {
    }

    public static void setUp(Activity act) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isCustomRomWithBrokenInsets()) {
            return;
        }
        WindowCompat.setDecorFitsSystemWindows(act.getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(act.findViewById(android.R.id.content), (v, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            int bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            int left = insets.getInsets(WindowInsetsCompat.Type.systemBars()).left;
            int right = insets.getInsets(WindowInsetsCompat.Type.systemBars()).right;
            int keyboard = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            // Only the keyboard is padded here; handling the system bars is left to the Listener.
            if (keyboard > 0) {
                v.setPadding(0, 0, 0, keyboard);
            } else {
                v.setPadding(0, 0, 0, 0);
            }
            if ((act instanceof Listener)) {
                if (keyboard > 0) {
                    ((Listener) act).onInsets(top, right, 0, left);
                } else {
                    ((Listener) act).onInsets(top, right, bottom, left);
                }
            }
            // Converts pixels to dp; for example, density 2.75 and top 66 px give round(24.0) =
            // 24. Bridge.bottom keeps the bar inset even while the keyboard shows.
            float density = act.getResources().getDisplayMetrics().density;
            Bridge.top = Math.round(top / density);
            Bridge.right = Math.round(right / density);
            Bridge.bottom = Math.round(bottom / density);
            Bridge.left = Math.round(left / density);
            return insets;
        });
    }

    private static boolean isCustomRomWithBrokenInsets() {
        String display = Build.DISPLAY.toLowerCase(Locale.ROOT);
        if (display.contains("lineage")) {
            // VANILLA_ICE_CREAM is API 35, so only Lineage builds below it are skipped.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM;
        }
        if (display.contains("cyanogen")) {
            return true;
        }
        return false;
    }

    public interface Listener {

        void onInsets(int top, int right, int bottom, int left);
    }

    public static class Bridge {

        /**
         * These static fields are shared by every Bridge instance. They stay 0 until the first
         * inset change, or for good when setUp returned early.
         */
        public static int top = 0;
        public static int right = 0;
        public static int bottom = 0;
        public static int left = 0;
        /**
         * Values are strings with a "px" suffix that hold dp numbers; for example, top 24 yields
         * "top": "24px".
         */
        @JavascriptInterface
        public String current() {
            // Locale.ROOT keeps ASCII digits whatever the device's locale.
            return String.format(Locale.ROOT,
                    "{\n" +
                            "    \"top\":    \"%dpx\",\n" +
                            "    \"right\":  \"%dpx\",\n" +
                            "    \"bottom\": \"%dpx\",\n" +
                            "    \"left\":   \"%dpx\"\n" +
                            "}\n", top, right, bottom, left);
        }
    }
}
