/*
 * Registers itself with the application first, so ReadActivity can find the shelf, then shows a
 * BookshelfView and starts its engine's scheduled refresh and ad load; onDestroy cancels the
 * refresh before the activity goes away.
 */
package com.evveza.adreader.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evveza.adreader.activity.ViewPagerView.BookshelfView;

/**
 * The launcher: it holds the bookshelf, syncs it with the server and loads the shelf's ad.
 */
public class MainActivity extends Activity {
    private BookshelfView bookshelfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((EvveZaApplication) getApplication()).setMainActivity(this);
        bookshelfView = new BookshelfView(this);
        setContentView(bookshelfView);
        bookshelfView.getEngine().scheduleRefresh();
        bookshelfView.getEngine().scheduleAdLoad();
    }

    @Override
    protected void onDestroy() {
        bookshelfView.getEngine().cancelRefresh();
        super.onDestroy();
    }

    public BookshelfView bookshelfFrament() {
        return bookshelfView;
    }
}
