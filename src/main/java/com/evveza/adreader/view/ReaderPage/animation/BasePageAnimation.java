package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Pages are drawn into a ring of three bitmaps addressed by an ever-growing ring position: the
 * current page sits at the ring cursor and its neighbours at cursor - 1 and cursor + 1, so a turn
 * only moves the cursor onto a page that is already drawn. A fourth bitmap holds the fixed
 * background of flip mode 4.
 */
public abstract class BasePageAnimation extends PageAnimation {
    private final PageBitmap[] ring = new PageBitmap[3];
    private final PageBitmap bgBitmap;
    private int ringCursor;
    private int lastStep;

    public BasePageAnimation(int viewWidth, int viewHeight, View view, PageAnimationListener listener) {
        super(viewWidth, viewHeight, view, listener);
        for (int i = 0; i < ring.length; i++) {
            ring[i] = new PageBitmap(Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888));
        }
        bgBitmap = new PageBitmap(Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888));
    }

    /**
     * A turn moves the cursor one step its way; outside a turn the pages' content changed and every
     * slot must be drawn again.
     */
    public void refreshBitmaps() {
        if (direction == PageDirection.NONE) {
            forgetPages();
            return;
        }
        lastStep = direction == PageDirection.NEXT ? 1 : -1;
        ringCursor += lastStep;
    }

    @Override
    protected void undoTurn() {
        ringCursor -= lastStep;
        lastStep = 0;
    }

    @Override
    protected void forgetPages() {
        for (PageBitmap slot : ring) {
            slot.setCached(false);
        }
    }

    @Override
    public int getBitmapRingCursor() {
        return ringCursor;
    }

    @Override
    public PageBitmap getPageBitmap(int index) {
        return ring[Math.floorMod(index, ring.length)];
    }

    /**
     * The page that the turn goes to; at rest, the page on screen.
     */
    @Override
    public PageBitmap getNextBitmap() {
        return getPageBitmap(ringCursor);
    }

    /**
     * The page that the turn leaves.
     */
    public PageBitmap getCurBitmap() {
        return getPageBitmap(ringCursor - lastStep);
    }

    /**
     * While a turn is given up, the page it had turned to, still shown beside the restored page.
     */
    public PageBitmap getPrevBitmap() {
        return getPageBitmap(ringCursor);
    }

    @Override
    public PageBitmap getBgBitmap() {
        return bgBitmap;
    }

    @Override
    public void release(boolean recycle) {
        if (recycle) {
            for (PageBitmap slot : ring) {
                slot.bitmap.recycle();
            }
            bgBitmap.bitmap.recycle();
        }
    }
}
