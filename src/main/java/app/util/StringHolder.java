/*
 * Shares an empty string through a static field that is not final.
 */
package app.util;

public class StringHolder {
  public static String EMPTY_TEXT = "";
}
