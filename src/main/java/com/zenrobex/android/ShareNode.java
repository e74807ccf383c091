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
        // The HTML is flattened here, so receiving apps get only the visible text.
        Spanned spanned = Html.fromHtml(html);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, spanned.toString());
        shareIntent.setType("text/html");
        Intent chooser = Intent.createChooser(shareIntent, "Share");
        getBridge().getContext().startActivity(chooser);
        // Resolves as soon as the chooser starts, not when sharing completes.
        call.resolve();
    }

}
