/*
 * Maps an image MIME type to a file extension; any other type, including "image/jpeg" and
 * non-image types, gives "jpg".
 */
package com.zenrobex.android.wf;

public class WFMime {

    private WFMime() {
    }

    public static String ext(String mime) {
        // A null mime throws NullPointerException, as any switch on a String does.
        switch (mime) {
            case "image/gif":
                return "gif";
            case "image/png":
                return "png";
            case "image/webp":
                return "webp";
            case "image/bmp":
                return "bmp";
            default:
                return "jpg";
        }
    }
}
