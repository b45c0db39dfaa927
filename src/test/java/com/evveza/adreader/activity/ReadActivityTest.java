package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evveza.adreader.service.model.BookShelfItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import testsupport.Reader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadActivityTest {
    private Reader reader;

    @After
    public void tearDown() {
        reader.close();
    }

    @Test
    public void firstChapterIsDownloadedAndOpensOnTheCover() throws Exception {
        reader = new Reader(0);
        reader.addBook(1000, 1001);
        reader.open(1000);
        assertEquals(3, reader.pageType());
        AppStartTest.screenshot(reader.activity, "reader-cover");
        reader.tap(0.9f, 0.5f);
        assertEquals(1, reader.pageType());
        AppStartTest.screenshot(reader.activity, "reader-page");
    }
}
