/*
 * Writes messages to Logcat under the tag "readertag", but only when AppUtils.isAppDebug() reports
 * a debuggable build.
 */
package app.util;

import android.util.Log;

import com.blankj.utilcode.util.AppUtils;

public class Logger {

  public static void logDebug(String message) {
    if (AppUtils.isAppDebug()) {
      Log.d("readertag", message);
    }
  }

  public static void logError(String message) {
    if (AppUtils.isAppDebug()) {
      Log.e("readertag", message);
    }
  }
}
