package app.bookshelf;

import android.content.Context;

import app.bookshelf.storage.BookStore;
import app.util.CommonUtils;

import com.evveza.adreader.service.model.ChapterContent;

public class ChapterLoader {
    private ChapterContent chapterContent;

    /**
     * True only when a chapter was loaded and its content is non-empty. The loaded chapter is kept
     * for nextChapterId.
     */
    public boolean load(Context context, int bookId, int chapterIndex) {
        chapterContent = BookStore.loadChapter(context, bookId, chapterIndex);
        return !hasNoContent();
    }

    private boolean hasNoContent() {
        return chapterContent == null || CommonUtils.isEmpty(chapterContent.getContent());
    }


    /**
     * 0 means there is no next chapter: nothing loaded, an empty id, or "lastpage". Any other id
     * must be numeric, or parseInt throws.
     */
    public int nextChapterId(Context context) {
        if (chapterContent == null) {
            return 0;
        }
        if (CommonUtils.isEmpty(chapterContent.getNextChapterId())) {
            return 0;
        }
        if ("lastpage".equals(chapterContent.getNextChapterId())) {
            return 0;
        }
        return Integer.parseInt(chapterContent.getNextChapterId());
    }
}
