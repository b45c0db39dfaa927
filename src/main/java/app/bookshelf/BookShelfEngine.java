package app.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.bookshelf.report.CrashReporter;
import app.bookshelf.storage.BookShelfDao;
import app.bookshelf.storage.BookStore;
import app.bookshelf.storage.PreferenceStore;
import app.util.CommonUtils;

import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.service.advertisement.adObject.AdBookCover;
import com.evveza.adreader.service.advertisement.service.AdEventObject;
import com.evveza.adreader.service.model.AdContent;
import com.evveza.adreader.service.model.BookInfo;
import com.evveza.adreader.service.model.BookShelfItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BookShelfEngine {
    private AdBookCover adCover = new AdBookCover(new AdEventObject.AdEventObjectListener() {
        @Override
        public void showed(AdContent adContent) {
            // 广告以一本固定 id 的书籍形式放入书架
            BookShelfItem adItem = new BookShelfItem();
            adItem.setBookType(11);
            adItem.setBookId(-268435457);
            adItem.setBookName(adContent.getAppKey());
            adItem.setDataOffset(adContent.getSiteId());
            adItem.setAuthor(adContent.getCp());
            adItem.refreshReadTime();
            // Raises the sort key by 360000 so that the descending sort in addItem places the ad
            // above items read within that margin.
            adItem.setReadTimer(adItem.getReadTimer() + 360000);
            // The showing is reported before the entry is added and the shelf view is refreshed.
            ApiClient.getInstance().reportAdShown(context, adContent.getPlaceId(), adItem.getBookId(), false);
            BookShelfEngine.this.addItem(adItem);
            ((EvveZaApplication) BookShelfEngine.this.context.getApplicationContext()).getMainActivity().bookshelfFrament().refreshView();
        }

        @Override
        public void closed() {
        }
    });


    private Context context;
    /**
     * Message 1 runs the shelf sync and message 2 loads the ad. A Handler built without a Looper
     * binds to the constructing thread's Looper, so the engine must be created on such a thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 同步书架并每 10 分钟重复一次
                    BookShelfEngine.this.syncWithServer();
                    // This message keeps rescheduling itself until cancelRefresh removes pending
                    // messages of type 1.
                    BookShelfEngine.this.messageHandler.sendEmptyMessageDelayed(1, 600000L);
                    return;
                case 2:
                    BookShelfEngine.this.adCover.load();
                    return;
                default:
                    return;
            }
        }
    };
    private ShelfListener listener;
    List<BookShelfItem> shelfItems;

    public interface ShelfListener {
        void onShelfChanged();
    }

    public BookShelfEngine(Context context, ShelfListener listener) {
        this.context = context;
        this.listener = listener;
        loadShelf();
    }

    /**
     * Loads only once; a later call keeps the current list.
     */
    private void loadShelf() {
        if (this.shelfItems != null) {
            return;
        }
        this.shelfItems = new ArrayList();
        BookShelfDao.getInstance(this.context).loadAll(this.shelfItems, BookShelfItem.class);
        sortByReadTime();
    }

    /**
     * Called before markUpdated, so only ids in the latest response stay flagged.
     */
    private synchronized void clearUpdateFlags() {
        for (BookShelfItem item :shelfItems) {
            item.setUpdate(false);
        }
    }

    public synchronized BookShelfItem getItemByBookId(int bookId) {
        int index = indexOfBookId(bookId);
        if (index < 0) {
            return null;
        }
        return this.shelfItems.get(index);
    }

    public void cancelRefresh() {
        messageHandler.removeMessages(1);
    }

    public int size() {
        return shelfItems.size();
    }

    public synchronized void sortByReadTime() {
        // Newest read time first.
        Collections.sort(shelfItems, (a, b) -> Long.compare(b.getReadTimer(), a.getReadTimer()));
    }

    /**
     * Every call starts another self-repeating chain of message 1; cancelRefresh stops all of
     * them.
     */
    public void scheduleRefresh() {
        messageHandler.sendEmptyMessageDelayed(1, 10000L);
    }

    public void scheduleAdLoad() {
        messageHandler.sendEmptyMessageDelayed(2, 2000L);
    }

    /**
     * Sends "id-source," for each non-ad item, e.g. "12-3,45-1,", with the trailing comma kept.
     * Failures are only logged.
     */
    public synchronized void syncBookSources() {
        try {
            String bookSources = "";
            for (BookShelfItem item : shelfItems) {
                if (!item.isAd()) {
                    bookSources = bookSources + item.getBookId() + "-" + item.getSource() + ",";
                }
            }
            ApiClient.getInstance().uploadBookSources(context, bookSources);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized int indexOfBookId(int bookId) {
        for (int i = 0; i < shelfItems.size(); i++) {
            if (shelfItems.get(i).getBookId() == bookId) {
                return i;
            }
        }
        return -1;
    }

    private synchronized void markUpdated(int bookId) {
        for (BookShelfItem item : shelfItems) {
            if (item.getBookId() == bookId) {
                item.setUpdate(true);
                return;
            }
        }
    }

    /**
     * Returns the live list, not a copy, and reads it without taking the lock.
     */
    public List<BookShelfItem> getShelfItems() {
        return shelfItems;
    }

    /**
     * Re-sorts and notifies only when the item is not already first. On an empty shelf get(0)
     * throws, and the exception is reported.
     */
    public synchronized void updateReadTime(BookShelfItem item) {
        item.refreshReadTime();
        BookShelfDao.getInstance(context).update(item);
        try {
            if (shelfItems.get(0) != item) {
                sortByReadTime();
                listener.onShelfChanged();
            }
        } catch (Exception e) {
            CrashReporter.report(this.context, e);
            e.printStackTrace();
        }
    }

    /**
     * An out-of-range index falls back to 0; an empty shelf still throws.
     */
    public synchronized BookShelfItem getItemAt(int index) {
        if (index < 0 || index >= shelfItems.size()) {
            index = 0;
        }
        return shelfItems.get(index);
    }

    /**
     * The chapter count never decreases: a lower value returns false and writes nothing.
     */
    public synchronized boolean updateChapterCount(int bookId, int chapterCount) {
        int index = indexOfBookId(bookId);
        if (index < 0) {
            return false;
        }
        if (chapterCount < shelfItems.get(index).getChapterCount()) {
            return false;
        }
        shelfItems.get(index).setChapterCount(chapterCount);
        BookShelfDao.getInstance(this.context).update(shelfItems.get(index));
        return true;
    }

    /**
     * Sends "id:count;" for each non-ad item, e.g. "12:30;45:8;". The callback expects a JSON list
     * of book id strings.
     */
    public synchronized void syncWithServer() {
        try {
            String chapterCounts = "";
            for (BookShelfItem item : shelfItems) {
                if (!item.isAd()) {
                    chapterCounts = chapterCounts + item.getBookId() + ":" + item.getChapterCount() + ";";
                }
            }
            ApiClient.getInstance().checkBookUpdates(context, chapterCounts, (response) -> {
                List<String> bookIds = CommonUtils.fromJson(response, (new BookIdListTypeToken(this)).getType());
                clearUpdateFlags();
                if (bookIds.size() > 0) {
                    Set<Integer> idSet = new HashSet();
                    for (String id : bookIds) {
                        // Each returned id must be numeric, or parseInt throws inside the
                        // callback.
                        markUpdated(Integer.parseInt(id));
                        idSet.add(Integer.parseInt(id));
                    }
                    updateLatestChapters(idSet);
                }
                listener.onShelfChanged();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts without waiting for the update response. It waits on the engine lock until this
        // method returns.
        new Thread(() -> {
            persistShelf();
        }).start();
    }

    public synchronized boolean containsBookId(int bookId) {
        try {
            if (indexOfBookId(bookId) >= 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Order: report, delete the row, drop it from memory, record the id, then delete cached files.
     */
    public synchronized boolean removeBook(int bookId) {
        int index = indexOfBookId(bookId);
        if (index < 0) {
            return false;
        }
        if (shelfItems.get(index).isAd()) {
            // The context must be an Activity here, or the cast throws.
            WebViewActivity.show((Activity) context, "http://reader.example/h5/ucenter/privilegeAd?YYFullScreen=1", "account", "");
        }
        ApiClient.getInstance().reportShelfAction(context, shelfItems.get(index).getBookId(), shelfItems.get(index).getChapterIndex(), "del", shelfItems.get(index).getSource());
        BookShelfDao.getInstance(context).delete(shelfItems.get(index));
        shelfItems.remove(index);
        // Appends "|id" to the stored ids, e.g. "|7" becomes "|7|42". Ids removed again are
        // appended again.
        String removedIds = PreferenceStore.getRemovedBookIds(this.context) + "|" + bookId;
        //记录已移除书籍的 id
        PreferenceStore.setRemovedBookIds(this.context, removedIds);

        BookStore.deleteBookCache(context, bookId);
        return true;
    }

    /**
     * Returns true only when a new item was inserted. It returns false for an existing book or on
     * any exception.
     */
    public synchronized boolean addBook(BookInfo bookInfo, int chapterIndex, boolean sort, boolean resetPosition) {
        int index;
        try {
            index = indexOfBookId(bookInfo.getSiteBookID());
            if (index < 0) {
                ApiClient.getInstance().reportShelfAction(context, bookInfo.getSiteBookID(), chapterIndex, "add", bookInfo.getSource());
                BookShelfItem bookShelfItem = new BookShelfItem(bookInfo);
                bookShelfItem.setChapterIndex(chapterIndex);
                shelfItems.add(bookShelfItem);
                BookShelfDao.getInstance(context).insert(bookShelfItem);
            } else {
                shelfItems.get(index).refreshReadTime();
                // resetPosition affects existing items only; a new item always starts at
                // chapterIndex.
                if (resetPosition) {
                    shelfItems.get(index).setDisplayOffset(0);
                    shelfItems.get(index).setDataOffset(0);
                    shelfItems.get(index).setChapterIndex(chapterIndex);
                }
                shelfItems.get(index).setCopyrightName(bookInfo.getCopyrightName());
                shelfItems.get(index).setAuthor(bookInfo.getAuthor());
                BookShelfDao.getInstance(context).update(shelfItems.get(index));
            }
            if (sort) {
                sortByReadTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return index < 0;
    }

    /**
     * Notifies the listener only when syncShelf reports true; exceptions are silently ignored.
     */
    public synchronized void persistShelf() {
        try {
            if (ApiClient.getInstance().syncShelf(context, shelfItems)) {
                listener.onShelfChanged();
            }
        } catch (Exception ignored) { }
    }

    /**
     * The thread holds the engine lock for the whole loop, downloads included, so other
     * synchronized calls wait.
     */
    private void updateLatestChapters(Set<Integer> bookIds) {
        try {
            new Thread(() -> {
                synchronized (BookShelfEngine.this) {
                    ChapterLoader chapterLoader = new ChapterLoader();
                    for (BookShelfItem item : shelfItems) {
                        if (!item.isAd() && bookIds.contains(item.getBookId())) {
                            // Downloads only when the current chapter loads with content and has
                            // no next chapter.
                            if (chapterLoader.load(context, item.getBookId(), item.getChapterIndex()) && chapterLoader.nextChapterId(context) == 0) {
                                Log.d("bookShelfEngine", "updateLatestChapter: " + item.getBookId() + " " + item.getBookName());
                                ApiClient.getInstance().downloadChapter(context, item.getBookId(), item.getBookName(), item.getChapterIndex(), true, null);
                            }
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike addBook, this does no duplicate check and does not write to BookShelfDao.
     */
    public synchronized void addItem(BookShelfItem bookShelfItem) {
        this.shelfItems.add(bookShelfItem);
        sortByReadTime();
    }
}
