/*
 * Lays out a chapter's plain text into pages of lines and paints pages onto bitmaps. The
 * constructor sets margins and paints and decodes the skin background. setViewSize must run before
 * any split, because splitPages returns no pages while the content area is not positive; it also
 * rescales the background to the view. The font, style, spacing and theme setters change the
 * shared Paint objects and the TextMeasurer, while pages split earlier keep their old line breaks.
 * loadPages splits the chapter and, when a target offset stops the split, rebuilds the pages
 * before it from the bottom up and appends pages split from the offset onward. drawDecoration
 * paints the background, header and footer; drawContent paints the lines with justified spacing.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import app.util.ApiParams;
import app.util.CommonUtils;
import app.util.DateFormatter;
import app.util.ScreenUtils;

import com.jiangeng.txtqb.R;
import com.evveza.adreader.view.ReaderPage.animation.PageBitmap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * TXT 分页引擎
 * 负责将章节文本分割成显示页面
 */
public class TxtEngine {
    /**
     * Footer hint strings. drawDecoration picks one at random on every full draw of a body page,
     * so the tip can change each time the same page is repainted.
     */
    private static final String[] tips = {"广告是为了更多图书可以免费","点击屏幕中央进行阅读设置","点击屏幕中央可以调节亮度","点击屏幕中央可以设置字体大小",
            "点击屏幕中央可以切换夜间模式","点击屏幕中央可以查看目录","有问题请在我的-意见反馈里反馈",
            "向您索要银行卡信息的都可能诈骗","要求事先打款汇款的都可能是诈骗","网上汇款需谨慎以防被骗"};

    /** 画笔 */
    private Paint mainPaint, titlePaint, footerPaint, bgPaint, borderPaint;
    /** 共用文本绘制测量器 */
    private TextMeasurer textMeasurer;
    /** 字体大小 */
    private int textSize, titleSize;
    /** 间距 */
    private int lineSpacing, paragraphSpacing, lineGap, titleLineHeight;
    /** 背景色和字体颜色 */
    private int backgroundColor, textColor;
    /** 页面宽高 */
    private int viewWidth, viewHeight;
    /** 页边距 */
    private int marginX, marginY;
    /** 内容宽高 */
    private int contentWidth, contentHeight;
    /** 是否全局背景图 */
    private boolean hasBgImage;
    /** 电池电量 */
    private int batteryPercent;
    /** 上下文 */
    private Context context;
    /** 背景图 */
    private Bitmap bgBitmap;

