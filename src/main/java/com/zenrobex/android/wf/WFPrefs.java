/*
 * Reads a string from the app's private SharedPreferences file named fileName and returns value
 * when the key is absent.
 */
package com.zenrobex.android.wf;

import android.content.Context;

public class WFPrefs {

    private WFPrefs() {
    }

    public static String get(Context ctx, String fileName, String name, String value) {
        // Going through the application context gives the same file whichever context the caller
        // passes.
        return ctx.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(name, value);
    }
}
