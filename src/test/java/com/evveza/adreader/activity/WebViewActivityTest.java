/*
 * Checks that the web page activity opens the URL it was started with and puts a draggable exit
 * control over the page. The test starts from the main activity, captures the intent that
 * showAndSetStatusBarColor fires, and builds the page activity from that intent. It then drags the
 * control, taps it and confirms the dialog, expecting the page to finish.
 */
package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evveza.adreader.view.webview.GameExitView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Events are dispatched straight to the control with zero times, so x and y are in the
     * control's own coordinates.
     */
    private static void touch(GameExitView view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void pageOpensAndItsExitControlDragsWithinTheScreenAndLeavesOnYes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewActivity.showAndSetStatusBarColor(main, "http://books.example/book/1", "closed", "", "3B3B3B");
        // Robolectric records the started activity rather than launching it, so the page is built
        // from this intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The content root's first child holds the web view at index 0 and the exit control at
        // index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://books.example/book/1", shadowOf((WebView) root.getChildAt(0)).getLastLoadedUrl());

        GameExitView exit = (GameExitView) root.getChildAt(1);
        touch(exit, MotionEvent.ACTION_DOWN, 10, 10);
        touch(exit, MotionEvent.ACTION_MOVE, 40, 60);
        // The control starts at (0, 0), and the move from (10, 10) to (40, 60) shifts it by (30,
        // 50).
        assertEquals(30, exit.getX(), 0.5);
        assertEquals(50, exit.getY(), 0.5);
        // A point far off screen is expected to be clamped to the right edge and the top.
        touch(exit, MotionEvent.ACTION_MOVE, 5000, -5000);
        touch(exit, MotionEvent.ACTION_UP, 5000, -5000);
        int screenWidth = page.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth - exit.getWidth(), exit.getX(), 0.5);
        assertEquals(0, exit.getY(), 0.5);
        // A drag that ends in an up event must not open the exit dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // A down and an up at the same point count as a tap, which asks for confirmation.
        touch(exit, MotionEvent.ACTION_DOWN, 10, 10);
        touch(exit, MotionEvent.ACTION_UP, 10, 10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否要退出游戏？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Finishing is posted to the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
