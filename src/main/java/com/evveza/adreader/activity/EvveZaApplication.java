/*
 * Application object that initialises the ad library at start-up and holds the running
 * MainActivity, which MainActivity sets in onCreate and ReadActivity reads to reach the shelf.
 */
package com.evveza.adreader.activity;

import android.app.Application;

import com.pririlor.ad.AdSdkInitializer;

public class EvveZaApplication extends Application {
    private MainActivity mainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        AdSdkInitializer.init(this);
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
