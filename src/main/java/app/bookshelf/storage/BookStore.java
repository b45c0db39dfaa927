/*
 * Keeps downloaded chapters and per-book bookmark lists as Gson JSON files under the app's files
 * folder. Chapters sit in one folder per book, so saveChapter creates that folder first and
 * deleteBookCache removes it whole. Bookmark files share one folder that bookmarkFile creates on
 * every lookup. The load methods return null when no file exists.
 */
package app.bookshelf.storage;

import android.content.Context;

import app.util.FileUtils;

import com.evveza.adreader.service.model.BookMarkItem;
import com.evveza.adreader.service.model.ChapterContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

/**
 * Chapters and bookmarks as JSON files: books/<bookId>/<chapterId>.json and bookmarks/<bookId>.json
 * under the app's files folder.
 */
public class BookStore {
    private static final Gson gson = new Gson();

    private static File bookDir(Context context, int bookId) {
        return new File(context.getFilesDir(), "books/" + bookId);
    }

    private static File chapterFile(Context context, int bookId, int chapterId) {
        return new File(bookDir(context, bookId), chapterId + ".json");
    }

    private static File bookmarkFile(Context context, int bookId) {
        File dir = new File(context.getFilesDir(), "bookmarks");
        // Created on every call, reads included, so saveBookmarks can write without creating the
        // folder itself.
        dir.mkdirs();
        return new File(dir, bookId + ".json");
    }

    public static boolean saveChapter(Context context, int bookId, int chapterId, ChapterContent chapter) {
        // The book folder has to exist before FileUtils writes the chapter file; the boolean
        // returned is the write's result.
        bookDir(context, bookId).mkdirs();
        return FileUtils.writeString(chapterFile(context, bookId, chapterId), gson.toJson(chapter));
    }

    public static boolean isChapterCached(Context context, int bookId, int chapterId) {
        // Only the file's presence is tested; its contents are not read or parsed.
        return chapterFile(context, bookId, chapterId).exists();
    }

    /**
     * Null when the chapter is not stored.
     */
    public static ChapterContent loadChapter(Context context, int bookId, int chapterId) {
        File file = chapterFile(context, bookId, chapterId);
        if (!file.exists()) {
            return null;
        }
        return gson.fromJson(FileUtils.readFile(file), ChapterContent.class);
    }

    /**
     * Deletes the book's stored chapters.
     */
    public static void deleteBookCache(Context context, int bookId) {
        FileUtils.deleteFile(bookDir(context, bookId));
    }

    /**
     * Null when the book has no stored bookmarks.
     */
    public static List<BookMarkItem> loadBookmarks(Context context, int bookId) {
        File file = bookmarkFile(context, bookId);
        if (!file.exists()) {
            return null;
        }
        // The TypeToken keeps the element type, so Gson builds BookMarkItem objects rather than
        // generic maps.
        return gson.fromJson(FileUtils.readFile(file), new TypeToken<List<BookMarkItem>>() {}.getType());
    }

    public static void saveBookmarks(Context context, int bookId, List<BookMarkItem> bookmarks) {
        FileUtils.writeString(bookmarkFile(context, bookId), gson.toJson(bookmarks));
    }
}
