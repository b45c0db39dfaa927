package app.bookshelf;

import android.content.Context;

import app.bookshelf.storage.BookStore;

import com.evveza.adreader.service.model.BookMarkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookmarks of one book, kept in memory and written back through BookStore after every change.
 */
public class BookmarkStore {
    private List<BookMarkItem> bookmarks;
    private int bookId;

    public BookmarkStore(Context context, int bookId) {
        reload(context, bookId);
    }

    public int size() {
        return bookmarks.size();
    }

    /**
     * A null load becomes an empty list, so other methods never see a null list.
     */
    public void reload(Context context, int bookId) {
        this.bookId = bookId;
        this.bookmarks = BookStore.loadBookmarks(context, this.bookId);
        if (bookmarks == null) {
            this.bookmarks = new ArrayList<>();
        }
    }

    public BookMarkItem get(int i) {
        return this.bookmarks.get(i);
    }

    public boolean contains(int chapterIndex, int dataOffset, int displayOffset) {
        return indexOf(chapterIndex, dataOffset, displayOffset) >= 0;
    }

    /**
     * A position that is already bookmarked is neither added again nor saved.
     */
    public void add(Context context, String chapterName, String snippet, int chapterIndex, int dataOffset, int displayOffset) {
        if (indexOf(chapterIndex, dataOffset, displayOffset) < 0) {
            BookMarkItem bookmark = new BookMarkItem();
            bookmark.setChapterName(chapterName);
            bookmark.setMarkName(snippet);
            bookmark.setChapterIndex(chapterIndex);
            bookmark.setDataOffset(dataOffset);
            bookmark.setDisplayOffset(displayOffset);

            bookmarks.add(bookmark);
            BookStore.saveBookmarks(context, this.bookId, this.bookmarks);
        }
    }

    /**
     * A bookmark is identified by all three of chapterIndex, dataOffset and displayOffset; returns
     * -1 when none matches.
     */
    private int indexOf(int chapterIndex, int dataOffset, int displayOffset) {
        for (int i = 0; i < bookmarks.size(); i++) {
            BookMarkItem bookMarkItem = bookmarks.get(i);
            if (displayOffset == bookMarkItem.getDisplayOffset() && dataOffset == bookMarkItem.getDataOffset() && chapterIndex == bookMarkItem.getChapterIndex()) {
                return i;
            }
        }
        return -1;
    }

    public void remove(Context context, int chapterIndex, int dataOffset, int displayOffset) {
        int index = indexOf(chapterIndex, dataOffset, displayOffset);
        if (index >= 0) {
            bookmarks.remove(index);
            BookStore.saveBookmarks(context, this.bookId, this.bookmarks);
        }
    }

    /**
     * The index must be in range, or remove throws before anything is saved.
     */
    public void removeAt(Context context, int index) {
        bookmarks.remove(index);
        BookStore.saveBookmarks(context, this.bookId, this.bookmarks);
    }

    /**
     * Saves the emptied list, so stored bookmarks are cleared too.
     */
    public void clear(Context context) {
        this.bookmarks.clear();
        BookStore.saveBookmarks(context, this.bookId, this.bookmarks);
    }
}
