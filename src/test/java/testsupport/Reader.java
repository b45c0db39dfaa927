package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.service.model.BookInfo;
import com.evveza.adreader.service.model.BookShelfItem;
import com.evveza.adreader.view.ReaderPage.paging.PageLoader;
import com.evveza.adreader.view.ReaderPage.paging.PageView;
import com.google.gson.Gson;

import bookserver.BookServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/**
 * The app with the book server stand-in, a book on the shelf and the reader opened on it by a tap.
 */
public class Reader {
    public final Context context = RuntimeEnvironment.getApplication();
    public final BookServer server;
    public final MainActivity main;
    public ActivityController<ReadActivity> controller;
    public ReadActivity activity;
    public PageView pageView;
    private int bookId;

    public Reader(int adPageInterval) throws IOException {
        server = new BookServer(new File("stubs/bookserver/data"));
        int port = server.start(0);
        context.getSharedPreferences("reader", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", "http://localhost:" + port + "/")
                .putInt("adPageInterval", adPageInterval).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public void addBook(int bookId, int chapterId) {
        BookInfo book = new Gson().fromJson("{\"siteBookID\":" + bookId + ",\"name\":\"书" + bookId
                + "\",\"author\":\"作者\",\"chapterCount\":6}", BookInfo.class);
        main.bookshelfFrament().addBook(book, chapterId, true, false, true);
    }

    /**
     * Taps the shelf's row of the book and opens the reader that it starts.
     */
    public void open(int bookId) throws InterruptedException {
        this.bookId = bookId;
        for (int i = 0; i < main.bookshelfFrament().getCount(); i++) {
            if (main.bookshelfFrament().getItemIdAtPosition(i) == bookId) {
                main.bookshelfFrament().performItemClick(null, i, bookId);
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        activity = controller.get();
        pageView = activity.findViewById(com.jiangeng.txtqb.R.id.read_page_view);
        settle();
    }

    public int pageType() {
        return pageView.getNextBitmap().getPageIndex();
    }

    /**
     * Lets the workers and the main looper finish, then runs turns to their end and draws a frame.
     */
    public void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pageView.computeScroll();
        }
        pageView.draw(new Canvas(Bitmap.createBitmap(pageView.getWidth(), pageView.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Presses the control as the screen delivers a finger: a down and, after holdMillis, an up
     * dispatched to its window's decor view at the control's place, a share of its width from its
     * left edge. The main looper then runs what the press posted.
     */
    public static void press(View control, float xShare, long holdMillis) {
        int[] at = new int[2];
        control.getLocationInWindow(at);
        float x = at[0] + control.getWidth() * xShare, y = at[1] + control.getHeight() / 2f;
        touch(control.getRootView(), MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        touch(control.getRootView(), MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Presses a control of the reading menu, first opening the menu by a tap on the page's centre.
     */
    public void pressMenu(int id, float xShare) throws InterruptedException {
        if (activity.findViewById(com.jiangeng.txtqb.R.id.read_menu).getVisibility() != View.VISIBLE) {
            tap(0.5f, 0.5f);
        }
        press(activity.findViewById(id), xShare, 0);
        settle();
    }

    public void tap(float xShare, float yShare) throws InterruptedException {
        float x = pageView.getWidth() * xShare, y = pageView.getHeight() * yShare;
        touch(pageView, MotionEvent.ACTION_DOWN, x, y);
        touch(pageView, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    /**
     * A drag through the given points, each a share of the page's width (or height, when vertical),
     * across the page's middle.
     */
    public void drag(boolean vertical, float... points) throws InterruptedException {
        int w = pageView.getWidth(), h = pageView.getHeight();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(pageView, action, vertical ? w / 2f : w * points[i], vertical ? h * points[i] : h / 2f);
        }
        settle();
    }

    public PageLoader loader() {
        return pageView.getPageLoader(null, null, null, null, null, null, null);
    }

    public BookShelfItem item() {
        return main.bookshelfFrament().getEngine().getItemByBookId(bookId);
    }

    /**
     * The character offset that the current page starts at, as the reader saves it.
     */
    public int offset() {
        loader().saveRecord();
        return item().getDisplayOffset();
    }

    public void close() {
        if (activity != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }
}
