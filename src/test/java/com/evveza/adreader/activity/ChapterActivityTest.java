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
    private Reader reader;

    @After
    public void tearDown() {
        reader.close();
    }

    private ChapterActivity openList() throws Exception {
        reader.activity.findViewById(R.id.menu_chapters).performClick();
        return Robolectric.buildActivity(ChapterActivity.class, shadowOf(reader.activity).getNextStartedActivity())
                .setup().get();
    }

    private ListView markList(ChapterActivity list) {
        ZYViewPager pager = list.findViewById(R.id.viewpager);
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
        MainLooper.waitFor(() -> chapters.getCount() == 6);
        assertEquals("● 第一章 回到老街", chapters.getItemAtPosition(0));
        AppStartTest.screenshot(list, "chapter-list");

        chapters.performItemClick(null, 2, 2);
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
        reader.tap(0.9f, 0.5f);
        reader.tap(0.9f, 0.5f);
        int marked = reader.offset();
        reader.activity.findViewById(R.id.menu_bookmark).performClick();
        reader.tap(0.9f, 0.5f);
        reader.activity.findViewById(R.id.menu_bookmark).performClick();
        reader.tap(0.9f, 0.5f);

        ChapterActivity list = openList();
        list.findViewById(R.id.mark_title).performClick();
        ListView marks = markList(list);
        assertEquals(2, marks.getCount());
        marks.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        reader.settle();
        assertEquals(marked, reader.offset());

        list = openList();
        ListView remaining = markList(list);
        remaining.getOnItemLongClickListener().onItemLongClick(remaining, null, 0, 0);
        assertEquals(1, remaining.getCount());
        assertEquals(1, new BookmarkStore(reader.context, 1000).size());
        ((ViewGroup) ((ZYViewPager) list.findViewById(R.id.viewpager)).getChildAt(1)).getChildAt(0).performClick();
        assertEquals(0, markList(list).getCount());
        assertEquals(0, new BookmarkStore(reader.context, 1000).size());
    }

    @Test
    public void titlesSwitchTabsTheLineFollowsMaskShowsAtNightAndBackCloses() throws Exception {
        reader = new Reader(0);
        ReadSettingInfo settings = new ReadSettingInfo();
        settings.setNight(true);
        PreferenceStore.saveReadSettingInfo(reader.context, settings);
        reader.addBook(1000, 1001);
        reader.open(1000);
        ChapterActivity list = openList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.chapter_list_mask).getVisibility());

        ZYViewPager pager = list.findViewById(R.id.viewpager);
        list.findViewById(R.id.mark_title).performClick();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager.computeScroll();
        }
        assertEquals(1, pager.getCurrentItem());
        int distance = list.findViewById(R.id.mark_title).getLeft() - list.findViewById(R.id.chapter_title).getLeft();
        assertEquals(distance, ((RelativeLayout.LayoutParams) list.findViewById(R.id.tvLine).getLayoutParams()).leftMargin);
        list.findViewById(R.id.chapter_title).performClick();
        assertEquals(0, pager.getCurrentItem());

        list.findViewById(R.id.chapter_back).performClick();
        assertTrue(list.isFinishing());
    }
}
