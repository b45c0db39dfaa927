/*
 * Formats an epoch-millisecond time with a caller pattern, in the device's default time zone.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

  public static String formatDate(long time, String pattern) {
    Date date = new Date(time);
    return new SimpleDateFormat(pattern).format(date);
  }
}
