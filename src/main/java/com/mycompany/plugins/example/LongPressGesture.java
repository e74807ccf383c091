/*
 * Returns a fixed not-implemented message for any input and logs the same note at info level.
 */
package com.mycompany.plugins.example;

import android.util.Log;

public class LongPressGesture {

    public String add(String value) {
        Log.i("LongPressGesture", "Not implemented on android");
        return "Not implemented on Android";
    }
}
