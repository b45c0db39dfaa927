package com.evveza.adreader.service.model;

/**
 * One chapter of a book's catalogue; a price above 0 costs money.
 */
public class ChapterInfo {
    private int chapterId;
    private String title;
    private int price;

    public int getChapterId() {
        return chapterId;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }
}
