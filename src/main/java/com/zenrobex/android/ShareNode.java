package com.zenrobex.android;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin()

public class ShareNode extends Plugin {

    @PluginMethod()
    public void show(PluginCall call) {
        JSObject info = call.getObject("info");
        String html = info.getString("shareText");
        // The HTML is flattened here, so EXTRA_TEXT carries only the visible text; apps that take
        // HTML get the HTML itself in EXTRA_HTML_TEXT.
        Spanned spanned = Html.fromHtml(html);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, spanned.toString());
        shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, html);
        shareIntent.setType("text/html");
        Intent chooser = Intent.createChooser(shareIntent, "Share");
        getBridge().getContext().startActivity(chooser);
        // Resolves as soon as the chooser starts, not when sharing completes.
        call.resolve();
    }

}
