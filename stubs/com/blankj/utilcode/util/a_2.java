package com.blankj.utilcode.util;

/**
 * Stand-in for utilcode's app-is-debug check under its obfuscated name; hands on to AppUtils.
 */
public class a_2 {
    public static boolean c() {
        return AppUtils.isAppDebug();
    }
}
