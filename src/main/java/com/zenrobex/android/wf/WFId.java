/*
 * Returns a new random UUID string on each call, 36 characters of hex digits and hyphens.
 */
package com.zenrobex.android.wf;

import java.util.UUID;

public class WFId {

    private WFId() {
    }

    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
