/*
 * Splits text on "\n" and picks lines from it: the first or last line trimmed, or a range either
 * joined back with "\n" or returned as a list. split(text, start, end) does the work for every
 * range method. In it, end is exclusive, a negative end counts back from the line count, and
 * indices past the last line are clipped.
 */
package com.zenrobex.android.wf;

import java.util.ArrayList;
import java.util.List;

public class WFLines {

    private WFLines() {
    }

    public static String last(String text) {
        String[] lines = text.split("\n");
        // String.split drops trailing empty strings, so "\n\n" gives zero lines and "" here, while
        // "" gives one empty line.
        return lines.length == 0 ? "" : lines[lines.length - 1].trim();
    }

    public static String first(String text) {
        String[] lines = text.split("\n");
        return lines.length == 0 ? "" : lines[0].trim();
    }

    public static String slice(String text, int start) {
        return slice(text, start, Integer.MAX_VALUE);
    }

    public static String slice(String text, int start, int end) {
        return String.join("\n", split(text, start, end));
    }

    public static List<String> split(String text) {
        return split(text, 0);
    }

    public static List<String> split(String text, int start) {
        return split(text, start, Integer.MAX_VALUE);
    }

    public static List<String> split(String text, int start, int end) {
        String[] lines = text.split("\n");
        List<String> list = new ArrayList<>();
        if (end < 0) {
            end += lines.length;
        }
        // start must be at least 0, or lines[start] throws. Lines are not trimmed here, so a "\r"
        // from CRLF text stays on each line.
        for (int i = start; i < end && i < lines.length; i++) {
            list.add(lines[i]);
        }
        return list;
    }
}
