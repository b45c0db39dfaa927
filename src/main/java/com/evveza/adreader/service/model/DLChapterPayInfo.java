package com.evveza.adreader.service.model;

/**
 * What the server answers for a chapter that is not paid for: its preview text and the ways to pay.
 */
public class DLChapterPayInfo {
    private String title;
    private String content;
    private String preChapterId;
    private String nextChapterId;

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
}
