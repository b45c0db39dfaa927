/*
 * Checks that the bookmark store, kept per book id, holds each position once and that removals and
 * clears reach storage that a new instance reads back.
 */
package app.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void marksAreKeptOncePerPositionAndSurviveReopening() {
        BookmarkStore store = new BookmarkStore(context, 7);
        store.add(context, "第一章", "开头", 8, 0, 120);
        // A repeat of the same position is not stored twice.
        store.add(context, "第一章", "开头", 8, 0, 120);
        store.add(context, "第二章", "中间", 9, 0, 40);
        store.add(context, "第三章", "结尾", 10, 0, 0);
        assertEquals(3, store.size());
        assertTrue(store.contains(8, 0, 120));
        assertFalse(store.contains(8, 0, 121));

        store.remove(context, 8, 0, 120);
        // After the first removal, chapter 9 is at index 0, so only chapter 10 is left.
        store.removeAt(context, 0);
        BookmarkStore reopened = new BookmarkStore(context, 7);
        assertEquals(1, reopened.size());
        assertEquals(10, reopened.get(0).getChapterIndex());
        // Book 8 has its own, empty set of marks.
        assertEquals(0, new BookmarkStore(context, 8).size());

        reopened.clear(context);
        assertEquals(0, new BookmarkStore(context, 7).size());
    }
}
