/*
 * Custom view that hosts the selected page-turn animation, routes touches to it and passes page
 * content work to a PageLoader. onTouchEvent sends touches on an ad page straight to the loader.
 * Other touches go through dispatchTouch, which applies a slop test, treats a still tap in the
 * central zone as a menu request, and passes the rest to pageAnimation.handleTouch. animListener
 * relays the animation's callbacks to touchListener and pageLoader. The animation is only built by
 * setFlipMode once the size is known, and touchListener and pageLoader must be set before the
 * first touch, since dispatchTouch and onTouchEvent use them without null checks.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.util.ApiParams;

import com.evveza.adreader.service.model.BookShelfItem;
import com.evveza.adreader.view.ReaderPage.animation.BasePageAnimation;
import com.evveza.adreader.view.ReaderPage.animation.CoverPageAnimation;
import com.evveza.adreader.view.ReaderPage.animation.CurlPageAnimation;
import com.evveza.adreader.view.ReaderPage.animation.NonePageAnimation;
import com.evveza.adreader.view.ReaderPage.animation.OverlayPageAnimation;
import com.evveza.adreader.view.ReaderPage.animation.PageAnimation;
import com.evveza.adreader.view.ReaderPage.animation.PageBitmap;
import com.evveza.adreader.view.ReaderPage.animation.ScrollPageAnimation;

/**
 * 自定义,自由控制翻页动画
 */
public class PageView extends View implements View.OnTouchListener, ScreenAdView.TouchEventListener {
    private final static String TAG = "PageView";
    /**
     * Told of page turns, cancels and centre taps; its onTouch result on each press decides
     * whether the rest of the gesture is handled.
     */
    private PageTouchListener touchListener;
    //初始化参数
    private int viewWidth = 0; // 当前View的宽
    private int viewHeight = 0; // 当前View的高

    /**
     * Set only in onSizeChanged; drawCurPage and updateNextPage do nothing until it is true.
     */
    private boolean prepared;
    /**
     * Press position in whole pixels, used for the slop test on moves.
     */
    private int downX = 0;
    private int downY = 0;
    // 是否移动了
    private boolean moved = false;
    // 是否允许点击
    private boolean touchEnabled = true;
    /**
     * Centre tap zone, built lazily on the first still tap and cleared whenever the size changes.
     */
    private RectF centerRect = null;

    //动画类
    private PageAnimation pageAnimation;
    // 动画监听类
    private PageAnimation.PageAnimationListener animListener = new PageAnimation.PageAnimationListener() {
        @Override
        public void finishAnimation() {
        }

        @Override
        public boolean turnToPrePage() {
            return PageView.this.turnToPrePage();
        }

        @Override
        public boolean hasNext() {
            return PageView.this.turnToNextPage();
        }

        @Override
        public void cancelPageTurn() {
            PageView.this.cancelPageTurn();
        }

        @Override
        public void scrollPage(int pageIndex, float dx, float dy) {
            PageView.this.scrollPage(pageIndex, dx, dy);
        }

        @Override
        public void updatePosition(int pageIndex, int visibility) {
            PageView.this.updatePosition(pageIndex, visibility);
        }
    };

    /**
     * Opaque ARGB fill painted first on every onDraw, under the animation.
     */
    private int bgColor = 0xFFCEC29C;

    /**
     * 翻页模式
     */
    private int flipMode = 1;
    private PageLoader pageLoader;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * The listener is notified before the loader turns; the loader's result tells the animation
     * whether a page existed.
     */
    private boolean turnToNextPage() {
        touchListener.nextPage();
        return pageLoader.turnToNextPage();
    }

    private boolean turnToPrePage() {
        touchListener.prePage();
        return pageLoader.turnToPrevPage();
    }

    private void cancelPageTurn() {
        touchListener.cancel();
        pageLoader.restorePageAfterCancel();
    }

    /**
     * Lets the animation advance its scroller on each frame before the normal View handling.
     */
    @Override
    public void computeScroll() {
        if (null != pageAnimation) {
            pageAnimation.computeScroll();
        }
        super.computeScroll();
    }

    /**
     * Direction NONE stops, for example, ScrollPageAnimation.updateBitmapPositions from moving any
     * page.
     */
    public void resetFlip() {
        if (pageAnimation != null) {
            pageAnimation.setDirection(PageAnimation.PageDirection.NONE);
        }
    }

