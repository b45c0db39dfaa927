/*
 * Turns pages with no motion: every frame is the static page.
 */
package com.evveza.adreader.view.ReaderPage.animation;

import android.graphics.Canvas;
import android.view.View;

/**
 * Flip mode 0: the page changes at once.
 */
public class NonePageAnimation extends CoverPageAnimation {

    public NonePageAnimation(int viewWidth, int viewHeight, View view, PageAnimationListener listener) {
        super(viewWidth, viewHeight, view, listener);
    }

    @Override
    public void drawPage(Canvas canvas) {
        drawStatic(canvas);
    }

    @Override
    public void startAnimation() {
        // Skips the scroller, so a release settles the turn at once through completeTurn.
        completeTurn();
    }
}
