/*
 * Slides page content vertically over a fixed background. position() feeds the base class y
 * values, so moveX and downX hold vertical positions here. offset() bounds the drag by the content
 * height, both draw paths clip pages to the band between the margins, and startAnimation sends the
 * rest of the way to the scroller, whose x value computeScroll copies back into moveX.
 */
package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Flip mode 4: the pages hold only the content area and move vertically with the finger over the
 * fixed background (header and footer), then settle on the next or previous page. A tap on the
 * upper half goes back, on the lower half forward.
 */
public class CurlPageAnimation extends BasePageAnimation {
    private final int contentTop;
    private final int contentHeight;

    public CurlPageAnimation(int viewWidth, int viewHeight, int marginWidth, int marginHeight, View view,
                             PageAnimationListener listener) {
        super(viewWidth, viewHeight, view, listener);
        this.contentTop = marginHeight;
        // Example: a view height of 1920 and a margin of 100 give 1720. It must stay positive,
        // since startAnimation divides by it.
        this.contentHeight = viewHeight - marginHeight * 2;
    }

    @Override
    protected float position(MotionEvent event) {
        return event.getY();
    }

    @Override
    protected int extent() {
        return viewHeight;
    }

    private float offset() {
        float dragged = moveX - downX;
        // NEXT keeps the drag within [-contentHeight, 0], and PRE or NONE within [0,
        // contentHeight]. A NEXT drag of -2000 becomes -1720.
        return direction == PageDirection.NEXT ? Math.max(-contentHeight, Math.min(0, dragged))
                : Math.max(0, Math.min(contentHeight, dragged));
    }

    private void drawContent(Canvas canvas, PageBitmap page, float y) {
        // save and restore keep this clip from reaching later draws.
        canvas.save();
        canvas.clipRect(0, contentTop, viewWidth, contentTop + contentHeight);
        canvas.drawBitmap(page.bitmap, 0, contentTop + y, null);
        canvas.restore();
    }

    @Override
    public void drawPage(Canvas canvas) {
        canvas.drawBitmap(getBgBitmap().bitmap, 0, 0, null);
        float offset = offset();
        drawContent(canvas, getCurBitmap(), offset);
        // The other page sits one content height away. With offset -400 and height 1720, it is
        // drawn 1320 below the top of the band and follows the current page up.
        drawContent(canvas, getNextBitmap(), offset + (direction == PageDirection.NEXT ? contentHeight : -contentHeight));
    }

    @Override
    public void drawStatic(Canvas canvas) {
        canvas.drawBitmap(getBgBitmap().bitmap, 0, 0, null);
        drawContent(canvas, isFromPrev ? getCurBitmap() : getNextBitmap(), 0);
    }

    @Override
    public void startAnimation() {
        super.startAnimation();
        float target = isFromPrev ? 0 : direction == PageDirection.NEXT ? -contentHeight : contentHeight;
        int distance = (int) (target - offset());
        // A given-up turn scrolls back to 0. The time is 400 ms scaled by the distance's share of
        // the content height: offset -430 on a NEXT turn leaves -1290, and 400*1290/1720 gives 300
        // ms.
        scroller.startScroll((int) moveX, 0, distance, 0, 400 * Math.abs(distance) / contentHeight);
    }
}
