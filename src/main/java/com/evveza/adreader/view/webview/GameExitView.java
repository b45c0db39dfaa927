/*
 * A draggable image that moves with the finger once movement passes the system touch slop, kept
 * within the display size read at construction. A release without dragging shows a confirmation
 * dialog and, on confirm, calls goBack on the host activity. downX, downY and isDragging carry one
 * gesture's state across events and are reset on each ACTION_DOWN.
 */
package com.evveza.adreader.view.webview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.view.dlg.ConfirmDialog;

public class GameExitView extends AppCompatImageView {

    /**
     * Touch point of the last ACTION_DOWN in view-local pixels, kept fixed while dragging because
     * the view moves along with the finger.
     */
    private int downX = 0;
    private int downY = 0;
    private boolean isDragging = false;
    private float screenWidth;
    private float screenHeight;

    public GameExitView(Context context) {
        this(context, null);
        Log.d("GameExitView", "GameExitView: 0");
    }

    public GameExitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // The one-argument constructor chains through here, so it also gets the display size.
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        Log.d("GameExitView", "GameExitView: mScreenWidth=" + screenWidth + " mScreenHeight=" + screenHeight);
    }

    public GameExitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d("GameExitView", "GameExitView: defStyleAttr");
    }

    /**
     * Returns true for every action, so the view keeps receiving the rest of the gesture after
     * ACTION_DOWN.
     */
    public boolean processTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        Log.d("GameExitView", "processTouchEvent: mScreenWidth=" + screenWidth + " mScreenHeight=" + screenHeight);
        Log.d("GameExitView", "processTouchEvent: x=" + x + " y=" + y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int touchSlop = ViewConfiguration.get(getContext())
                        .getScaledTouchSlop();
                // start dragging only once the finger moved past the touch slop
                if (!isDragging) {
                    isDragging = (Math.abs(downX - event.getX()) > touchSlop) ||
                            (Math.abs(downY - event.getY()) > touchSlop);

                }
                if (isDragging) {
                    dragView(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // a tap without dragging asks whether to leave the game
                if (!isDragging){
                    ConfirmDialog.showConfirm(getContext(), "是否要退出游戏？", new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void confirm(boolean isConfirm) {
                            // The context is cast to WebViewActivity, so the view must sit in that
                            // activity or this throws.
                            if (isConfirm){
                                ((WebViewActivity)getContext()).goBack();
                            }
                        }
                    });
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handling still runs, but its result is dropped in favour of
        // processTouchEvent's.
        super.onTouchEvent(event);
        return processTouchEvent(event);
    }

    public void dragView(MotionEvent event) {
        // Example: the finger goes down at local x 20 and moves 30 px right, so getX is 50 and dx
        // is 30. The view shifts 30 px, which brings the finger back near local x 20.
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        float viewX = getX();
        float viewY = getY();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // move by the drag offset, keeping the view inside the screen
        float newX = viewX + dx;
        // Example: with a 1080 px display and a 100 px view, newX 1000 gives 1100 > 1080, so x is
        // pinned to 980.
        if (newX + viewWidth > screenWidth) {
            setX(screenWidth - viewWidth);
        } else if (newX <= 0) {
            setX(0);
        } else {
            setX(newX);
        }
        float newY = viewY + dy;
        if (newY + viewHeight > screenHeight) {
            setY(screenHeight - viewHeight);
        } else if (newY <= 0) {
            setY(0);
        } else {
            setY(newY);
        }
    }
}
