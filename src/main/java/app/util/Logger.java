package app.util;

import android.util.Log;

public class Logger {

  public static void logDebug(String message) {
    if (com.blankj.utilcode.util.a_2.c()) {
      Log.d("readertag", message);
    }
  }

  public static void logError(String message) {
    if (com.blankj.utilcode.util.a_2.c()) {
      Log.e("readertag", message);
    }
  }
}
