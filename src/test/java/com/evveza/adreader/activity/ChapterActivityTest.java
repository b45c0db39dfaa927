/*
 * Drives ChapterActivity, whose ZYViewPager holds the chapter list on page 0 and the bookmarks on
 * page 1, from a book opened through testsupport.Reader. openList presses the reader's chapters
 * menu and builds ChapterActivity from the intent the reader started, so it works only while that
 * reader is open. Each test builds its reader first and tearDown closes it. The tests open a
 * chapter and a bookmark from the list, remove and clear marks, switch tabs and close the list.
 */
package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.bookshelf.BookmarkStore;
import app.bookshelf.storage.PreferenceStore;

import com.evveza.adreader.service.model.ReadSettingInfo;
import com.evveza.adreader.view.ReaderPage.ChapterPageView;
import com.evveza.adreader.view.ViewPager.ZYViewPager;
import com.jiangeng.txtqb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import testsupport.MainLooper;
import testsupport.Reader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterActivityTest {
    /**
     * Assigned at the start of each test, since tearDown closes it unconditionally.
     */
    private Reader reader;

    @After
    public void tearDown() {
        reader.close();
    }

    private ChapterActivity openList() throws Exception {
        reader.pressMenu(R.id.menu_chapters, 0.5f);
        // getNextStartedActivity consumes the started intent, so every list needs its own menu
        // press.
        return Robolectric.buildActivity(ChapterActivity.class, shadowOf(reader.activity).getNextStartedActivity())
                .setup().get();
    }

    private static void press(View control) {
        Reader.press(control, 0.5f, 0);
    }

    /**
     * Presses the bookmarks title and lets the pager scroll to the bookmarks tab.
     */
    private static void showMarks(ChapterActivity list) {
        ZYViewPager pager = list.findViewById(R.id.viewpager);
        press(list.findViewById(R.id.mark_title));
        // Twenty steps of 50 ms give the pager one second of looper time; computeScroll is called
        // each step so the scroll actually moves.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager.computeScroll();
        }
    }

    private ListView markList(ChapterActivity list) {
        ZYViewPager pager = list.findViewById(R.id.viewpager);
        // Child 1 of the bookmarks page is the mark list; child 0 is the control pressed below to
        // clear every mark.
        return (ListView) ((ViewGroup) pager.getChildAt(1)).getChildAt(1);
    }

    @Test
    public void tappingAChapterOpensItInTheReaderAtItsFirstPage() throws Exception {
        reader = new Reader(0);
        reader.addBook(1000, 1001);
        reader.open(1000);
        ChapterActivity list = openList();
        ZYViewPager pager = list.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        ChapterPageView chapters = (ChapterPageView) pager.getChildAt(0);
        // Chapter rows arrive asynchronously; the list has six once loaded.
        MainLooper.waitFor(() -> chapters.getCount() == 6);
        assertEquals("● 第一章 回到老街", chapters.getItemAtPosition(0));
        AppStartTest.screenshot(list, "chapter-list");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Row 2 opens chapter 1003 at offset 0 on a text page, and the list finishes itself.
        press(chapters.getChildAt(2));
        assertTrue(list.isFinishing());
        reader.settle();
        assertEquals(1003, reader.item().getChapterIndex());
        assertEquals(0, reader.offset());
        assertEquals(1, reader.pageType());
    }

    @Test
    public void bookmarksMadeInTheReaderAreListedOpenedRemovedAndCleared() throws Exception {
        reader = new Reader(0);
        reader.addBook(1000, 1001);
        reader.open(1000);
        // Two forward taps leave the cover; the offset of this page is the first mark, the second
        // mark lies two pages further.
        reader.tap(0.9f, 0.5f);
        reader.tap(0.9f, 0.5f);
        int marked = reader.offset();
        reader.pressMenu(R.id.menu_bookmark, 0.5f);
        reader.tap(0.9f, 0.5f);
        reader.tap(0.9f, 0.5f);
        reader.pressMenu(R.id.menu_bookmark, 0.5f);

        ChapterActivity list = openList();
        showMarks(list);
        ListView marks = markList(list);
        assertEquals(2, marks.getCount());
        // Row 0 is the first mark, so opening it returns the reader to the offset recorded above.
        press(marks.getChildAt(0));
        assertTrue(list.isFinishing());
        reader.settle();
        assertEquals(marked, reader.offset());

        list = openList();
        showMarks(list);
        ListView remaining = markList(list);
        // This press, with 1000 as its last argument, removes the first row; the store drops to
        // one mark as well.
        Reader.press(remaining.getChildAt(0), 0.5f, 1000);
        assertEquals(1, remaining.getCount());
        assertEquals(1, new BookmarkStore(reader.context, 1000).size());
        press(((ViewGroup) ((ZYViewPager) list.findViewById(R.id.viewpager)).getChildAt(1)).getChildAt(0));
        assertEquals(0, markList(list).getCount());
        assertEquals(0, new BookmarkStore(reader.context, 1000).size());
    }

    @Test
    public void titlesSwitchTabsTheLineFollowsMaskShowsAtNightAndBackCloses() throws Exception {
        reader = new Reader(0);
        // Night mode is stored before the book opens, so the list shows its mask.
        ReadSettingInfo settings = new ReadSettingInfo();
        settings.setNight(true);
        PreferenceStore.saveReadSettingInfo(reader.context, settings);
        reader.addBook(1000, 1001);
        reader.open(1000);
        ChapterActivity list = openList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.chapter_list_mask).getVisibility());

        ZYViewPager pager = list.findViewById(R.id.viewpager);
        showMarks(list);
        assertEquals(1, pager.getCurrentItem());
        // Once on the bookmarks tab, the underline's left margin equals the gap between the two
        // titles.
        int distance = list.findViewById(R.id.mark_title).getLeft() - list.findViewById(R.id.chapter_title).getLeft();
        assertEquals(distance, ((RelativeLayout.LayoutParams) list.findViewById(R.id.tvLine).getLayoutParams()).leftMargin);
        press(list.findViewById(R.id.chapter_title));
        assertEquals(0, pager.getCurrentItem());

        press(list.findViewById(R.id.chapter_back));
        assertTrue(list.isFinishing());
    }
}
