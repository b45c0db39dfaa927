package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Canvas;
import android.view.View;

/**
 * Flip mode 2: the next page slides in from the right over the current one, or the current page
 * slides off to the right from over the previous one.
 */
public class OverlayPageAnimation extends CoverPageAnimation {

    public OverlayPageAnimation(int viewWidth, int viewHeight, View view, PageAnimationListener listener) {
        super(viewWidth, viewHeight, view, listener);
    }

    @Override
    public void drawPage(Canvas canvas) {
        float dragged = moveX - downX;
        if (direction == PageDirection.NEXT) {
            drawMoving(canvas, getCurBitmap(), getNextBitmap(), viewWidth + clamp(dragged, -viewWidth, 0));
        } else {
            drawMoving(canvas, getNextBitmap(), getCurBitmap(), clamp(dragged, 0, viewWidth));
        }
    }
}
