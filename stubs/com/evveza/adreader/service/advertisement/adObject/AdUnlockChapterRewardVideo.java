package com.evveza.adreader.service.advertisement.adObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.bookshelf.storage.PreferenceStore;

import com.evveza.adreader.service.model.AdContent;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lib.ad.core.AdSdkManager;

/**
 * Stand-in for the ad service's reward video that unlocks chapters: the video completes at once,
 * and, as the ad network does, the completion is reported to the book server with the app's signed
 * params; when the server takes it, the listener hears of it on the UI thread.
 */
public class AdUnlockChapterRewardVideo {
    private AdVideoListener listener;

    public void setAdVideoListener(AdVideoListener listener) {
        this.listener = listener;
    }

    public void show(String params, int bookId, int chapterId) {
        Context context = AdSdkManager.getInstance().getApplication();
        String url = PreferenceStore.getServerUrl(context) + "video/unlock";
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    new Handler(Looper.getMainLooper()).post(() ->
                            listener.onVideoCompleted(context, new AdContent("unlock_chapter", "激励视频", "广告位", 0)));
                }
                connection.disconnect();
            } catch (IOException e) {
                Log.w("AdUnlockChapterRewardVideo", "report of chapter " + chapterId, e);
            }
        }).start();
    }
}
