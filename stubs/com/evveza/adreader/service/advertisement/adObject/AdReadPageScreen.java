package com.evveza.adreader.service.advertisement.adObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad service's reader ads: one plain placeholder ad page every N text pages (the
 * "adPageInterval" setting, 0 for none), never on paid chapters. The ad shows in the reader's ad
 * container, lets the page turn over it, and offers a reward video that here completes at once and
 * removes the ad pages for the rest of the session.
 */
public class AdReadPageScreen {
    private ViewGroup container;
    private AdReadPageScreenListener listener;
    private LinearLayout adView;
    private TextView titleView;
    private boolean loaded;
    private boolean showing;
    private boolean rewardVideoEffect;

    public interface AdReadPageScreenListener {
        void adShowPreFinished();

        void adReadPageScreenHide();

        void adRewardVideoCompleted();
    }

    public void init(ViewGroup container, AdReadPageScreenListener listener) {
        this.container = container;
        this.listener = listener;
        Context context = container.getContext();
        adView = new LinearLayout(context);
        adView.setOrientation(LinearLayout.VERTICAL);
        adView.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setText("广告");
        titleView.setTextSize(28);
        adView.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button video = new Button(context);
        video.setText("看视频，免广告");
        video.setOnClickListener(v -> {
            rewardVideoEffect = true;
            hide();
            listener.adRewardVideoCompleted();
        });
        adView.addView(video, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setVisibility(View.GONE);
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void load(int bookId, int chapterIndex, boolean vip) {
        loaded = true;
        listener.adShowPreFinished();
    }

    public void loadOnState(int bookId, int chapterIndex, boolean vip) {
        loaded = true;
    }

    /**
     * The one placeholder has no other ad to switch to and no loading to show.
     */
    public void switchingAd() {
    }

    public void setStateLoading() {
    }

    public void setStateShowing() {
    }

    public boolean isAdCanShow() {
        return loaded && !rewardVideoEffect;
    }

    public boolean shouldHideScreenAd(boolean vip) {
        return vip;
    }

    public int getPageNumForDisplay() {
        return container.getContext().getSharedPreferences("reader", Context.MODE_PRIVATE).getInt("adPageInterval", 5);
    }

    public boolean isRewardVideoEffect() {
        return rewardVideoEffect;
    }

    public boolean isAdCanFlip() {
        return true;
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
        showing = true;
    }

    /**
     * Paid chapters show no ad.
     */
    public boolean show(boolean vip) {
        if (vip || !isAdCanShow()) {
            return false;
        }
        show();
        return true;
    }

    public void hide() {
        adView.setVisibility(View.GONE);
        showing = false;
        listener.adReadPageScreenHide();
    }

    public boolean isShow() {
        return showing;
    }

    public void bringToFront() {
        container.bringToFront();
    }

    public void translateView(float x, float y) {
        container.scrollTo((int) x, (int) y);
    }

    public void setColor(int themeIndex, int bgColor, int textColor, int titleColor, boolean night, boolean parchment) {
        adView.setBackgroundColor(bgColor);
        titleView.setTextColor(titleColor);
    }

    /**
     * The ad page's picture while it turns: the placeholder's word on the page colour.
     */
    public boolean drawBitmap(Bitmap bitmap, int bgColor, int textColor) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(bitmap.getWidth() / 8f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("广告", bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, paint);
        return true;
    }

    /**
     * The placeholder plays nothing, so there is nothing to pause or resume.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void release() {
        container.removeView(adView);
    }
}
