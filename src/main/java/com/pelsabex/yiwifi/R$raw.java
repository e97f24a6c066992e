/*
 * Two constant int raw-resource identifiers, consecutive in name order.
 */
package com.pelsabex.yiwifi;

public final class R$raw {
    public static final int beep = 2131099648;
    public static final int realm_properties = 2131099649;
}
