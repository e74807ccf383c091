/*
 * Shows toast messages: errors stay up for the long toast duration, successes for the short one.
 */
package com.zenrobex.android.wf;

import android.content.Context;
import android.widget.Toast;

public class WFToast {

    private WFToast() {
    }

    public static void error(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
    }

    public static void success(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }
}
