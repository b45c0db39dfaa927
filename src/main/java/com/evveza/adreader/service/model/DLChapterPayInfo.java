package com.evveza.adreader.service.model;

/**
 * What the server answers for a chapter that is not paid for: its preview text and the ways to pay.
 */
public class DLChapterPayInfo {
    private int chapterId;
    private String title;
    private String content;
    private String preChapterId;
    private String nextChapterId;
    private int price;
    private int balance;
    private int unlockTotal;
    private int unlockUsed;
    private int unlockPer;
    private int isOpenVideo;
    private int isVipFree;
    private String rechargeUrl;
    private String vipUrl;

    public int getChapterId() {
        return chapterId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPreChapterId() {
        return preChapterId;
    }

    public String getNextChapterId() {
        return nextChapterId;
    }

    public int getPrice() {
        return price;
    }

    public int getBalance() {
        return balance;
    }

    public int getUnlockTotal() {
        return unlockTotal;
    }

    public int getUnlockUsed() {
        return unlockUsed;
    }

    public int getUnlockPer() {
        return unlockPer;
    }

    /**
     * 1 when chapters can be unlocked by watching a video.
     */
    public int getIsOpenVideo() {
        return isOpenVideo;
    }

    /**
     * 1 when VIP members read this chapter free.
     */
    public int getIsVipFree() {
        return isVipFree;
    }

    public String getRechargeUrl() {
        return rechargeUrl;
    }

    public String getVipUrl() {
        return vipUrl;
    }
}
