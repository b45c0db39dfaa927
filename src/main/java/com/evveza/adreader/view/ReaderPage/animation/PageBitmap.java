package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Bitmap;

/**
 * One slot of the animation's bitmap ring: the drawn page, the page type it holds (1 text, 2 ad,
 * 3 cover, 4 paying, 5 recommend) and the ring position it was last drawn for.
 */
public class PageBitmap {
    Bitmap bitmap;
    private int pageIndex;
    private int ringCursor;
    private boolean cached;
    private int topOffset;

    public PageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public void setPageType(int pageType) {
        this.pageIndex = pageType;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Ad, paying and recommend pages are shown by an overlay view rather than by the bitmap alone.
     */
    public boolean isValid() {
        return pageIndex == 2 || pageIndex == 4 || pageIndex == 5;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    /**
     * The drawing is complete and belongs to this ring position.
     */
    public void setRingCursor(int ringCursor) {
        this.ringCursor = ringCursor;
        this.cached = true;
    }

    public int getRingCursor() {
        return cached ? ringCursor : Integer.MIN_VALUE;
    }

    public boolean isStale(int ringPosition) {
        return getRingCursor() != ringPosition;
    }
}
