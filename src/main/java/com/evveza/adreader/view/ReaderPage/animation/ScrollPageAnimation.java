/*
 * Drives a horizontal slide page turn in which the current page and its neighbour move side by
 * side. It uses the touch and direction state kept by BasePageAnimation: direction, isFromPrev,
 * downX and moveX. drawPage turns the drag into a visible width. Pages whose PageBitmap is valid
 * are placed through listener.scrollPage, and invalid ones are drawn onto the canvas through four
 * clipping rects. startAnimation gives the scroller the distance still left to travel. drawStatic,
 * updateBitmapPositions and prepareDirection place the pages when no drag is in progress.
 */
package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;

/**
 * 水平平移翻页，当前页与相邻页同时移动
 */
public class ScrollPageAnimation extends BasePageAnimation {
    /**
     * Source and destination rects for the current page and its neighbour; drawPage only ever
     * rewrites their left or right edge, so top and bottom keep the values set in the constructor.
     */
    private Rect curSrcRect, curDstRect, nextSrcRect, nextDstRect;

    public ScrollPageAnimation(int viewWidth, int viewHeight, View view, PageAnimationListener listener) {
        super(viewWidth, viewHeight, view, listener);
        // All four rects start as the full screenWidth x screenHeight area taken from the base
        // class.
        curSrcRect = new Rect(0, 0, screenWidth, screenHeight);
        curDstRect = new Rect(0, 0, screenWidth, screenHeight);
        nextSrcRect = new Rect(0, 0, screenWidth, screenHeight);
        nextDstRect = new Rect(0, 0, screenWidth, screenHeight);
    }

    @Override
    public void drawPage(Canvas canvas) {
        // The neighbour is the previous page when the gesture came from the previous side,
        // otherwise the next page.
        PageBitmap curBitmap = getCurBitmap();
        PageBitmap nextBitmap = getNextBitmap();
        if (isFromPrev) {
            nextBitmap = getPrevBitmap();
        }
        switch (direction) {
            case NEXT:
                // newWidth is the part of the current page still on screen, viewWidth - (downX -
                // moveX); width 1080, downX 900, moveX 600 gives 780, and a rightward drag is
                // capped at 1080.
                int newWidth = (int) (viewWidth - downX + moveX);
                if (newWidth > viewWidth) {
                    newWidth = viewWidth;
                }
                // With newWidth 780 the current bitmap's source starts at x 300 and lands on
                // 0..780, while the neighbour's first 300 px land from x 780.
                curSrcRect.left = viewWidth - newWidth;
                curDstRect.right = newWidth;

                nextSrcRect.right = viewWidth - newWidth;
                nextDstRect.left = newWidth;

                // A valid page is shifted through the listener rather than drawn: the neighbour by
                // -newWidth and the current page by viewWidth - newWidth (-780 and 300 in the
                // example); invalid pages are drawn from the rects instead.
                if (nextBitmap.isValid()) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    listener.scrollPage(nextBitmap.getPageIndex(), -newWidth, 0);
                    if (!curBitmap.isValid()) {
                        canvas.drawBitmap(curBitmap.bitmap, curSrcRect, curDstRect, null);
                    } else {
                        listener.scrollPage(curBitmap.getPageIndex(), -newWidth + viewWidth, 0);
                    }
                } else {
                    if (curBitmap.isValid()) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        listener.scrollPage(curBitmap.getPageIndex(), -newWidth + viewWidth, 0);
                        canvas.drawBitmap(nextBitmap.bitmap, nextSrcRect, nextDstRect, null);
                    } else {
                        canvas.drawBitmap(nextBitmap.bitmap, nextSrcRect, nextDstRect, null);
                        canvas.drawBitmap(curBitmap.bitmap, curSrcRect, curDstRect, null);
                    }
                }
                break;
            default:
                // Backward drag width is moveX - downX, floored at 0. downX is pulled back to
                // moveX so that later downX - moveX terms also read 0 instead of a rightward
                // overshoot.
                newWidth = (int) (moveX - downX);
                if (newWidth < 0) {
                    newWidth = 0;
                    downX = moveX;
                }
                // For a backward drag of 200 px on a 1080 screen, the neighbour's last 200 px are
                // drawn into 0..200 through the cur rects, and the current page's first 880 px are
                // drawn from x 200 through the next rects.
                curSrcRect.left = viewWidth - newWidth;
                curDstRect.right = newWidth;

                nextSrcRect.right = viewWidth - newWidth;
                nextDstRect.left = newWidth;

