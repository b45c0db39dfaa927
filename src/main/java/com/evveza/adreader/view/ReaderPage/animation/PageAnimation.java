package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * A page turn driven by touch. A drag or a tap picks the direction, asks the listener to turn,
 * follows the finger and then settles by the scroller; a drag that reverses is given up and the
 * page turned back. moveX is where the turning edge is now (the finger, then the scroller) and
 * downX where the drag began.
 */
public abstract class PageAnimation {
    public enum PageDirection {
        NONE, NEXT, PRE
    }

    public interface PageAnimationListener {
        void finishAnimation();

        boolean turnToPrePage();

        boolean hasNext();

        void cancelPageTurn();

        void scrollPage(int pageIndex, float dx, float dy);

        void updatePosition(int pageIndex, int visibility);
    }

    protected View view;
    protected PageAnimationListener listener;
    protected Scroller scroller;
    protected int screenWidth, screenHeight;
    protected int viewWidth, viewHeight;
    protected PageDirection direction = PageDirection.NONE;
    protected boolean isFromPrev;
    protected float downX, moveX;
    protected boolean isRunning;
    private boolean settling;
    private boolean isMoving;
    private boolean turned;
    private float lastX;

    PageAnimation(int viewWidth, int viewHeight, View view, PageAnimationListener listener) {
        this.screenWidth = viewWidth;
        this.screenHeight = viewHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.view = view;
        this.listener = listener;
        this.scroller = new Scroller(view.getContext());
    }

    /**
     * The coordinate that the turn follows; a vertical animation takes y.
     */
    protected float position(MotionEvent event) {
        return event.getX();
    }

    /**
     * The length of a whole turn along that coordinate.
     */
    protected int extent() {
        return viewWidth;
    }

    private void turn(PageDirection direction) {
        this.direction = direction;
        turned = direction == PageDirection.NEXT ? listener.hasNext() : listener.turnToPrePage();
        if (turned) {
            prepareDirection(direction);
        }
    }

    public void handleTouch(MotionEvent event) {
        float x = position(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                settleNow();
                downX = x;
                moveX = x;
                lastX = x;
                isMoving = false;
                isFromPrev = false;
                direction = PageDirection.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMoving) {
                    isMoving = true;
                    turn(x > downX ? PageDirection.PRE : PageDirection.NEXT);
                }
                if (!turned) {
                    return;
                }
                if (x != lastX) {
                    isFromPrev = direction == PageDirection.NEXT ? x > lastX : x < lastX;
                }
                lastX = x;
                moveX = x;
                isRunning = true;
                view.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isMoving) {
                    downX = x;
                    moveX = x;
                    turn(x < extent() / 2f ? PageDirection.PRE : PageDirection.NEXT);
                }
                if (!turned) {
                    return;
                }
                if (isFromPrev) {
                    listener.cancelPageTurn();
                }
                startAnimation();
                view.invalidate();
                break;
        }
    }

    /**
     * Subclasses start the scroller after this.
     */
    public void startAnimation() {
        isRunning = true;
        settling = true;
    }

    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            moveX = scroller.getCurrX();
            view.postInvalidate();
        }
        if (settling && scroller.isFinished()) {
            completeTurn();
        }
    }

    /**
     * The turn has settled: a given-up turn takes its ring step back.
     */
    protected void completeTurn() {
        isRunning = false;
        settling = false;
        turned = false;
        if (isFromPrev) {
            undoTurn();
        }
        isFromPrev = false;
        direction = PageDirection.NONE;
        listener.finishAnimation();
        view.postInvalidate();
    }

    private void settleNow() {
        scroller.abortAnimation();
        if (turned) {
            completeTurn();
        }
        isRunning = false;
    }

    /**
     * Ends a running turn where it was heading and forgets the drawn pages, whose content changed.
     */
    public void finish() {
        settleNow();
        direction = PageDirection.NONE;
        forgetPages();
    }

    public void stop() {
        scroller.abortAnimation();
        isRunning = false;
    }

    public void setDirection(PageDirection direction) {
        this.direction = direction;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void draw(Canvas canvas) {
        if (isRunning) {
            drawPage(canvas);
        } else {
            drawStatic(canvas);
        }
    }

    public void prepareDirection(PageDirection direction) {
        listener.updatePosition(1, View.VISIBLE);
    }

    public void updateBitmapPositions() {
    }

    protected abstract void undoTurn();

    protected abstract void forgetPages();

    public abstract void drawPage(Canvas canvas);

    public abstract void drawStatic(Canvas canvas);

    public abstract void release(boolean recycle);

    public abstract PageBitmap getBgBitmap();

    public abstract int getBitmapRingCursor();

    public abstract PageBitmap getNextBitmap();

    public abstract PageBitmap getPageBitmap(int index);
}
