/*
 * Declares an empty final class with no members of its own.
 */
package com.zenrobex.android.wf;

public final class WFLines$$ExternalSyntheticBackport0 {
}
