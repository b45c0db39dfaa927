/*
 * Chapter purchase panel shown in place of a paid chapter. setData fills price and balance, shows
 * the video-unlock and VIP rows only when the pay info allows them, and wires the auto-buy toggle,
 * buy or recharge button, reward video and VIP page. When a reward video completes, the panel
 * reports success through the stored context. applyTheme recolours the text and switches a mask
 * for cover mode. The context is cast to Activity, ReadActivity and ChapterBuyDialog.BuyCallback,
 * so it must be all three.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.reader.core.bookshelf.BookshelfManager;
import app.util.ApiParams;

import com.jiangeng.txtqb.R;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.service.advertisement.adObject.AdUnlockChapterRewardVideo;
import com.evveza.adreader.service.advertisement.adObject.AdVideoListener;
import com.evveza.adreader.service.model.AdContent;
import com.evveza.adreader.service.model.DLChapterPayInfo;
import com.evveza.adreader.view.dialog.ChapterBuyDialog;

public class PayingView extends RelativeLayout implements AdVideoListener {

    /**
     * Stored from the constructor; onVideoCompleted uses this one rather than the context it is
     * passed.
     */
    Context context;

    /**
     * One-element array so the click lambdas can flip the auto-buy choice; setData resets it to
     * true.
     */
    final boolean[] autoBuySelected = {true};

    public PayingView(Context context) {
        this(context, null);
    }

    /**
     * Only this constructor, also reached from the one-argument one, inflates the layout; the
     * three-argument one alone leaves the panel without child views.
     */
    public PayingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.chapter_paying, this);
        this.context = context;
    }

    public PayingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setTouchEventListener(ScreenAdView.TouchEventListener trigger) {
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void onVideoCompleted(Context context, AdContent adContent) {
        ApiParams.logInfo("PayingView", "adRewardVideoCompleted: exchange by ad video, thread:" + Thread.currentThread().getId());
        ApiParams.logInfo("PayingView", "adRewardVideoCompleted: context=" + this.context);
        ((ReadActivity) this.context).buySucceed();
    }

    public void setData(ChapterPageData pageData) {
        Context context = getContext();
        DLChapterPayInfo payInfo = pageData.getPayInfo();
        ApiParams.logInfo("PayingView", "setData: context=" + context);
        String strPrice = "价格:" + payInfo.getPrice() + "阅币";
        String strBalance = "余额:" + payInfo.getBalance() + "阅币";

        // Remaining unlocks are total minus used, for example 5 - 2 = 3; the video row shows only
        // when the open flag is 1 and at least one remains.
        int videoTimes = payInfo.getUnlockTotal() - payInfo.getUnlockUsed();
        String adText = "观看视频兑换" + payInfo.getUnlockPer() + "章内容（剩余" + videoTimes + "次）";
        ((TextView) findViewById(R.id.paying_price)).setText(strPrice);
        ((TextView) findViewById(R.id.paying_balance)).setText(strBalance);

        if (payInfo.getIsOpenVideo() == 1 && videoTimes > 0) {
            findViewById(R.id.paying_ll_video).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.paying_tv_video)).setText(adText);
        } else {
            findViewById(R.id.paying_ll_video).setVisibility(View.GONE);
        }

        Button buyButton = findViewById(R.id.paying_button);
        // A balance equal to the price counts as enough, so the plain subscribe label is shown.
        if (pageData.getPayInfo().getBalance() < pageData.getPayInfo().getPrice()) {
            buyButton.setText("充值订阅本章");
        } else {
            buyButton.setText("订阅本章");
        }

        if (payInfo.getIsVipFree() == 1) {
            findViewById(R.id.paying_ll_vip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.paying_ll_vip).setVisibility(View.GONE);
        }

        ImageView selectIv = findViewById(R.id.iv_select_icon);
        selectIv.setImageResource(R.drawable.icon_selected);
        autoBuySelected[0] = true;
        // Each tap flips the choice and swaps the check icon to match; it is read only when the
        // buy button is pressed.
        findViewById(R.id.ll_subscribe).setOnClickListener(v -> {
            autoBuySelected[0] = !autoBuySelected[0];
            if (autoBuySelected[0]) {
                selectIv.setImageResource(R.drawable.icon_selected);
            } else {
                selectIv.setImageResource(R.drawable.icon_normal);
            }
        });


        buyButton.setOnClickListener(v -> {
            if (pageData.getPayInfo().getBalance() < pageData.getPayInfo().getPrice()) {
                // Balance and price are compared again at click time; the choice is appended to
                // the recharge address as the text true or false.
                String payUrl = payInfo.getRechargeUrl() + "&auto_buy=" + autoBuySelected[0];
                ApiParams.logInfo("PayingView", "setData: getRechargeUrl=" + payUrl);
                BookshelfManager.getInstance().openWebPage(context, "充值", payUrl);
            } else {
                // With enough balance, auto-buy is switched on in the manager, the purchase is
                // confirmed through the context as a BuyCallback, and only then is the dialog
                // given the toggle's value.
                BookshelfManager.getInstance().setAutoBuy(true);
                ChapterBuyDialog.confirmBuy((ChapterBuyDialog.BuyCallback) context);
                ChapterBuyDialog.setAutoBuy(autoBuySelected[0]);
            }

        });

        findViewById(R.id.paying_ll_video).setOnClickListener(v -> {
            ((Activity) context).runOnUiThread(() -> {
                try {
                    // A new reward video is created on each tap, with this panel as the listener
                    // that will receive onVideoCompleted; failures are only printed.
                    AdUnlockChapterRewardVideo video = new AdUnlockChapterRewardVideo();
                    video.setAdVideoListener(this);

                    String params = ApiParams.buildUnlockChapterParams(context, pageData.getChapterId(), pageData.getBookId());
                    video.show(params, pageData.getChapterId(), pageData.getBookId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
             });
        });
        findViewById(R.id.paying_ll_vip).setOnClickListener(v -> {
            ((Activity) context).runOnUiThread(() -> {
                try {
                    // Opens the VIP page from the pay info on the UI thread; failures are only
                    // printed.
                    ApiParams.logInfo("PayingView", "setData: getVipUrl=" + payInfo.getVipUrl());
                    BookshelfManager.getInstance().openWebPage(context, "购买会员", payInfo.getVipUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        });
    }

    // 设置按照主题颜色
    public void applyTheme(int textColor, boolean hasCover) {
        // Text colours are applied in both modes. Cover mode also shows the mask and colours the
        // button, while the other mode hides the mask and makes the button text white. A missing
        // view is caught and printed.
        try {
            TextView promptView = findViewById(R.id.paying_prompt);
            TextView priceView = findViewById(R.id.paying_price);
            TextView balanceView = findViewById(R.id.paying_balance);
            TextView tvSubscribe = findViewById(R.id.tv_subscribe);
            promptView.setGravity(Gravity.CENTER);
            promptView.setTextColor(textColor);
            priceView.setTextColor(textColor);
            balanceView.setTextColor(textColor);
            tvSubscribe.setTextColor(textColor);
            View maskView = findViewById(R.id.paying_screen_mask);

            if (hasCover) {
                maskView.setVisibility(View.VISIBLE);
                promptView.setTextColor(textColor);
                priceView.setTextColor(textColor);
                balanceView.setTextColor(textColor);
                tvSubscribe.setTextColor(textColor);
                ((Button) findViewById(R.id.paying_button)).setTextColor(textColor);
            } else {
                maskView.setVisibility(View.GONE);
                ((Button) findViewById(R.id.paying_button)).setTextColor(Color.WHITE);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
