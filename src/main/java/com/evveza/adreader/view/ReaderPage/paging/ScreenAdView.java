/*
 * Wraps the end-of-chapter and between-chapter ad views and decides when a touch should leave the
 * ad and turn the page. Interception happens only when configListener reports isAdCanFlip. Then
 * each down event is forwarded to touchListener, and a horizontal move of more than 30 px from
 * that point claims the gesture.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 章尾广告，章间广告外套的view
 */
public class ScreenAdView extends RelativeLayout {
    float downX;
    TouchEventListener touchListener;
    AdFlipChecker configListener;

    public ScreenAdView(Context context) {
        this(context, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no checker set, the ad keeps every touch.
        if(configListener == null) return false;
        if (!configListener.isAdCanFlip()) {
            return false;
        }
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX=ev.getX();
                // touchListener must be set whenever flipping is allowed. Unlike RecomView,
                // coordinates here are view-local.
                touchListener.dispatchTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dis = x - downX;
                if (Math.abs(dis) > 30) {
                    return true;
                }
        }
        return false;
    }

    public void setConfigListener(AdFlipChecker configListener) {
        this.configListener = configListener;
    }

    public void setTouchEventListener(TouchEventListener touchListener) {
        this.touchListener = touchListener;
    }

    public ScreenAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface TouchEventListener {
        boolean dispatchTouch(MotionEvent ev);
    }

    public interface AdFlipChecker {
        /**
         * 广告是否可以翻页
         */
        boolean isAdCanFlip();
    }
}
