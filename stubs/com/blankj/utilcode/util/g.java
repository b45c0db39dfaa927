package com.blankj.utilcode.util;

/**
 * Stand-in for utilcode's network check under its obfuscated name; hands on to NetworkUtils.
 */
public class g {
    public static boolean c() {
        return NetworkUtils.isConnected();
    }
}
