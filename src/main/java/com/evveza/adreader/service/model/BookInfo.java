/*
 * Carries a book's descriptive fields as the server sends them. BookShelfItem(BookInfo) copies
 * every field except tips into a new shelf row, and siteBookID becomes that row's bookId.
 */
package com.evveza.adreader.service.model;

/**
 * A book as the server describes it.
 */
public class BookInfo {
    /**
     * This id becomes the shelf's bookId, which is also the list row id and the key for removing
     * the book.
     */
    private int siteBookID;
    private String name;
    private String author;
    private String copyrightName;
    private String imageUrl;
    private int source;
    private String tips;
    /**
     * Feeds the shelf item's chapterCount; it has no setter, so it stays 0 unless set by other
     * means.
     */
    private int chapterCount;

    public int getSiteBookID() {
        return siteBookID;
    }

    public void setSiteBookID(int siteBookID) {
        this.siteBookID = siteBookID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCopyrightName() {
        return copyrightName;
    }

    public void setCopyrightName(String copyrightName) {
        this.copyrightName = copyrightName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getChapterCount() {
        return chapterCount;
    }
}
