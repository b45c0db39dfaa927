package com.evveza.adreader.service.advertisement.adObject;

import com.evveza.adreader.service.advertisement.service.AdEventObject;
import com.evveza.adreader.service.model.AdContent;

/**
 * Stand-in for the ad service's bookshelf ad: loading shows its one plain placeholder ad at once.
 */
public class AdBookCover extends AdEventObject {

    public AdBookCover(AdEventObjectListener listener) {
        super(listener);
    }

    public void load() {
        listener.showed(new AdContent("bookshelf", "广告", "广告位", 0));
    }
}
