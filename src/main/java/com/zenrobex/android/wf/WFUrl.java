/*
 * Tests text against the androidx web URL pattern; matches() needs the whole string to fit, so
 * text that only contains a URL fails.
 */
package com.zenrobex.android.wf;

import androidx.core.util.PatternsCompat;

public class WFUrl {

    private WFUrl() {
    }

    public static boolean is(String text) {
        return PatternsCompat.WEB_URL.matcher(text).matches();
    }
}
