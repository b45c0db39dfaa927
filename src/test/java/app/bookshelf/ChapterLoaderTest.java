/*
 * Checks that ChapterLoader loads chapters saved for book 100 and turns the stored next-chapter
 * string into a number, with 0 when there is none.
 */
package app.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.bookshelf.storage.BookStore;

import com.evveza.adreader.service.model.ChapterContent;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChapterLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void store(int chapterId, String content, String nextId) {
        // Every stored chapter gets the title "t", and nextId goes in as a string exactly as
        // given.
        String json = "{\"title\":\"t\",\"content\":\"" + content + "\",\"nextChapterId\":\"" + nextId + "\"}";
        BookStore.saveChapter(context, 100, chapterId, new Gson().fromJson(json, ChapterContent.class));
    }

    @Test
    public void loadsStoredChapterAndTellsTheNextNumber() {
        store(101, "正文", "102");
        store(102, "正文", "");
        store(103, "正文", "lastpage");
        store(104, "", "105");
        ChapterLoader loader = new ChapterLoader();

        // A chapter that was never stored fails to load, and nextChapterId then gives 0.
        assertFalse(loader.load(context, 100, 199));
        assertEquals(0, loader.nextChapterId(context));
        // Empty content counts as not loaded, even though the chapter was stored.
        assertFalse(loader.load(context, 100, 104));

        assertTrue(loader.load(context, 100, 101));
        assertEquals(102, loader.nextChapterId(context));
        assertTrue(loader.load(context, 100, 102));
        // An empty string and "lastpage" both yield 0.
        assertEquals(0, loader.nextChapterId(context));
        assertTrue(loader.load(context, 100, 103));
        assertEquals(0, loader.nextChapterId(context));
    }
}
