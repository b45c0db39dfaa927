/*
 * Robolectric tests of the shelf engine owned by MainActivity's bookshelf fragment.
 * RecordingServer captures what the engine sends, and stored() shows which rows reached the
 * database. Each test gets a fresh server and activity, and the server is stopped afterwards.
 * Tests that expect the shelf ad first let two seconds of main-looper time pass.
 */
package app.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.bookshelf.storage.BookShelfDao;
import app.bookshelf.storage.BookStore;
import app.bookshelf.storage.PreferenceStore;

import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.service.model.BookInfo;
import com.evveza.adreader.service.model.BookShelfItem;
import com.evveza.adreader.service.model.ChapterContent;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookShelfEngineTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RecordingServer server;
    private MainActivity activity;
    private BookShelfEngine engine;

    @Before
    public void setUp() throws Exception {
        // Made before the activity, so the serverUrl preference already points at it.
        server = new RecordingServer(context);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = activity.bookshelfFrament().getEngine();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static BookInfo book(int id, String name, int source) {
        // The name is spliced into the JSON unescaped, so it must hold no quote or backslash.
        String json = "{\"siteBookID\":" + id + ",\"name\":\"" + name + "\",\"author\":\"作者\",\"source\":" + source + "}";
        return new Gson().fromJson(json, BookInfo.class);
    }

    private static List<BookShelfItem> stored(Context context) {
        List<BookShelfItem> items = new ArrayList<>();
        // Reads the persisted rows rather than the engine's list.
        BookShelfDao.getInstance(context).loadAll(items, BookShelfItem.class);
        return items;
    }

    @Test
    public void addBookInsertsOrRepositionsAndRemoveBookCleansUp() throws Exception {
        assertTrue(engine.addBook(book(3000, "雨夜的钥匙", 2), 3001, true, false));
        assertTrue(server.next("/shelf/action").startsWith("/shelf/action?bookId=3000&chapterIndex=3001&action=add&source=2"));
        // A non-zero offset lets the re-add below show that repositioning resets it to 0.
        engine.getItemByBookId(3000).setDisplayOffset(300);

        assertFalse(engine.addBook(book(3000, "雨夜的钥匙", 2), 3004, true, true));
        BookShelfItem row = stored(context).get(0);
        assertEquals(3004, row.getChapterIndex());
        assertEquals(0, row.getDisplayOffset());

        // A stored chapter that removal must delete, as checked further down.
        BookStore.saveChapter(context, 3000, 3004, new Gson().fromJson("{\"content\":\"x\"}", ChapterContent.class));
        assertTrue(engine.removeBook(3000));
        assertTrue(server.next("/shelf/action").startsWith("/shelf/action?bookId=3000&chapterIndex=3004&action=del"));
        assertTrue(stored(context).isEmpty());
        // The removed id lands in a preference with a leading '|'.
        assertEquals("|3000", PreferenceStore.getRemovedBookIds(context));
        assertNull(BookStore.loadChapter(context, 3000, 3004));
        assertFalse(engine.removeBook(3000));
    }

    @Test
    public void shelfAdLoadsAboveRecentBooksAndRemovingItOpensThePrivilegePage() {
        engine.addBook(book(1000, "老街的灯", 1), 1001, true, false);
        // Two seconds of looper time let the shelf ad load. It then sits at position 0 with the
        // fixed id asserted below, above the book.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(-268435457, engine.getItemAt(0).getBookId());
        assertEquals(1000, engine.getItemAt(1).getBookId());
        assertEquals(2, activity.bookshelfFrament().getCount());

        // Removing the ad item starts a web page, which is read back as the next started activity.
        engine.removeBook(-268435457);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("privilegeAd"));
    }

    @Test
    public void readTimeResortsChapterCountOnlyGrowsAndIndexFallsBack() throws Exception {
        engine.addBook(book(1000, "老街的灯", 1), 1001, true, false);
        // The pause keeps the two books' times apart, so the later one sorts first.
        Thread.sleep(5);
        engine.addBook(book(2000, "面馆", 1), 2001, true, false);
        BookShelfItem older = engine.getItemAt(1);
        assertEquals(1000, older.getBookId());

        Thread.sleep(5);
        // Marking the older book read moves that same object to the front. Idling the looper lets
        // the fragment's list catch up.
        engine.updateReadTime(older);
        assertSame(older, engine.getItemAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, ((BookShelfItem) activity.bookshelfFrament().getItemAtPosition(0)).getBookId());

        assertTrue(engine.updateChapterCount(1000, 6));
        // A count that does not grow is refused, and the stored 6 stays.
        assertFalse(engine.updateChapterCount(1000, 4));
        assertEquals(6, stored(context).get(0).getChapterCount());
        assertFalse(engine.updateChapterCount(4242, 9));
        // An index past the end (7, with two books) yields the item at position 0.
        assertSame(older, engine.getItemAt(7));
    }

    @Test
    public void syncBookSourcesSendsIdAndSourceOfEveryBook() throws Exception {
        engine.addBook(book(1000, "老街的灯", 1), 1001, true, false);
        engine.addBook(book(3000, "雨夜的钥匙", 2), 3001, true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        engine.syncBookSources();
        // The body is the part after the first space of a recorded "path?query body" entry.
        String sent = server.next("/books/sources").split(" ", 2)[1];
        // Each book is sent as id-source with a trailing comma. Either order is accepted, and the
        // ad item is not included.
        assertTrue(sent, sent.equals("3000-2,1000-1,") || sent.equals("1000-1,3000-2,"));
    }
}
