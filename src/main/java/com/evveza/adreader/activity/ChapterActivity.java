/*
 * Shows a chapter list page and a bookmark page in a two-page pager, with a night-mode mask and an
 * underline that slides between the two tab titles as the pager scrolls. onCreate sets the layout
 * and window flags, then initViews reads the saved reading settings, parses the book and chapter
 * ids from the intent and builds the pager. The scroll listener moves the underline by setting its
 * left margin from the window x positions of the two titles. When the buy dialog reports success,
 * the chapter page is refreshed.
 */
package com.evveza.adreader.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bookshelf.storage.PreferenceStore;

import com.jiangeng.txtqb.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.service.model.ReadSettingInfo;
import com.evveza.adreader.view.ReaderPage.MarkView;
import com.evveza.adreader.view.ReaderPage.ChapterPageView;
import com.evveza.adreader.view.ViewPager.AdapterViewPager;
import com.evveza.adreader.view.ViewPager.ZYViewPager;
import com.evveza.adreader.view.dialog.ChapterBuyDialog;

import java.util.ArrayList;

public class ChapterActivity extends BaseActivity implements ChapterBuyDialog.BuyCallback {

    private ZYViewPager viewPager;
    private TextView titleLine;
    private ChapterPageView chapterPageView;
    private View chapterListMask;

    /**
     * Must run after setContentView, because every lookup here searches the inflated layout. Any
     * exception while reading the settings leaves the mask hidden, the same as day mode.
     */
    private void initViews() {
        chapterListMask = findViewById(R.id.chapter_list_mask);
        try {
            ReadSettingInfo settingInfo = PreferenceStore.getReadSettingInfo(this);
            if (settingInfo != null && settingInfo.isNight()) {
                chapterListMask.setVisibility(View.VISIBLE);
                // setNavigationBarColor exists only from API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setNavigationBarColor(getWindow(), getResources().getColor(R.color.readMenu), false);
                }
            } else {
                chapterListMask.setVisibility(View.GONE);
            }
        }catch (Exception e){
            chapterListMask.setVisibility(View.GONE);
            e.printStackTrace();
        }

        // Both extras go to Integer.parseInt below, so each must be present and a decimal string
        // such as "42"; a null or non-numeric value throws NumberFormatException there, outside
        // the try block.
        String bookId = getIntent().getStringExtra("keyBookId");
        String chapterId = getIntent().getStringExtra("keyChapterId");

        titleLine = findViewById(R.id.tvLine);

        // These listeners read the viewPager field when clicked, not when registered, so setting
        // them before the field is assigned below still works.
        findViewById(R.id.chapter_title).setOnClickListener(v -> {
            viewPager.setCurrentItem(0);
        });
        findViewById(R.id.mark_title).setOnClickListener(v -> {
            viewPager.setCurrentItem(1);
        });

        viewPager = findViewById(R.id.viewpager);

        ArrayList<View> views = new ArrayList<>();
        chapterPageView = new ChapterPageView(this, Integer.parseInt(bookId), Integer.parseInt(chapterId));
        views.add(chapterPageView);
        MarkView markView = new MarkView(this);
        views.add(markView);
        AdapterViewPager adapter = new AdapterViewPager(views);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps both pages alive, so switching tabs does not
        // rebuild either one.
        viewPager.setOffscreenPageLimit(views.size());
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                float left;
                // At rest the underline snaps to the gap between the two titles on page 1, or to 0
                // otherwise. While scrolling it is that gap scaled by positionOffset, and both
                // branches of the current-item test compute the same value. Example: chapter_title
                // at x=100, mark_title at x=300 and positionOffset 0.25 give left = 200 * 0.25 =
                // 50.
                if (positionOffset == 0 && positionOffsetPixels == 0) {
                    if (position == 1) {
                        left = getViewXInWindow(R.id.mark_title) - getViewXInWindow(R.id.chapter_title);
                    } else {
                        left = 0;
                    }

                } else {
                    int startX, endX;
                    if (viewPager.getCurrentItem() == 0) {
                        startX = getViewXInWindow(R.id.mark_title);
                        endX = getViewXInWindow(R.id.chapter_title);
                        left = (startX - endX) * positionOffset;
                    } else {
                        startX = getViewXInWindow(R.id.mark_title);
                        endX = getViewXInWindow(R.id.chapter_title);
                        left = (startX - endX) * positionOffset;
                    }

                }
                // The cast needs tvLine to sit in a RelativeLayout. The float offset is truncated
                // to an int margin.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLine.getLayoutParams();
                params.leftMargin = (int) left;
                titleLine.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void buySucceed() {
        chapterPageView.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        findViewById(R.id.chapter_back).setOnClickListener(view -> {
            finish();
        });
        // Hides the status bar while content lays out beneath it; with IMMERSIVE_STICKY a swipe
        // shows the bars only for a while.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // Applies the color only when isDecor is false.
    public void setNavigationBarColor(Window window, int color, boolean isDecor) {
        // Window.setNavigationBarColor needs API 21, so callers must check the SDK level first, as
        // initViews does.
        if (!isDecor) {
            window.setNavigationBarColor(color);
        }
    }

    /**
     * getLocationInWindow fills index 0 with x and index 1 with y, so this returns the left edge
     * in window coordinates. The id must exist in the current layout.
     */
    private int getViewXInWindow(int resId) {
        int[] location = new int[2];
        findViewById(resId).getLocationInWindow(location);
        return location[0];
    }
}
