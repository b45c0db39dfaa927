/*
 * Full-page book recommendation panel shown between chapters. loadRecommend fetches recommended
 * books off the UI thread and drops the book being read. getRecommendType decides whether a
 * chapter gets a recommendation, and showRecommend rotates through the list and fills the views.
 * The card and button click handlers then act on the book last shown, opening its page or adding
 * it to the bookshelf. Touch interception forwards taps on the card to touchListener and claims
 * horizontal drags so the page can still turn. The view also records recommended chapters and
 * keeps a per-chapter count through addUnRecommendCount.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bookshelf.ApiClient;
import app.reader.core.bookshelf.UrlUtils;
import app.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.jiangeng.txtqb.R;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.service.model.BookInfo;
import com.evveza.adreader.service.model.ChapterRecommend;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecomView extends RelativeLayout {
    Context context;
    /**
     * Chapter ids marked by setChapterRecommended; recentChapterIds keeps them in insertion order
     * so the oldest can be evicted.
     */
    private Map<Integer, Boolean> recommendedFlags;
    private List<Integer> recentChapterIds;
    private ChapterRecommend recommendData;
    private ViewGroup recommendContainer;
    private ImageView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView categoryView;
    private TextView readersView;
    private TextView introView;
    ScreenAdView.TouchEventListener touchListener;
    /**
     * previousIndex, currentIndex and lastChapterId drive the rotation in showRecommend.
     */
    private int previousIndex;
    private int currentIndex;
    private int lastChapterId;
    /**
     * Book last shown; both click handlers read it, and it stays null until showRecommend
     * succeeds.
     */
    private ChapterRecommend.RecomBookBean currentBook;
    private float downRawX;
    /**
     * Chapters already counted by addUnRecommendCount.
     */
    private Set<Integer> shownChapterIds;
    private float downRawY;
    private int unRecommendCount;

    public RecomView(Context context) {
        this(context, null);
    }

    /**
     * Only this constructor inflates the layout and creates the collections. The one-argument
     * constructor reaches it; the three-argument one used alone does not.
     */
    public RecomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.chapter_recom, this);
        this.context = context;
        shownChapterIds = new HashSet<>();
        recommendedFlags = new HashMap<>();
        recentChapterIds = new ArrayList<>();
        recommendContainer = findViewById(R.id.recommend_container);
        coverView = findViewById(R.id.iv_book_img);
        nameView = findViewById(R.id.tv_book_name);
        authorView = findViewById(R.id.tv_book_author);
        categoryView = findViewById(R.id.tv_book_category);
        readersView = findViewById(R.id.tv_book_readers);
        introView = findViewById(R.id.tv_book_intro);

        // A jump URL containing "http" goes to UrlUtils.buildUrl as is; otherwise it is treated as
        // a path and appended to a fixed host. Any exception, such as currentBook still being
        // null, is caught and printed.
        findViewById(R.id.recommend_container).setOnClickListener(v -> {
            try {
                String jumpUrl = currentBook.getJumpUrl();
                String url;
                if (jumpUrl.contains("http")) {
                    url = UrlUtils.buildUrl(context, currentBook.getJumpUrl());
                } else {
                    url = UrlUtils.buildUrl(context, "http://books.example" + currentBook.getJumpUrl());
                }
                ApiClient.getInstance().trackEvent(context, "103", "click", currentBook.getBookId(), "0");
                WebViewActivity.showAndSetStatusBarColor(((Activity) context), url, "closed", "", "3B3B3B");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.bt_add_to_book_shelf).setOnClickListener(v -> ((Activity) context).runOnUiThread(() -> {
            try {
                BookInfo book = new BookInfo();
                book.setName(currentBook.getBookName());
                book.setSiteBookID(currentBook.getBookId());
                book.setImageUrl(currentBook.getBookCover());
                book.setCopyrightName(currentBook.getCopyrightName());
                book.setAuthor(currentBook.getAuthor());
                book.setSource(currentBook.getSource());
                book.setTips(currentBook.getTips());
                // A non-numeric first chapter id throws here, so the book is not added and no
                // toast is shown.
                int chapterId = Integer.parseInt(currentBook.getFirstChapterId());
                EvveZaApplication application = ((EvveZaApplication) context.getApplicationContext());
                application.getMainActivity().bookshelfFrament().addBook(book, chapterId, true, true, true);
                Toast.makeText(context, "已加入书架", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
    }

    /**
     * Advances one book per new chapter and wraps by list size; asking again for the last chapter
     * shows the same book. Example with 3 books: chapter 10 shows book 0, chapter 10 again shows
     * book 0, then chapter 11 shows book 1, chapter 12 shows book 2 and chapter 13 shows book 0.
     * offset is added to a 30 dp top margin on the wrapper.
     */
    public void showRecommend(int chapterId, int offset) {
        Context context = getContext();
        if (recommendData == null) {
            return;
        }
        try {
            List<ChapterRecommend.RecomBookBean> list = recommendData.getList();
            if (list == null || list.size() <= 0) {
                return;
            }
            if (chapterId == lastChapterId) {
                currentIndex = previousIndex;
            }
            currentBook = list.get(currentIndex % list.size());
            lastChapterId = chapterId;
            previousIndex = currentIndex;
            currentIndex++;

            String name = currentBook.getBookName();
            // Names longer than 9 characters are cut to 9 followed by "...".
            if (name.length() > 9) {
                name = name.substring(0, 9) + "...";
            }
            nameView.setText(name);
            authorView.setText(currentBook.getAuthor());
            categoryView.setText(" | " + currentBook.getClassifySecondName());
            // Shows the reader count in units of ten thousand with one decimal; for example,
            // 123456 gives "12.3".
            float readers = currentBook.getReaders() / 10000.f;
            DecimalFormat formatter = new DecimalFormat("#0.0");
            readersView.setText(formatter.format(readers) + "万阅读");
            introView.setText(currentBook.getBookIntro());
            Glide.with(context).load(currentBook.getBookCover()).into(coverView);

            RelativeLayout wrapper = findViewById(R.id.recommend_wrapper);
            int offsetDp = (int) ScreenUtils.dpToPx(this.context, 30.0f);
            android.widget.RelativeLayout.LayoutParams params = (LayoutParams) wrapper.getLayoutParams();
            params.topMargin = offset + offsetDp;
            wrapper.setLayoutParams(params);
            ApiClient.getInstance().trackEvent(context, "103", "show", currentBook.getBookId(), "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for no recommendation, 1 when the chapter lands on a step boundary, 2 when
     * setChapterRecommended marked it. Example: bookId 100, startChapter 3, step 5.
     * Chapters 103 and 108 give 1; chapter 104 gives 0 unless marked.
     */
    public int getRecommendType(int bookId, int chapterId) {
        int type = 0;
        if (recommendData == null) {
            return type;
        }
        List<ChapterRecommend.RecomBookBean> list = recommendData.getList();
        if (list == null || list.size() <= 0) {
            return type;
        }
        int dis = chapterId - bookId;
        try {
            dis -= recommendData.getStartChapter();
            // Chapters before startChapter return 0 even when marked by setChapterRecommended.
            if (dis < 0) {
                return type;
            }
            if (dis % recommendData.getChapterStep() == 0) {
                return 1;
            }
            Boolean exist = recommendedFlags.get(chapterId);
            if (exist != null && exist) {
                return 2;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Sets only the base view and context; inflation happens in the two-argument constructor after
     * this returns.
     */
    public RecomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public boolean isRecommendShowing() {
        return (this.getVisibility() == View.VISIBLE);
    }

    /**
     * Bookshelf ids are read on the calling thread. The fetch runs on a new thread, which replaces
     * recommendData and resets currentIndex to 0. Entries whose book id equals the given bookId
     * are dropped.
     */
    public void loadRecommend(int bookId) {
        try {
            final EvveZaApplication application = ((EvveZaApplication) context.getApplicationContext());
            List<Integer> bookIdList = application.getMainActivity().bookshelfFrament().getBookIds();
            new Thread(() -> {
                ChapterRecommend data = ApiClient.getInstance().fetchRecommend(context, bookId, bookIdList);
                // A null result is still stored below, which turns recommendations off until a
                // later load succeeds.
                if (data != null && data.getList() != null) {
                    Iterator<ChapterRecommend.RecomBookBean> iterator = data.getList().iterator();
                    while (true) {
                        if (!iterator.hasNext()) break;
                        ChapterRecommend.RecomBookBean bookBean = iterator.next();
                        if (bookBean.getBookId() == bookId) {
                            iterator.remove();
                        }
                    }
                }
                // Published only once filtered, so the UI thread never sees the list change.
                recommendData = data;
                currentIndex = 0;
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * textColor applies in day mode. Night mode overrides every text colour with one fixed colour
     * and shows the mask.
     */
    public void applyTheme(int textColor, boolean isNightMode) {
        try {
            recommendContainer.setAlpha(1);
            nameView.setTextColor(textColor);
            authorView.setTextColor(textColor);
            categoryView.setTextColor(textColor);
            introView.setTextColor(textColor);
            readersView.setTextColor(textColor);
            View maskView = findViewById(R.id.recommend_screen_mask);
            if (isNightMode) {
                maskView.setVisibility(VISIBLE);
                nameView.setTextColor(0xffb5b5b5);
                authorView.setTextColor(0xffb5b5b5);
                categoryView.setTextColor(0xffb5b5b5);
                introView.setTextColor(0xffb5b5b5);
                readersView.setTextColor(0xffb5b5b5);
                ((Button) findViewById(R.id.bt_add_to_book_shelf)).setTextColor(0xffb5b5b5);
            } else {
                maskView.setVisibility(GONE);
                ((Button) findViewById(R.id.bt_add_to_book_shelf)).setTextColor(0xffffffff);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are used because the card's bounds come from getLocationOnScreen.
        float inX = ev.getRawX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                int[] location = new int[2];
                recommendContainer.getLocationOnScreen(location);
                RectF rectF = new RectF(location[0], location[1], location[0] + recommendContainer.getWidth(), location[1] + recommendContainer.getHeight());
                // A down inside the card is also forwarded to touchListener, which must be set by
                // then; the event still reaches the children.
                if (rectF.contains(downRawX, downRawY)) {
                    touchListener.dispatchTouch(ev);
                    Log.d("RecomView", "onInterceptTouchEvent: contains");
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float deltaX = inX - downRawX;
                // A horizontal drag of more than 30 px from the down point takes the gesture from
                // the children; vertical movement never does.
                if (Math.abs(deltaX) > 30) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置这一章已推荐过了
     */
    public void setChapterRecommended(int chapterId) {
        // At most 201 ids are kept: once the list holds more than 200, the oldest is evicted
        // before adding. A repeated id is appended again, and evicting its older copy clears its
        // flag.
        if (recentChapterIds.size() > 200) {
            int removeChapterId = recentChapterIds.get(0);
            recommendedFlags.remove(removeChapterId);
            recentChapterIds.remove(0);
        }
        recentChapterIds.add(chapterId);
        recommendedFlags.put(chapterId, true);
    }

    public void setTouchEventListener(ScreenAdView.TouchEventListener listener) {
        touchListener = listener;
    }

    /**
     * A positive delta counts once per chapter; repeats for the same chapter are ignored. Zero
     * or negative values are always added and record no chapter.
     */
    public void addUnRecommendCount(int chapterId, int delta) {
        if (delta > 0) {
            if (shownChapterIds.contains(chapterId)) {
                return;
            }
            shownChapterIds.add(chapterId);
        }
        this.unRecommendCount += delta;
    }

    public int getUnRecommendCount() {
        return unRecommendCount;
    }
}
