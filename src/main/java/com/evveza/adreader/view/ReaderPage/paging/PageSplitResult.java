package com.evveza.adreader.view.ReaderPage.paging;

import java.util.List;

/**
 * The pages of a chapter and the one to show; forceLine is true when splitting stopped at the
 * requested offset, complete is false when it stopped inside a paragraph.
 */
public class PageSplitResult {
    boolean forceLine;
    List<PageLayoutData> pages;
    int curPageIndex;
    boolean complete;

    PageSplitResult(boolean forceLine, List<PageLayoutData> pages, int curPageIndex, boolean complete) {
        this.forceLine = forceLine;
        this.pages = pages;
        this.curPageIndex = curPageIndex;
        this.complete = complete;
    }
}
