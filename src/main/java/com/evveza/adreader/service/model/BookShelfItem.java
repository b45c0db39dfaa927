/*
 * One shelf entry. It is built either empty, for a storage layer to fill through setters, or from
 * a BookInfo, which copies the book's details and sets readTimer to the current time. readTimer
 * holds the last read time in epoch milliseconds. chapterIndex and the two offsets hold the
 * reading position. update drives the shelf's "[更新]" mark, and isAd depends on bookType alone.
 */
package com.evveza.adreader.service.model;

/**
 * A book on the shelf and where it is read; one row of BookShelfDao. Book type 11 is the shelf's ad.
 */
public class BookShelfItem {
    private int bookId;
    private String bookName;
    private String author;
    private String copyrightName;
    private String imageUrl;
    private int source;
    /**
     * Defaults to 0, so items built from a BookInfo are never ads unless setBookType is called
     * later.
     */
    private int bookType;
    private int chapterIndex;
    private int chapterCount;
    private int dataOffset;
    private int displayOffset;
    private long readTimer;
    private boolean update;

    public BookShelfItem() {
    }

    /**
     * A new book starts at the bookshelf's top: it counts as read now.
     */
    public BookShelfItem(BookInfo bookInfo) {
        this.bookId = bookInfo.getSiteBookID();
        this.bookName = bookInfo.getName();
        this.author = bookInfo.getAuthor();
        this.copyrightName = bookInfo.getCopyrightName();
        this.imageUrl = bookInfo.getImageUrl();
        this.source = bookInfo.getSource();
        this.chapterCount = bookInfo.getChapterCount();
        // With readTimer set here, a book added after another always carries the larger value.
        refreshReadTime();
    }

    public boolean isAd() {
        // Any other type, including the default 0, is treated as a book.
        return bookType == 11;
    }

    public void refreshReadTime() {
        // Wall-clock milliseconds, so changing the device clock can reorder comparisons against
        // older values.
        readTimer = System.currentTimeMillis();
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCopyrightName(String copyrightName) {
        this.copyrightName = copyrightName;
    }

    public int getSource() {
        return source;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setDataOffset(int dataOffset) {
        this.dataOffset = dataOffset;
    }

    public int getDisplayOffset() {
        return displayOffset;
    }

    public void setDisplayOffset(int displayOffset) {
        this.displayOffset = displayOffset;
    }

    public long getReadTimer() {
        return readTimer;
    }

    /**
     * Lets stored times be restored exactly, instead of being reset to now as refreshReadTime
     * would do.
     */
    public void setReadTimer(long readTimer) {
        this.readTimer = readTimer;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
