/*
 * Holds the fields of the signed reward-video request for a game. It carries the app, channel and
 * device identity, the user, a timestamp, a separate open group (openAppId, openTs, openSign), an
 * outOrderId and a final sign. Every field except type is a string. The object is filled through
 * setters and read back through getters, except sign, which has a setter only.
 */
package com.evveza.adreader.service.model;

/**
 * The signed request for a game's reward video (type 3).
 */
public class GameVideoExtra {
    /**
     * The class doc gives 3 for this request; nothing here enforces it.
     */
    private int type;
    private String appId;
    private String appVersion;
    private String channelId;
    private String deviceId;
    private String userId;
    /**
     * A string, not a number, so its format is whatever the caller writes.
     */
    private String ts;
    /**
     * The open fields form a group with their own timestamp and signature, set separately from ts
     * and sign.
     */
    private String openAppId;
    private String openTs;
    private String openSign;
    /**
     * An order id from the caller's side, kept as a string.
     */
    private String outOrderId;
    /**
     * Has only a setter here, so it goes into the object but is not read back through this class.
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

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getOpenAppId() {
        return openAppId;
    }

    public void setOpenAppId(String openAppId) {
        this.openAppId = openAppId;
    }

    public String getOpenTs() {
        return openTs;
    }

    public void setOpenTs(String openTs) {
        this.openTs = openTs;
    }

    public String getOpenSign() {
        return openSign;
    }

    public void setOpenSign(String openSign) {
        this.openSign = openSign;
    }

    public String getOutOrderId() {
        return outOrderId;
    }

    public void setOutOrderId(String outOrderId) {
        this.outOrderId = outOrderId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
