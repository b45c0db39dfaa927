/*
 * Holds one chapter's cleaned text, title and neighbour links for the pager. loadContent fills it
 * from the local BookStore copy when no pay info is given, or from the pay info object, which also
 * marks the chapter as VIP. Both paths run the same text and title cleanup and report whether any
 * text remains. Neighbour ids are kept as strings and turned into ints on read, with 0 meaning
 * there is no neighbour. Loading does not set totalPages or fillAd; callers store those after
 * layout.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.content.Context;

import app.bookshelf.storage.BookStore;
import app.util.CommonUtils;

import com.evveza.adreader.service.model.ChapterContent;
import com.evveza.adreader.service.model.DLChapterPayInfo;

public class ChapterPageData {
    private String content;
    private boolean fillAd;
    private boolean vip;
    private int totalPages;
    /**
     * Raw id text from the source. It may be empty or the marker "firstpage" (for the next id,
     * "lastpage"), and both read back as 0.
     */
    private String previousChapterId;
    private String nextChapterId;
    private int bookId;
    private int chapterId;
    private String title;
    private DLChapterPayInfo payInfo;

    /**
     * Strips CRLF and LF so the title fits on one line; null becomes an empty string.
     */
    private String removeNewlines(String chapterName) {
        if (chapterName == null) {
            return "";
        }
        return chapterName.replace("\r\n", "").replace("\n", "");
    }


    public boolean loadContent(Context context, int chapterId, int bookId, DLChapterPayInfo payInfo) {
        this.chapterId = chapterId;
        this.bookId = bookId;
        this.payInfo = payInfo;
        // If BookStore returns null, content, title, links and vip keep their earlier values, so a
        // fresh instance reports false.
        if (payInfo == null) {
            ChapterContent content = BookStore.loadChapter(context, chapterId, bookId);
            if (content != null) {
                this.content = formatContent(content.getContent());
                this.title = removeNewlines(content.getTitle());
                this.previousChapterId = content.getPreviousChapterId();
                this.nextChapterId = content.getNextChapterId();
                this.vip = content.isVip();
            }
        } else {
            this.content = formatContent(payInfo.getContent());
            this.title = removeNewlines(payInfo.getTitle());
            this.previousChapterId = payInfo.getPreChapterId();
            this.nextChapterId = payInfo.getNextChapterId();
            this.vip = true;
        }
        return !isContentEmpty();
    }

    private boolean isContentEmpty() {
        return this.content == null || CommonUtils.isEmpty(this.content);
    }

    /**
     * Collapses runs of ASCII spaces to one; a null or empty title gives "".
     */
    public String getFormattedTitle() {
        String title = this.title;
        if (CommonUtils.isEmpty(title)) {
            return "";
        }
        return title.replaceAll(" +", " ");
    }

    public String getContent() {
        return this.content;
    }

    public int getTotalPages() {
        return this.totalPages;
    }

    DLChapterPayInfo getPayInfo() {
        return payInfo;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isFillAd() {
        return fillAd;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    /**
     * 是否带有付费章节信息
     */
    boolean hasPayInfo() {
        return payInfo != null;
    }

    public void setFillAd(boolean fillAd) {
        this.fillAd = fillAd;
    }

    public boolean isVip() {
        return this.vip;
    }

    public int getNextChapterId() {
        if (CommonUtils.isEmpty(nextChapterId)) {
            return 0;
        }
        if ("lastpage".equals(nextChapterId)) {
            return 0;
        }
        // Any other non-numeric text makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(nextChapterId);
    }

    public int getPreviousChapterId() {
        if (CommonUtils.isEmpty(this.previousChapterId)) return 0;
        if ("firstpage".equals(previousChapterId)) return 0;
        return Integer.parseInt(this.previousChapterId);
    }

    public int getBookId() {
        return this.bookId;
    }

    private String formatContent(String pageContent) {
        if (pageContent == null) {
            return "";
        }
        pageContent = pageContent.replaceAll("　+", " ").replaceAll(" +", " ").replaceAll("\r\n", "\n").replaceAll("\n+", "\n").replaceAll("\n ", "\n");
        if (pageContent.startsWith(" ")) {
            pageContent = pageContent.substring(1);
        }
        if (pageContent.startsWith("\n")) {
            pageContent = pageContent.substring(1);
        }
        if (pageContent.endsWith("\n")) {
            pageContent = pageContent.substring(0, pageContent.length() - 1);
        }
        return pageContent;
    }

    public int getChapterId() {
        return chapterId;
    }
}
