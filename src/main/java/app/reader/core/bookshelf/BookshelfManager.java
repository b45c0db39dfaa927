package app.reader.core.bookshelf;

import android.app.Activity;
import android.content.Context;

import com.evveza.adreader.activity.WebViewActivity;

/**
 * The shelf's app-wide choices: web pages open in WebViewActivity, and chapter downloads carry the
 * auto-buy choice.
 */
public class BookshelfManager {
    private static final BookshelfManager instance = new BookshelfManager();
    private volatile boolean autoBuy;

    public static BookshelfManager getInstance() {
        return instance;
    }

    public void openWebPage(Context context, String title, String url) {
        WebViewActivity.show((Activity) context, url, "", title);
    }

    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
    }

    public boolean isAutoBuy() {
        return autoBuy;
    }
}
