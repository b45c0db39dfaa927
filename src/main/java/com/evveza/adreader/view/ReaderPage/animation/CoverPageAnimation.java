package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Canvas;
import android.view.View;

/**
 * Flip mode 1: the page slides off to the left over the next one, or the previous page slides
 * back in from the left. Settles like ScrollPageAnimation.
 */
public class CoverPageAnimation extends ScrollPageAnimation {

    public CoverPageAnimation(int viewWidth, int viewHeight, View view, PageAnimationListener listener) {
        super(viewWidth, viewHeight, view, listener);
    }

    protected float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public void drawPage(Canvas canvas) {
        float dragged = moveX - downX;
        if (direction == PageDirection.NEXT) {
            drawMoving(canvas, getNextBitmap(), getCurBitmap(), clamp(dragged, -viewWidth, 0));
        } else {
            drawMoving(canvas, getCurBitmap(), getNextBitmap(), clamp(dragged, 0, viewWidth) - viewWidth);
        }
    }

    /**
     * The resting page, then the moving one shifted over it.
     */
    protected void drawMoving(Canvas canvas, PageBitmap resting, PageBitmap moving, float shift) {
        canvas.drawBitmap(resting.bitmap, 0, 0, null);
        canvas.drawBitmap(moving.bitmap, shift, 0, null);
    }

    @Override
    public void drawStatic(Canvas canvas) {
        canvas.drawBitmap((isFromPrev ? getCurBitmap() : getNextBitmap()).bitmap, 0, 0, null);
    }

    /**
     * The pages' overlay views wait under the page view until the turn settles.
     */
    @Override
    public void prepareDirection(PageDirection direction) {
        listener.updatePosition(1, View.VISIBLE);
    }
}
