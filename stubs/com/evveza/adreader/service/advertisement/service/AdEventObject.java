package com.evveza.adreader.service.advertisement.service;

import com.evveza.adreader.service.model.AdContent;

/**
 * Stand-in for the ad service's ad object: it tells its listener when its ad shows and closes.
 */
public class AdEventObject {
    protected final AdEventObjectListener listener;

    public AdEventObject(AdEventObjectListener listener) {
        this.listener = listener;
    }

    public interface AdEventObjectListener {
        void showed(AdContent adContent);

        void closed();
    }
}
