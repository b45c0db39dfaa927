/*
 * Tests page splitting and drawing for one stored text chapter. The chapter is saved through
 * BookStore, loaded into ChapterPageData, and laid out by a TxtEngine with a fixed view size, text
 * size and theme. The tests check page boundaries and offsets, the title and paragraph-start
 * rules, reopening at a saved offset or at -1, and that the drawn bitmap has ink in its title,
 * body and footer bands.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.bookshelf.storage.BookStore;

import com.evveza.adreader.service.model.ChapterContent;
import com.evveza.adreader.view.ReaderPage.animation.PageBitmap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TxtEngineTest {
    /**
     * A line that continues a paragraph must not begin with any of these characters.
     */
    private static final String PUNCTUATION = "，。：；！？”…";
    private final Context context = RuntimeEnvironment.getApplication();
    private ChapterPageData chapter;
    private TxtEngine engine;

    @Before
    public void setUp() {
        // Builds 30 paragraphs, each starting with a full-width indent. Each number is followed by
        // 0 to 3 characters of the phrase (i = 5 adds one character, i = 7 adds three), so line
        // breaks fall at different places.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            text.append("　　第").append(i).append("段").append("天色渐晚".substring(0, i % 4))
                    .append("，他说：“走吧。”我们一起走到河边，看着远处的山，天快黑了，风也起来了，水面上的光一点一点暗下去。\r\n");
        }
        JsonObject json = new JsonObject();
        json.addProperty("title", "第一章 出发");
        json.addProperty("content", text.toString());
        json.addProperty("previousChapterId", "firstpage");
        json.addProperty("nextChapterId", "5002");
        // The chapter is stored as book 5000, chapter 5001, so the load below reads it back from
        // storage.
        BookStore.saveChapter(context, 5000, 5001, new Gson().fromJson(json, ChapterContent.class));

        chapter = new ChapterPageData();
        // PageLoader hands the book id first.
        assertTrue(chapter.loadContent(context, 5000, 5001, null));
        engine = new TxtEngine(context);
        // The view is 320 by 470 pixels, and the drawing test's pixel bands are tied to these
        // sizes.
        engine.setViewSize(320, 470);
        engine.setTextSize(18);
        engine.setLineSpacing(10);
        engine.setThemeColor(0, Color.WHITE, Color.BLACK, false, false);
    }

    @Test
    public void storedChapterSplitsIntoPagesTitleFirstAndIndented() {
        // Offset 0 selects the first page.
        PageSplitResult result = engine.loadPages(chapter, 0);
        List<PageLayoutData> pages = result.pages;
        assertTrue(pages.size() > 3);
        assertEquals(0, result.curPageIndex);
        PageLayoutData first = pages.get(0);
        assertEquals(1, first.titleLines);
        assertEquals("第一章 出发", first.lines.get(0).text);
        // The first body line is expected to begin with "第0段", without its indent, and to be
        // marked as a paragraph start.
        assertTrue(first.lines.get(1).isParagraphStart());
        assertTrue(first.lines.get(1).text.startsWith("第0段"));
        for (PageLayoutData page : pages) {
            // Every page's start offset equals its first line's start index, including the first
            // page, whose first line is the title.
            assertEquals(page.lines.get(0).startIndex, page.startOffset);
            // Title lines are skipped because the punctuation rule applies only to body lines.
            for (int i = page.titleLines; i < page.lines.size(); i++) {
                PageLine line = page.lines.get(i);
                if (!line.isParagraphStart()) {
                    assertFalse(line.text, PUNCTUATION.contains(line.text.substring(0, 1)));
                }
            }
        }
    }

    @Test
    public void savedOffsetOpensItsPageAndMinusOneOpensTheLast() {
        List<PageLayoutData> pages = engine.loadPages(chapter, 0).pages;
        // This relies on the chapter splitting into more than three pages, which the first test
        // asserts.
        int offset = pages.get(3).startOffset;

        PageSplitResult reopened = engine.loadPages(chapter, offset);
        // Reopening at a page's start offset must select that same page.
        assertEquals(offset, reopened.pages.get(reopened.curPageIndex).startOffset);

        PageSplitResult atEnd = engine.loadPages(chapter, -1);
        // -1 selects the last page.
        assertEquals(atEnd.pages.size() - 1, atEnd.curPageIndex);
    }

    @Test
    public void pageIsDrawnWithTitleTextAndFooter() {
        PageLayoutData page = engine.loadPages(chapter, 0).pages.get(1);
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        engine.setBatteryPercent(80);
        // The decoration and the content are drawn onto the same bitmap, so the bands below see
        // both.
        engine.drawDecoration(page, 2, 10, 0, bitmap, false);
        engine.drawContent(page, 2, 10, 0, new PageBitmap(bitmap));

        // Background pixels are expected to be the theme's white.
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
        assertTrue(inkIn(bitmap, 0, 30) > 0);
        // Rows 0 to 29 are expected to hold the header, rows 46 to 423 the body text, which needs
        // more than 500 dark pixels, and rows 440 to 469 the footer.
        assertTrue(inkIn(bitmap, 46, 424) > 500);
        assertTrue(inkIn(bitmap, 440, 470) > 0);
    }

    private int inkIn(Bitmap bitmap, int top, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // A pixel counts as ink when its red channel is below 160. Black text (red 0)
                // counts, white (red 255) does not, and faint anti-aliased edges may not count
                // either.
                if (Color.red(bitmap.getPixel(x, y)) < 160) {
                    count++;
                }
            }
        }
        return count;
    }
}
