/*
 * A saved reading position with its labels. chapterName and markName are the two lines MarkView
 * shows for each bookmark, while chapterIndex, dataOffset and displayOffset locate the spot in the
 * book. Nothing in the class ties these values to each other, so the caller must keep them
 * consistent.
 */
package com.evveza.adreader.service.model;

public class BookMarkItem {
    private String chapterName;
    private String markName;
    private int chapterIndex;
    private int dataOffset;
    private int displayOffset;

    public String getChapterName() {
        return chapterName;
    }

    public String getMarkName() {
        return markName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getDataOffset() {
        return dataOffset;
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
}
