package com.evveza.adreader.activity.base;

import android.app.Activity;

/**
 * The base of the app's secondary screens.
 */
public class BaseActivity extends Activity {
}
