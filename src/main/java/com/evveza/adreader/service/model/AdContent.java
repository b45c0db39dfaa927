package com.evveza.adreader.service.model;

/**
 * An ad as the ad service hands it over: its place, its name, its advertiser and its site.
 */
public class AdContent {
    private String placeId;
    private String appKey;
    private String cp;
    private int siteId;

    public AdContent(String placeId, String appKey, String cp, int siteId) {
        this.placeId = placeId;
        this.appKey = appKey;
        this.cp = cp;
        this.siteId = siteId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCp() {
        return cp;
    }

    public int getSiteId() {
        return siteId;
    }
}
