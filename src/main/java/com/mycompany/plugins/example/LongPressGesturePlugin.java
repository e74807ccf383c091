/*
 * Exposes an add call to the web layer through Capacitor: it reads the value argument, hands it to
 * the helper, and resolves the call with the helper's reply under the same value key.
 */
package com.mycompany.plugins.example;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "LongPressGesture")
public class LongPressGesturePlugin extends Plugin {

    private LongPressGesture implementation = new LongPressGesture();

    @PluginMethod
    public void add(PluginCall call) {
        String value = call.getString("value");

        JSObject ret = new JSObject();
        ret.put("value", implementation.add(value));
        call.resolve(ret);
    }
}
