/*
 * Opens book 2000 at a paid chapter and checks the paying page, where page type 4 goes with the
 * read_paying layout visible. Chapter 2004 costs less than the balance and 2005 more; the stub
 * server supplies price, balance and the count of video unlocks. click performs a click and then
 * settles the reader, so asynchronous results land before the next assertion. The tests cover the
 * auto-buy tick, a buy the server refuses, the recharge and VIP pages, and unlocking by video.
 */
package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.reader.core.bookshelf.BookshelfManager;

import com.jiangeng.txtqb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.Reader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaidChapterTest {
    private Reader reader;

    @After
    public void tearDown() {
        reader.close();
    }

    /**
     * Builds a fresh reader each time, so every test calls this before anything that needs reader.
     */
    private void openPaidChapter(int chapterId) throws Exception {
        reader = new Reader(0);
        reader.addBook(2000, chapterId);
        reader.open(2000);
    }

    private String text(int id) {
        return ((TextView) reader.activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return reader.activity.findViewById(id).getVisibility();
    }

    private void click(int id) throws InterruptedException {
        reader.activity.findViewById(id).performClick();
        reader.settle();
    }

    @Test
    public void paidChapterOpensOnThePayingPageAndAutoBuyTicks() throws Exception {
        // Price 30 is within balance 50, so the button offers plain subscribing.
        openPaidChapter(2004);
        assertEquals(4, reader.pageType());
        assertEquals(View.VISIBLE, visibility(R.id.read_paying));
        AppStartTest.screenshot(reader.activity, "reader-paying");
        assertEquals("价格:30阅币", text(R.id.paying_price));
        assertEquals("余额:50阅币", text(R.id.paying_balance));
        assertEquals("订阅本章", text(R.id.paying_button));
        assertEquals("观看视频兑换1章内容（剩余5次）", text(R.id.paying_tv_video));
        assertEquals(View.VISIBLE, visibility(R.id.paying_ll_video));
        assertEquals(View.VISIBLE, visibility(R.id.paying_ll_vip));

        ImageView tick = reader.activity.findViewById(R.id.iv_select_icon);
        // The auto-buy tick starts selected and each click on ll_subscribe toggles its icon.
        assertEquals(R.drawable.icon_selected, shadowOf(tick.getDrawable()).getCreatedFromResId());
        click(R.id.ll_subscribe);
        assertEquals(R.drawable.icon_normal, shadowOf(tick.getDrawable()).getCreatedFromResId());
        click(R.id.ll_subscribe);
        assertEquals(R.drawable.icon_selected, shadowOf(tick.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void buyingWithEnoughBalanceIsRefusedByTheServerAndThePageStays() throws Exception {
        openPaidChapter(2004);
        // Paying with enough balance sets auto-buy in BookshelfManager and asks for confirmation
        // in a dialog.
        click(R.id.paying_button);
        assertTrue(BookshelfManager.getInstance().isAutoBuy());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Four settles let the confirmed purchase and the server's refusal finish; the reader
        // stays on the paying page.
        for (int i = 0; i < 4; i++) {
            reader.settle();
        }
        assertEquals(View.VISIBLE, visibility(R.id.read_paying));
        assertEquals(4, reader.pageType());
    }

    @Test
    public void tooLittleBalanceOpensRechargeAndVipOpensTheVipPage() throws Exception {
        openPaidChapter(2005);
        // Chapter 2005 costs more than the balance, so the button offers recharging first.
        assertEquals("充值订阅本章", text(R.id.paying_button));
        // Unticking auto-buy first is what makes the recharge URL carry auto_buy=false.
        click(R.id.ll_subscribe);
        click(R.id.paying_button);
        Intent recharge = shadowOf(reader.activity).getNextStartedActivity();
        assertEquals("http://reader.example/h5/recharge?from=reader&auto_buy=false", recharge.getStringExtra("url"));
        click(R.id.paying_ll_vip);
        assertEquals("http://reader.example/h5/vip?from=reader", shadowOf(reader.activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void watchingTheVideoUnlocksTheChapterAndUsesOneUnlock() throws Exception {
        openPaidChapter(2004);
        // Three settles let the video finish and the chapter unlock; 2004 then shows as a text
        // page.
        click(R.id.paying_ll_video);
        for (int i = 0; i < 3; i++) {
            reader.settle();
        }
        assertEquals(1, reader.pageType());
        assertEquals(View.GONE, visibility(R.id.read_paying));
        assertEquals(2004, reader.item().getChapterIndex());

        // The next chapter is paid again, and its video offer shows one unlock fewer, four instead
        // of five.
        reader.activity.findViewById(R.id.menu_next_chapter).performClick();
        for (int i = 0; i < 3; i++) {
            reader.settle();
        }
        assertEquals(4, reader.pageType());
        assertEquals("观看视频兑换1章内容（剩余4次）", text(R.id.paying_tv_video));
    }
}
