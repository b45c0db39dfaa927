/*
 * Initializes the utility library, then the ad SDK singleton, with the given Application.
 */
package com.pririlor.ad;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

import lib.ad.core.AdSdkManager;

public class AdSdkInitializer {
    public static void init(Application application) {
        Utils.init(application);
        AdSdkManager.getInstance().init(application);
    }
}
