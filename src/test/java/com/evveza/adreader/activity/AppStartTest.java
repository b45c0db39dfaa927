package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evveza.adreader.service.model.BookShelfItem;

import bookserver.BookServer;

import testsupport.MainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.List;

/**
 * The app's start: the book server stand-in on the app's default setting (unless one already runs
 * there), then the launcher activity. Writes target/screenshots/shelf.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Idling the main looper first lets pending layout finish, so the decor view has its size; a
     * zero width or height would make createBitmap throw. A file of the same name is overwritten.
     */
    static void screenshot(android.app.Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startsToTheShelfWhoseFirstSyncBringsTheServersBooks() throws Exception {
        BookServer server = new BookServer(new File("stubs/bookserver/data"));
        // True only when this test bound the port, which is what the finally block checks.
        boolean started;
        try {
            server.start(8790);
            started = true;
        } catch (BindException alreadyRunning) {
            started = false;
        }
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            List<Integer> ids = controller.get().bookshelfFrament().getBookIds();
            // Right after setup the shelf is empty; the sync has not delivered yet.
            assertTrue(ids.isEmpty());
            // Advancing the looper ten seconds runs delayed sync work; waitFor then polls until
            // two book ids appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            MainLooper.waitFor(() -> controller.get().bookshelfFrament().getBookIds().size() == 2);
            // The fragment's count is one more than the two book ids.
            assertEquals(3, controller.get().bookshelfFrament().getCount());
            screenshot(controller.get(), "shelf");
            controller.pause().stop().destroy();

            // A second activity reads the shelf from storage; its items are ordered by read timer,
            // largest first.
            List<BookShelfItem> items = Robolectric.buildActivity(MainActivity.class).setup().get()
                    .bookshelfFrament().getEngine().getShelfItems();
            assertEquals(2, items.size());
            assertTrue(items.get(0).getReadTimer() >= items.get(1).getReadTimer());
            assertTrue(items.get(0).getBookId() == 1000 || items.get(0).getBookId() == 2000);
        } finally {
            if (started) {
                server.stop();
            }
        }
    }
}
