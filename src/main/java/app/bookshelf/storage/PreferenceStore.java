/*
 * Reads and writes typed settings in the private SharedPreferences file "reader". Getters fall
 * back to a default when a key is unset, and setters commit with apply, so the disk write happens
 * asynchronously.
 */
package app.bookshelf.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.evveza.adreader.service.model.ReadSettingInfo;
import com.google.gson.Gson;
import com.jiangeng.txtqb.R;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class PreferenceStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("reader", Context.MODE_PRIVATE);
    }

    public static String getUserId(Context context) {
        // Empty string when no user id has been stored; ApiClient and UrlUtils send it as it is.
        return prefs(context).getString("userId", "");
    }

    public static int getBookId(Context context) {
        return prefs(context).getInt("bookId", 0);
    }

    public static String getSex(Context context) {
        return prefs(context).getString("sex", "");
    }

    public static String getRemovedBookIds(Context context) {
        return prefs(context).getString("removedBookIds", "");
    }

    public static void setRemovedBookIds(Context context, String ids) {
        prefs(context).edit().putString("removedBookIds", ids).apply();
    }

    /**
     * The book server's base URL, ending with "/".
     */
    public static String getServerUrl(Context context) {
        // A stored serverUrl takes precedence over the server_url string resource.
        return prefs(context).getString("serverUrl", context.getString(R.string.server_url));
    }

    /**
     * Null until the reader stores its settings.
     */
    public static ReadSettingInfo getReadSettingInfo(Context context) {
        // With nothing stored, Gson is given null and returns null.
        return new Gson().fromJson(prefs(context).getString("readSetting", null), ReadSettingInfo.class);
    }

    public static void saveReadSettingInfo(Context context, ReadSettingInfo info) {
        prefs(context).edit().putString("readSetting", new Gson().toJson(info)).apply();
    }
}
