/*
 * Declares the nine storage operations the plugin exposes, each taking a Capacitor PluginCall that
 * carries its arguments and receives its result.
 */
package com.example.zenrobex.capacitor.native_storage;

import com.getcapacitor.PluginCall;

interface INativeStorage {
    void clear(PluginCall call);
    void clearAll(PluginCall call);
    void getItem(PluginCall call);
    void iterate(PluginCall call);
    void key(PluginCall call);
    void keys(PluginCall call);
    void length(PluginCall call);
    void removeItem(PluginCall call);
    void setItem(PluginCall call);
}
