/*
 * Reads the session key from the "wf.share" preferences and sends the user to MainActivity when no
 * key is stored. required returns true for a non-empty key. Otherwise it calls demand, which
 * starts MainActivity and finishes the calling activity, and it returns false so the caller can
 * stop.
 */
package com.zenrobex.android.wf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenrobex.android.MainActivity;

public class WFSession {

    private WFSession() {
    }

    public static boolean required(Context ctx) {
        if (key(ctx).isEmpty()) {
            demand(ctx);
            return false;
        }
        return true;
    }

    public static void demand(Context ctx) {
        ctx.startActivity(new Intent(ctx, MainActivity.class));
        if (ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
    }

    public static String key(Context ctx) {
        return WFPrefs.get(ctx, "wf.share", "sid", "");
    }
}
