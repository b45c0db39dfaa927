package app.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.bookshelf.storage.BookShelfDao;
import app.bookshelf.storage.BookStore;
import app.bookshelf.storage.PreferenceStore;
import app.reader.core.bookshelf.BookshelfManager;
import app.util.CommonUtils;

import com.evveza.adreader.service.model.BookInfo;
import com.evveza.adreader.service.model.BookShelfItem;
import com.evveza.adreader.service.model.ChapterContent;
import com.evveza.adreader.service.model.ChapterInfo;
import com.evveza.adreader.service.model.ChapterRecommend;
import com.evveza.adreader.service.model.DLChapterPayInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The book server's client: JSON over HTTP at the "serverUrl" setting. Calls that report or check
 * run off the calling thread; syncShelf and downloadChapter block and are called from workers.
 */
public class ApiClient {
    private static final String TAG = "ApiClient";
    private static final ApiClient instance = new ApiClient();
    private final Gson gson = new Gson();

    public interface ResponseCallback {
        void onResponse(String response);
    }

    /**
     * code 0: failed; 1: the chapter is stored; 2 or 4: it must be paid for, payInfo says how.
     */
    public static class DownloadResult {
        public int code;
        public DLChapterPayInfo payInfo;
    }

    public static ApiClient getInstance() {
        return instance;
    }

    private String request(Context context, String method, String path, String body) throws IOException {
        String url = PreferenceStore.getServerUrl(context) + path + (path.contains("?") ? "&" : "?")
                + "userId=" + encode(PreferenceStore.getUserId(context)) + "&deviceId=" + encode(CommonUtils.getDeviceId(context));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(method + " " + path + ": HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, read);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends without waiting; a failure is only logged.
     */
    private void postInBackground(Context context, String path, String body) {
        new Thread(() -> {
            try {
                request(context, "POST", path, body);
            } catch (IOException e) {
                Log.w(TAG, "postInBackground: " + path, e);
            }
        }).start();
    }

    /**
     * Uploads the shelf with the removed book ids and adds the books that the server's shelf holds
     * and this one lacks. True when books were added.
     */
    public boolean syncShelf(Context context, List<BookShelfItem> items) throws IOException {
        List<Integer> ids = new ArrayList<>();
        for (BookShelfItem item : items) {
            if (!item.isAd()) {
                ids.add(item.getBookId());
            }
        }
        JsonObject body = new JsonObject();
        body.add("books", gson.toJsonTree(ids));
        body.addProperty("removed", PreferenceStore.getRemovedBookIds(context));
        BookInfo[] books = gson.fromJson(request(context, "POST", "shelf/sync", body.toString()), BookInfo[].class);
        boolean changed = false;
        for (BookInfo book : books) {
            if (!ids.contains(book.getSiteBookID())) {
                BookShelfItem item = new BookShelfItem(book);
                // A book's chapter ids run on from its id: it opens at its first chapter.
                item.setChapterIndex(book.getSiteBookID() + 1);
                items.add(item);
                BookShelfDao.getInstance(context).insert(item);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * books is "id:count;..."; the callback gets, on the UI thread, the JSON list of the ids whose
     * chapter count grew.
     */
    public void checkBookUpdates(Context context, String books, ResponseCallback callback) {
        new Thread(() -> {
            try {
                String response = request(context, "GET", "books/updates?books=" + encode(books), null);
                new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(response));
            } catch (IOException e) {
                Log.w(TAG, "checkBookUpdates", e);
            }
        }).start();
    }

    public void uploadBookSources(Context context, String sources) {
        postInBackground(context, "books/sources", sources);
    }

    public void reportShelfAction(Context context, int bookId, int chapterIndex, String action, int source) {
        postInBackground(context, "shelf/action?bookId=" + bookId + "&chapterIndex=" + chapterIndex
                + "&action=" + encode(action) + "&source=" + source, null);
    }

    public void reportAdShown(Context context, String placeId, int bookId, boolean clicked) {
        postInBackground(context, "ad/shown?placeId=" + encode(placeId) + "&bookId=" + bookId + "&clicked=" + clicked, null);
    }

    /**
     * Fetches a chapter and stores it through BookStore; a chapter that costs money comes back as
     * pay info. The callback, when given, gets the server's answer.
     */
    public DownloadResult downloadChapter(Context context, int bookId, String bookName, int chapterId, boolean isPrefetch,
                                          ResponseCallback callback) {
        DownloadResult result = new DownloadResult();
        try {
            String response = request(context, "GET", "chapter?bookId=" + bookId + "&chapterId=" + chapterId
                    + "&prefetch=" + isPrefetch + "&autoBuy=" + BookshelfManager.getInstance().isAutoBuy(), null);
            JsonObject json = JsonParser.parseString(response).getAsJsonObject();
            int code = json.get("code").getAsInt();
            if (code == 1) {
                BookStore.saveChapter(context, bookId, chapterId, gson.fromJson(json.get("chapter"), ChapterContent.class));
            } else if (code == 2 || code == 4) {
                result.payInfo = gson.fromJson(json.get("payInfo"), DLChapterPayInfo.class);
            }
            result.code = code;
            if (callback != null) {
                callback.onResponse(response);
            }
        } catch (Exception e) {
            Log.w(TAG, "downloadChapter: " + bookName + " " + chapterId, e);
        }
        return result;
    }

    /**
     * The books recommended in a book, less those on the shelf; null when the server has none.
     * Blocks: called from a worker.
     */
    public ChapterRecommend fetchRecommend(Context context, int bookId, List<Integer> shelfBookIds) {
        try {
            return gson.fromJson(request(context, "GET", "recommend?bookId=" + bookId + "&shelf="
                    + encode(gson.toJson(shelfBookIds)), null), ChapterRecommend.class);
        } catch (Exception e) {
            Log.w(TAG, "fetchRecommend: " + bookId, e);
            return null;
        }
    }

    /**
     * The book's chapters in order; null when the server cannot be reached. Blocks: called from a
     * worker.
     */
    public List<ChapterInfo> fetchCatalogue(Context context, int bookId) {
        try {
            return Arrays.asList(gson.fromJson(request(context, "GET", "catalogue?bookId=" + bookId, null),
                    ChapterInfo[].class));
        } catch (Exception e) {
            Log.w(TAG, "fetchCatalogue: " + bookId, e);
            return null;
        }
    }

    public void trackEvent(Context context, String eventId, String action, int bookId, String extra) {
        postInBackground(context, "track?event=" + encode(eventId) + "&action=" + encode(action) + "&bookId=" + bookId
                + "&extra=" + encode(extra), null);
    }
}
