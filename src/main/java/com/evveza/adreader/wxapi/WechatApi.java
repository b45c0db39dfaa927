/*
 * A shared instance reports whether the WeChat package is installed on the device.
 */
package com.evveza.adreader.wxapi;

import com.blankj.utilcode.util.AppUtils;

/**
 * WeChat on this device.
 */
public class WechatApi {
    private static final WechatApi instance = new WechatApi();

    public static WechatApi getInstance() {
        return instance;
    }

    public boolean isInstalled() {
        return AppUtils.isAppInstalled("com.tencent.mm");
    }
}
