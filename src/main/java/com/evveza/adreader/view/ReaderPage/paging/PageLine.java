package com.evveza.adreader.view.ReaderPage.paging;

/**
 * One laid-out line of a page and the character offset it starts at.
 */
public class PageLine {
    String text;
    int startIndex;
    private boolean paragraphStart;
    private boolean lastLine;

    PageLine(String text, int startIndex, boolean paragraphStart, boolean lastLine) {
        this.text = text;
        this.startIndex = startIndex;
        this.paragraphStart = paragraphStart;
        this.lastLine = lastLine;
    }

    public boolean isParagraphStart() {
        return paragraphStart;
    }

    public boolean isLastLine() {
        return lastLine;
    }
}
