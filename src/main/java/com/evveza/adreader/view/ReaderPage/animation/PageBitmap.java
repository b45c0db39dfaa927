package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Bitmap;

/**
 * A page's drawing surface.
 */
public class PageBitmap {
    Bitmap bitmap;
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
}
