/*
 * Groups recommended books for one book with the rule for where they appear in it. startChapter
 * and chapterStep set which chapters end in a recommend page, and list holds the books to show
 * there. Each book is a RecomBookBean with display details and the ids needed to open it. The
 * fields have getters only.
 */
package com.evveza.adreader.service.model;

import java.util.List;

/**
 * Books recommended in a book: a recommend page ends the chapters from startChapter on, every
 * chapterStep chapters.
 */
public class ChapterRecommend {
    private int startChapter;
    /**
     * With startChapter 3 and chapterStep 5, recommend pages follow chapters 3, 8, 13 and so on,
     * counted the way the caller counts chapters.
     */
    private int chapterStep;
    private List<RecomBookBean> list;

    public int getStartChapter() {
        return startChapter;
    }

    public int getChapterStep() {
        return chapterStep;
    }

    public List<RecomBookBean> getList() {
        return list;
    }

    /**
     * One recommended book's card: title, cover, author, category, reader count and intro, plus
     * jumpUrl and firstChapterId for opening it.
     */
    public static class RecomBookBean {
        private int bookId;
        private String bookName;
        private String bookCover;
        private String author;
        private String classifySecondName;
        private int readers;
        private String bookIntro;
        private String jumpUrl;
        private String copyrightName;
        private int source;
        private String tips;
        /**
         * A string id, like the chapter ids in ChapterContent, not the int ids in ChapterInfo.
         */
        private String firstChapterId;

        public int getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getBookCover() {
            return bookCover;
        }

        public String getAuthor() {
            return author;
        }

        public String getClassifySecondName() {
            return classifySecondName;
        }

        public int getReaders() {
            return readers;
        }

        public String getBookIntro() {
            return bookIntro;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getCopyrightName() {
            return copyrightName;
        }

        public int getSource() {
            return source;
        }

        public String getTips() {
            return tips;
        }

        public String getFirstChapterId() {
            return firstChapterId;
        }
    }
}
