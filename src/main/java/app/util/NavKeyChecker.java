/*
 * Reports true only when the device has both a permanent menu key and a back key (key code 4,
 * KEYCODE_BACK).
 */
package app.util;

import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.ViewConfiguration;

public class NavKeyChecker {

  public static boolean hasPermanentMenuAndBackKey(Context context) {
    boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
    boolean hasBackKey = KeyCharacterMap.deviceHasKey(4);
    return hasMenuKey && hasBackKey;
  }
}
