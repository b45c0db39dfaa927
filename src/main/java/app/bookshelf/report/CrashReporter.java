package app.bookshelf.report;

import android.content.Context;
import android.util.Log;

/**
 * Reports an exception that the app caught and went on from; here it goes to the log.
 */
public class CrashReporter {
    public static void report(Context context, Throwable throwable) {
        Log.e("CrashReporter", context.getPackageName() + ": caught", throwable);
    }
}
