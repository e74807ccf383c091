/*
 * Builds an HTML anchor string with the URL and the link text both escaped; null or empty text
 * falls back to the URL itself.
 */
package com.zenrobex.android.wf;

import android.text.TextUtils;

public class WFHtml {

    private WFHtml() {
    }

    public static String a(String url, String text) {
        if (text == null) {
            text = "";
        }
        // For example, a("x?a=1&b=2", null) gives <a href="x?a=1&amp;b=2">x?a=1&amp;b=2</a>.
        String inner = text.length() > 0 ? text : url;
        return "<a href=\"" + TextUtils.htmlEncode(url) + "\">" + TextUtils.htmlEncode(inner) + "</a>";
    }
}