    public PageBitmap getBgBitmap() {
        if (null == pageAnimation) {
            return null;
        }
        return pageAnimation.getBgBitmap();
    }

    /**
     * Needs an animation already built by setFlipMode; there is no null check here, unlike the
     * neighbouring getters.
     */
    public int getBitmapRingCursor() {
        return pageAnimation.getBitmapRingCursor();
    }

    public PageBitmap getNextBitmap() {
        if (pageAnimation == null) {
            return null;
        }
        return pageAnimation.getNextBitmap();
    }

    /**
     * Stops and fully releases the animation; a later setFlipMode call is needed to build a new
     * one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pageAnimation != null) {
            pageAnimation.stop();
            pageAnimation.release(true);
            pageAnimation = null;
        }
        ApiParams.logInfo(TAG, "onDetachedFromWindow: ===================");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        if (pageAnimation != null) {
            pageAnimation.draw(canvas);
            // Once no turn is running, the loader is asked to show the settled page on every
            // redraw.
            if (!pageAnimation.isRunning()) {
                pageLoader.processStaticDisplay();
            }
        }
    }

    /**
     * 这个函数在View树的大小发生变化时调用
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
        // Size changes clear the centre zone so it is rebuilt for the new size, and mark the view
        // prepared.
        centerRect = null;
        prepared = true;
        ApiParams.logInfo(TAG, "onSizeChanged: mPageLoader=" + pageLoader + " w=" + w + " h=" + h);
        if (pageLoader != null) {
            pageLoader.prepareDisplay(w, h);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return dispatchTouch(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On an ad page the loader takes the whole gesture; otherwise super still sees the event,
        // but the result always comes from dispatchTouch.
        if (pageLoader.isCurPageAd()) {
            return pageLoader.dispatchTouch(event);
        } else {
            super.onTouchEvent(event);
            return dispatchTouch(event);
        }
    }

    @Override
    public boolean dispatchTouch(MotionEvent event) {
        // While disabled, every event except a new press is consumed and ignored; the press
        // re-evaluates touchEnabled.
        if (!touchEnabled && event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (null == pageAnimation) {
            return true;
        }

        // 处理触摸事件
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                // Enablement is decided once per gesture, from the listener's answer to this
                // press.
                touchEnabled = touchListener.onTouch();
                pageAnimation.handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // 判断是否大于最小滑动值
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!moved) {
                    // Once set, moved stays true for the rest of the gesture; with a slop of 24, a
                    // press at x 500 moving to 530 counts as a drag.
                    moved = Math.abs(downX - event.getX()) > slop ||  Math.abs(downY - event.getY()) > slop;
                }
                // 如果滑动了，则进行翻页
                if (moved) {
                    pageAnimation.handleTouch(event);
                }
                break;
            case MotionEvent.ACTION_UP: {
                // A tap without movement that falls inside the centre zone goes only to the
                // listener; a tap elsewhere, or the end of a drag, reaches the animation.
                if (!moved) {
                    // The centre zone is built once from the current size using integer math:
                    // 1080x1920 gives x 405..675 and y 640..1280. It is kept until the size changes.
                    if (null == centerRect) {     //  中间点进入菜单
                        // 初始化中间区域的矩形范围
                        centerRect = new RectF(viewWidth * 3 / 8,
                                viewHeight / 3,
                                viewWidth * 5 / 8,
                                viewHeight * 2 / 3);
                    }

                    if (centerRect.contains(x, y)) {
                        ApiParams.logInfo(TAG, "processTouchEvent: click in center");
                        if (touchListener != null) {
                            touchListener.center();
                        }
                        return true;
                    }
                }
                pageAnimation.handleTouch(event);
                break;
            }
        }
        return true;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    /**
     * 设置翻页模式
     */
    void setFlipMode(int flipMode) {
        // The mode is stored even while the size is unknown, but no animation is built until both
        // dimensions are non-zero; the old one is released with false first.
        this.flipMode = flipMode;
        if (0 == viewWidth || 0 == viewHeight) {
            return;
        }
        ApiParams.logInfo(TAG, "setFlipMode: " + this.flipMode);
        if (null != pageAnimation) {
            pageAnimation.release(false);
            pageAnimation = null;
        }
        switch (this.flipMode) {
            case 0:
                pageAnimation = new NonePageAnimation(viewWidth, viewHeight, this, animListener);
                break;
            case 2:
                pageAnimation = new OverlayPageAnimation(viewWidth, viewHeight, this, animListener);
                break;
            case 3:
                pageAnimation = new ScrollPageAnimation(viewWidth, viewHeight, this, animListener);
                break;
            case 4:
                // The curl animation takes its vertical margin from the loader, so pageLoader must
                // already exist.
                pageAnimation = new CurlPageAnimation(viewWidth, viewHeight, 0, pageLoader.getMarginY(), this, animListener);
                break;
            default:
                pageAnimation = new CoverPageAnimation(viewWidth, viewHeight, this, animListener);
        }
    }

