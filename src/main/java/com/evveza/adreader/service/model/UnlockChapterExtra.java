/*
 * Holds the fields of the signed request that unlocks one chapter. It carries the same app,
 * channel, device and user identity as GameVideoExtra, and names a book and chapter instead of an
 * order. It is filled through setters and ends with ts and sign.
 */
package com.evveza.adreader.service.model;

/**
 * The signed request that unlocks a chapter after a reward video (type 2).
 */
public class UnlockChapterExtra {
    /**
     * The class doc gives 2 here, against 3 for GameVideoExtra; nothing here enforces it.
     */
    private int type;
    private String appId;
    private String appVersion;
    private String channelId;
    private String deviceId;
    private String userId;
    private int bookId;
    /**
     * An int id, as in ChapterInfo, not the string ids of ChapterContent.
     */
    private int chapterId;
    private String ts;
    /**
     * Has a setter only, so it is written into the request but not read through this class.
     */
    private String sign;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
