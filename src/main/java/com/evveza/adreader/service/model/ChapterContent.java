package com.evveza.adreader.service.model;

/**
 * A downloaded chapter; the ids are strings, "firstpage" and "lastpage" mark the ends of the book.
 */
public class ChapterContent {
    private String title;
    private String content;
    private String previousChapterId;
    private String nextChapterId;
    private boolean vip;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPreviousChapterId() {
        return previousChapterId;
    }

    public String getNextChapterId() {
        return nextChapterId;
    }

    public boolean isVip() {
        return vip;
    }
}
