package com.evveza.adreader.view.listener;

import app.bookshelf.BookmarkStore;

import com.evveza.adreader.service.model.DLChapterPayInfo;

/**
 * Holds the open reader, so that screens outside it can ask it to open a chapter or a bookmark.
 */
public class ReaderListenerRegistry {
    private static ReaderListener listener;

    public interface ReaderListener {
        void onChapterRequested(int chapterId, DLChapterPayInfo payInfo);

        void gotoMark(int index);

        BookmarkStore getBookmarkDao();
    }

    /**
     * Null when the reader closes.
     */
    public static void register(ReaderListener readerListener) {
        listener = readerListener;
    }

    public static ReaderListener getListener() {
        return listener;
    }
}