    public void setTouchListener(PageTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void finishAnimation() {
        if (null != pageAnimation) {
            pageAnimation.finish();
        }
    }

    /**
     * If the stored size is still zero, it falls back to the current layout size and prepares the
     * loader; the result also needs onSizeChanged to have run.
     */
    public boolean isPrepare() {
        if (viewWidth <= 0 || viewHeight <= 0) {
            Log.w(TAG, "isPrepare: mViewWidth=" + viewWidth + " mViewHeight=" + viewHeight);
            viewWidth = getWidth();
            viewHeight = getHeight();
            if (pageLoader != null && viewWidth > 0 && viewHeight > 0) {
                pageLoader.prepareDisplay(viewWidth, viewHeight);
            }
        }
        return prepared && viewWidth > 0 && viewHeight > 0;
    }

    /**
     * Page placement and visibility requested by the animation are applied by the loader's own
     * views.
     */
    public void scrollPage(int pageType, float dx, float dy) {
        pageLoader.scrollPageTo(pageType, dx, dy);
    }

    public void updatePosition(int pageType, int visibility) {
        pageLoader.setViewVisibility(pageType, visibility);
    }

    public void updateNextPage() {
        if (!prepared) {
            return;
        }
        // Scroll and other BasePageAnimation subclasses refresh their bitmap set before the loader
        // fills the next bitmap without forcing an update.
        if (pageAnimation instanceof BasePageAnimation) {
            ((BasePageAnimation) pageAnimation).refreshBitmaps();
        }
        pageLoader.updateBitmap(getNextBitmap(), false);
    }

    public PageBitmap getPageBitmap(int index) {
        return pageAnimation.getPageBitmap(index);
    }

    public void drawCurPage(boolean isUpdate) {
        ApiParams.logInfo(TAG, "drawCurPage: isUpdate=" + isUpdate + " isPrepare=" + prepared);
        if (!prepared) {
            return;
        }
        if (null != pageAnimation) {
            // A full redraw (isUpdate false) refreshes the curl bitmaps first; in both cases the
            // loader then redraws the next bitmap.
            if (!isUpdate) {
                if (pageAnimation instanceof CurlPageAnimation) {
                    ((CurlPageAnimation) pageAnimation).refreshBitmaps();
                }
            }
            pageLoader.updateBitmap(getNextBitmap(), isUpdate);
        }
    }

    public PageLoader getPageLoader(BookShelfItem book, ViewGroup bgContainer, ViewGroup bookCoverView, ViewGroup adContainer,
                                    ViewGroup payingView, ViewGroup recomView, View scrollingBg) {
        ApiParams.logInfo(TAG, "getPageLoader: start");
        // Only the first call creates the loader; later calls return it and ignore their
        // arguments.
        if (pageLoader != null) return pageLoader;

        // 初始化加载器
        pageLoader = new PrefetchPageFactory(this, bgContainer, bookCoverView, adContainer, payingView, recomView, scrollingBg, book);
        ApiParams.logInfo(TAG, "getPageLoader: mViewWidth=" + viewWidth + " mViewHeight=" + viewHeight);
        // 判断是否 PageView 已经初始化完成
        if (viewWidth != 0 || viewHeight != 0) {
            // 初始化 PageLoader 的屏幕大小
            pageLoader.prepareDisplay(viewWidth, viewHeight);
        }

        return pageLoader;
    }

    /**
     * Callbacks from PageView to its host: turn, cancel and centre-tap events, plus onTouch, whose
     * return value enables or blocks the current gesture.
     */
    public interface PageTouchListener {
        // 翻上一页触发
        void prePage();

        // 翻到下一页触发
        void nextPage();

        void cancel();

        void center();

        boolean onTouch();
    }

}
