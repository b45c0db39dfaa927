/*
 * Converts density-independent pixels to pixels: dpToPx returns a float, and dpToPxInt hands the
 * work to ApiParams.dpToPx.
 */
package app.util;

import android.content.Context;

public class ScreenUtils {

  public static float dpToPx(Context context, float dp) {
    return dp * context.getResources().getDisplayMetrics().density;
  }

  public static int dpToPxInt(Context context, float dp) {
    return ApiParams.dpToPx(context, dp);
  }
}
