/*
 * Takes the shelf item whose bookId came in the intent from MainActivity's shelf, and wires a
 * PageView and its PageLoader to ad, paying and recommendation views that all pass their touches
 * to the page. Stored reader settings, or defaults, go into the loader before the first chapter
 * opens, and each menu change updates the loader and saves the settings again. A battery and clock
 * receiver keeps the page footer current, onPause saves the reading position, and onDestroy
 * unregisters the receiver and closes the book. The activity also answers the page view's
 * callbacks by showing or hiding the menu and recommendations.
 */
package com.evveza.adreader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.SeekBar;

import app.bookshelf.storage.PreferenceStore;

import com.jiangeng.txtqb.R;
import com.evveza.adreader.service.model.BookShelfItem;
import com.evveza.adreader.service.model.ReadSettingInfo;
import com.evveza.adreader.view.ReaderPage.paging.PageLoader;
import com.evveza.adreader.view.ReaderPage.paging.PageView;
import com.evveza.adreader.view.ReaderPage.paging.PageViewCallback;
import com.evveza.adreader.view.ReaderPage.paging.PayingView;
import com.evveza.adreader.view.ReaderPage.paging.RecomView;
import com.evveza.adreader.view.ReaderPage.paging.ScreenAdView;
import com.evveza.adreader.view.dialog.ChapterBuyDialog;

/**
 * The reader: a shelf book's pages with the turn animation of the stored settings, and a menu
 * that a tap on the page's centre opens.
 */
