/*
 * A ViewPager with nothing added; the constructor taking attributes lets layouts inflate it.
 */
package com.evveza.adreader.view.ViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's pager.
 */
public class ZYViewPager extends ViewPager {

    public ZYViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
