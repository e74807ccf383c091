/*
 * Registers a Capacitor plugin named NativeStorage that fulfils the INativeStorage contract; each
 * exposed method hands its call to one shared helper, so all nine calls resolve with the same
 * fixed text and read or write no data.
 */
package com.example.zenrobex.capacitor.native_storage;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * The web layer uses this name to reach the annotated methods below.
 */
@CapacitorPlugin(name = "NativeStorage")
public class NativeStoragePlugin extends Plugin implements INativeStorage {
    
    /**
     * Resolves rather than rejects, so the JavaScript promise succeeds and callers find the
     * message under the key value instead of an error.
     */
    private void unimplemented(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("value", "Unimplemented on android");
        call.resolve(ret);
    }

    @PluginMethod
    public void clear(PluginCall call) {
        unimplemented(call);
    }

    @PluginMethod
    public void clearAll(PluginCall call) {
        unimplemented(call);
    }

    @PluginMethod
    public void getItem(PluginCall call) {
        unimplemented(call);
    }

    @PluginMethod
    public void iterate(PluginCall call) {
        unimplemented(call);
    }

    @PluginMethod
    public void key(PluginCall call) {
        unimplemented(call);
    }

    @PluginMethod
    public void keys(PluginCall call) {
        unimplemented(call);
    }

    @PluginMethod
    public void length(PluginCall call) {
        unimplemented(call);
    }

    @PluginMethod
    public void removeItem(PluginCall call) {
        unimplemented(call);
    }

    @PluginMethod
    public void setItem(PluginCall call) {
        unimplemented(call);
    }

}
