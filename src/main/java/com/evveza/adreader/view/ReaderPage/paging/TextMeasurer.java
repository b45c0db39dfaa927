/*
 * Measures text for page layout with the main, title and footer paints. measureLine sums
 * per-character widths, each looked up through a per-string cache that measureChar fills.
 * recalculate must run after the paints change: it clears that cache and refreshes the heights and
 * the main character width, which read 0 until it first runs.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

/**
 * 文本测量类
 * 进行文本高度与宽度的测量，并进行缓存
 */
public class TextMeasurer {

    private Map<String, CharWidth> widthCache = new HashMap<>();
    private Paint mainPaint;
    private Paint titlePaint;
    private float mainTextHeight;
    private float mainCharWidth;

    private float titleTextHeight;
    private float digitHeight;

    private float footerTextHeight;
    private Paint footerPaint;

    /**
     * The paints are kept by reference, so changing them later needs a recalculate call.
     */
    TextMeasurer(Paint mainPaint, Paint titlePaint, Paint footerPaint) {
        this.mainPaint = mainPaint;
        this.titlePaint = titlePaint;
        this.footerPaint=footerPaint;
    }

    /**
     * 获取文本的宽度
     */
    public float measureChar(String text) {
        CharWidth charWidth = widthCache.get(text);
        if (charWidth != null) {
            return charWidth.width;
        }

        final float width = getTextAdvance(mainPaint, text);
        widthCache.put(text, new CharWidth(text, width));
        return width;
    }

    public float measureLine(String text) {
        float width = 0f;
        // Steps one char at a time, so each character is measured and cached separately; an empty
        // string gives 0.
        for (int i = 0; i < text.length(); ) {
            int nextIndex = i + 1;
            width += measureChar(text.substring(i, nextIndex));
            i = nextIndex;
        }
        return width;
    }

    /**
     * 副文本的高度
     */
    public float getTitleTextHeight() {
        return titleTextHeight;
    }

    //主文本的高度
    public float getTextHeight() {
        return mainTextHeight;
    }

    //主文本的宽度
    public float getCharWidth() {
        return mainCharWidth;
    }

    /**
     * Call after changing the paints. Heights use the bounds of "汉", except digitHeight, which
     * uses "1" under the footer paint.
     */
    public void recalculate() {
        widthCache.clear();
        mainTextHeight = measureTextBounds(mainPaint, "汉").height();
        mainCharWidth = getTextAdvance(mainPaint, "汉");
        titleTextHeight = measureTextBounds(titlePaint, "汉").height();
        digitHeight = measureTextBounds(footerPaint, "1").height();
        footerTextHeight=measureTextBounds(footerPaint,"汉").height();
    }

    public float getFooterTextHeight() {
        return footerTextHeight;
    }

    /**
     * Returns the advance of the first character of text only.
     */
    private float getTextAdvance(Paint paint, String text) {
        float[] widths = new float[1];
        paint.getTextWidths(text, widths);
        return widths[0];
    }

    public float getFooterBaseline() {
        return digitHeight;
    }

    /**
     * The bounds cover only the first character of text.
     */
    private Rect measureTextBounds(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, 1, bounds);
        return bounds;
    }


    private class CharWidth {
        float width;

        CharWidth(String text, float width) {
            this.width = width;
        }

    }
}
