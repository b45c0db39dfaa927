/*
 * End-to-end check of syncWithServer against a BookServer serving stub data. Two books go on the
 * shelf, one with a stored last chapter whose next id is "lastpage". The test then waits until the
 * sync flags that book as updated and rewrites the stored chapter's next id, while the other book
 * stays unflagged.
 */
package app.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.bookshelf.storage.BookStore;

import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.service.model.BookInfo;
import com.evveza.adreader.service.model.ChapterContent;
import com.google.gson.Gson;

import bookserver.BookServer;

import static testsupport.MainLooper.waitFor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShelfSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BookServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updatedBooksAreFlaggedAndTheirLastStoredChapterIsFetchedAgain() throws Exception {
        // The data path is relative, so the test must run from the directory that holds stubs.
        server = new BookServer(new File("stubs/bookserver/data"));
        // Port 0 picks a free port. start returns the port in use, which then goes into serverUrl.
        int port = server.start(0);
        context.getSharedPreferences("reader", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", "http://localhost:" + port + "/").commit();
        BookShelfEngine engine = Robolectric.buildActivity(MainActivity.class).setup().get().bookshelfFrament().getEngine();
        Gson gson = new Gson();
        engine.addBook(gson.fromJson("{\"siteBookID\":1000,\"name\":\"老街的灯\",\"chapterCount\":3}", BookInfo.class), 1003, true, false);
        engine.addBook(gson.fromJson("{\"siteBookID\":2000,\"name\":\"面馆\",\"chapterCount\":6}", BookInfo.class), 2006, true, false);
        BookStore.saveChapter(context, 1000, 1003,
                gson.fromJson("{\"content\":\"旧\",\"nextChapterId\":\"lastpage\"}", ChapterContent.class));
        // Two seconds of looper time let the shelf ad load at position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(engine.getItemAt(0).isAd());

        engine.syncWithServer();
        // waitFor keeps checking until both the update flag and the refetched next id "1004" are
        // in place.
        waitFor(() -> engine.getItemByBookId(1000).isUpdate()
                && "1004".equals(BookStore.loadChapter(context, 1000, 1003).getNextChapterId()));
        assertFalse(engine.getItemByBookId(2000).isUpdate());
        // Three items: the ad and the two books.
        assertEquals(3, engine.size());
    }
}
