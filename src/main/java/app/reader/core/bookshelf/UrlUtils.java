/*
 * Appends the package name, app version, channel, device id and user id to a web address, joining
 * with "&" when the address already has a query and with "?" otherwise.
 */
package app.reader.core.bookshelf;

import android.content.Context;

import app.bookshelf.storage.PreferenceStore;
import app.util.CommonUtils;

/**
 * Web page addresses with the app's common parameters.
 */
public class UrlUtils {

    public static String buildUrl(Context context, String url) {
        return url + (url.contains("?") ? "&" : "?") + "appId=" + context.getPackageName()
                + "&appVersion=" + CommonUtils.getAppVersion(context)
                + "&channelId=" + CommonUtils.getChannelId(context)
                + "&deviceId=" + CommonUtils.getDeviceId(context)
                + "&userId=" + PreferenceStore.getUserId(context);
    }
}
