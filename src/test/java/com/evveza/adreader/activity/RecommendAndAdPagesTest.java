/*
 * Checks the pages the reader adds between text pages: recommend pages, type 5, at chapter ends,
 * and ad pages, type 2, that a reward video removes. lastPageTypeOf walks to a chapter's last page
 * and reports its type; turnToAdPage turns forward until an ad page shows. The tests build their
 * readers with different constructor arguments, 0 for the recommend test and 3 or 1 for the ad
 * tests, and check that paid chapters and flip mode 4 show no ad page.
 */
package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bookshelf.storage.PreferenceStore;

import com.evveza.adreader.service.model.ReadSettingInfo;
import com.jiangeng.txtqb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import testsupport.Reader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendAndAdPagesTest {
    private Reader reader;

    @After
    public void tearDown() {
        reader.close();
    }

    /**
     * Turns forward to the last page of the chapter and returns its page type.
     */
    private int lastPageTypeOf(int chapterId) throws InterruptedException {
        // type is overwritten on every page of the chapter, so it ends as the last page's type; it
        // stays 0 if the chapter is never reached within 30 taps.
        int type = 0;
        for (int i = 0; i < 30 && reader.item().getChapterIndex() <= chapterId; i++) {
            if (reader.item().getChapterIndex() == chapterId) {
                type = reader.pageType();
            }
            reader.tap(0.9f, 0.5f);
        }
        // The loop stops on the next chapter's first page, so one back tap returns to the
        // chapter's last page.
        reader.tap(0.1f, 0.5f);
        return type;
    }

    @Test
    public void recommendPagesEndStepChaptersWithRoomAndAreOwedOtherwise() throws Exception {
        reader = new Reader(0);
        reader.addBook(1000, 1001);
        reader.open(1000);
        // Chapter 1003 ends on a text page, while 1004 and 1005 end on recommend pages.
        assertEquals(1, lastPageTypeOf(1003));
        assertEquals(5, lastPageTypeOf(1004));
        assertEquals(View.VISIBLE, reader.activity.findViewById(R.id.read_recom).getVisibility());
        AppStartTest.screenshot(reader.activity, "reader-recommend");
        assertEquals("我在小城开了一家面...", ((TextView) reader.activity.findViewById(R.id.tv_book_name)).getText().toString());
        assertEquals("35.6万阅读", ((TextView) reader.activity.findViewById(R.id.tv_book_readers)).getText().toString());

        // The recommend card opens the book page of book 2000; the add button puts that book on
        // the shelf.
        reader.activity.findViewById(R.id.recommend_container).performClick();
        String url = shadowOf(reader.activity).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.startsWith("http://books.example/h5/book?bookId=2000&appId=com.jiangeng.txtqb"));
        reader.activity.findViewById(R.id.bt_add_to_book_shelf).performClick();
        reader.settle();
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
        assertTrue(reader.main.bookshelfFrament().getBookIds().contains(2000));

        assertEquals(5, lastPageTypeOf(1005));
    }

    /**
     * Turns forward until an ad page is current; false when none came within the turns.
     */
    private boolean turnToAdPage(int turns) throws InterruptedException {
        // Stops at the first ad page, so a true result leaves the reader on it.
        for (int i = 0; i < turns; i++) {
            reader.tap(0.9f, 0.5f);
            if (reader.pageType() == 2) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void adPagesComeEveryNTextPagesAcrossChaptersUntilARewardVideo() throws Exception {
        reader = new Reader(3);
        reader.addBook(1000, 1001);
        reader.open(1000);
        // An ad comes within five taps; the next tap shows text again, and the following ad,
        // within four taps, already falls in chapter 1002.
        assertTrue(turnToAdPage(5));
        assertEquals(View.VISIBLE, reader.activity.findViewById(R.id.read_ad_container).getVisibility());
        reader.tap(0.9f, 0.5f);
        assertEquals(1, reader.pageType());
        assertTrue(turnToAdPage(4));
        assertEquals(1002, reader.item().getChapterIndex());

        // Back to the text page before the ad, then forward onto it again, to record where the ad
        // sits.
        reader.tap(0.1f, 0.5f);
        int before = reader.offset();
        reader.tap(0.9f, 0.5f);
        ViewGroup adView = (ViewGroup) ((ViewGroup) reader.activity.findViewById(R.id.read_ad_container)).getChildAt(1);
        // Child 1 of the ad view starts the reward video; afterwards a text page replaces the ad
        // and no ad appears within eight taps.
        adView.getChildAt(1).performClick();
        reader.settle();
        assertEquals(1, reader.pageType());
        assertNotEquals(before, reader.offset());
        reader.tap(0.1f, 0.5f);
        assertEquals(before, reader.offset());
        assertTrue(!turnToAdPage(8));
    }

    @Test
    public void noAdPagesInPaidChaptersOrFlipMode4() throws Exception {
        reader = new Reader(1);
        // Marking chapter 2004 bought lets it open as text rather than the paying page; no ad
        // shows within three taps.
        reader.server.markBought("", "", 2004);
        reader.addBook(2000, 2004);
        reader.open(2000);
        assertTrue(!turnToAdPage(3));
        reader.close();

        reader = new Reader(1);
        ReadSettingInfo settings = new ReadSettingInfo();
        // Flip mode 4 with chapter 1002 also shows no ad within four taps.
        settings.setFlipMode(4);
        PreferenceStore.saveReadSettingInfo(reader.context, settings);
        reader.addBook(1000, 1002);
        reader.open(1000);
        assertTrue(!turnToAdPage(4));
    }
}
