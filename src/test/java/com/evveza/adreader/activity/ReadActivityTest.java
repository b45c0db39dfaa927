/*
 * Covers ReadActivity through testsupport.Reader: opening on the cover and reopening where reading
 * stopped, turning pages in flip modes 0 to 4, crossing chapter ends, the menu controls with their
 * stored settings, and the battery footer. Taps at x 0.9 turn forward and at 0.1 back, except in
 * flip mode 4, where the y coordinate decides. Page type 3 is the cover and type 1 a text page.
 * openWithFlipMode stores a ReadSettingInfo before adding and opening book 1000 at chapter 1001.
 */
package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.View;

import app.bookshelf.BookmarkStore;
import app.bookshelf.storage.PreferenceStore;

import com.jiangeng.txtqb.R;

import com.evveza.adreader.service.model.ReadSettingInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import testsupport.Reader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadActivityTest {
    /**
     * Every test assigns it before acting, since tearDown closes it.
     */
    private Reader reader;

    @After
    public void tearDown() {
        reader.close();
    }

    private void openWithFlipMode(int flipMode) throws Exception {
        reader = new Reader(0);
        ReadSettingInfo settings = new ReadSettingInfo();
        settings.setFlipMode(flipMode);
        PreferenceStore.saveReadSettingInfo(reader.context, settings);
        reader.addBook(1000, 1001);
        reader.open(1000);
    }

    @Test
    public void downloadedFirstChapterOpensOnTheCoverAndReopensWhereLeft() throws Exception {
        reader = new Reader(0);
        reader.addBook(1000, 1001);
        // The short sleep makes book 2000 the later addition; after book 1000 is read it heads the
        // shelf again, which the check after destroy shows.
        Thread.sleep(5);
        reader.addBook(2000, 2001);
        reader.open(1000);
        // The first chapter, already downloaded, opens on the cover; the first forward tap reaches
        // the page at offset 0 and the second a page with a positive offset.
        assertEquals(3, reader.pageType());
        AppStartTest.screenshot(reader.activity, "reader-cover");
        reader.tap(0.9f, 0.5f);
        reader.tap(0.9f, 0.5f);
        assertEquals(1, reader.pageType());
        int offset = reader.offset();
        assertTrue(offset > 0);
        AppStartTest.screenshot(reader.activity, "reader-page");
        // Destroying the reader stores the position, so reopening returns to the same offset in
        // chapter 1001.
        reader.controller.pause().stop().destroy();
        assertEquals(1000, (int) reader.main.bookshelfFrament().getBookIds().get(0));

        reader.open(1000);
        assertEquals(offset, reader.offset());
        assertEquals(1001, reader.item().getChapterIndex());
    }

    @Test
    public void backFromTheBooksFirstPageIsRefused() throws Exception {
        openWithFlipMode(0);
        // Going back from the cover is refused with a toast and the page type stays 3.
        reader.tap(0.1f, 0.5f);
        assertEquals("已到第一页", ShadowToast.getTextOfLatestToast());
        assertEquals(3, reader.pageType());
    }

    @Test
    public void pagesTurnByTapAndSwipeInEveryFlipMode() throws Exception {
        // Each mode gets its own reader and closes it; a new one is built after the loop so
        // tearDown still has a reader to close.
        for (int mode = 0; mode <= 4; mode++) {
            openWithFlipMode(mode);
            boolean vertical = mode == 4;
            reader.tap(vertical ? 0.5f : 0.9f, vertical ? 0.9f : 0.5f);
            assertEquals("mode " + mode, 1, reader.pageType());
            // A drag from 0.8 to 0.2 turns forward one page and the reverse drag turns back:
            // offset 0 after the tap, then second, then further, then second again, and the back
            // tap returns to 0.
            reader.drag(vertical, 0.8f, 0.6f, 0.4f, 0.2f);
            int second = reader.offset();
            assertTrue("mode " + mode, second > 0);
            reader.drag(vertical, 0.8f, 0.6f, 0.4f, 0.2f);
            assertTrue("mode " + mode, reader.offset() > second);
            reader.drag(vertical, 0.2f, 0.4f, 0.6f, 0.8f);
            assertEquals("mode " + mode, second, reader.offset());
            reader.tap(vertical ? 0.5f : 0.1f, vertical ? 0.1f : 0.5f);
            assertEquals("mode " + mode, 0, reader.offset());
            reader.close();
        }
        reader = new Reader(0);
    }

    @Test
    public void turnGivenUpHalfWayKeepsThePage() throws Exception {
        openWithFlipMode(3);
        reader.tap(0.9f, 0.5f);
        reader.tap(0.9f, 0.5f);
        int offset = reader.offset();
        // In flip mode 3 the drag goes forward to 0.4, then back to 0.6, giving the turn up; the
        // page stays, and later taps still step one page each way.
        reader.drag(false, 0.8f, 0.6f, 0.4f, 0.5f, 0.6f);
        assertEquals(offset, reader.offset());
        reader.tap(0.9f, 0.5f);
        int next = reader.offset();
        reader.tap(0.1f, 0.5f);
        assertEquals(offset, reader.offset());
        reader.tap(0.9f, 0.5f);
        assertEquals(next, reader.offset());
    }

    @Test
    public void chaptersFollowAcrossTheirEnds() throws Exception {
        openWithFlipMode(1);
        int turns = 0;
        // At most 30 forward taps, stopping as soon as chapter 1002 appears.
        while (reader.item().getChapterIndex() == 1001 && turns++ < 30) {
            reader.tap(0.9f, 0.5f);
        }
        assertEquals(1002, reader.item().getChapterIndex());
        assertEquals(0, reader.offset());
        assertEquals(1, reader.pageType());
        reader.tap(0.1f, 0.5f);
        assertEquals(1001, reader.item().getChapterIndex());
        // Going back from the first page of 1002 lands on the last page of 1001, so its offset is
        // positive.
        assertTrue(reader.offset() > 0);
    }

    private void press(int id) throws InterruptedException {
        reader.pressMenu(id, 0.5f);
    }

    /**
     * After a text change the current page must start at or before the old offset so that text
     * stays in view. If the menu is still shown, the first forward tap only hides it and leaves
     * the offset alone. The next tap must pass the old offset, and a back tap restores the page.
     */
    private void assertOldTextStaysInView(int oldOffset) throws InterruptedException {
        int offset = reader.offset();
        assertTrue(offset > 0 && offset <= oldOffset);
        if (reader.activity.findViewById(R.id.read_menu).getVisibility() == View.VISIBLE) {
            reader.tap(0.9f, 0.5f);
            assertEquals(offset, reader.offset());
        }
        reader.tap(0.9f, 0.5f);
        assertTrue(reader.offset() > oldOffset);
        reader.tap(0.1f, 0.5f);
    }

    @Test
    public void menuControlsChangeTheReadingAndAreStored() throws Exception {
        openWithFlipMode(1);
        for (int i = 0; i < 3; i++) {
            reader.tap(0.9f, 0.5f);
        }
        int offset = reader.offset();
        // A tap in the middle of the page opens the menu.
        reader.tap(0.5f, 0.5f);
        assertEquals(View.VISIBLE, reader.activity.findViewById(R.id.read_menu).getVisibility());
        AppStartTest.screenshot(reader.activity, "reader-menu");

        press(R.id.menu_text_larger);
        assertOldTextStaysInView(offset);
        offset = reader.offset();
        press(R.id.menu_line_spacing);
        assertOldTextStaysInView(offset);
        press(R.id.menu_text_style);
        press(R.id.menu_night);
        assertEquals(View.VISIBLE, reader.activity.findViewById(R.id.screen_mask).getVisibility());
        press(R.id.menu_parchment);
        assertEquals(View.VISIBLE, reader.activity.findViewById(R.id.read_scrolling_bg).getVisibility());
        press(R.id.menu_flip_mode);
        ReadSettingInfo stored = PreferenceStore.getReadSettingInfo(reader.context);
        // One press each, from the defaults, gives text size 20, line spacing 20 and text style 1;
        // flip mode 1 becomes 2.
        assertEquals(20, stored.getTextSize());
        assertEquals(20, stored.getLineSpacing());
        assertEquals(1, stored.getTextStyle());
        assertTrue(stored.isNight() && stored.isParchment());
        assertEquals(2, stored.getFlipMode());

        offset = reader.offset();
        // The first press adds a mark at this offset in chapter 1001 and the second removes it,
        // leaving none.
        press(R.id.menu_bookmark);
        assertEquals("书签已添加", ShadowToast.getTextOfLatestToast());
        assertTrue(new BookmarkStore(reader.context, 1000).contains(1001, 0, offset));
        press(R.id.menu_bookmark);
        assertEquals(0, new BookmarkStore(reader.context, 1000).size());

        // Setting progress to 0.99 jumps to the last page of chapter 1001; the first forward tap
        // only hides the menu, the second enters 1002, and a back tap returns to that same last
        // page.
        reader.pressMenu(R.id.menu_progress, 0.99f);
        int last = reader.offset();
        reader.tap(0.9f, 0.5f);
        assertEquals(View.GONE, reader.activity.findViewById(R.id.read_menu).getVisibility());
        reader.tap(0.9f, 0.5f);
        assertEquals(1002, reader.item().getChapterIndex());
        reader.tap(0.1f, 0.5f);
        assertEquals(last, reader.offset());

        press(R.id.menu_next_chapter);
        assertEquals(1002, reader.item().getChapterIndex());
        // Previous chapter lands on the first page of 1001, offset 0.
        press(R.id.menu_prev_chapter);
        assertEquals(1001, reader.item().getChapterIndex());
        assertEquals(0, reader.offset());
    }

    /**
     * Counts pixels whose red channel is below 200 in the half-open rectangle [left,right) by
     * [top,bottom), as a measure of dark drawing.
     */
    private static int ink(Bitmap page, int left, int top, int right, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                count += Color.red(page.getPixel(x, y)) < 200 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void footerShowsTheBatteryLevel() throws Exception {
        openWithFlipMode(1);
        reader.tap(0.9f, 0.5f);
        Bitmap page = reader.pageView.getNextBitmap().getBitmap();
        int h = page.getHeight();
        // A 25 by 20 pixel patch near the bottom left of the page is where the footer's battery
        // level shows up.
        int before = ink(page, 20, h - 25, 45, h - 5);
        // After a sticky broadcast of level 90 out of 100 and a settle, the same bitmap must hold
        // more than 20 extra dark pixels, so the footer is redrawn into it.
        reader.context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 100));
        reader.settle();
        assertTrue(ink(page, 20, h - 25, 45, h - 5) > before + 20);
    }
}
