/*
 * Builds signed request data and offers small formatting and device helpers. Each builder puts
 * values into a TreeMap so keys come out sorted, joins them as key=value pairs with '&', drops the
 * leading '&', and hashes the result with md5. Two builders attach that hash to a model serialized
 * by Gson; the third appends it to a URL. The only mutable state is lastClickTime, shared by every
 * isFastClick caller.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.bookshelf.storage.PreferenceStore;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.Gson;
import com.evveza.adreader.service.model.GameVideoExtra;
import com.evveza.adreader.service.model.UnlockChapterExtra;
import com.evveza.adreader.wxapi.WechatApi;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ApiParams {
  /**
   * Time of the previous isFastClick call in epoch milliseconds; it starts at 0, so the first call
   * sees the interval as passed.
   */
  private static long lastClickTime;
  private static int clickIntervalMs = 1000;

  public static String intToHex(int value, Context context) {
    return Integer.toHexString(value);
  }

  public static void logReadView(String format, Object... args) {
    logWithThrowable("ReadView", null, format, args);
  }

  public static final String getCurrentDate() {
    return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
  }

  // Returns true when called again within the click interval.
  public static boolean isFastClick() {
    long now = System.currentTimeMillis();
    // Strict comparison: calls 800 ms apart give 800 > 1000 false, so the method returns true;
    // exactly 1000 ms apart also counts as fast.
    boolean intervalPassed = now - lastClickTime > clickIntervalMs;
    // Updated on every call, fast or not, so a run of taps each under 1000 ms apart keeps
    // reporting fast however long the run lasts.
    lastClickTime = now;
    return !intervalPassed;
  }

  public static int dpToPx(Context context, float dp) {
    // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density 2.75
    // gives 27.5 + 0.5 = 28 px.
    return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
  }

  public static String getNetworkTypeName() {
    // Any other type the library reports maps to "unknown".
    switch (NetworkUtils.getNetworkType()) {
      case NETWORK_WIFI:
        return "wifi";
      case NETWORK_2G:
        return "2G";
      case NETWORK_3G:
        return "3G";
      case NETWORK_4G:
        return "4G";
      default:
        return "unknown";
    }
  }

  public static void logReadViewError(Throwable throwable, String format, Object... args) {
    logWithThrowable("ReadView", throwable, format, args);
  }

  public static String md5(String text) {
    // Null or empty input yields "" without hashing; so does a failure in the digest.
    if (TextUtils.isEmpty(text)) {
      return "";
    }
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
      int length = digest.length;
      String result = "";
      for (int index = 0; index < length; index++) {
        String hex = Integer.toHexString(digest[index] & 0xff);
        // Pads single-digit bytes: 0x0a gives "a", padded to "0a", keeping the result at 32
        // lowercase hex characters.
        if (hex.length() == 1) {
          hex = "0" + hex;
        }
        result = result + hex;
      }
      return result;
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  public static String formatString(String format, Object... args) {
    return new Formatter(Locale.getDefault()).format(format, args).toString();
  }

  public static boolean isAliyunUrl(String url) {
    return url.contains("aliyuncs.com");
  }

  /**
   * Returns the JSON of an UnlockChapterExtra with type 2 whose sign covers only the fields put
   * into the map below; a field set on the model but left out of the map goes out unsigned.
   */
  public static String buildUnlockChapterParams(Context context, int bookId, int chapterId) {
    UnlockChapterExtra extra = new UnlockChapterExtra();
    extra.setAppId(context.getPackageName());
    extra.setAppVersion(CommonUtils.getAppVersion(context));
    extra.setChannelId(CommonUtils.getChannelId(context));
    extra.setDeviceId(CommonUtils.getDeviceId(context));
    extra.setUserId(PreferenceStore.getUserId(context));
    extra.setBookId(bookId);
    extra.setChapterId(chapterId);
    String joined = "";
    // ts is stored once and read back through getTs for the map, so the JSON and the signature
    // carry the same timestamp.
    extra.setTs("" + System.currentTimeMillis());
    extra.setType(2);

    // Sorted by key and joined as &key=value pairs for signing.
    Map<String, String> params = new TreeMap<>();
    params.put("type", "" + extra.getType());
    params.put("appId", extra.getAppId());
    params.put("appVersion", extra.getAppVersion());
    params.put("channelId", extra.getChannelId());
    params.put("deviceId", extra.getDeviceId());
    params.put("userId", extra.getUserId());
    params.put("bookId", "" + extra.getBookId());
    params.put("chapterId", "" + extra.getChapterId());
    params.put("ts", extra.getTs());
    // TreeMap iteration gives appId, appVersion, bookId, channelId, chapterId, deviceId, ts, type,
    // userId; a null value is joined as the text "null".
    for (Map.Entry<String, String> entry : params.entrySet()) {
      joined = joined + "&" + entry.getKey() + "=" + entry.getValue();
    }
    // Drops the '&' before the first pair; the map is never empty here, so substring(1) stays in
    // range.
    String signSource = joined.substring(1);
    Logger.logError("getExtra sign:" + signSource);
    extra.setSign(md5(signSource + "&secret=YOUR_SIGN_SECRET"));
    String json = new Gson().toJson(extra);
    Logger.logError("getExtra extraString:" + json);
    return json;
  }

  /**
   * Same signing steps as buildUnlockChapterParams with type 3, plus the caller's open* values and
   * outOrderId, which are signed exactly as given.
   */
  public static String buildGameVideoParams(Context context, String openAppId, String openTs, String openSign,
      String outOrderId) {
    GameVideoExtra extra = new GameVideoExtra();
    extra.setType(3);
    extra.setAppId(context.getPackageName());
    extra.setAppVersion(CommonUtils.getAppVersion(context));
    extra.setChannelId(CommonUtils.getChannelId(context));
    extra.setDeviceId(CommonUtils.getDeviceId(context));
    extra.setUserId(PreferenceStore.getUserId(context));
    String joined = "";
    extra.setTs("" + System.currentTimeMillis());
    extra.setOpenAppId(openAppId);
    extra.setOpenTs(openTs);
    extra.setOpenSign(openSign);
    extra.setOutOrderId(outOrderId);

    Map<String, String> params = new TreeMap<>();
    params.put("type", "" + extra.getType());
    params.put("appId", extra.getAppId());
    params.put("appVersion", extra.getAppVersion());
    params.put("channelId", extra.getChannelId());
    params.put("deviceId", extra.getDeviceId());
    params.put("userId", extra.getUserId());
    params.put("ts", extra.getTs());
    params.put("openAppId", extra.getOpenAppId());
    params.put("openTs", extra.getOpenTs());
    params.put("openSign", extra.getOpenSign());
    params.put("outOrderId", extra.getOutOrderId());
    for (Map.Entry<String, String> entry : params.entrySet()) {
      joined = joined + "&" + entry.getKey() + "=" + entry.getValue();
    }
    String signSource = joined.substring(1);
    Logger.logError("getExtraForGame sign:" + signSource);
    extra.setSign(md5(signSource + "&secret=YOUR_SIGN_SECRET"));
    String json = new Gson().toJson(extra);
    Logger.logError("getExtraForGame extraString:" + json);
    return json;
  }

  /**
   * Returns url with code and sign appended using '&', so url must already carry a query part; the
   * other signed values are not added to the URL.
   */
  public static String buildAdSignData(Context context, String url, String code) {
    String deviceId = CommonUtils.getDeviceId(context);
    String appVersion = CommonUtils.getAppVersion(context);
    String appId = context.getPackageName();
    String userId = PreferenceStore.getUserId(context);
    PreferenceStore.getBookId(context);
    String time = CommonUtils.getCurrentTime();
    String sex = PreferenceStore.getSex(context);
    String channelId = CommonUtils.getChannelId(context);
    int wxInstalled = WechatApi.getInstance().isInstalled() ? 1 : 0;
    // Any sex other than "girl", null included, is signed as "boy".
    String sexParam = !"girl".equals(sex) ? "boy" : sex;
    Map<String, String> params = new TreeMap<>();
    params.put("platId", "2");
    params.put("deviceId", deviceId);
    params.put("appVersion", appVersion);
    params.put("appId", appId);
    params.put("userId", userId);
    params.put("time", time);
    params.put("sex", sexParam);
    params.put("channelId", channelId);
    String joined = "";
    // A null code becomes the text "null" both in the signature and in the returned URL.
    params.put("code", "" + code);
    params.put("wx", "" + wxInstalled);
    for (Map.Entry<String, String> entry : params.entrySet()) {
      joined = joined + "&" + entry.getKey() + "=" + entry.getValue();
    }
    String signSource = joined.substring(1);
    LogUtils.d("getReaderAdSignData sign:" + signSource);
    // Two-stage hash: md5 of the sorted pairs is wrapped as p=<hash>&s=<salt> and hashed again,
    // giving a 32-character hex sign.
    String sign = md5(formatString("p=%s&s=%s", new Object[] {md5(signSource), "YOUR_AD_SIGN_SALT"}));
    LogUtils.d("getReaderAdSignData format sign:"
        + formatString("p=%s", new Object[] {md5(sign)}));
    return url + "&code=" + code + "&sign=" + sign;
  }

  public static final String getCurrentDateTime() {
    // New SimpleDateFormat per call, using the default locale and device time zone; HH is the
    // 24-hour clock.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
  }

  public static String getStringRes(Context context, int resId) {
    // Any failure, such as an unknown resource id, returns "" instead of throwing.
    try {
      return context.getResources().getString(resId);
    } catch (Exception e) {
      return "";
    }
  }

  public static void logDebug(String tag, String format, Object... args) {
  }

  public static void logWithThrowable(String tag, Throwable throwable, String format, Object... args) {
  }

  public static void logWarn(String format, Object... args) {
  }

  public static void logInfo(String tag, String format, Object... args) {
  }
}