                // Here the current page is offset by -newWidth and the neighbour by viewWidth -
                // newWidth; only an invalid page gets a canvas blit.
                if (curBitmap.isValid()) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    listener.scrollPage(curBitmap.getPageIndex(), -newWidth, 0);
                    if (!nextBitmap.isValid()) {
                        canvas.drawBitmap(nextBitmap.bitmap, curSrcRect, curDstRect, null);
                    } else {
                        listener.scrollPage(nextBitmap.getPageIndex(), -newWidth + viewWidth, 0);
                    }
                } else {
                    canvas.drawBitmap(curBitmap.bitmap, nextSrcRect, nextDstRect, null);

                    if (nextBitmap.isValid()) {
                        listener.scrollPage(nextBitmap.getPageIndex(), -newWidth + viewWidth, 0);
                    } else {
                        canvas.drawBitmap(nextBitmap.bitmap, curSrcRect, curDstRect, null);
                    }
                }
                break;
        }
    }

    @Override
    public void drawStatic(Canvas canvas) {
        // At rest only one page is painted, at the origin and only when its bitmap is not valid;
        // the forward case also re-applies the listener offsets through updateBitmapPositions.
        if (isFromPrev) {
            PageBitmap curBitmap = getCurBitmap();
            if (!curBitmap.isValid()) {
                canvas.drawBitmap(curBitmap.bitmap, 0, 0, null);
            }
        } else {
            PageBitmap nextBitmap = getNextBitmap();
            if (!nextBitmap.isValid()) {
                canvas.drawBitmap(nextBitmap.bitmap, 0, 0, null);
            }
            updateBitmapPositions();
        }
    }

    @Override
    public void startAnimation() {
        super.startAnimation();
        int dx;
        switch (direction) {
            case NEXT:
                if (isFromPrev) {
                    // Coming from the previous side, the scroller covers the part not yet
                    // revealed: newWidth 780 gives dx 300, moving right.
                    int newWidth = (int) (viewWidth - downX + moveX);
                    if (newWidth > viewWidth) {
                        newWidth = viewWidth;
                    }
                    dx = viewWidth - newWidth;
                } else {
                    // Scroll distance is negative here, so the scroller runs leftward from moveX.
                    dx = (int) (-(viewWidth - downX + moveX));
                }
                break;
            default:
                if (isFromPrev) {
                    // A backward turn from the previous side scrolls back by the full drag
                    // distance; otherwise it covers the rest of the width, so a 200 px drag gives
                    // dx 880.
                    dx = (int) (-Math.abs(moveX - downX));
                } else {
                    dx = (int) ((viewWidth - (moveX - downX)));
                }
                break;
        }
        // Duration scales 500 ms per full view width with integer math: dx -780 on 1080 gives 361
        // ms, and dx 0 gives 0; viewWidth must be non-zero.
        int duration = 500 * Math.abs(dx) / viewWidth;
        // dx 水平方向滑动的距离，负值会使滚动向左滚动
        scroller.startScroll((int) moveX, 0, dx, 0, duration);
    }

    @Override
    public void updateBitmapPositions() {
        // Offsets follow the raw drag downX - moveX: for PRE the current page moves by it and the
        // next sits one width to its right; for NEXT the next sits one width to its left. Any
        // other direction moves nothing.
        PageBitmap curBitmap = getCurBitmap();
        PageBitmap nextBitmap = getNextBitmap();
        if (direction == PageDirection.PRE) {
            if (curBitmap.isValid()) {
                listener.scrollPage(curBitmap.getPageIndex(), downX - moveX, 0);
            }
            if (nextBitmap.isValid()) {
                listener.scrollPage(nextBitmap.getPageIndex(), (downX - moveX) + viewWidth, 0);
            }
        } else if (direction == PageDirection.NEXT) {
            if (nextBitmap.isValid()) {
                listener.scrollPage(nextBitmap.getPageIndex(), -viewWidth + downX - moveX, 0);
            }
            if (curBitmap.isValid()) {
                listener.scrollPage(curBitmap.getPageIndex(), downX - moveX, 0);
            }
        }
    }

    @Override
    public void prepareDirection(PageDirection direction) {
        // Only when both pages are valid is the neighbour parked one full width to the right. Each
        // valid page, and page index 1 in every case, is then made visible.
        PageBitmap curBitmap = getCurBitmap();
        PageBitmap nextBitmap = getNextBitmap();

        if (curBitmap.isValid()) {
            if (nextBitmap.isValid()) {
                listener.scrollPage(nextBitmap.getPageIndex(), viewWidth, 0);
                listener.updatePosition(nextBitmap.getPageIndex(), View.VISIBLE);
                listener.updatePosition(curBitmap.getPageIndex(), View.VISIBLE);
            } else {
                listener.updatePosition(curBitmap.getPageIndex(), View.VISIBLE);
            }
        } else {
            if (nextBitmap.isValid()) {
                listener.updatePosition(nextBitmap.getPageIndex(), View.VISIBLE);
            }
        }
        listener.updatePosition(1, View.VISIBLE);
    }
}