public class ReadActivity extends Activity implements PageViewCallback, ChapterBuyDialog.BuyCallback,
        PageView.PageTouchListener {
    /**
     * Spacing steps for the menu button, which moves to the next larger value and wraps round to
     * the first.
     */
    private static final int[] LINE_SPACINGS = {5, 10, 20};
    private PageView pageView;
    private PageLoader pageLoader;
    private RecomView recomView;
    private View menu;
    private BookShelfItem bookItem;
    private ReadSettingInfo settings;

    /**
     * Battery broadcasts update the footer percentage; the only other registered action is the
     * per-minute time tick, which redraws the current page so its clock stays right.
     */
    private final BroadcastReceiver footerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // The level is scaled to a percentage with integer division, e.g. level 45 of
                // scale 50 gives 90.
                pageLoader.setBatteryPercent(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale);
            } else {
                pageView.drawCurPage(true);
            }
        }
    };

    /**
     * Only the bookId goes in the intent; onCreate looks the item up on MainActivity's shelf.
     */
    public static void start(Context context, int bookId) {
        context.startActivity(new Intent(context, ReadActivity.class).putExtra("bookId", bookId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        MainActivity mainActivity = ((EvveZaApplication) getApplication()).getMainActivity();
        // Relies on MainActivity having registered itself with the application; a missing bookId
        // extra looks up book 0.
        bookItem = mainActivity.bookshelfFrament().getEngine().getItemByBookId(getIntent().getIntExtra("bookId", 0));

        pageView = findViewById(R.id.read_page_view);
        ScreenAdView adContainer = findViewById(R.id.read_ad_container);
        PayingView payingView = findViewById(R.id.read_paying);
        recomView = findViewById(R.id.read_recom);
        menu = findViewById(R.id.read_menu);
        pageView.setTouchListener(this);
        // The overlay views forward their touches to pageView, so page turns keep working over
        // them.
        adContainer.setTouchEventListener(pageView);
        payingView.setTouchEventListener(pageView);
        recomView.setTouchEventListener(pageView);
        pageLoader = pageView.getPageLoader(bookItem, (ViewGroup) findViewById(R.id.read_bg),
                (ViewGroup) findViewById(R.id.read_cover), adContainer, payingView, recomView,
                findViewById(R.id.read_scrolling_bg));
        adContainer.setConfigListener(pageLoader::canAdFlip);

        settings = PreferenceStore.getReadSettingInfo(this);
        if (settings == null) {
            settings = new ReadSettingInfo();
        }
        // Style, size and spacing are applied before the flip mode and before any chapter opens,
        // so the first layout already uses them.
        pageLoader.setTextStyle(settings.getTextStyle());
        pageLoader.setTextSize(settings.getTextSize());
        pageLoader.setLineSpacing(settings.getLineSpacing());
        applyTheme();
        pageLoader.setFlipMode(settings.getFlipMode());
        // Opening waits until the page view reports it is prepared after a layout pass; the
        // listener removes itself first, so the chapter opens only once.
        pageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (pageView.isPrepare()) {
                    pageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    pageLoader.openChapter(0);
                }
            }
        });
        IntentFilter footerEvents = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        footerEvents.addAction(Intent.ACTION_TIME_TICK);
        // Battery changes are a sticky broadcast, so registering delivers the current level at
        // once; onDestroy unregisters the receiver.
        registerReceiver(footerReceiver, footerEvents);
        recomView.loadRecommend(bookItem.getBookId());
        initMenu();
    }

    private void applyTheme() {
        boolean night = settings.isNight();
        // Night gives theme 1 with a dark background and grey text, day gives theme 0 with a light
        // background and dark text; parchment is passed alongside either.
        pageLoader.setThemeColor(night ? 1 : 0, night ? 0xFF1C1C1C : 0xFFF3E9D2, night ? 0xFF7F7F7F : 0xFF2B2B2B,
                night, settings.isParchment());
    }

    private void saveSettings() {
        PreferenceStore.saveReadSettingInfo(this, settings);
    }

    private void initMenu() {
        // The chapter list receives the book and chapter ids as strings.
        findViewById(R.id.menu_chapters).setOnClickListener(v -> startActivity(new Intent(this, ChapterActivity.class)
                .putExtra("keyBookId", String.valueOf(bookItem.getBookId()))
                .putExtra("keyChapterId", String.valueOf(bookItem.getChapterIndex()))));
        findViewById(R.id.menu_bookmark).setOnClickListener(v -> {
            pageLoader.toggleBookmark();
            refreshMenu();
        });
        findViewById(R.id.menu_night).setOnClickListener(v -> {
            settings.setNight(!settings.isNight());
            applyTheme();
            saveSettings();
        });
        findViewById(R.id.menu_parchment).setOnClickListener(v -> {
            settings.setParchment(!settings.isParchment());
            applyTheme();
            saveSettings();
        });
        findViewById(R.id.menu_text_smaller).setOnClickListener(v -> changeTextSize(-2));
        findViewById(R.id.menu_text_larger).setOnClickListener(v -> changeTextSize(2));
        findViewById(R.id.menu_line_spacing).setOnClickListener(v -> {
            // Takes the first step larger than the current spacing and falls back to the first
            // step, e.g. 10 gives 20, 20 gives 5 and a stored 7 gives 10.
            int spacing = LINE_SPACINGS[0];
            for (int value : LINE_SPACINGS) {
                if (value > settings.getLineSpacing()) {
                    spacing = value;
                    break;
                }
            }
            settings.setLineSpacing(spacing);
            pageLoader.setLineSpacing(settings.getLineSpacing());
            saveSettings();
        });
        findViewById(R.id.menu_text_style).setOnClickListener(v -> {
            // Cycles through four styles, 0 to 3, wrapping back to 0; the text size is then
            // applied again after the new style.
            settings.setTextStyle((settings.getTextStyle() + 1) % 4);
            pageLoader.setTextStyle(settings.getTextStyle());
            pageLoader.setTextSize(settings.getTextSize());
            saveSettings();
        });
        findViewById(R.id.menu_flip_mode).setOnClickListener(v -> {
            // Cycles through five flip modes, 0 to 4.
            settings.setFlipMode((settings.getFlipMode() + 1) % 5);
            pageLoader.setFlipMode(settings.getFlipMode());
            saveSettings();
        });
        findViewById(R.id.menu_prev_chapter).setOnClickListener(v -> pageLoader.goToPrevChapter());
        findViewById(R.id.menu_next_chapter).setOnClickListener(v -> pageLoader.goToNextChapter());
        ((SeekBar) findViewById(R.id.menu_progress)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Jumps only when the drag ends, not on each progress change during it.
                pageLoader.skipToProgress(seekBar.getProgress());
            }
        });
    }

    private void changeTextSize(int step) {
        // Clamped to 12 through 30 in steps of 2, e.g. 28 plus 2 gives 30, and 30 plus 2 stays at
        // 30.
        settings.setTextSize(Math.max(12, Math.min(30, settings.getTextSize() + step)));
        pageLoader.setTextSize(settings.getTextSize());
        saveSettings();
    }

    /**
     * The bookmark button reads "删书签" when the current page is bookmarked and "加书签" when not; the
     * seek bar takes the loader's progress truncated to an int.
     */
    private void refreshMenu() {
        ((Button) findViewById(R.id.menu_bookmark)).setText(pageLoader.isBookmarked() ? "删书签" : "加书签");
        ((SeekBar) findViewById(R.id.menu_progress)).setProgress((int) pageLoader.getProgress());
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageLoader.resumeAd();
    }

    @Override
    protected void onPause() {
        // The reading position is saved each time the reader leaves the foreground, before the ad
        // is paused.
        pageLoader.saveRecord();
        pageLoader.pauseAd();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The receiver has to be unregistered before the activity is destroyed, or Android reports
        // it as leaked.
        unregisterReceiver(footerReceiver);
        pageLoader.closeBook();
        super.onDestroy();
    }

    /**
     * The ad service stand-in serves no banner, so there is no banner to show or hide.
     */
    @Override
    public void showAdBannerRootContainer() {
    }

    @Override
    public void hideAdBannerRootContainer() {
    }

    @Override
    public void refreshChapter(boolean isVip) {
        // Brings the bookmark label and progress up to date when the loader calls back about the
        // chapter.
        refreshMenu();
    }

    @Override
    public void goRecommend() {
        // Shows recommendations for the current chapter index, second argument 0, then raises the
        // view above the page.
        recomView.showRecommend(bookItem.getChapterIndex(), 0);
        recomView.setVisibility(View.VISIBLE);
        recomView.bringToFront();
    }

    @Override
    public void buySucceed() {
        // Hands a completed purchase back to the loader.
        pageLoader.buySucceed();
    }

    @Override
    public void prePage() {
        // A page turn in either direction hides the menu.
        menu.setVisibility(View.GONE);
    }

    @Override
    public void nextPage() {
        menu.setVisibility(View.GONE);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void center() {
        // Taps on the centre toggle the menu; before showing it, refreshMenu updates the bookmark
        // label and progress.
        if (menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
            return;
        }
        refreshMenu();
        menu.setVisibility(View.VISIBLE);
        menu.bringToFront();
    }

    /**
     * A touch while the menu shows only closes it.
     */
    @Override
    public boolean onTouch() {
        // The result is false only when this touch closed the menu, and true otherwise.
        if (menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
            return false;
        }
        return true;
    }
}
