package com.evveza.adreader.service.advertisement.adObject;

import android.content.Context;

import com.evveza.adreader.service.model.AdContent;

/**
 * Stand-in for the ad service's reward-video callback.
 */
public interface AdVideoListener {
    void onVideoCompleted(Context context, AdContent adContent);
}
