/*
 * Stateless helpers for strings, JSON, unit conversion and app or device identifiers; the
 * identifier getters return an empty string instead of throwing when the value is absent.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class CommonUtils {

  public static boolean isEmpty(String text) {
    return text == null || text.length() == 0;
  }

  public static <T> T fromJson(Object json, Type type) {
    // String.valueOf turns a null argument into the text "null", which Gson parses to null.
    return new Gson().fromJson(String.valueOf(json), type);
  }

  public static int spToPx(Context context, float sp) {
    // Adding 0.5 before the cast rounds positive values to the nearest pixel, e.g. 14sp at
    // scaledDensity 2.75 gives 38.5 + 0.5, cast to 39.
    return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5F);
  }

  public static String getAppVersion(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }

  // The channel is the manifest's "channel" meta-data.
  public static String getChannelId(Context context) {
    try {
      ApplicationInfo info = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      return info.metaData == null ? "" : info.metaData.getString("channel", "");
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }

  public static String getDeviceId(Context context) {
    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    return androidId == null ? "" : androidId;
  }

  // Seconds since the epoch.
  public static String getCurrentTime() {
    // Integer division drops the milliseconds, e.g. 5999 ms gives "5".
    return "" + System.currentTimeMillis() / 1000;
  }
}
