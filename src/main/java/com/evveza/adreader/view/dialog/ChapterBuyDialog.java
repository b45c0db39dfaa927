package com.evveza.adreader.view.dialog;

import android.app.AlertDialog;
import android.content.Context;

import app.reader.core.bookshelf.BookshelfManager;

/**
 * Confirms the purchase of the chapter on the paying page.
 */
public class ChapterBuyDialog {
    private static boolean autoBuy;

    public interface BuyCallback {
        void buySucceed();
    }

    /**
     * The callback is the reader's Activity; on yes it fetches the chapter again with auto-buy on,
     * and auto-buy then follows the paying page's tick.
     */
    public static void confirmBuy(BuyCallback callback) {
        new AlertDialog.Builder((Context) callback)
                .setMessage("确认订阅本章？")
                .setPositiveButton("订阅", (dialog, which) -> {
                    callback.buySucceed();
                    BookshelfManager.getInstance().setAutoBuy(autoBuy);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static void setAutoBuy(boolean autoBuy) {
        ChapterBuyDialog.autoBuy = autoBuy;
    }
}