    /**
     * Margins and paints are built before any size or colour has been set, so the paints start
     * with colour 0 and text size 0 until setThemeColor and setTextSize run.
     */
    public TxtEngine(Context context) {
        this.context = context;

        // 初始化边距
        initMargins();

        // 初始化绘制
        initPaints();

        // 本地图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and no alpha channel, which halves the memory of an
        // ARGB_8888 decode.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The skin stays at its decoded size until setViewSize scales it to the view;
        // releaseBackground recycles it and clears the field.
        bgBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.skin, options);
    }

    /**
     * 缩放位图
     *
     * @param bitmap     源位图
     * @param targetWidth  目标宽度
     * @param targetHeight 目标高度
     * @return 缩放后的位图
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        // A null result is stored into bgBitmap by setViewSize, so a zero view size leaves no
        // background bitmap.
        if (bitmap == null || targetWidth <= 0 || targetHeight <= 0) {
            return null;
        }

        // 获取原始尺寸
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 计算缩放比例
        Matrix matrix = new Matrix();
        // The x and y factors are independent, so the image is stretched to fill exactly without
        // keeping its aspect ratio. A 720x1280 source scaled to 1080x1920 gives 1.5 on both axes,
        // while scaling it to 1080x2400 gives 1.5 and 1.875.
        matrix.preScale(((float) targetWidth) / width, ((float) targetHeight) / height);

        // 创建缩放后的位图
        Bitmap bitmapMap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        // The source is recycled unless createBitmap handed it back; callers must use only the
        // returned bitmap.
        if (bitmapMap != bitmap) {
            bitmap.recycle();
        }
        return bitmapMap;
    }

    /**
     * 设置字体大小
     */
    private void setTextSizes(int textSize) {
        this.textSize = textSize;
        // The title is 5 dp larger than the body text; at density 3.0 a 48 px body gives a 63 px
        // title. This only stores the sizes; setTextSize pushes them into the paints afterwards.
        this.titleSize = this.textSize + ScreenUtils.dpToPxInt(context, 5);
        ApiParams.logInfo("TxtEngine", "setUpTextParams: mTextSize=" + this.textSize + " mTitleSize=" + this.titleSize);

        //段落间距
        this.paragraphSpacing = (int) (textSize * 1.2f);
        //标题行高
        this.titleLineHeight = titleSize;
    }

    /**
     * 初始化边距
     */
    private void initMargins() {
        // setViewSize subtracts each margin twice to get the content area, so at density 3.0 the
        // margins take 120 px of width and 276 px of height.
        this.marginX = (int) ScreenUtils.dpToPx(context, 20);
        this.marginY = (int) ScreenUtils.dpToPx(context, 46);
    }

    /**
     * 初始化绘制
     */
    private void initPaints() {
        // 初始化页脚画笔
        footerPaint = new Paint();
        // textColor is still 0 here; setThemeColor later sets the real colour together with its
        // alpha.
        footerPaint.setColor(textColor);
        footerPaint.setTextAlign(Paint.Align.LEFT);
        // The footer size is fixed at 12 dp and does not follow setTextSize.
        footerPaint.setTextSize(ScreenUtils.dpToPxInt(context, 12));
        footerPaint.setAntiAlias(true);
        footerPaint.setSubpixelText(true);

        // 初始化文字画笔
        mainPaint = new Paint();
        // setFlags replaces every flag with anti-aliasing alone, before the remaining properties
        // are set.
        mainPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mainPaint.setAntiAlias(true);
        mainPaint.setColor(textColor);
        mainPaint.setTextSize(textSize);

        titlePaint = new Paint();
        // The title is drawn heavier than the body by combining fill-and-stroke, the bold typeface
        // and fake bold.
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setAntiAlias(true);
        titlePaint.setFakeBoldText(true);
        titlePaint.setColor(textColor);
        titlePaint.setTextSize(titleSize);

        // The measurer receives these same Paint objects, and setTextSize and setTextStyle call
        // its recalculate after changing them.
        textMeasurer = new TextMeasurer(mainPaint, titlePaint, footerPaint);

        // 背景画笔
        bgPaint = new Paint();
        // bgPaint fills the footer strip when drawDecoration runs in update mode.
        bgPaint.setColor(backgroundColor);

        // borderPaint draws the battery outline, fill and nib; its colour and alpha come from
        // setThemeColor.
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
    }

    /**
     * 设置字体大小（传入 SP 单位）
     *
     * @param textSize 字体大小 (SP)
     */
    public void setTextSize(int textSize) {
        // 转换 SP 为 PX，确保字体大小在不同密度设备上保持一致
        int newTextSize = CommonUtils.spToPx(context, textSize);
        ApiParams.logInfo("TxtEngine", "setTextSize: textSize(sp)=" + textSize + " newTextSize(px)=" + newTextSize);

        // The pixel value is stored first so that setTextSizes can derive the title size,
        // paragraph spacing and title line height from it.
        setTextSizes(newTextSize);
        // 更新画笔
        mainPaint.setTextSize(this.textSize);
        // Only the sizes change here; the body typeface set by setTextStyle is kept.
        titlePaint.setTextSize(this.titleSize);
        
        // 重新测量
        textMeasurer.recalculate();
    }

    public int getMarginY() {
        return marginY;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Applies a Typeface style (normal, bold, italic, bold italic) to the body text.
     */
    public void setTextStyle(int textStyle) {
        // Only the body paint changes, so title lines stay bold whatever style is chosen here.
        mainPaint.setTypeface(Typeface.defaultFromStyle(textStyle));
        textMeasurer.recalculate();
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public boolean hasBgImage() {
        return hasBgImage;
    }

    /**
     * Recycling and then nulling the field makes repeated calls do nothing. A later setViewSize
     * keeps the field null, because scaleBitmap returns null for a null source.
     */
    public void releaseBackground() {
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    /**
     * drawDecoration reads this value as a percentage: the battery fill width is percent/100 of
     * the inner width. The value is not clamped here.
     */
    public void setBatteryPercent(int percent) {
        this.batteryPercent = percent;
    }
    
    public Bitmap getBgBitmap() {
        return bgBitmap;
    }
    
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * 设置行间距
     *
     * @param lineSpacing 行间距
     */
    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        // The division binds before the addition, so lineGap is lineSpacing plus half of 5 dp in
        // whole pixels. At density 3.0, 15 / 2 = 7, so a spacing of 10 gives 17. lineGap separates
        // title lines and lineSpacing separates body lines. The argument is used as pixels, with
        // no conversion.
        this.lineGap = lineSpacing + ScreenUtils.dpToPxInt(this.context, 5) / 2;
    }

    /**
     * 设置主题颜色
     *
     * @param themeIndex    主题索引
     * @param backgroundColor 背景色
     * @param textColor     字体颜色
     * @param isNightMode   是否夜间模式
     * @param hasBgImage    是否有背景图
     */
    public void setThemeColor(int themeIndex, int backgroundColor, int textColor, boolean isNightMode, boolean hasBgImage) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;

        // 页脚
        footerPaint.setColor(this.textColor);
        // setColor also replaces the alpha with the colour's own, so the alpha of 130 out of 255
        // (about 51 percent) must be applied after it. The same order is used for borderPaint.
        footerPaint.setAlpha(130);

        titlePaint.setColor(this.textColor);
        mainPaint.setColor(this.textColor);

        borderPaint.setColor(this.textColor);
        borderPaint.setAlpha(130);

        bgPaint.setColor(this.backgroundColor);

        // This flag decides whether drawDecoration and drawContent paint bgBitmap or a transparent
        // clear, or fill with backgroundColor.
        this.hasBgImage = hasBgImage;
    }

    /**
     * 设置视图尺寸
     *
     * @param width 宽度
     * @param height 高度
     */
    void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // The content area is the view minus both margins on each axis. The background is rescaled
        // from the bitmap now held and the source, where a copy was made, is recycled. A null
        // bitmap or non-positive size leaves bgBitmap null.
        this.contentWidth = viewWidth - marginX * 2;
        // At density 3.0 a 1080x1920 view with 60 px side margins and 138 px top and bottom
        // margins leaves a 960x1644 content area.
        this.contentHeight = viewHeight - marginY * 2;

        // 缩放背景图
        this.bgBitmap = scaleBitmap(this.bgBitmap, viewWidth, viewHeight);
    }

    /**
     * 判断字符是否为标点符号
     *
     * @param ch 字符串
     * @return 是否为标点符号
     */
    private boolean isPunctuation(String ch) {
        // The argument is a single character cut out by substring. It is compared against both
        // ASCII and full-width forms, plus the closing quote and the ellipsis. splitPages uses
        // this check to keep these marks from starting a line.
        return ",".equals(ch) || "，".equals(ch) || ".".equals(ch) || "。".equals(ch)
                || "!".equals(ch) || "！".equals(ch) || ";".equals(ch) || "；".equals(ch)
                || ":".equals(ch) || "：".equals(ch) || "?".equals(ch) || "？".equals(ch)
                || "\"".equals(ch) || "”".equals(ch) || "…".equals(ch);
    }

    /**
     * 绘制背景、页眉和页脚
     */
    public void drawDecoration(PageLayoutData txtPage, int pageListState, int totalPages,
                               int flipMode, Bitmap bitmap, boolean isUpdate) {
        // With isUpdate false, everything is painted: the background, the header and the footer.
        // With isUpdate true, only the left half of the footer strip is repainted, then the
        // battery and clock are drawn again.
        if (bitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        // The 9 dp offset places the header below the top edge and the footer baseline above the
        // bottom edge.
        int margin = (int) ScreenUtils.dpToPx(context, 9);

        if (!isUpdate) {
            // 绘制背景
            if (hasBgImage) {
                // With flipMode 4 and a background image, the bitmap is cleared to transparent
                // instead of being painted with the image. drawContent clears the page under the
                // same mode.
                if (flipMode == 4) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                } else {
                    // bgBitmap fills the page only once setViewSize has scaled it to the view
                    // size.
                    canvas.drawBitmap(bgBitmap, 0, 0, mainPaint);
                }
            } else {
                canvas.drawColor(backgroundColor);
            }

            // 绘制标题
            float baseLine = margin + textMeasurer.getFooterBaseline();
            // Only pageListState 2 gets the chapter title and the progress text. In other states
            // the background, battery and clock are still drawn.
            if (pageListState == 2) {
                if (txtPage.chapterTitle != null) {
                    canvas.drawText(txtPage.chapterTitle, marginX, baseLine, footerPaint);
                } else {
                    // A null chapter title draws an empty string, so nothing appears in the
                    // header.
                    canvas.drawText("", marginX, baseLine, footerPaint);
                }
            }

            // 该状态的页面不绘制页脚
            if (txtPage.pageType == 4) {
                // Returning here also skips the battery and clock, so pages of type 4 get only the
                // background and the header.
                return;
            }

            // 绘制页码
            baseLine = viewHeight - margin;
            if (pageListState == 2) {
                // The progress is (pageNo + 1) * 100 / totalPages, shown with one decimal: page
                // index 4 of 12 gives 41.666, shown as "41.7". A totalPages of 0 gives 0.0 instead
                // of dividing by zero.
                float percent = totalPages > 0 ? (float) ((txtPage.pageNo + 1) * 100) / totalPages : 0.0f;
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                String progress = decimalFormat.format(percent);
                String realProgress;
                // On the last page the text is forced to "100", so it shows "100%" rather than the
                // formatted "100.0%".
                if (txtPage.pageNo + 1 == totalPages) {
                    realProgress = "100";
                } else {
                    realProgress = progress;
                }
                if (txtPage.pageType == 4) {
                    realProgress = "0";
                }
                realProgress = realProgress + "%";
                // The progress text is right-aligned: its right edge sits at the right margin.
                canvas.drawText(realProgress, viewWidth - marginX - footerPaint.measureText(realProgress), baseLine, footerPaint);

                // A fresh Random is made on every draw, and the chosen tip is centred horizontally
                // on the same baseline as the progress text.
                Random rand = new Random();
                int s = rand.nextInt(tips.length);
                String tip = tips[s];
                canvas.drawText(tip, viewWidth / 2.0f - footerPaint.measureText(tip) / 2.0f, baseLine, footerPaint);
            }
        } else {
            // 该状态的页面不绘制页脚
            if (txtPage.pageType == 4) {
                // Update mode also leaves type 4 pages untouched, so their footer strip is never
                // repainted.
                return;
            }
            // 绘制背景
            float y = viewHeight - marginY + mainPaint.getFontMetrics().bottom;
            if (hasBgImage && flipMode != 4) {
                // The source and destination rectangles are the same, because bgBitmap has been
                // scaled to the view. Only the left half of the strip, which holds the battery and
                // clock, is restored.
                canvas.drawBitmap(bgBitmap, new Rect(0, (int) y, viewWidth / 2, viewHeight),
                        new Rect(0, (int) y, viewWidth / 2, viewHeight), null);
            } else {
                // Without a background image, or in flipMode 4, the strip is filled with the
                // background colour rather than cleared to transparent.
                bgPaint.setColor(backgroundColor);
                canvas.drawRect(0, y, viewWidth / 2, viewHeight, bgPaint);
            }
        }
        // 绘制电池和时间
        int footerY = viewHeight - margin;
        int textHeight = (int) textMeasurer.getFooterTextHeight();
        int width = (int) footerPaint.measureText("xxx") - (int) ScreenUtils.dpToPx(context, 3);
        int height = textHeight - (int) ScreenUtils.dpToPx(context, 1.2f);
        int nibHeight = (int) ScreenUtils.dpToPx(context, 3.6f);
        int nibWidth = (int) ScreenUtils.dpToPx(context, 1.8f);
        int left = marginX;
        int right = left + width;
        int top = footerY - (textHeight + height) / 2;
        int bottom = footerY - (textHeight - height) / 2;
        RectF rect = new RectF(left, top, right, bottom);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        float rx = ScreenUtils.dpToPx(context, 1.2f);
        float ry = ScreenUtils.dpToPx(context, 1.2f);
        canvas.drawRoundRect(rect, rx, ry, borderPaint);
        // The charge bar is inset 3 px inside the outline, and its width is (outline width - 6)
        // scaled by the battery percentage. For a 60 px outline at 50 percent, it runs from left+3
        // to left+30; at 100 percent it ends at left+57, 3 px inside the right edge.
        RectF f = new RectF(marginX + 1 + 2,
                footerY - (textHeight + height) / 2 + 1 + 2,
                left + 1 + 2 + (rect.width() - 4 - 2) * (batteryPercent / 100.0f),
                footerY - (textHeight - height) / 2 - 1 - 2);
        borderPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(f, borderPaint);
        // The nib extends the right edge by nibWidth. It is centred on the same line as the body,
        // because its top is footerY - (textHeight + nibHeight)/2.
        right = right + nibWidth;
        top = footerY - (textHeight + nibHeight) / 2;
        bottom = top + nibHeight;
        Rect nibRect = new Rect(left + width, top, right, bottom);
        borderPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(nibRect, borderPaint);
        // The clock reads the current time on every call and is drawn 4 dp to the right of the
        // nib.
        canvas.drawText(DateFormatter.formatDate(System.currentTimeMillis(), "HH:mm"), right + ScreenUtils.dpToPx(context, 4), footerY, footerPaint);
    }

    /**
     * 绘制文本
     */
    public void drawContent(PageLayoutData txtPage, int pageListState, int totalPages, int flipMode, PageBitmap cacheBitmap) {
        // A missing PageBitmap or a missing bitmap inside it leaves nothing drawn and pageHeight
        // unchanged.
        if (cacheBitmap == null) {
            return;
        }
        Bitmap bitmap = cacheBitmap.getBitmap();
        if (bitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);

        // 清空画布
        if (flipMode == 4) {
            // Only flipMode 4 clears the bitmap here. In other modes the text is drawn over
            // whatever the bitmap already holds, so the background has to be painted first, as
            // drawDecoration does.
            if (hasBgImage) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } else {
                canvas.drawColor(backgroundColor);
            }
        }

        // State 2 draws the page lines; any other state falls through to a centred message.
        if (pageListState == 2) {
            Paint.FontMetrics fontMetrics = mainPaint.getFontMetrics();
            // The bottom metric is the space the last line needs below its baseline, so it is kept
            // out of the space that gets shared between gaps.
            float fontDescent = fontMetrics.bottom;

            // 计算总高度
            float textTop = 0;
            // This first pass adds up the page's natural height using the same steps as the
            // drawing loop but without drawSpacing. A top gap of titleLineHeight comes before the
            // first title line, and the last title line adds titleLineHeight plus one body line. A
            // body line adds paragraphSpacing if the next line starts a paragraph, otherwise
            // lineSpacing. The final line adds only its height.
            for (int i = 0; i < txtPage.lines.size(); ++i) {
                if (i < txtPage.titleLines) { // 标题
                    if (i == 0) {
                        textTop += titleLineHeight;
                    }
                    if (i == txtPage.titleLines - 1) {
                        textTop += titleLineHeight + textMeasurer.getTextHeight();
                    } else {
                        textTop += textMeasurer.getTitleTextHeight() + lineGap;
                    }
                } else {
                    if (i == txtPage.lines.size() - 1) {
                        textTop = textTop + textMeasurer.getTextHeight();
                    } else {
                        if (txtPage.lines.get(i + 1).isParagraphStart()) {
                            textTop += textMeasurer.getTextHeight() + paragraphSpacing;
                        } else {
                            textTop += textMeasurer.getTextHeight() + lineSpacing;
                        }
                    }
                }
            }
            // Free height left below the text, shared between line gaps. 30 px over 4 lines gives
            // 10 px per gap. The page with pageNo totalPages - 1 keeps natural spacing.
            float blankHeight = contentHeight - fontDescent - textTop;
            float drawSpacing = 0;
            // A single-line page gets no stretch. A negative blankHeight would give a negative
            // drawSpacing and pull the lines closer.
            if (txtPage.lines.size() > 1 && txtPage.pageNo != totalPages - 1) {
                drawSpacing = blankHeight / (txtPage.lines.size() - 1);
            }

            // 文字绘制
            float textY = (flipMode == 4 ? textMeasurer.getTextHeight() : marginY + textMeasurer.getTextHeight()) - 1;
            // With page type 4, drawing stops once text passes 40% of the view height.
            int popHeight = (int)(getViewHeight() * 0.4f);
            // Baselines start one body line height below the top margin, or below the bitmap top
            // in flipMode 4, and are raised by 1 px.
            for (int i = 0; i < txtPage.lines.size(); ++i) {
                PageLine page = txtPage.lines.get(i);

                // Despite its name, paddingTop is a horizontal indent. It is two character widths
                // on paragraph-start lines, the same amount splitPages removes from their width.
                int paddingTop = 0;
                if (i < txtPage.titleLines) { // 标题
                    if (i == 0) {
                        textY += titleLineHeight;
                    }
                    // Title lines are drawn in one call with no justification or truncation, and
                    // continue skips the body-line steps.
                    canvas.drawText(page.text, marginX, textY, titlePaint);

                    if (i == txtPage.titleLines - 1) { // 标题最后一行
                        textY += titleLineHeight + textMeasurer.getTextHeight() + drawSpacing;
                    } else {
                        textY += textMeasurer.getTitleTextHeight() + lineGap + drawSpacing;
                    }
                    continue;
                } else {
                    if (page.isParagraphStart()) {
                        paddingTop = (int)(textMeasurer.getCharWidth() * 2);
                    }
                }
                // 字间距
                float wordSpacing = 0;
                // The space left on a full line is spread evenly between its characters. A 960 px
                // content width with a 930 px line of 31 characters gives 30 gaps of 1 px.
                // Paragraph-final lines and single characters keep natural spacing.
                if (!page.isLastLine() && page.text.length() > 1) {
                    wordSpacing = ((contentWidth - paddingTop) - textMeasurer.measureLine(page.text))
                            / (page.text.length() - 1);
                }
                //预留位置
                float nextPageHeight = 0;
                // The advance to the next baseline is worked out before drawing, so that the type
                // 4 check below can test where the next line would land.
                if (i < txtPage.lines.size() - 1) {
                    PageLine nextLine = txtPage.lines.get(i + 1);
                    if (nextLine.isParagraphStart()) {
                        nextPageHeight = textMeasurer.getTextHeight() + paragraphSpacing + drawSpacing;
                    } else {
                        nextPageHeight = textMeasurer.getTextHeight() + lineSpacing + drawSpacing;
                    }
                }
                // 超出预览高度时截断并加省略号
                if (txtPage.pageType == 4 && textY + nextPageHeight > popHeight) {
                    // On a type 4 page, the line before the 40 percent cut has its last two
                    // characters replaced by two ellipsis characters: a 20 character line becomes
                    // its first 18 plus "……". page.text is rewritten in place, so the shortened
                    // text stays in the PageLine.
                    if (page.text.length() > 2) {
                        page.text = page.text.substring(0,
                                page.text.length() - 2) + "……";
                    } else {
                        page.text += "……";
                    }
                }

                // Characters are drawn one at a time so that wordSpacing can be added after each
                // one.
                int offsetForChar = marginX + paddingTop;
                for (int j = 0; j < page.text.length(); j++) {
                    String ch = page.text.substring(j, j + 1);
                    canvas.drawText(ch, offsetForChar, textY, mainPaint);
                    // The running x is truncated to an int at every step. An advance of 31.4 plus
                    // 1 px spacing moves 32 px, so fractions do not build up into drift.
                    offsetForChar = (int) (offsetForChar + (textMeasurer.measureChar(ch) + wordSpacing));
                }

                // The last line adds nothing here, so the final textY is the baseline of the last
                // drawn line.
                textY += nextPageHeight;
                // 超出预览高度时停止绘制
                if (txtPage.pageType == 4 && textY > popHeight) {
                    // A type 4 page stops after the first line whose next baseline passes 40
                    // percent of the view height.
                    break;
                }
            }
            // pageHeight keeps where drawing ended.
            txtPage.pageHeight = (int)textY;
            Log.d("TxtEngine", "drawContent: txtPage.pageHeight=" + textY);

            if (flipMode == 4) {
                if (txtPage.titleLines == 0 && txtPage.lines.size() > 0) {
                    PageLine firstLine = txtPage.lines.get(0);
                    // For example, a 12 px bottom metric with a 10 px line spacing gives a top
                    // offset of -2.
                    int detaY = (int)fontDescent;
                    int detaYp = firstLine.isParagraphStart() ? paragraphSpacing : lineSpacing;
                    // With flipMode 4 and no title, the top offset is the gap above the first line
                    // minus the font's bottom metric.
                    cacheBitmap.setTopOffset(detaYp - detaY);
                }
            }
            return;
        }

        // 非正文状态的提示文字
        String message = "";
        // Only pageListState 5 has a message; other values draw an empty string.
        if (pageListState == 5) {
            message = "该图书已下架";
        }

        Paint.FontMetrics fm = mainPaint.getFontMetrics();
        // top lies above the baseline and so is negative, which makes fontHeight negative. For top
        // -40, bottom 10 and a 1920 px view, fontHeight is -50 and the baseline y is 985.
        float fontHeight = fm.top - fm.bottom;
        float stringWidth = mainPaint.measureText(message);
        // The message is centred horizontally using its measured width.
        float x = (viewWidth - stringWidth) / 2.0f;
        float y = (viewHeight - fontHeight) / 2.0f;
        canvas.drawText(message, x, y, mainPaint);
    }

    /**
     * 章节文本分页
     *
     * @param chapter   章节数据
     * @param displayOffset 显示偏移，小于 0 时定位到最后一页
     */
    public PageSplitResult loadPages(ChapterPageData chapter, int displayOffset) {
        // 偏移小于 0 时从头分页并跳到最后一页
        boolean toLastPage = false;
        // A negative offset means the chapter is split from the start and the last page is
        // selected at the end.
        if (displayOffset < 0) {
            displayOffset = 0;
            toLastPage = true;
        }
        
        ApiParams.logInfo("TxtEngine", "loadPages: chapterId=" + chapter.getBookId() + " displayOffset=" + displayOffset);

        // 分页
        PageSplitResult result = splitPages(chapter.getTitle(), chapter.getContent(), true, true, displayOffset, 0);
        // The pages are null only when the content area is not positive. Nothing else is
        // attempted, and curPageIndex stays as the split set it.
        if (result.pages == null) {
            return result;
        }

        // 定位到偏移时，前面的页面从后往前重新排版
        if (result.forceLine) {
            // The split stopped at the offset. The pages before it are rebuilt so that the page
            // ending at the offset is full and any shortfall falls on the earliest page.
            List<PageLayoutData> list = reflowPreviousPages(result.pages);

            // 偏移的字符
            int skipOffset = displayOffset - chapter.getTitle().length() - 1;
            skipOffset = skipOffset < 0 ? 0 : skipOffset;

            // 上下页融合
            String content = chapter.getContent().substring(skipOffset);
            // The rest of the chapter is split without a title and with no stop offset. textOffset
            // starts at displayOffset, so line start indexes keep counting in chapter coordinates.
            // isNext is the first split's complete flag: when the offset fell mid-paragraph, the
            // first resumed line is not indented.
            PageSplitResult pages = splitPages(chapter.getTitle(), content, false, result.complete, 0, displayOffset);

            if (pages.pages != null) {
                list.addAll(pages.pages);
            }

            // 合并
            result.pages = list;
            // 重新计算索引
            for (int i = 0; i < result.pages.size(); ++i) {
                // After merging, pageIndex and pageNo follow list order, and startOffset is taken from
                // each page's first line.
                PageLayoutData page = result.pages.get(i);
                page.pageIndex = i;
                page.pageNo = i;
                if (page.lines.size() > 0) {
                    // A page with no lines keeps whatever startOffset it already had.
                    page.startOffset = page.lines.get(0).startIndex;
                }
            }
        }

        // 跳到最后一页
        if (toLastPage) {
            // With toLastPage set, an empty page list gives -1.
            result.curPageIndex = result.pages.size() - 1;
        }
        
        ApiParams.logInfo("TxtEngine", "loadPages: forceLine=" + result.forceLine + " curPageIndex=" + result.curPageIndex + " pages=" + result.pages.size());
        return result;
    }

    /**
     * 从后往前重新排版页面
     *
     * @param pages 页面数据
     */
    private List<PageLayoutData> reflowPreviousPages(List<PageLayoutData> pages) {
        // A null or empty list gives an empty list, which loadPages then extends with the pages
        // after the offset.
        if (pages == null || pages.size() <= 0) {
            return new ArrayList<>();
        }

        // The first page keeps its original layout, including its title lines, and is put back
        // unchanged at the end.
        PageLayoutData firstPage = pages.get(0);

        // heightOfLeft is the space left on the page being filled backwards, reset to
        // contentHeight for each new page.
        int heightOfLeft = contentHeight;
        List<PageLayoutData> txtPages = new ArrayList<>();
        List<PageLine> txtLines = new ArrayList<>();

        // 从后面的页面开始累积
        for (int i = pages.size() - 1; i >= 0; --i) {
            // Pages and their lines are walked from last to first, so pages fill from the bottom
            // of the text upward.
            PageLayoutData page = pages.get(i);

            // 从后面开始累积行数
            for (int j = page.lines.size() - 1; j >= 0; --j) {
                PageLine line = page.lines.get(j);

                // Only lines on the first input page that fall inside its titleLines count are
                // treated as title lines.
                boolean title = i == 0 && j < page.titleLines;

                // 扣除本行高度
                if (title) {
                    // A title line costs its text height, and the first title line (marked as a
                    // paragraph start) also costs the titleLineHeight gap that drawContent puts
                    // above it.
                    heightOfLeft -= textMeasurer.getTitleTextHeight();
                    if (line.isParagraphStart()) {
                        heightOfLeft -= titleLineHeight;
                    }
                } else {
                    heightOfLeft -= textMeasurer.getTextHeight();
                }

                // The current line does not fit. The lines collected so far are turned back into
                // reading order and form a page with no title lines.
                if (heightOfLeft < 0) {
                    // 行数已经超过一页，添加新的页面
                    Collections.reverse(txtLines);
                    PageLayoutData txtPage = new PageLayoutData();
                    txtPage.pageType = 1;
                    txtPage.pageIndex = txtPages.size();
                    txtPage.pageNo = txtPage.pageIndex;
                    txtPage.chapterTitle = page.chapterTitle;
                    txtPage.lines = new ArrayList<>(txtLines);
                    txtPage.titleLines = 0;
                    txtPages.add(txtPage);
                    txtLines.clear();

                    heightOfLeft = contentHeight;
                    // Raising j makes the loop visit the same line again, now with a fresh page
                    // budget.
                    ++j;
                    continue;
                } else {
                    // A line that fits is kept, in reverse order until its page is closed.
                    txtLines.add(line);
                }

                // 段落间距
                if (title) {
                    // 标题行间距
                    if (!line.isParagraphStart()) {
                        // Walking backwards, the cost charged after a line is the gap above it.
                        // Title lines after the first are separated by lineGap.
                        heightOfLeft -= lineGap;
                    }
                } else if (line.isParagraphStart()) {
                    // A paragraph start directly below a title line gets titleLineHeight above it
                    // instead of paragraphSpacing.
                    if (j > 0 && j - 1 < page.titleLines) {
                        heightOfLeft -= titleLineHeight;
                    } else {
                        heightOfLeft -= paragraphSpacing;
                    }
                } else {
                    // Other body lines are separated from the line above by lineSpacing.
                    heightOfLeft -= lineSpacing;
                }
            }
        }

        if (txtLines.size() != 0) {
            // 添加新的页面
            Collections.reverse(txtLines);
            PageLayoutData txtPage = new PageLayoutData();
            txtPage.pageType = 1;
            txtPage.pageIndex = txtPages.size();
            txtPage.pageNo = txtPage.pageIndex;
            txtPage.chapterTitle = firstPage.chapterTitle;
            txtPage.lines = new ArrayList<>(txtLines);
            // The leftover lines are the earliest in the chapter, so this page takes the first
            // page's title and title line count.
            txtPage.titleLines = firstPage.titleLines;
            txtPages.add(txtPage);
            txtLines.clear();
        }

        if (txtPages.size() > 0) {
            // The page built last holds the earliest lines, and it is replaced with the original
            // first page. The result starts with the title page as first laid out.
            txtPages.remove(txtPages.size() - 1);
            txtPages.add(firstPage);
        }

        // The pages were collected last to first, so reversing them gives reading order. Their
        // pageIndex values are still in collection order until loadPages renumbers them.
        Collections.reverse(txtPages);
        return txtPages;
    }

    /**
     * 分割页面
     *
     * @param title      标题
     * @param text       文本
     * @param isTitle    是否先排版标题
     * @param isNext     首段是否为段落开头
     * @param offset     需要定位到的字符偏移
     * @param textOffset 起始字符偏移
     */
    private PageSplitResult splitPages(String title, String text, boolean isTitle, boolean isNext, int offset, int textOffset) {
        // With no content area, no pages are returned and the offset counts as not reached.
        if (contentHeight <= 0 || contentWidth <= 0) {
            return new PageSplitResult(false, null, 0, false);
        }

        // 换行
        String paragraphs[] = text.split("\n");
        // Each piece from the split on newlines is one paragraph. String.split drops trailing
        // empty pieces, and each break between paragraphs adds 1 to textOffset later on.
        int paragraphIndex = 0;
        int titleLineCount = 0;
        boolean reachOffsetLimit = false;
        boolean passedOffset = false;

        List<PageLayoutData> txtPages = new ArrayList<>();
        List<PageLine> txtLines = new ArrayList<>();
        // heightOfLeft is the height still free on the page being filled. Each line subtracts its
        // height plus the gap after it.
        int heightOfLeft = contentHeight;
        // curPage stays 0 unless the offset is reached.
        int curPage = 0;
        // complete becomes false only when the offset lands inside a paragraph that still has text
        // left.
        boolean complete = true;
        try {
            // Each pass of the outer loop lays out one paragraph: first the title if isTitle is
            // set, then the body paragraphs until none remain.
            while (true) {
                if (isTitle) { // 绘制标题
                    // The titleLineHeight gap above the title is charged before its lines,
                    // matching the gap drawContent draws.
                    heightOfLeft -= titleLineHeight;
                } else { // 绘制正文
                    if (paragraphIndex >= paragraphs.length) {
                        break;
                    }
                }
                String strLine;
                if (isTitle) {
                    strLine = title;
                } else {
                    strLine = paragraphs[paragraphIndex];
                    ++paragraphIndex;
                }
                boolean paragraphStart = false;
                // When isNext is false, only the first paragraph is marked as a continuation, with
                // no indent. It is then set to true, so every later paragraph starts indented.
                if (!isNext) {
                    paragraphStart = false;
                    isNext = true;
                } else {
                    paragraphStart = true;
                }

                // 逐行读入正文
                while (strLine.length() > 0) {
                    if (isTitle) {
                        // If another title line does not fit, the lines so far form a page and
                        // continue retries the same text on an empty page. No text is consumed.
                        if ((int)(heightOfLeft - textMeasurer.getTitleTextHeight()) < 0) {
                            PageLayoutData txtPage = new PageLayoutData();
                            txtPage.pageType = 1;
                            txtPage.pageIndex = txtPages.size();
                            txtPage.pageNo = txtPage.pageIndex;
                            // pageHeight records how much of the content height the page used.
                            txtPage.pageHeight = contentHeight - heightOfLeft;
                            txtPage.chapterTitle = title;
                            txtPage.lines = new ArrayList<>(txtLines);
                            // titleLineCount grows only for title lines and resets at each page
                            // break, so titleLines is the number of title lines on this page.
                            txtPage.titleLines = titleLineCount;
                            if (txtLines.size() > 0) {
                                txtPage.startOffset = txtLines.get(0).startIndex;
                            }
                            txtPages.add(txtPage);
                            txtLines.clear();

                            heightOfLeft = contentHeight;
                            titleLineCount = 0;
                            continue;
                        }
                    } else {
                        // The same page break is taken for body lines, using the body line height.
                        if ((int)(heightOfLeft - textMeasurer.getTextHeight()) < 0) {
                            PageLayoutData txtPage = new PageLayoutData();
                            txtPage.pageType = 1;
                            txtPage.pageIndex = txtPages.size();
                            txtPage.pageNo = txtPage.pageIndex;
                            txtPage.pageHeight = contentHeight - heightOfLeft;
                            txtPage.chapterTitle = title;
                            txtPage.lines = new ArrayList<>(txtLines);
                            txtPage.titleLines = titleLineCount;
                            if (txtLines.size() > 0) {
                                txtPage.startOffset = txtLines.get(0).startIndex;
                            }
                            txtPages.add(txtPage);
                            txtLines.clear();

                            heightOfLeft = contentHeight;
                            titleLineCount = 0;
                            continue;
                        }
                    }

                    // breakText returns how many characters fit in measureWidth and writes their
                    // measured width into measureTexts.
                    int measureWidth = contentWidth;

                    // 测量需要截取的长度
                    float[] measureTexts = new float[1];

                    int length = 0;
                    if (isTitle) {
                        length = titlePaint.breakText(strLine, true, measureWidth, measureTexts);
                    } else {
                        if (paragraphStart) {
                            // The first line of a paragraph is two character widths narrower,
                            // leaving room for the indent drawContent adds.
                            measureWidth = (int)(contentWidth - textMeasurer.getCharWidth() * 2);
                        }
                        length = mainPaint.breakText(strLine, true, measureWidth, measureTexts);
                    }

                    // 剩余空隙不足一个字且后面还有文字时，避免下一行以标点开头
                    if ((measureWidth - (int) measureTexts[0]) < textMeasurer.getCharWidth()
                            && strLine.length() > length) {
                        // The back-off below runs only when the line is nearly full (less than one
                        // character width left) and text remains after the break.
                        boolean ignoreOtherWord = false;

                        // 断点处及前两个字符都是标点时不再回退
                        if (length > 3 && isPunctuation(strLine.substring(length, length + 1))) {
                            // If the character at the break and the two before it are all
                            // punctuation, the break is left where it is rather than moving a run
                            // of marks.
                            if (isPunctuation(strLine.substring(length - 1,
                                    length)) && isPunctuation(strLine.substring(length - 2, length - 1))) {
                                ignoreOtherWord = true;
                            }
                        }

                        // 防止出现标点符号
                        while (!ignoreOtherWord && length > 3) {
                            // While the next line would start with punctuation, one more character
                            // is moved down. With length 30 and a comma at index 30, length
                            // becomes 29 and the next line starts with the character before the
                            // comma. Lines never shrink below 3 characters.
                            String beginString = strLine.substring(length,
                                    length + 1);
                            if (isPunctuation(beginString)) {
                                // This works only because breakText fits at least 4 characters;
                                // length stops at 3.
                                length--;
                            } else {
                                break;
                            }
                        }
                    }
                    // The text after the break stays in strLine for the next pass of the inner
                    // loop.
                    String line = strLine.substring(0, length);
                    strLine = strLine.substring(length);
                    boolean lastLine = false;
                    // A line that empties the paragraph is marked last, so drawContent leaves it
                    // unjustified.
                    if (strLine.length() > 0) {
                        lastLine = false;
                    } else {
                        lastLine = true;
                    }
                    // 添加行数据
                    txtLines.add(new PageLine(line, textOffset, paragraphStart, lastLine));
                    // textOffset moves past the characters just taken, so the next PageLine starts
                    // where this one ended.
                    textOffset += length;
                    if (isTitle) {
                        // The gap after a title line is lineGap, and after a body line it is
                        // lineSpacing. Both are charged up front and adjusted at the paragraph
                        // end.
                        heightOfLeft = (int) (heightOfLeft - textMeasurer.getTitleTextHeight()) - lineGap;
                        titleLineCount++;
                    } else {
                        heightOfLeft = (int) (heightOfLeft - textMeasurer.getTextHeight()) - lineSpacing;
                    }

                    // If no offset is set, the offset was already passed or it is not yet reached,
                    // the loop goes on. Clearing paragraphStart keeps the indent on the first line
                    // only.
                    if (passedOffset || offset <= 0 || textOffset < offset) {
                        paragraphStart = false;
                        continue;
                    }

                    // 到达定位偏移，本段剩余文本放回待处理
                    reachOffsetLimit = true;
                    // Text left in the paragraph means the offset fell mid-paragraph. The resumed
                    // text is then not treated as a new paragraph.
                    if (strLine.length() > 0) {
                        complete = false;
                        isNext = false;
                    }
                    // The rest of the paragraph is written back into its slot so that a later pass
                    // resumes from it.
                    --paragraphIndex;
                    paragraphs[paragraphIndex] = strLine;
                    break;
                }

                // After a whole paragraph, 1 is added to textOffset for its newline.
                if (!reachOffsetLimit) {
                    // 换行符计入偏移
                    textOffset++;
                    // The gap already charged is swapped for the paragraph gap: with lineSpacing
                    // 10 and paragraphSpacing 57, a net 57 px. This is skipped on an empty page,
                    // so no page starts with a paragraph gap.
                    if (isTitle) {
                        heightOfLeft = heightOfLeft - titleLineHeight + lineGap;
                    } else if (txtLines.size() != 0) {
                        heightOfLeft = heightOfLeft - paragraphSpacing + lineSpacing;
                    }
                }

                if (isTitle) {
                    // 标题绘制完成
                    isTitle = false;
                }

                // An offset reached exactly at the end of a paragraph also stops the split.
                if (!passedOffset && offset > 0 && textOffset >= offset) {
                    reachOffsetLimit = true;
                }

                if (reachOffsetLimit) {
                    // 定位所在页
                    curPage = txtPages.size();
                    // curPage counts the finished pages plus the partly filled one that holds the
                    // offset, if any.
                    if (txtLines.size() > 0) {
                        curPage++;
                    }

                    // 剩余空间放不下一行且正好停在偏移处时继续分页
                    if (!(heightOfLeft < textMeasurer.getTextHeight()) || textOffset != offset) {
                        // Splitting stops at the offset unless the page is full and textOffset
                        // lands exactly on it. In that case it goes on with passedOffset set, and
                        // the flag returned for the stop ends up false.
                        break;
                    }
                    // Clearing the flag here means a split that goes on past the offset reports
                    // that it did not stop there.
                    reachOffsetLimit = false;
                    passedOffset = true;
                }
            }

            // 剩余文本
            if (txtLines.size() != 0) {
                // The lines still pending at the end of the text, or at the offset stop, become
                // the last page.
                PageLayoutData txtPage = new PageLayoutData();
                txtPage.pageType = 1;
                txtPage.pageIndex = txtPages.size();
                txtPage.pageNo = txtPage.pageIndex;
                // pageHeight is the height used, which includes the gap charged after the last
                // line.
                txtPage.pageHeight = contentHeight - heightOfLeft;
                txtPage.chapterTitle = title;
                txtPage.lines = new ArrayList<>(txtLines);
                txtPage.titleLines = titleLineCount;
                if (txtLines.size() > 0) {
                    txtPage.startOffset = txtLines.get(0).startIndex;
                }
                txtPages.add(txtPage);
                txtLines.clear();
            }
        } catch (Exception e) {
            // On any exception, the pages finished so far are returned with the current flags.
            e.printStackTrace();
        }
        // The result carries whether splitting stopped at the offset, the pages, the page count up
        // to the offset, and whether the offset fell at a paragraph boundary.
        return new PageSplitResult(reachOffsetLimit, txtPages, curPage, complete);
    }
}
