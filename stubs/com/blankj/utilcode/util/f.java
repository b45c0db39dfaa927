package com.blankj.utilcode.util;

/**
 * Stand-in for utilcode's log call under its obfuscated name; hands on to LogUtils.
 */
public class f {
    public static void a(String message) {
        LogUtils.d(message);
    }
}
