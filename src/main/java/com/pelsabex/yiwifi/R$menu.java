/*
 * Eight constant int menu identifiers, consecutive from 2131623936 (activity) to 2131623943 (vip),
 * in alphabetical name order.
 */
package com.pelsabex.yiwifi;

public final class R$menu {
    public static final int activity = 2131623936;
    public static final int coupon = 2131623937;
    public static final int empty = 2131623938;
    public static final int feedback = 2131623939;
    public static final int login = 2131623940;
    public static final int main = 2131623941;
    public static final int user = 2131623942;
    public static final int vip = 2131623943;
}
