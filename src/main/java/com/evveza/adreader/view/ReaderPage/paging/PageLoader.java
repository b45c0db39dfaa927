/*
 * Splits a book's chapters into laid-out pages and drives page turning for a reader view. Page
 * lists for the previous, current and next chapter sit in parallel fields, and they rotate when
 * the reader crosses a chapter boundary. TxtEngine loads and splits the text; the loader then
 * marks paying and recommend pages, puts a cover in front of the first chapter, and inserts
 * screen-ad pages at an interval that AdReadPageScreen supplies. Turn methods move curPage and an
 * ad counter, processStaticDisplay shows the overlay that matches the page type, and updateBitmap
 * renders the current page and pre-renders its neighbours on a background thread. A chapter must
 * be loaded through openChapter or reloadChapter before canTurnPage lets any turn through.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.bookshelf.BookmarkStore;
import app.util.ApiParams;
import app.util.ScreenUtils;

import com.jiangeng.txtqb.R;
import com.evveza.adreader.activity.MainActivity;
import com.evveza.adreader.activity.ViewPagerView.BookshelfView;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.service.advertisement.adObject.AdReadPageScreen;
import com.evveza.adreader.service.model.BookShelfItem;
import com.evveza.adreader.service.model.DLChapterPayInfo;
import com.evveza.adreader.view.ReaderPage.BookCoverForReader;
import com.evveza.adreader.view.ReaderPage.animation.PageBitmap;
import com.evveza.adreader.view.listener.ReaderListenerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面加载器
 */
public abstract class PageLoader implements ReaderListenerRegistry.ReaderListener {

    /**
     * Page type lives in PageLayoutData.pageType throughout this class: 1 text, 2 ad, 3 cover, 4
     * paying, 5 recommend. The loader keeps page lists for three chapters (previous, current,
     * next) and shifts them as the reader crosses a chapter boundary. On ChapterPageData,
     * isFillAd()/setFillAd(true) marks a chapter whose list already has ad pages filled in.
     * Every fill is guarded by that flag so ads are never inserted twice.
     */
    private static final String TAG = "PageLoader";

    // 当前章节ID
    protected int curChapterId = 0;

    // 上一章(当前章节-1)缓存页面页列表
    private List<PageLayoutData> prevPageList;
    // 当前章节缓存并且是显示页面页列表
    private volatile List<PageLayoutData> curPageList;
    // 下一章(当前章节+1)缓存页面页列表
    private List<PageLayoutData> nextPageList;
    // 当前页
    private PageLayoutData curPage;
    // 上一页
    private PageLayoutData lastPage;
    // 页面的显示状态
    protected int pageListState = 1;
    // 当前广告页面计数
    private int adReloadPointer;
    // 上一个广告页面计数
    private int lastAdReloadPointer;
    // 插入屏幕广告时累计的页面计数
    private int adPageCount = 0;
    // 翻页模式
    private int flipMode;
    // 是否取消翻页
    private boolean isCanceled = false;
    /**
     * 书签数据库对象
     */
    private BookmarkStore bookmarkDao;

    /**
     * 上一章内容信息
     */
    private ChapterPageData prevChapter;
    // 当前章节内容信息
    protected ChapterPageData curChapter;
    // 下一章内容信息
    private ChapterPageData nextChapter;

    /**
     * Draws the cached page bitmaps. It is also set as the touch listener of every overlay, so
     * gestures reach it whichever view is on top.
     */
    protected PageView pageView;
    /**
     * Background behind the pages; setThemeColor gives it the engine's background colour or the
     * parchment drawable.
     */
    private ViewGroup bgContainer;
    /**
     * Cover pages (type 3) are not shown through this view directly: drawPageBitmap measures, lays
     * out and draws it into the page bitmap.
     */
    private BookCoverForReader bookCoverView;
    /**
     * Shown when flipMode is 4 and the engine has a background image, or when the parchment theme
     * is chosen; hidden otherwise.
     */
    private View scrollingBg;
    /**
     * Hosts the screen ad. It is hidden whenever a paying or recommend page takes over, and
     * dispatchTouch forwards events into it.
     */
    private ViewGroup adContainer;
    private PayingView payingView;
    private RecomView recomView;
    // 广告页容器
    private AdReadPageScreen adScreen;
    /**
     * The hosting context is cast to this interface, so a context that does not implement
     * PageViewCallback makes the constructor throw ClassCastException.
     */
    private PageViewCallback callback;
    protected Context context;
    protected BookShelfItem bookItem;
    /**
     * Volatile because background threads read it in loadPageList and drawPageBitmap; closeBook
     * sets it to null, and both methods return early when they see null.
     */
    private volatile TxtEngine txtEngine;

    /**
     * Subclasses report whether a chapter's content is available. loadPageList,
     * preloadNextChapter, loadNextChapter and loadPrevChapter all consult it before loading.
     */
    abstract protected boolean hasChapterData(int chapterId);

    protected boolean isLoadingChapter;
    /**
     * Set by updateBitmap when a paying page is rendered; buySucceed reloads this chapter after a
     * purchase.
     */
    protected int payingChapterId;
    /**
     * Read by buySucceed: true reopens the bought chapter at its end (offset -1), false at its
     * start.
     */
    protected boolean gotoEndPage;
    protected int buyingCounter;
    /**
     * Becomes true after the first successful load. It gates repagination in prepareDisplay and
     * makes sure the first ad load happens once.
     */
    protected boolean isChapterOpen;

    /**
     * Order matters here: txtEngine must exist before initPageView reads its background colour,
     * and prepareBook only copies the saved chapter index. No text is loaded until openChapter or
     * reloadChapter runs.
     */
    PageLoader(PageView pageView, ViewGroup bgContainer, ViewGroup bookCoverView, ViewGroup adContainer,
               ViewGroup payingView, ViewGroup recomView, View scrollingBg, BookShelfItem bookItem) {
        this.pageView = pageView;
        this.bgContainer = bgContainer;
        this.bookCoverView = (BookCoverForReader) bookCoverView;
        this.scrollingBg = scrollingBg;
        this.adContainer = adContainer;
        this.payingView = (PayingView) payingView;
        this.recomView = (RecomView) recomView;
        this.context = pageView.getContext();
        this.callback = (PageViewCallback) context;
        // Registers so that chapter requests (onChapterRequested) and bookmark jumps (gotoMark)
        // arrive at this loader; closeBook registers null to detach.
        ReaderListenerRegistry.register(this);
        this.bookItem = bookItem;

        // 初始化参数
        txtEngine = new TxtEngine(context);

        // Every overlay forwards its touches to pageView, so flips still work while an ad, cover,
        // paying or recommend view covers the page.
        this.bgContainer.setOnTouchListener(pageView);
        this.adContainer.setOnTouchListener(pageView);
        this.bookCoverView.setOnTouchListener(pageView);
        this.payingView.setOnTouchListener(pageView);
        this.recomView.setOnTouchListener(pageView);

        initPageView();
        prepareBook();

        // 创建广告
        adScreen = new AdReadPageScreen();
        adScreen.init(adContainer, new AdReadPageScreen.AdReadPageScreenListener() {
            @Override
            public void adShowPreFinished() {
                // Once an ad is ready, ads are filled into the current chapter starting at the
                // reader's page, so pages already read receive none; the running adPageCount
                // carries the interval across chapters.
                if (curPageList != null && curPage != null) {
                    if (curChapter.isFillAd()) {
                        ApiParams.logInfo(TAG, "adShowPreFinished: mCurChapter.isFillAd is true");
                        return;
                    }
                    PageListResult result = fillScreenAd(curChapter, curPageList, curPage.pageIndex, adPageCount);
                    if (result != null) {
                        // fillScreenAd builds a new list, so clearing the old one leaves the page
                        // objects held by the new list untouched.
                        curPageList.clear();
                        curPageList = result.pageList;
                        adPageCount = result.adCount;
                        curChapter.setFillAd(true);
                    }
                }
            }

            @Override
            public void adReadPageScreenHide() {
                ApiParams.logInfo(TAG, "adReadPageScreenHide");
            }

            @Override
            public void adRewardVideoCompleted() {
                // After a rewarded video every ad page is taken out of all three chapters; the
                // page view is then made visible and redrawn, because the reader may have been on
                // an ad page.
                clearScreenAdFromPageList();
                PageLoader.this.pageView.finishAnimation();
                if (PageLoader.this.pageView.getVisibility() != View.VISIBLE) {
                    PageLoader.this.pageView.setVisibility(View.VISIBLE);
                }
                // 重绘当前页面
                PageLoader.this.pageView.drawCurPage(false);
            }
        });

    }

    /**
     * 返回下一页
     */
    private PageLayoutData peekNextPage() {
        // Works only because each page's pageIndex equals its position in curPageList;
        // fillBookCover, fillScreenAd and clearScreenAdFromPageList renumber after every insert or
        // removal to keep that true.
        if (curPage == null || curPageList == null) {
            return null;
        }
        int position = curPage.pageIndex + 1;
        if (position >= curPageList.size()) {
            return null;
        } else {
            return curPageList.get(position);
        }
    }

    /**
     * Used for pre-rendering the page after curPage. When the current chapter has no more pages,
     * it falls back to the next chapter's first page and fills that chapter's ads first, so the
     * page rendered is the one the reader will actually land on.
     */
    private PageWithChapter getNextPageAcrossChapter() {
        PageLayoutData page = peekNextPage();
        ChapterPageData chapter = curChapter;
        if (page == null && nextPageList != null && nextPageList.size() > 0) {
            if (!nextChapter.isFillAd()) {
                PageListResult result = fillScreenAd(nextChapter, nextPageList, 0, adPageCount);
                if (result != null) {
                    nextPageList.clear();
                    nextPageList = result.pageList;
                    adPageCount = result.adCount;
                    nextChapter.setFillAd(true);
                }
            }
            page = nextPageList.get(0);
            chapter = nextChapter;
        }

        // 广告页不可显示时跳过
        if (page != null && page.pageType == 2 && (!adScreen.isAdCanShow() || page.adSkipped)) {
            // Setting adSkipped makes every later lookup skip this ad page as well.
            page.adSkipped = true;
            // Skips a single step past the hidden ad. The current chapter uses a bounds-checked
            // lookup; the next chapter's list is read directly at the following index.
            page = chapter == curChapter ? getPageAtIfValid(page.pageIndex + 1) : nextPageList.get(page.pageIndex + 1);
        }

        if (page != null) {
            ApiParams.logInfo(TAG, "getNextPageAcrossChapter: page.type=" + page.pageType + " pos=" + page.pageIndex);
        }
        return new PageWithChapter(page, chapter);
    }

    /**
     * 对应于curPage返回上一页
     */
    private PageLayoutData peekPrevPage() {
        if (curPage == null || curPageList == null) {
            return null;
        }
        int position = curPage.pageIndex - 1;
        if (position < 0) {
            return null;
        } else {
            return curPageList.get(position);
        }
    }

    /**
     * Mirror of getNextPageAcrossChapter for the page before curPage, falling back to the previous
     * chapter's last page; no ads are filled into the previous chapter here.
     */
    private PageWithChapter getPrevPageAcrossChapter() {
        PageLayoutData page = peekPrevPage();
        ChapterPageData chapter = curChapter;
        if (page == null && prevPageList != null && prevPageList.size() > 0) {
            page = prevPageList.get(prevPageList.size() - 1);
            chapter = prevChapter;
        }

        // 广告页不可显示时跳过
        if (page != null && page.pageType == 2 && (!adScreen.isAdCanShow() || page.adSkipped)) {
            page.adSkipped = true;
            page = getPageAtIfValid(page.pageIndex - 1);
        }
        return new PageWithChapter(page, chapter);
    }

    // 是否有下一章
    private boolean hasNextChapter() {
        // A next-chapter id above zero is treated as "exists"; zero or a negative id ends the
        // book.
        return curChapter != null && curChapter.getNextChapterId() > 0;
    }

    /**
     * Applies the current flip mode and background colour to the view and decides whether the
     * scrolling background is shown.
     */
    private void initPageView() {
        ApiParams.logInfo(TAG, "initPageView: start");
        pageView.setFlipMode(flipMode);
        pageView.setBgColor(txtEngine.getBackgroundColor());
        pageView.bringToFront();
        if (flipMode == 4 && txtEngine.hasBgImage()) {
            scrollingBg.setVisibility(View.VISIBLE);
        } else {
            scrollingBg.setVisibility(View.GONE);
        }
        ApiParams.logInfo(TAG, "initPageView: end");
    }

    /**
     * True only at the final page of a chapter that has no next chapter; turnToNextPage uses it to
     * open the recommendation instead of turning.
     */
    private boolean isLastPage() {
        return !hasNextChapter() && curPage != null && curPageList != null && curPage.pageIndex == curPageList.size() - 1;
    }

    /**
     * 准备图书
     */
    private void prepareBook() {
        // Only takes the saved chapter index; the page lists stay empty until a chapter is loaded.
        curChapterId = bookItem.getChapterIndex();
        ApiParams.logInfo(TAG, "prepareBook: end mCurChapterId=" + bookItem.getChapterIndex());
    }

    /**
     * Repaginates all cached chapters after a display size change. Neighbours restart at offset 0,
     * and their ad flags are cleared so ads get refilled. The current chapter is split at
     * curPage.startOffset so the same text stays on screen, which expects curPage to be set whenever
     * curChapter is.
     */
    private void reloadPageLists() {
        if (prevChapter != null) {
            // Neighbours are split again from offset 0, because only the current chapter has a
            // reading position to preserve.
            prevPageList = txtEngine.loadPages(prevChapter, 0).pages;
            prevChapter.setFillAd(false);
            // Fresh pagination yields plain pages, so the paying mark must be applied again from
            // the chapter's pay info.
            markPayingPage(prevChapter.getPayInfo(), prevPageList);
            if (prevPageList != null) {
                prevChapter.setTotalPages(prevPageList.size());
            }
        }
        if (nextChapter != null) {
            nextPageList = txtEngine.loadPages(nextChapter, 0).pages;
            nextChapter.setFillAd(false);
            markPayingPage(nextChapter.getPayInfo(), nextPageList);
            if (nextPageList != null) {
                nextChapter.setTotalPages(nextPageList.size());
            }
        }
        // All ad counters restart because every chapter's ad flag was just cleared and its ads
        // will be refilled from zero.
        adPageCount = 0;
        adReloadPointer = 0;
        lastAdReloadPointer = 0;
        if (pageView != null) {
            pageView.finishAnimation();
        }
        if (curChapter != null) {
            curChapter.setFillAd(false);
            // Reloads and refills the current chapter, landing on the page that now contains the
            // old page's start offset.
            curPage = processLoadCurPageList(curChapter.getBookId(), curPage.startOffset, curChapter.getPayInfo());
        }
    }

    /**
     * 获取指定下一页
     */
    private PageLayoutData getPageAt(int position) {
        // No bounds check: callers pass 0 or an index taken from an existing page, and a null or
        // empty list throws.
        return curPageList.get(position);
    }

    /**
     * 方法描述：是否可以点击翻页
     *
     * @return boolean
     */
    private boolean canTurnPage() {
        // Refuses a turn while nothing is loaded or while pageListState is 6 or 7. State 3, set
        // after a load exception, is reset to 1 as a side effect, so the turn goes ahead and the
        // error state is cleared.
        if (curChapter == null || curPageList == null || curPage == null) {
            return false;
        }
        if (pageListState == 7 || pageListState == 6) {
            return false;
        }
        if (pageListState == 3) {
            pageListState = 1;
        }
        return true;
    }

    /**
     * 方法描述：切换到上一章
     */
    private void switchToPrevChapter() {
        // Undoes a forward chapter crossing. bookItem's index and curChapterId swap, the lists
        // rotate back one slot, and the previous slot is emptied so that it is loaded again later.
        int prevChapter = curChapterId;
        curChapterId = bookItem.getChapterIndex();
        bookItem.setChapterIndex(prevChapter);

        nextPageList = curPageList;
        curPageList = prevPageList;
        prevPageList = null;
        nextChapter = curChapter;
        curChapter = this.prevChapter;
        this.prevChapter = null;
        // Lands on the last page because the cancelled turn started from the end of that chapter.
        curPage = getLastPage();
        lastPage = null;
    }

    /**
     * 方法描述：切换到下一章
     *
     */
    private void switchToNextChapter() {
        // Mirror of switchToPrevChapter, used when a cancelled backward turn had crossed into the
        // previous chapter; the next slot is emptied afterwards.
        int nextChapter = curChapterId;
        curChapterId = bookItem.getChapterIndex();
        bookItem.setChapterIndex(nextChapter);

        prevPageList = curPageList;
        curPageList = nextPageList;
        nextPageList = null;
        prevChapter = curChapter;
        curChapter = this.nextChapter;
        this.nextChapter = null;
        // Called only when nextPageList was non-null, so the first page exists unless that list
        // was empty.
        curPage = getPageAt(0);
        lastPage = null;
    }

    /**
     * 清除页面列表中的广告页
     */
    private void clearScreenAdFromPageList() {
        // Returns without touching the ad counters when no cached chapter has ads filled in.
        boolean curFillAd = curChapter != null && curChapter.isFillAd();
        boolean prevFillAd = prevChapter != null && prevChapter.isFillAd();
        boolean nextFillAd = nextChapter != null && nextChapter.isFillAd();
        if (!curFillAd && !prevFillAd && !nextFillAd) {
            return;
        }
        // Counters restart so the next fill counts the interval from zero rather than from a
        // position in the removed layout.
        adPageCount = 0;
        adReloadPointer = 0;
        lastAdReloadPointer = 0;
        if (adScreen != null) {
            adScreen.hide();
        }
        ApiParams.logInfo(TAG, "clearScreenAdFromPageList: start");
        if (curPageList != null) {
            // Rebuilds the list without type-2 pages and renumbers the rest from 0. For example,
            // text, text, ad, text becomes three pages with indexes 0, 1, 2.
            List<PageLayoutData> pageList = new ArrayList<>();
            int index = 0;
            for (int position = 0; position < curPageList.size(); position++) {
                PageLayoutData page = curPageList.get(position);
                if (page.pageType != 2) {
                    page.pageIndex = index;
                    pageList.add(page);
                    index++;

                    // An ad page carries the startOffset of the text page after it. If the reader was
                    // on an ad, this match therefore moves curPage to that following text page.
                    if (page.startOffset == curPage.startOffset) {
                        curPage = page;
                    }
                }
            }
            curPageList.clear();
            curPageList = pageList;
            // Clearing the flag lets the next fill insert ads into this chapter again.
            curChapter.setFillAd(false);
        }
        // Previous and next chapters get the same removal and renumbering; their reading position
        // does not matter.
        if (prevPageList != null) {
            List<PageLayoutData> pageList = new ArrayList<>();
            int index = 0;
            for (int position = 0; position < prevPageList.size(); position++) {
                PageLayoutData page = prevPageList.get(position);
                if (page.pageType != 2) {
                    page.pageIndex = index;
                    pageList.add(page);
                    index++;
                }
            }
            prevPageList.clear();
            prevPageList = pageList;
            prevChapter.setFillAd(false);
        }
        if (nextPageList != null) {
            List<PageLayoutData> pageList = new ArrayList<>();
            int index = 0;
            for (int position = 0; position < nextPageList.size(); position++) {
                PageLayoutData page = nextPageList.get(position);
                if (page.pageType != 2) {
                    page.pageIndex = index;
                    pageList.add(page);
                    index++;
                }
            }
            nextPageList.clear();
            nextPageList = pageList;
            nextChapter.setFillAd(false);
        }
    }

    /**
     * 方法描述：获取最后一页
     *
     * @return PageLayoutData
     */
    private PageLayoutData getLastPage() {
        // Returns null for an empty list; curPageList itself must be non-null.
        int position = curPageList.size() - 1;
        if (position >= 0) {
            return curPageList.get(position);
        }
        return null;
    }

    // 设置文字字体大小
    public void setTextSize(int textSize) {
        // The animation is finished first so that no flip runs on the old layout. Neighbour lists
        // are dropped because their pagination no longer matches the new size, and they are loaded
        // again when needed.
        pageView.finishAnimation();
        txtEngine.setTextSize(textSize);
        prevPageList = null;
        nextPageList = null;
        adPageCount = 0;
        // Repagination happens only when the chapter loaded normally (state 2). It restarts at
        // curPage.startOffset so the same text stays in view.
        if (pageListState == 2) {
            // When the old page sat at index 1 and the re-split reports index 0, the reader is
            // moved back to index 1. With a cover in front, the first text page shares the cover's
            // offset, and processLoadCurPageList shifts only positions above 0, so without this
            // step the reader would land on the cover.
            int oldIndex = curPage.pageIndex;
            curPage = processLoadCurPageList(bookItem.getChapterIndex(), curPage.startOffset, curChapter.getPayInfo());
            // Clamps to the last page if the re-split produced fewer pages than the reported
            // index.
            if (curPage.pageIndex >= curPageList.size()) {
                Log.w(TAG, "setTextSize: mCurPage.position err: " + curPage.pageIndex + "mCurPageList.size:" + curPageList.size());
                curPage.pageIndex = curPageList.size() - 1;
            }
            curPage = curPageList.get(curPage.pageIndex);
            if (oldIndex == 1 && curPage.pageIndex == 0 && curPageList.size() > 1) {
                curPage = curPageList.get(1);
            }
        }
        // Overlays are hidden here; the redraw through updateBitmap shows them again if the new
        // current page is a paying or recommend page.
        if (payingView.isVisible()) {
            payingView.setVisibility(View.GONE);
        }
        if (recomView.isRecommendShowing()) {
            recomView.setVisibility(View.GONE);
        }
        pageView.drawCurPage(false);
    }

    // 设置文字行距
    public void setLineSpacing(int lineSpacing) {
        // Same steps as setTextSize, for line spacing: drop the neighbours, re-split at the
        // current start offset, clamp, keep off the cover, hide the overlays and redraw.
        pageView.finishAnimation();
        txtEngine.setLineSpacing(lineSpacing);
        prevPageList = null;
        nextPageList = null;
        adPageCount = 0;
        if (pageListState == 2) {
            int oldIndex = curPage.pageIndex;
            curPage = processLoadCurPageList(bookItem.getChapterIndex(), curPage.startOffset, curChapter.getPayInfo());
            if (curPage.pageIndex >= curPageList.size()) {
                Log.w(TAG, "setTextSize: mCurPage.position err: " + curPage.pageIndex + "mCurPageList.size:" + curPageList.size());
                curPage.pageIndex = curPageList.size() - 1;
            }
            curPage = curPageList.get(curPage.pageIndex);
            if (oldIndex == 1 && curPage.pageIndex == 0 && curPageList.size() > 1) {
                curPage = curPageList.get(1);
            }
        }
        if (payingView.isVisible()) {
            payingView.setVisibility(View.GONE);
        }
        if (recomView.isRecommendShowing()) {
            recomView.setVisibility(View.GONE);
        }
        pageView.drawCurPage(false);
    }

    // 设置文字样式
    public void setTextStyle(int textStyle) {
        // Only passes the style on to the engine; there is no repagination or redraw here.
        txtEngine.setTextStyle(textStyle);
    }

    // 章节是否付费(VIP)
    public boolean isCurChapterPaid() {
        return curChapter != null && curChapter.isVip();
    }

    // 添加/删除书签
    public void toggleBookmark() {
        // A bookmark is keyed by chapter index and curPage.startOffset, the same value saveRecord
        // stores as the display offset.
        if (curPage == null) {
            Toast.makeText(context, "书签未添加成功", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isBookmarked()) {
            // Removal uses the same chapter index, 0 and start offset that the add uses, so a
            // toggle finds the bookmark it created.
            bookmarkDao.remove(context, bookItem.getChapterIndex(), 0, curPage.startOffset);
            Toast.makeText(context, "书签已删除", Toast.LENGTH_SHORT).show();
        } else {
            // Adding needs at least one line on the page, because the first line's text is stored
            // as the preview; a page with no lines adds nothing and shows no toast.
            if (curPage != null && curPage.lines != null && curPage.lines.size() > 0) {
                bookmarkDao.add(context, curChapter.getTitle(), curPage.lines.get(0).text, bookItem.getChapterIndex(), 0, curPage.startOffset);
                Toast.makeText(context, "书签已添加", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 方法描述：点击屏幕右侧翻页下一页
     *
     * @return boolean 有下一页或有下一章节返回true并翻页，否则返回false
     */
    boolean turnToNextPage() {

        // Returns true when curPage moved, either within the chapter or into the next chapter. The
        // sequence is: fill ads lazily, try the next page in the list, then fall back to loading
        // the next chapter.
        if (!canTurnPage()) {
            return false;
        }
        isCanceled = false;

        // 当前章节是付费章节时，下一章需要重新加载
        if (curChapter.hasPayInfo()) {
            // With these caches dropped, loadNextChapter loads the following chapter from scratch
            // instead of reusing a list prepared before the pay state was known.
            nextChapter = null;
            nextPageList = null;
        }

        ApiParams.logInfo(TAG, "next: nextChapterId()=" + curChapter.getNextChapterId() + " bookId=" + bookItem.getBookId());
        ApiParams.logInfo(TAG, "next: mCurPage.position =" + curPage.pageIndex);

        // At the end of the last chapter, callback.goRecommend runs only when
        // ApiParams.isFastClick() returns false.
        if (isLastPage()) {
            if (!ApiParams.isFastClick()) {
                callback.goRecommend();
            }
            return false;
        }

        // Ads are filled from the current page on, so pages behind the reader stay free of ads.
        if (!curChapter.isFillAd()) {
            PageListResult result = fillScreenAd(curChapter, curPageList, curPage.pageIndex, adPageCount);
            if (result != null) {
                curPageList.clear();
                curPageList = result.pageList;
                adPageCount = result.adCount;
                curChapter.setFillAd(true);
            }
        }

        // check next page
        // 判断章节列表是否加载
        if (pageListState == 2) {
            // 获取下一页
            PageLayoutData nextPage = peekNextPage();
            if (nextPage != null) {
                // An ad page that cannot show, or was skipped before, is stepped over by one
                // position; null is returned at the list end.
                if (nextPage.pageType == 2 && (!adScreen.isAdCanShow() || nextPage.adSkipped)) {
                    nextPage = getPageAtIfValid(nextPage.pageIndex + 1);
                }
                if (nextPage != null) {
                    // lastPage records where the turn began, so restorePageAfterCancel can return
                    // there.
                    lastPage = curPage;
                    curPage = nextPage;

                    pageView.updateNextPage();

                    // The snapshot lets a cancelled turn put the counter back. Example: opening
                    // sets the counter to 1, the next text turn makes it 2 and
                    // processStaticDisplay starts loading an ad, and landing on an ad page sets it
                    // to 0.
                    lastAdReloadPointer = adReloadPointer;
                    if (curPage.pageType == 2) {
                        // 广告页不计数
                        adReloadPointer = 0;
                        adScreen.setStateShowing();
                    } else {
                        adReloadPointer += 1;
                    }
                    return true;
                }
            }
        }

        // check next chapter
        // 没有下一章了
        if (!hasNextChapter()) {
            return false;
        }

        // loadNextChapter rotates the lists so the finished chapter becomes the previous one and
        // curPageList becomes the new chapter.
        lastPage = curPage;
        ChapterSwitchResult result = loadNextChapter(false);
        if (result.success) {
            curPage = curPageList.get(0);
            if (curPage.pageType == 2 && (!adScreen.isAdCanShow() || curPage.adSkipped)) {
                // A first page that is an ad which cannot show is replaced by the page after it.
                curPage = peekNextPage();
            }
            pageView.updateNextPage();
            lastAdReloadPointer = adReloadPointer;
            if (curPage.pageType == 2) {
                // 广告页不计数
                adReloadPointer = 0;
                adScreen.setStateShowing();
            } else {
                adReloadPointer += 1;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 处理用户取消翻页后的状态
     */
    void restorePageAfterCancel() {
        // Puts the state back after the user aborts a flip, setting isCanceled so
        // processStaticDisplay only shows overlays again. The comparison of bookItem's index with
        // curChapterId tells whether the aborted turn crossed a chapter boundary, and in which
        // direction.
        isCanceled = true;
        adReloadPointer = lastAdReloadPointer;
        // On page 0 with bookItem ahead of curChapterId, the aborted turn had moved into the next
        // chapter, so the reader goes back to the previous chapter's end.
        if (curPage.pageIndex == 0 && bookItem.getChapterIndex() > curChapterId) {
            if (prevPageList != null) {
                switchToPrevChapter();
            } else {
                ChapterSwitchResult result = loadPrevChapter(false, true);
                if (result.success) {
                    curPage = getLastPage();
                } else {
                    // A failed reload leaves an empty placeholder page so later code still finds a
                    // curPage.
                    curPage = new PageLayoutData();
                }
            }
        } else if (curPageList != null && !(curPage.pageIndex == curPageList.size() - 1 && bookItem.getChapterIndex() < curChapterId)) {
            curPage = lastPage;
        } else {
            // A backward crossing is undone by moving to the following chapter's first page,
            // loading it when it is not cached.
            if (nextPageList != null) {
                switchToNextChapter();
            } else {
                ChapterSwitchResult result = loadNextChapter(false);
                if (result.success) {
                    curPage = curPageList.get(0);
                }
            }
        }
    }

    /**
     * The battery level for the page footer; only the footer is drawn again.
     */
    public void setBatteryPercent(int percent) {
        // The true flag makes drawCurPage do a partial redraw, so the page text is not rendered
        // again.
        txtEngine.setBatteryPercent(percent);
        pageView.drawCurPage(true);
    }

    /**
     * 暂停广告
     */
    public void pauseAd() {
        ApiParams.logInfo(TAG, "pause: ..........");
        adScreen.pause();
    }

    /**
     * 方法描述：点击屏幕左侧翻上一页
     *
     * @return boolean 上一页存在返回true并翻页，否则返回false
     */
    boolean turnToPrevPage() {
        // Mirror of turnToNextPage going backwards, except that no ads are filled. The ad counter
        // is decremented on text pages instead of incremented.
        if (!canTurnPage()) {
            return false;
        }

        isCanceled = false;

        ApiParams.logInfo(TAG, "prev: start");

        // check ad
        if (adScreen.isShow()) {
            // A visible ad is hidden before turning back, and the page view is made visible again
            // underneath it.
            adScreen.hide();
            if (pageView.getVisibility() != View.VISIBLE) {
                pageView.setVisibility(View.VISIBLE);
            }
        }
        ApiParams.logInfo(TAG, "prev: mAdReloadPointer=" + adReloadPointer);

        // 判断章节列表是否加载完成
        if (pageListState == 2) {
            // 获取上一页的页面
            PageLayoutData prevPage = peekPrevPage();
            if (prevPage != null) {
                if (prevPage.pageType == 2 && (!adScreen.isAdCanShow() || prevPage.adSkipped)) {
                    prevPage = getPageAtIfValid(prevPage.pageIndex - 1);
                }
                if (prevPage != null) {
                    // 存在上一页，做出翻页动画
                    lastPage = curPage;
                    curPage = prevPage;
                    pageView.updateNextPage();

                    lastAdReloadPointer = adReloadPointer;
                    ApiParams.logInfo(TAG, "prev: 1 mCurPage.type=" + curPage.pageType + " mAdReloadPointer=" + adReloadPointer);
                    if (curPage.pageType == 2) {
                        adReloadPointer = 0;
                        adScreen.setStateShowing();
                    } else {
                        // Turning back drives the counter below zero. Example: from 1, three back
                        // turns give 0, -1, -2, and at -2 processStaticDisplay removes all ad
                        // pages.
                        adReloadPointer -= 1;
                    }
                    ApiParams.logInfo(TAG, "prev: 2 mCurPage.type=" + curPage.pageType + " mAdReloadPointer=" + adReloadPointer);
                    return true;
                }
            }
        }

        // 判断是否有前一章节
        if (!hasPrevChapterId(curChapter)) {
            // No previous chapter id means the first chapter of the book, so the turn is refused.
            Toast.makeText(context, "已到第一页", Toast.LENGTH_SHORT).show();
            return false;
        }

        lastPage = curPage;
        // isEnd true makes a freshly loaded previous chapter open at its last page; a cached
        // previous list is reused as is.
        ChapterSwitchResult result = loadPrevChapter(false, true);
        if (result.success) {
            curPage = getLastPage();
            // An empty previous list has no last page, so the turn fails.
            if (curPage == null) {
                return false;
            }
            if (curPage.pageType == 2 && (!adScreen.isAdCanShow() || curPage.adSkipped)) {
                curPage = peekPrevPage();
            }
            pageView.updateNextPage();
            lastAdReloadPointer = adReloadPointer;
            if (curPage.pageType == 2) {
                adReloadPointer = 0;
                adScreen.setStateShowing();
            } else {
                adReloadPointer -= 1;
            }
            ApiParams.logInfo(TAG, "prev: prev chapter page list is ok");
            return true;
        } else {
            ApiParams.logInfo(TAG, "prev: prev chapter page list is null");
            return false;
        }
    }

    // 是否有上一章
    private boolean hasPrevChapterId(ChapterPageData chapter) {
        // Same rule as hasNextChapter: an id above zero counts as existing; a null chapter has no
        // previous chapter.
        return chapter != null && chapter.getPreviousChapterId() > 0;
    }

    /**
     * Brings forward the overlay view that belongs to curPage's type once a page is on screen, and
     * drives ad loading from adReloadPointer.
     */
    void processStaticDisplay() {
        if (curChapter == null) {
            return;
        }
        ApiParams.logInfo(TAG, "processStaticDisplay: mCurPage.type=" + curPage.pageType);
        // After a cancelled flip the overlay of the page returned to is shown again as it was,
        // with no ad load or counter logic.
        if (isCanceled) {
            if (curPage.pageType == 2) {
                Log.d(TAG, "processStaticDisplay: mIsCanceled ad");
                adScreen.show();
                adScreen.bringToFront();
            } else if (curPage.pageType == 4) {
                payingView.setVisibility(View.VISIBLE);
                payingView.bringToFront();
            } else if (curPage.pageType == 5) {
                recomView.setVisibility(View.VISIBLE);
                recomView.bringToFront();
            }
        } else if (curPage.pageType == 2) {
            payingView.setVisibility(View.GONE);
            recomView.setVisibility(View.GONE);
            // The ad is brought to the front only when show reports that it was displayed.
            if (adScreen.show(curChapter.isVip())) {
                adScreen.bringToFront();
            }
        } else if (curPage.pageType == 4) {
            // When flipMode is 4 the other overlays are left as they are; in other modes the ad
            // and recommend views are hidden under the paying view.
            if (flipMode != 4) {
                adContainer.setVisibility(View.GONE);
                recomView.setVisibility(View.GONE);
            }
            payingView.setVisibility(View.VISIBLE);
            payingView.bringToFront();
        } else {
            if (curPage.pageType == 5) {
                if (flipMode != 4) {
                    adContainer.setVisibility(View.GONE);
                    payingView.setVisibility(View.GONE);
                }
                recomView.setVisibility(View.VISIBLE);
                recomView.bringToFront();
            } else if (curPage.pageType == 1 && flipMode != 4) {
                pageView.bringToFront();
            }

            // The counter logic runs only outside flipMode 4, the mode in which fillScreenAd
            // inserts no ads. At 2 the ad screen is put into loading state first; above 2 it only
            // switches and loads.
            if (flipMode != 4) {
                ApiParams.logInfo(TAG, "processStaticDisplay: mAdReloadPointer=" + adReloadPointer);
                if (adReloadPointer >= 2) {
                    if (adReloadPointer == 2) {
                        adScreen.setStateLoading();
                    }
                    adScreen.switchingAd();
                    adScreen.loadOnState(bookItem.getBookId(), bookItem.getChapterIndex(), curChapter.isVip());
                } else if (adReloadPointer < -1) {
                    clearScreenAdFromPageList();
                }
            }
        }
    }

    /**
     * Synchronized on the loader, the same lock that closeBook, loadPageList and drawPageBitmap
     * hold.
     */
    public synchronized void releaseAd() {
        if (adScreen != null) {
            adScreen.release();
        }
    }

    /**
     * 恢复广告
     */
    public void resumeAd() {
        // Bookmarks are reloaded on resume unless an ad is showing; any exception is printed and
        // swallowed.
        try {
            ApiParams.logInfo(TAG, "resume: ..........");
            adScreen.resume();
            if (bookmarkDao != null && !adScreen.isShow()) {
                bookmarkDao.reload(context, bookItem.getBookId());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 保存当前阅读记录
     */
    public void saveRecord() {
        // Only the page's start offset is saved, not its index, because indexes change when ads,
        // the cover or a new text size shift the pages.
        if (curPage == null) {
            Log.w(TAG, "saveRecord: mCurPage is null, mCurChapterId=" + bookItem.getChapterIndex());
            return;
        }

        // The display offset saved is the page's startOffset. Opening the book again passes it back
        // to splitPages to find the page.
        bookItem.setDisplayOffset(curPage.startOffset);

        // The bookshelf is refreshed through the application's main activity; a missing activity
        // or shelf is only logged.
        MainActivity mainActivity = ((EvveZaApplication) context.getApplicationContext()).getMainActivity();
        if (mainActivity != null) {
            BookshelfView shelfView = mainActivity.bookshelfFrament();
            if (shelfView != null) {
                shelfView.refreshBookReadProgress(bookItem);
            } else {
                Log.w(TAG, "saveRecord: shelfView is null: " + bookItem.getBookId());
            }
        } else {
            Log.w(TAG, "saveRecord: mainActivity is null: " + bookItem.getBookId());
        }
        ApiParams.logInfo(TAG, "saveRecord: bookId=" + bookItem.getBookId() + " chapterId=" + bookItem.getChapterIndex());
        ApiParams.logInfo(TAG, "saveRecord: page.pos=" + curPage.pageIndex + " page.offset=" + curPage.startOffset);
    }

    // 跳转至下一章
    public boolean goToNextChapter() {
        // Ads are removed from all cached chapters before the switch; loadNextChapter then fills
        // the new current chapter from an ad count of zero.
        if (!hasNextChapter()) {
            Toast.makeText(context, "已到最新章节", Toast.LENGTH_SHORT).show();
            return false;
        }

        pageView.finishAnimation();
        clearScreenAdFromPageList();

        ChapterSwitchResult result = loadNextChapter(false);
        if (result.success) {
            if (payingView.isVisible()) {
                payingView.setVisibility(View.GONE);
            }
            if (recomView.isRecommendShowing()) {
                recomView.setVisibility(View.GONE);
            }
            // Lands on the first page of the new chapter, whether it came from the cache or was
            // freshly loaded.
            curPage = getPageAt(0);
            pageView.drawCurPage(false);
        } else {
            return false;
        }
        return true;
    }

    // 跳转至上一章
    public boolean goToPrevChapter() {
        // Unlike turnToPrevPage, this passes isEnd false, so a freshly loaded previous chapter
        // opens at its first page.
        if (!hasPrevChapterId(curChapter)) {
            Toast.makeText(context, "已到第一章", Toast.LENGTH_SHORT).show();
            return false;
        }
        pageView.finishAnimation();
        clearScreenAdFromPageList();

        ChapterSwitchResult result = loadPrevChapter(false, false);
        if (result.success) {
            if (payingView.isVisible()) {
                payingView.setVisibility(View.GONE);
            }
            if (recomView.isRecommendShowing()) {
                recomView.setVisibility(View.GONE);
            }
            curPage = getPageAt(0);
            pageView.drawCurPage(false);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Bounds-checked lookup returning null outside 0 to size - 1; the ad-skipping paths use it to
     * step past a page.
     */
    private PageLayoutData getPageAtIfValid(int position) {
        if (position < 0 || position >= curPageList.size()) {
            return null;
        }
        return curPageList.get(position);
    }

    /**
     * 购买后强制加载内容
     */
    public void buySucceed() {
        ApiParams.logInfo(TAG, "buySucceed: " + payingChapterId + " mGotoEndPage=" + gotoEndPage);
        // -1 tells TxtEngine to open at the chapter end and also stops processLoadCurPageList from
        // inserting ads.
        int displayOffset = gotoEndPage ? -1 : 0;
        buyingCounter = 6;
        // reloadChapter drops every cache, so the bought chapter is loaded again with its full
        // content instead of the paying page.
        reloadChapter(payingChapterId, displayOffset, null);
    }

    /**
     * 打开阅读器（首次阅读打开章节，章节切换不适应）
     */
    public void openChapter(int displayOffset) {
        // Entry point when the reader first opens a book; nothing is loaded or drawn until
        // pageView reports that it is prepared.
        ApiParams.logInfo(TAG, "openChapter: start bookName=" + bookItem.getBookName() + "chapterId=" + bookItem.getChapterIndex());
        pageView.finishAnimation();

        if (!pageView.isPrepare()) {
            return;
        }

        ApiParams.logInfo(TAG, "openChapter: isChapterOpen=" + isChapterOpen + " offset=" + bookItem.getDisplayOffset());

        // A fresh bookmark store is created on every call, keyed by the book id.
        bookmarkDao = new BookmarkStore(context, bookItem.getBookId());

        // The first open uses the offset saved in bookItem and starts loading ads. Later calls use
        // the offset argument and leave the ads alone.
        if (!isChapterOpen) {
            ChapterSwitchResult result = loadChapter(bookItem.getChapterIndex(), bookItem.getDisplayOffset(), null);
            if (result.success) {
                this.lastPage = this.curPage;
                isChapterOpen = true;
                adScreen.load(bookItem.getBookId(), bookItem.getChapterIndex(), curChapter.isVip());
            }
        } else {
            ChapterSwitchResult result = loadChapter(bookItem.getChapterIndex(), displayOffset, null);
            if (result.success) {
                this.lastPage = this.curPage;
            }
        }

        pageView.drawCurPage(false);
        // Starting at 1 means the first forward text-page turn takes the counter to 2, where
        // processStaticDisplay begins loading an ad.
        adReloadPointer = 1;
        ApiParams.logInfo(TAG, "openChapter: end");
    }

    // 设置翻页模式
    public void setFlipMode(int flipMode) {
        // Switching modes changes ad handling: mode 4 takes every ad page out and hides the
        // banner, mode 2 refills ads, and leaving mode 4 shows the banner again.
        int prevFlipMode = this.flipMode;
        this.flipMode = flipMode;
        pageView.setFlipMode(this.flipMode);

        if (flipMode == 4) {
            clearScreenAdFromPageList();
            callback.hideAdBannerRootContainer();
            Log.d(TAG, "setFlipMode: parchment=" + txtEngine.hasBgImage());
            if (txtEngine.hasBgImage()) {
                scrollingBg.setVisibility(View.VISIBLE);
            }
        } else {
            // Ads are cleared first so that the fill cannot add a second set, then refilled from
            // the current page with the running count.
            if (flipMode == 2 && curPage != null) {
                clearScreenAdFromPageList();
                PageListResult result = fillScreenAd(curChapter, curPageList, curPage.pageIndex, adPageCount);
                if (result != null) {
                    curPageList = result.pageList;
                    adPageCount = result.adCount;
                    curChapter.setFillAd(true);
                }
            }
            Log.d(TAG, "setFlipMode: mScrollingBg gone");
            scrollingBg.setVisibility(View.GONE);
            if (prevFlipMode == 4) {
                callback.showAdBannerRootContainer();
            }
        }

        // Overlays not matching the current page are hidden; curPage must be set at this point.
        if (payingView.isVisible() && curPage.pageType != 4) {
            payingView.setVisibility(View.GONE);
        }

        if (recomView.isRecommendShowing() && curPage.pageType != 5) {
            recomView.setVisibility(View.GONE);
        }

        pageView.drawCurPage(false);
    }

    public boolean canAdFlip() {
        if (adScreen != null) {
            return adScreen.isAdCanFlip();
        }
        return false;
    }

    /**
     * 方法描述：根据当前页的起始位置，判断此页是否存在书签
     *
     * @return boolean 是否有标签
     */
    public boolean isBookmarked() {
        // False when no bookmark store exists yet, which is the case until openChapter has run.
        return bookmarkDao != null && bookItem != null && curPage != null
                && bookmarkDao.contains(bookItem.getChapterIndex(), 0, curPage.startOffset);
    }

    /**
     * 准备显示
     *
     * @param w 框架宽
     * @param h 框架高
     */
    void prepareDisplay(int w, int h) {
        // A zero or negative size is ignored, because pagination would be meaningless without a
        // display area.
        if (w <= 0 || h <= 0) {
            Log.w(TAG, "prepareDisplay: w=" + w + " h=" + h);
            return;
        }

        txtEngine.setViewSize(w, h);
        Log.w(TAG, "prepareDisplay: start  w=" + w + " h=" + h);

        pageView.setFlipMode(flipMode);

        if (flipMode == 4 && txtEngine.hasBgImage()) {
            scrollingBg.setVisibility(View.VISIBLE);
        } else {
            scrollingBg.setVisibility(View.GONE);
        }

        // Repagination for the new size runs only after a chapter has been opened; before that
        // there are no lists to redo.
        if (isChapterOpen) {
            reloadPageLists();
        }

        // In flipMode 4 the paying and recommend overlays cover only the content area, offset by
        // the top margin. In other modes they fill the whole view at y 0, and the recommend
        // wrapper keeps a 30 dp bottom margin.
        if (flipMode == 4) {
            ViewGroup.LayoutParams layoutParams = payingView.getLayoutParams();
            layoutParams.height = txtEngine.getContentHeight();
            payingView.setLayoutParams(layoutParams);
            payingView.setY(txtEngine.getMarginY());

            layoutParams = recomView.getLayoutParams();
            layoutParams.height = txtEngine.getContentHeight();
            recomView.setLayoutParams(layoutParams);
            recomView.setY(txtEngine.getMarginY());
            recomView.setVisibility(View.GONE);

            RelativeLayout wrapper = recomView.findViewById(R.id.recommend_wrapper);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
            lp.bottomMargin = 0;
            wrapper.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams layoutParams = payingView.getLayoutParams();
            layoutParams.height = txtEngine.getViewHeight();
            payingView.setLayoutParams(layoutParams);
            payingView.setY(0);

            layoutParams = recomView.getLayoutParams();
            layoutParams.height = txtEngine.getViewHeight();
            recomView.setLayoutParams(layoutParams);
            recomView.setY(0);

            RelativeLayout wrapper = recomView.findViewById(R.id.recommend_wrapper);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
            lp.bottomMargin = (int) ScreenUtils.dpToPx(context, 30);
            wrapper.setLayoutParams(lp);
        }

        pageView.drawCurPage(false);
        ApiParams.logInfo(TAG, "prepareDisplay: end mCurPage=" + curPage);
    }

    /**
     * 加载指定章节和页
     */
    ChapterSwitchResult loadChapter(int chapterId, int displayOffset, DLChapterPayInfo payInfo) {
        // Success means a page list exists; processLoadCurPageList has already set curChapter,
        // curPageList and pageListState. Paying chapters skip the next-chapter preload.
        curPage = processLoadCurPageList(chapterId, displayOffset, payInfo);
        if (curChapter != null && !curChapter.hasPayInfo()) {
            preloadNextChapter(null);
        }
        if (curChapter != null) {
            callback.refreshChapter(curChapter.isVip());
        }
        return new ChapterSwitchResult(curPageList != null, chapterId);
    }

    /**
     * 检查是否需要插入推荐页
     */
    private void markRecommendPage(ChapterPageData chapter, List<PageLayoutData> pageList) {
        // Turns the last page into a recommend page (type 5) when the space left below its text is
        // at least 105 dp. Example: content height 1500 px, last page height 1200 px, density 2
        // gives 300 px of space against 210 px, so the page is marked.
        if (txtEngine == null || chapter == null) {
            return;
        }
        if (pageList == null || pageList.size() <= 1) {
            return;
        }
        try {
            PageLayoutData lastPage = pageList.get(pageList.size() - 1);
            int displayHeight = (int) ScreenUtils.dpToPx(context, 105);
            int offset = txtEngine.getContentHeight() - lastPage.pageHeight;
            int recommendType = recomView.getRecommendType(chapter.getChapterId(), chapter.getBookId());
            // A chapter due for a recommendation whose last page lacks room, with type 1, adds one
            // to the deferred count so a later chapter can carry it.
            if (recommendType > 0) { // 当前章节需要推荐标记
                if (offset >= displayHeight) {
                    lastPage.pageType = 5;
                } else if (recommendType == 1){ // 当前页未推荐，需要累计到后一章节
                    recomView.addUnRecommendCount(chapter.getBookId(), 1);
                }
            } else {
                // A chapter with no recommendation of its own takes up a deferred one when its
                // last page has room, then lowers the deferred count by one.
                int unRecommendCount = recomView.getUnRecommendCount();
                if (unRecommendCount > 0) { // 当前章节未标记推荐,需要生成推荐
                    if (offset >= displayHeight) {
                        lastPage.pageType = 5;
                        recomView.setChapterRecommended(chapter.getBookId());
                        recomView.addUnRecommendCount(chapter.getBookId(), -1);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 加载当前指定章节的页面列表
     *
     */
    private synchronized ChapterLoadResult loadPageList(int chapterId, int displayOffset, DLChapterPayInfo payInfo) {
        // Synchronized so the UI thread and the preload thread never split pages at the same time;
        // it touches no loader fields, so its result can be installed later.
        ChapterPageData chapter;
        PageSplitResult result;
        ApiParams.logInfo(TAG, "loadPageList: start chapterId=" + chapterId + " displayOffset=" + displayOffset);
        if (txtEngine == null) {
            return new ChapterLoadResult(null, null, 0);
        }
        // Pay info lets a chapter load even when hasChapterData reports no data.
        if (!hasChapterData(chapterId) && payInfo == null) {
            ApiParams.logInfo(TAG, "loadPageList: has no ChapterData:" + chapterId);
            return new ChapterLoadResult(null, null, 0);
        }
        chapter = new ChapterPageData();
        // A failed content load gives the same empty result as missing data, and callers treat a
        // null page list as failure.
        if (chapter.loadContent(context, bookItem.getBookId(), chapterId, payInfo)) {
            result = txtEngine.loadPages(chapter, displayOffset);
        } else {//遇到错误则让章节数据为null
            ApiParams.logInfo(TAG, "loadPageList: fail to load chapter:" + chapterId);
            return new ChapterLoadResult(null, null, 0);
        }

        // curPageIndex is the engine's index for the page containing displayOffset, before any
        // cover or ad insertion.
        return new ChapterLoadResult(chapter, result.pages, result.curPageIndex);
    }

    /**
     * 加载当前指定章节的页面列表
     *
     * @param chapterId 当前章节ID
     * @param displayOffset 显示的起始偏移值
     * @return 返回本页
     */
    private PageLayoutData processLoadCurPageList(int chapterId, int displayOffset, DLChapterPayInfo payInfo) {
        // Replaces curChapter and curPageList and sets pageListState to 2 when pages were split, 4
        // when the list was empty, 1 when there was no list, and 3 when an exception occurred.
        // Returns the page to show.
        PageLayoutData curPage = null;
        ChapterLoadResult loadResult = null;
        try {
            ApiParams.logInfo(TAG, "processLoadCurPageList: chapterId=" + chapterId + " displayOffset=" + displayOffset);
            loadResult = loadPageList(chapterId, displayOffset, payInfo);
            curChapter = loadResult.chapter;
            curPageList = loadResult.pageList;
            if (curPageList != null) {
                // An empty list receives one blank page with an empty line list, so later code can
                // still read element 0.
                if (curPageList.isEmpty()) {
                    pageListState = 4;
                    PageLayoutData page = new PageLayoutData();
                    page.lines = new ArrayList<>(1);//防止空指针
                    curPageList.add(page);
                } else {
                    pageListState = 2;
                }
                markPayingPage(payInfo, curPageList);
                markRecommendPage(curChapter, curPageList);
                // totalPages is recorded before the cover and ads are inserted, so it counts only
                // the pages of the chapter itself.
                curChapter.setTotalPages(curPageList.size());
            } else {
                pageListState = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            curPageList = null;
            pageListState = 3;
        }

        // The engine's index is clamped into range before it is used.
        if (loadResult != null && curPageList != null && curPageList.size() > 0) {
            int pagePos = loadResult.pageIndex;
            if (pagePos >= curPageList.size()) {
                Log.w(TAG, "processLoadCurPageList: curPageIndex error: curPagePos:" + pagePos + " mCurPageList.size:" + curPageList.size());
                pagePos = curPageList.size() - 1;
            }
            if (pagePos < 0) {
                Log.w(TAG, "processLoadCurPageList: curPageIndex error: curPagePos:" + pagePos + " mCurPageList.size:" + curPageList.size());
                pagePos = 0;
            }
            // A cover at index 0 shifts every page by one. Example: pagePos 3 becomes 4, while
            // pagePos 0 stays at 0 and so points to the cover.
            boolean changed = fillBookCover(curChapter, curPageList);
            if (changed && pagePos > 0) {
                pagePos += 1;
            }
            // 偏移为-1(翻到章节末尾)时不插入广告
            if (displayOffset != -1) {
                // Filling starts at pagePos, so pages before the reading position get no ads.
                PageListResult result = fillScreenAd(curChapter, curPageList, pagePos, adPageCount);
                if (result != null) {
                    curPageList.clear();
                    curPageList = result.pageList;
                    adPageCount = result.adCount;
                    curChapter.setFillAd(true);
                }
            }
            curPage = curPageList.get(pagePos);
        }
        return curPage;
    }

    /**
     * 获取进度
     *
     * @return 百分比
     */
    public float getProgress() {
        // pageNo over the chapter's page total, in percent. Example: pageNo 5 of 20 gives 25.0.
        // Float division means a zero total yields NaN or infinity rather than an exception.
        float result = 0;
        if (curPage != null && curChapter != null) {
            ApiParams.logInfo(TAG, "getProgress: mCurPage.rawPos=" + curPage.pageNo);
            ApiParams.logInfo(TAG, "getProgress: mCurChapter.getPageCount()=" + curChapter.getTotalPages());
            result = curPage.pageNo * 100.0f / curChapter.getTotalPages();
        }
        return result;
    }

    public int getMarginY() {
        return txtEngine.getMarginY();
    }

    /**
     * 设置对应的视图的可见性
     *
     * @param pageType  页面类型
     * @param visibility 可见性
     */
    public void setViewVisibility(int pageType, int visibility) {
        // Types without a case here, such as cover pages (3), are ignored.
        switch (pageType) {
            case 1:// 阅读页
                if (pageView.getVisibility() != visibility) {
                    pageView.setVisibility(visibility);
                }
                if (visibility == View.VISIBLE) {
                    pageView.bringToFront();
                }
                break;

            case 2:// 广告页
                if (adContainer.getVisibility() != visibility) {
                    adContainer.setVisibility(visibility);
                }
                if (visibility == View.VISIBLE) {
                    adContainer.bringToFront();
                }
                break;

            case 4:// 付费页
                if (payingView.getVisibility() != visibility) {
                    payingView.setVisibility(visibility);
                }
                if (visibility == View.VISIBLE) {
                    payingView.bringToFront();
                }
                break;

            case 5:// 推荐页
                if (recomView.getVisibility() != visibility) {
                    recomView.setVisibility(visibility);
                }
                if (visibility == View.VISIBLE) {
                    recomView.bringToFront();
                }
                break;
        }
    }

    /**
     * 关闭图书，清空参数
     */
    public synchronized void closeBook() {
        // Frees pages, the ad screen and the engine, and unregisters from the listener registry.
        // Once txtEngine is null, loadPageList and drawPageBitmap return early if a background
        // thread is still running.
        ApiParams.logInfo(TAG, "closeBook: ........");
        clearList(curPageList);
        clearList(nextPageList);
        clearList(prevPageList);
        if (adScreen != null) {
            adScreen.release();
            adScreen = null;
        }
        ReaderListenerRegistry.register(null);
        if (txtEngine != null) {
            txtEngine.releaseBackground();
            txtEngine = null;
        }
        curChapter = null;
        prevChapter = null;
        nextChapter = null;
        curPageList = null;
        nextPageList = null;
        prevPageList = null;
        curPage = null;
        pageView = null;
        adContainer = null;
        bgContainer = null;
        bookCoverView = null;
    }

    /**
     * 方法描述：set color
     *
     * @param themeIndex 设置主题序号
     * @param bgColor 设置背景颜色
     * @param textColor 设置文字颜色
     * @param isNight 设置夜间模式
     * @param isParchment 设置护眼模式
     */
    public void setThemeColor(int themeIndex, int bgColor, int textColor,
                              boolean isNight, boolean isParchment) {
        // Any exception while applying the theme is printed and swallowed, which can leave the
        // theme partly applied.
        try {
            pageView.finishAnimation();
            txtEngine.setThemeColor(themeIndex, bgColor, textColor, isNight, isParchment);

            bgContainer.setBackgroundColor(txtEngine.getBackgroundColor());
            bookCoverView.setTheme(bookItem, bgColor, textColor, themeIndex, isParchment, isNight);
            adScreen.setColor(themeIndex, bgColor, textColor, textColor, isNight, isParchment);
            payingView.applyTheme(textColor, isNight);
            recomView.applyTheme(textColor, isNight);

            // The parchment theme shows the scrolling background and puts the parchment drawable
            // behind the pages.
            if (isParchment) {
                scrollingBg.setVisibility(View.VISIBLE);
                bgContainer.setBackgroundResource(R.drawable.parchment);
            } else {
                scrollingBg.setVisibility(View.GONE);
            }

            if (payingView.isVisible()) {
                payingView.setVisibility(View.GONE);
            }

            if (recomView.isRecommendShowing()) {
                recomView.setVisibility(View.GONE);
            }

            pageView.drawCurPage(false);
            // The ad container's mask view is shown in night mode and hidden otherwise.
            if (isNight) {
                adContainer.findViewById(R.id.screen_mask).setVisibility(View.VISIBLE);
                ApiParams.logInfo(TAG, "setColor: isNight=true");
            } else {
                adContainer.findViewById(R.id.screen_mask).setVisibility(View.GONE);
                ApiParams.logInfo(TAG, "setColor: isNight=false");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 是否广告页
    public boolean isCurPageAd() {
        return curPage != null && curPage.pageType == 2;
    }

    /**
     * Jumps to a chapter from a clean state: every cache and ad counter is dropped, the chapter is
     * loaded at displayOffset, and bookItem's index is updated only after a successful load.
     */
    protected void reloadChapter(int chapterId, int displayOffset, DLChapterPayInfo payInfo) {
        curChapter = null;
        curPageList = null;
        curPage = null;
        prevChapter = null;
        prevPageList = null;
        nextChapter = null;
        nextPageList = null;
        adPageCount = 0;
        adReloadPointer = 0;
        lastAdReloadPointer = 0;

        if (pageView != null) {
            pageView.finishAnimation();
            // resetFlip follows finishAnimation so the view starts the new chapter without an
            // ongoing flip.
            pageView.resetFlip();
        }
        ChapterSwitchResult result = loadChapter(chapterId, displayOffset, payInfo);
        if (result.success) {
            if (!isChapterOpen) {
                isChapterOpen = true;
                adScreen.load(bookItem.getBookId(), bookItem.getChapterIndex(), curChapter.isVip());
            }
            if (curPage.pageType != 4) {
                payingView.setVisibility(View.GONE);
            }
            if (curPage.pageType != 5) {
                recomView.setVisibility(View.GONE);
            }
            lastPage = curPage;
            bookItem.setChapterIndex(chapterId);
            pageView.drawCurPage(false);
        }
    }


    @Override
    public void onChapterRequested(int chapterId, DLChapterPayInfo payInfo) {
        // Reloads the requested chapter at its first page, without pay info.
        reloadChapter(chapterId, 0, null);
    }

    /**
     * Maps a percentage onto a page number. Example: 21 pages at 50 % gives (21 - 1) * 0.5 = 10,
     * and the reader jumps to the text or recommend page whose pageNo is 10.
     */
    public boolean skipToProgress(float progress) {
        if (curChapter == null) {
            return false;
        }
        int rawPos = (int) ((curChapter.getTotalPages() - 1) * (progress / 100));
        ApiParams.logInfo(TAG, "skipToProgress: start rawPos=" + rawPos);

        // 只在正文页和推荐页中查找
        List<PageLayoutData> layoutList = new ArrayList<>();
        // Ad and cover pages are left out of the search, so a jump always lands on a text or
        // recommend page.
        for (int i = 0; i < curPageList.size(); i++) {
            PageLayoutData page = curPageList.get(i);
            if (page.pageType == 1 || page.pageType == 5) {
                layoutList.add(page);
            }
        }
        int pos = 0;
        // The last page whose pageNo equals rawPos wins. With no match, the reader goes to
        // position 0.
        for (int i = 0; i < layoutList.size(); i++) {
            PageLayoutData pageTemp = layoutList.get(i);
            if (pageTemp.pageNo == rawPos) {
                pos = pageTemp.pageIndex;
            }
        }

        // Any running flip is finished and reset before curPage changes, so the view redraws from
        // a clean state.
        pageView.finishAnimation();
        pageView.resetFlip();

        curPage = getPageAt(pos);
        pageView.drawCurPage(false);
        if (curPage.pageType != 5) {
            recomView.setVisibility(View.GONE);
        }
        ApiParams.logInfo(TAG, "skipToProgress: end pos=" + pos + " mCurPage.type=" + curPage.pageType);
        return true;
    }

    /**
     * 重绘图书帧缓存位图
     *
     * @param pageBitmap 页面缓存
     * @param isUpdate 只更新电池和时间，还是完整绘制
     */
    void updateBitmap(PageBitmap pageBitmap, boolean isUpdate) {
        // Renders curPage into pageBitmap. A partial update redraws only the footer; a complete
        // render also shows the matching overlay and pre-renders both neighbours into the ring of
        // bitmaps.
        int ringCursor = pageView.getBitmapRingCursor();

        // 如果当前页面为空，则说明是初始化状态
        if (curPage == null) {
            // Before any chapter loads there is no page, so a blank text page stands in and the
            // frame still gets its background and footer.
            curPage = new PageLayoutData();
            curPage.pageType = 1;
            drawPageBitmap(new PageWithChapter(curPage, curChapter), pageBitmap, isUpdate, true);
        } else {
            if (isUpdate) {
                // 只更新电池和时间
                drawPageBitmap(new PageWithChapter(curPage, curChapter), pageBitmap, true, true);
            } else {
                /* 完整生成：
                    1、绘制当前页
                    2、根据ringCursor更新当前缓存位置
                    3、检测前一页和后一页的缓存状态，需要时在后台线程重新生成缓存
                 */
                if (curPage.pageType == 4) {
                    // A paying page hides the ad, shows the paying view scrolled back to the top,
                    // and records which chapter buySucceed should reload.
                    adContainer.setVisibility(View.GONE);
                    payingView.setVisibility(View.VISIBLE);
                    if (flipMode != 4) {
                        payingView.scrollTo(0, 0);
                    }
                    payingChapterId = curChapter.getBookId();
                } else if (curPage.pageType == 5) {
                    adContainer.setVisibility(View.GONE);
                    recomView.setVisibility(View.VISIBLE);
                    if (flipMode != 4) {
                        recomView.scrollTo(0, 0);
                    }
                }

                if (flipMode == 4) {
                    drawPageBitmap(new PageWithChapter(curPage, curChapter), pageBitmap, false, true);
                } else {
                    // 绘制当前章节的页面，如果已经是可见的，则不再重新生成
                    if (ringCursor == pageBitmap.getRingCursor()) {
                        if (curPage.pageType == 5) {
                            BitmapDrawable adBgDrawable = new BitmapDrawable(context.getResources(), pageBitmap.getBitmap());
                            recomView.findViewById(R.id.iv_recommend_bg).setBackground(adBgDrawable);
                            recomView.showRecommend(curChapter.getBookId(), curPage.pageHeight);
                            ApiParams.logInfo(TAG, "drawPageBitmap: process TypeRecommend");
                        }
                        ApiParams.logInfo(TAG, "drawCurPageBitmap: current is available, ringCursor=" + ringCursor);
                    } else {
                        drawPageBitmap(new PageWithChapter(curPage, curChapter), pageBitmap, false, true);
                        pageBitmap.setRingCursor(ringCursor);
                        ApiParams.logInfo(TAG, "drawCurPageBitmap: current not available, ringCursor=" + ringCursor);
                    }
                    // Neighbour bitmaps sit one slot before and after the current cursor in the
                    // ring.
                    int prevIndex = ringCursor - 1;
                    int nextIndex = ringCursor + 1;
                    // 绘制缓存内容
                    final PageBitmap prevBitmap = pageView.getPageBitmap(prevIndex);
                    final PageBitmap nextBitmap = pageView.getPageBitmap(nextIndex);
                    if (prevBitmap.isStale(prevIndex)
                            || nextBitmap.isStale(nextIndex)) {
                        // The neighbouring pages are found on the calling thread before the worker
                        // starts, because finding the next page can fill ads into the next
                        // chapter's list.
                        final PageWithChapter prevPage = getPrevPageAcrossChapter();
                        final PageWithChapter nextPage = getNextPageAcrossChapter();

                        // Worker thread for the two neighbours. Paying and cover pages are left
                        // out because drawing them touches payingView or bookCoverView.
                        new Thread(() -> {
                            Looper.prepare();
                            if (prevPage.page != null && prevBitmap.isStale(prevIndex)) {
                                if (prevPage.page.pageType != 4 && prevPage.page.pageType != 3) {
                                    boolean ret = drawPageBitmap(prevPage, prevBitmap, false, false);
                                    // The cursor tag is set only after a successful draw, so a
                                    // failed bitmap stays stale and is drawn again on the next
                                    // pass.
                                    if (ret) {
                                        prevBitmap.setRingCursor(prevIndex);
                                    }
                                }
                            }
                            if (nextPage.page != null && nextBitmap.isStale(nextIndex)) {
                                if (nextPage.page.pageType != 4 && nextPage.page.pageType != 3) {
                                    boolean ret = drawPageBitmap(nextPage, nextBitmap, false, false);
                                    if (ret) {
                                        nextBitmap.setRingCursor(nextIndex);
                                    }
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }


    /**
     * 方法描述：把页面绘制到缓存位图
     *
     * @param  page 页面对应的内容
     * @param  pageBitmap 页面缓存
     * @param isUpdate 只更新电池和时间
     * @param  isMainThread 是否主线程执行
     * @return boolean 是否绘制成功
     */
    synchronized boolean drawPageBitmap(PageWithChapter page, PageBitmap pageBitmap, boolean isUpdate, boolean isMainThread) {
        // Synchronized so the main thread and the pre-render worker never draw at the same time.
        // Returns true only when the type-specific draw succeeded without an exception.
        ApiParams.logInfo(TAG, "drawPageBitmap: start page.type=" + page.page.pageType + " thread:" + Thread.currentThread().getId());
        boolean isOK = false;
        if (txtEngine == null) {
            return false;
        }

        try {
            // 获得缓存的Bitmap对象
            Bitmap bitmap = pageBitmap.getBitmap();
            pageBitmap.setPageType(page.page.pageType);
            pageBitmap.setCached(false);

            boolean drawn = true;
            switch (page.page.pageType) {// 根据页面类型渲染
                case 2:// 广告页
                    // An update skips ads; only a complete draw asks the ad screen to paint the
                    // bitmap.
                    if (!isUpdate) {
                        // For ad pages, success is whatever the ad screen's draw reports; a
                        // partial update counts as drawn.
                        drawn = adScreen.drawBitmap(bitmap, txtEngine.getBackgroundColor(), txtEngine.getTextColor());
                    }
                    break;
                case 3: {// 封面页
                    if (!isUpdate) {
                        /* 渲染内容和背景 */
                        int chapterTotalPageCount = (page.chapter != null) ? page.chapter.getTotalPages() : 0;
                        // In flipMode 4 the decoration goes onto the page view's separate
                        // background bitmap; in other modes it goes into the page bitmap itself.
                        Bitmap bgBitmap = (flipMode == 4) ?
                                pageView.getBgBitmap().getBitmap() : bitmap;
                        txtEngine.drawDecoration(page.page, pageListState, chapterTotalPageCount, flipMode, bgBitmap, isUpdate);

                        // 测量View并给View布局
                        Canvas canvas = new Canvas(bitmap);
                        bookCoverView.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.EXACTLY));
                        bookCoverView.layout(0, 0, bookCoverView.getMeasuredWidth(), bookCoverView.getMeasuredHeight());
                        bookCoverView.draw(canvas);
                    }
                    break;
                }
                case 1:// 阅读页
                case 4:// 付费页
                case 5: {// 推荐页
                    /* 渲染内容和背景 */
                    int chapterTotalPageCount = (page.chapter != null) ? page.chapter.getTotalPages() : 0;
                    Bitmap bgBitmap = (flipMode == 4) ?
                            pageView.getBgBitmap().getBitmap() : bitmap;
                    txtEngine.drawDecoration(page.page, pageListState, chapterTotalPageCount, flipMode, bgBitmap, isUpdate);
                    if (!isUpdate) {
                        txtEngine.drawContent(page.page, pageListState, chapterTotalPageCount, flipMode, pageBitmap);
                    }

                    // The rendered paying page becomes the paying view's background, and the view
                    // is filled from the current chapter.
                    if (page.page.pageType == 4 && !isUpdate) {
                        BitmapDrawable adBgDrawable = new BitmapDrawable(context.getResources(), bitmap);
                        View payingBgView = payingView.findViewById(R.id.paying_bg);
                        payingView.setData(curChapter);
                        payingBgView.setBackground(adBgDrawable);
                        ApiParams.logInfo(TAG, "drawPageBitmap: process TypePaying");
                    } else if (page.page.pageType == 5 && !isUpdate && isMainThread) {
                        BitmapDrawable adBgDrawable = new BitmapDrawable(context.getResources(), bitmap);
                        recomView.findViewById(R.id.iv_recommend_bg).setBackground(adBgDrawable);
                        recomView.showRecommend(curChapter.getBookId(), page.page.pageHeight);
                        ApiParams.logInfo(TAG, "drawPageBitmap: process TypePaying");
                    }
                    break;
                }
                default:
                    ApiParams.logInfo(TAG, "drawPageBitmap: wrong pageType=" + page.page.pageType + " pos=" + page.page.pageIndex);
                    break;
            }
            // Invalidating from the worker thread is avoided; the main thread redraws when it next
            // renders.
            if (isMainThread) {
                pageView.invalidate();// 通知重绘
            }

            isOK = drawn;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isOK;
    }

    /**
     * 加载下一章
     */
    ChapterSwitchResult loadNextChapter(boolean isRefreshCurChapter) {
        // Moves to the next chapter when its data exists or a cached next chapter carries pay
        // info. curChapterId keeps the index from before the switch, which restorePageAfterCancel
        // compares against.
        int nextChapterId = curChapter.getNextChapterId();
        if ((nextChapter != null && nextChapter.hasPayInfo()) || hasChapterData(nextChapterId)) {

            curChapterId = bookItem.getChapterIndex();
            bookItem.setChapterIndex(nextChapterId);
            prevPageList = curPageList;
            prevChapter = curChapter;
            // A cached next list is reused and gets its ads filled from index 0; otherwise the
            // chapter is loaded fresh, which fills ads itself.
            if (nextPageList != null) {
                curPageList = nextPageList;
                curChapter = nextChapter;
                nextPageList = null;
                nextChapter = null;

                if (!curChapter.isFillAd()) {
                    PageListResult listResult = fillScreenAd(curChapter, curPageList, 0, adPageCount);
                    if (listResult != null) {
                        curPageList.clear();
                        curPageList = listResult.pageList;
                        adPageCount = listResult.adCount;
                        curChapter.setFillAd(true);
                    }
                }
            } else {
                curPage = processLoadCurPageList(nextChapterId, 0, null);
            }
            if (curChapter != null) {
                callback.refreshChapter(curChapter.isVip());
            }
            // The chapter after the new one is preloaded unless the new one is a paying chapter.
            if (curChapter != null && !curChapter.hasPayInfo()) {
                preloadNextChapter(null);
            }
            return new ChapterSwitchResult(curPageList != null, nextChapterId);
        } else {
            // Without data, the next-chapter cache is dropped so that a stale list is not reused
            // later.
            nextPageList = null;
            nextChapter = null;
            return new ChapterSwitchResult(false, nextChapterId);
        }
    }

    /**
     * 方法描述：加载前一章
     * @param isEnd 是否定位到前一章的最后一页
     * @return ChapterSwitchResult
     */
    ChapterSwitchResult loadPrevChapter(boolean isRefreshPrevChapter, boolean isEnd) {
        // Mirror of loadNextChapter going backwards. A cached previous list is reused without ad
        // filling, and nothing before it is preloaded.
        int prevChapterId = curChapter.getPreviousChapterId();

        if ((prevChapter != null && prevChapter.hasPayInfo()) || hasChapterData(prevChapterId)) {
            curChapterId = bookItem.getChapterIndex();
            bookItem.setChapterIndex(prevChapterId);
            nextPageList = curPageList;
            nextChapter = curChapter;
            if (prevPageList != null) {
                curPageList = prevPageList;
                curChapter = prevChapter;
                prevPageList = null;
                prevChapter = null;
            } else {
                // Offset -1 opens a freshly loaded previous chapter at its end, and
                // processLoadCurPageList then inserts no ads.
                curPage = processLoadCurPageList(prevChapterId, isEnd ? -1 : 0, null);
            }
            if (curChapter != null) {
                callback.refreshChapter(curChapter.isVip());
            }
            return new ChapterSwitchResult(curPageList != null, 0);
        } else {
            prevPageList = null;
            prevChapter = null;
            return new ChapterSwitchResult(false, prevChapterId);
        }
    }

    /**
     * 标记付费页
     */
    private void markPayingPage(DLChapterPayInfo payInfo, List<PageLayoutData> pageList) {
        // Does nothing without pay info. Otherwise the second page is removed and the first is
        // marked as paying (type 4); for example, a list of 5 pages ends with 4 pages, the first
        // of type 4.
        if (payInfo == null || pageList == null || pageList.size() <= 0) {
            return;
        }
        if (pageList.size() > 1) {
            pageList.remove(1);
        }
        pageList.get(0).pageType = 4;
    }

    /**
     * 加载封面页
     */
    private boolean fillBookCover(ChapterPageData chapter,
                                  List<PageLayoutData> pageList) {
        // Only a chapter without a previous chapter, the first of the book, gets a cover. The
        // return value tells callers whether indexes moved by one.
        if (hasPrevChapterId(chapter)) {
            return false;
        }
        if (pageList != null && pageList.size() != 0) {
            if (pageList.get(0).pageType == 3) {
                return false;  // 已经有封面则不添加，且不需要刷新页码
            }
            ApiParams.logInfo(TAG, "fillBookCoverToPageList: pageList.size=" + pageList.size());
            PageLayoutData page = new PageLayoutData();
            page.pageType = 3;
            // The cover takes the first text page's startOffset, so offset lookups still match.
            page.startOffset = pageList.get(0).startOffset;
            pageList.add(0, page);

            for (int i = 0; i < pageList.size(); i++) {
                pageList.get(i).pageIndex = i;
                ApiParams.logInfo(TAG, "fillBookCoverToPageList: pos=" + pageList.get(i).pageIndex + " type=" + pageList.get(i).pageType);
            }
            return true;
        }
        return false;
    }

    /**
     * 在页面列表中插入屏幕广告页
     */
    private PageListResult fillScreenAd(ChapterPageData chapter, List<PageLayoutData> pageList, int startIndex, int count) {
        // Returns null, meaning "leave the list as is", in flipMode 4, for a null chapter, when
        // the ad screen hides ads for this chapter, when the interval is not positive, or while a
        // rewarded video is in effect.
        if (flipMode == 4) {
            return null;
        }
        if (chapter == null) {
            return null;
        }
        if (adScreen.shouldHideScreenAd(chapter.isVip())) {
            return null;
        }
        int adInterval = adScreen.getPageNumForDisplay();
        if (adInterval <= 0) {
            return null;
        }
        if (adScreen.isRewardVideoEffect()) {
            return null;
        }
        List<PageLayoutData> resultList = new ArrayList<>();
        int adCount = count;
        // Existing ad pages are dropped throughout, pages before startIndex are copied unchanged,
        // and from startIndex on an ad is put before each page where the running count is a
        // positive multiple of the interval. Example: interval 3, count 0, seven text pages yields
        // ads before the 4th and 7th pages, nine pages in all and a count of 7.
        for (int i = 0; i < pageList.size(); i++) {
            PageLayoutData page = pageList.get(i);
            if (page.pageType != 2) {
                if (i < startIndex) {
                    resultList.add(page);
                    continue;
                }
                if (adCount > 0 && adCount % adInterval == 0) {
                    PageLayoutData adPage = new PageLayoutData();
                    adPage.pageType = 2;
                    // The ad takes the following page's start offset, so offset lookups made on an
                    // ad resolve to the text page after it.
                    adPage.startOffset = page.startOffset;
                    resultList.add(adPage);
                }
                adCount++;
                resultList.add(page);
            }
        }
        // In mode 2, a count ending on a multiple means the next chapter will open with an ad, so
        // a recommend page at this chapter's end is turned back into text and its recommendation
        // is deferred.
        if (flipMode == 2 && resultList.size() > 0 && adCount > 0 && adCount % adInterval == 0) {
            PageLayoutData page = resultList.get(resultList.size() - 1);
            if (page.pageType == 5) {
                Log.d(TAG, "fillScreenAdToPageList: next chapter xx");
                page.pageType = 1;
                recomView.addUnRecommendCount(chapter.getBookId(), 1);
            }
        }
        // Renumbers the new list; in mode 2 any recommend page directly next to an ad is also
        // turned into text, deferring its recommendation.
        for (int i = 0; i < resultList.size(); i++) {
            PageLayoutData page = resultList.get(i);
            page.pageIndex = i;
            if (page.pageType == 2 &&
                    flipMode == 2) {
                // 判断广告两边的页面是否是推荐页
                int prevIndex = i - 1;
                int nextIndex = i + 1;
                if (prevIndex >= 0) {
                    Log.d(TAG, "fillScreenAdToPageList: pre:" + resultList.get(prevIndex).pageType);
                    PageLayoutData pageTemp = resultList.get(prevIndex);
                    if (pageTemp.pageType == 5) {
                        Log.d(TAG, "fillScreenAdToPageList: prev xx");
                        pageTemp.pageType = 1;
                        recomView.addUnRecommendCount(chapter.getBookId(), 1);
                    }
                }
                if (nextIndex < resultList.size()) {
                    Log.d(TAG, "fillScreenAdToPageList: next:" + resultList.get(nextIndex).pageType);
                    PageLayoutData pageTemp = resultList.get(nextIndex);
                    if (pageTemp.pageType == 5) {
                        Log.d(TAG, "fillScreenAdToPageList: next xx");
                        pageTemp.pageType = 1;
                        recomView.addUnRecommendCount(chapter.getBookId(), 1);
                    }
                }
            }
        }
        return new PageListResult(resultList, adCount);
    }

    /**
     * 方法描述：预加载下一章节
     *
     */
    protected void preloadNextChapter(DLChapterPayInfo payInfo) {
        // With pay info, that info's chapter id is loaded without the data check; otherwise the
        // current chapter's next chapter is loaded, and only when its data exists. Nothing happens
        // when a next list is already cached.
        ApiParams.logInfo(TAG, "preloadPageListOfNextChapter: mCurChapter=" + curChapter + " mNextPageList=" + nextPageList);
        final int nextChapterId;
        if (payInfo != null) {
            nextChapterId = payInfo.getChapterId();
        } else {
            if (curChapter == null) {
                return;
            }
            nextChapterId = curChapter.getNextChapterId();
            if (!hasNextChapter() || !hasChapterData(nextChapterId)) {
                ApiParams.logInfo(TAG, "preloadPageListOfNextChapter: nextChapterId" + nextChapterId
                        + " hasChapterData(nextChapterId)" + hasChapterData(nextChapterId));
                return;
            }
        }

        if (nextPageList != null) {
            return;
        }

        // Splitting runs on a worker, and the result is installed on the UI thread so the list
        // fields change only there. The context must be an Activity for runOnUiThread.
        new Thread(() -> {
            Looper.prepare();
            ChapterLoadResult result = loadPageList(nextChapterId, 0, payInfo);

            ((Activity) context).runOnUiThread(() -> {
                // The result replaces the cache even when it is null; ads are not filled here,
                // only once the reader reaches the chapter.
                nextPageList = result.pageList;
                nextChapter = result.chapter;
                if (nextPageList != null) {
                    markPayingPage(payInfo, nextPageList);
                    markRecommendPage(nextChapter, nextPageList);
                    nextChapter.setTotalPages(nextPageList.size());
                } else if (nextChapter != null) {
                    nextChapter.setTotalPages(0);
                }
            });
        }).start();
    }

    /**
     * 滚动标签页到-->x,y
     */
    void scrollPageTo(int scrollType, float x, float y) {
        // Moves the overlay that matches the page type along with the flip gesture; in flipMode 3
        // that overlay is also brought to the front.
        switch (scrollType) {
            case 5:
                recomView.scrollTo((int) x, (int) y);
                if (flipMode == 3) {
                    recomView.bringToFront();
                }
                break;
            case 4:
                payingView.scrollTo((int) x, (int) y);
                if (flipMode == 3) {
                    payingView.bringToFront();
                }
                break;
            case 2:
                adScreen.translateView(x, y);
                if (flipMode == 3) {
                    adScreen.bringToFront();
                }
                break;
        }
    }

    /**
     * 方法描述：章节列表或书签中，跳转到对应的标签
     *
     */
    @Override
    public void gotoMark(int index) {
        // index refers to an entry in the bookmark store, which exists only after openChapter; the
        // chapter is reloaded at that bookmark's display offset.
        ApiParams.logInfo(TAG, "gotoMark: chapterIndex=" + bookmarkDao.get(index).getChapterIndex());
        ApiParams.logInfo(TAG, "gotoMark: displayOffset=" + bookmarkDao.get(index).getDisplayOffset());
        reloadChapter(bookmarkDao.get(index).getChapterIndex(), bookmarkDao.get(index).getDisplayOffset(), null);
    }


    public void onDetach() {
    }

    @Override
    public BookmarkStore getBookmarkDao() {
        return bookmarkDao;
    }

    public boolean dispatchTouch(MotionEvent motionEvent) {
        return adContainer.dispatchTouchEvent(motionEvent);
    }

    /**
     * Pairs a page with the chapter it belongs to, so that a neighbour from another chapter is
     * drawn with that chapter's page total.
     */
    class PageWithChapter {
        PageLayoutData page;
        ChapterPageData chapter;

        PageWithChapter(PageLayoutData page, ChapterPageData chapter) {
            this.page = page;
            this.chapter = chapter;
        }
    }

    /**
     * chapterId holds the chapter that was tried; loadPrevChapter reports 0 for it when it
     * succeeds.
     */
    class ChapterSwitchResult {
        boolean success;
        int chapterId;

        ChapterSwitchResult(boolean success, int chapterId) {
            this.success = success;
            this.chapterId = chapterId;
        }
    }

    /**
     * adCount is the running page count after the fill, and it becomes the starting count for the
     * next chapter's fill.
     */
    class PageListResult {
        List<PageLayoutData> pageList;
        int adCount;

        PageListResult(List<PageLayoutData> pageList, int adCount) {
            this.pageList = pageList;
            this.adCount = adCount;
        }
    }

    /**
     * pageIndex is the engine's index for the requested offset; chapter and pageList are both null
     * when loading failed.
     */
    class ChapterLoadResult {
        ChapterPageData chapter;
        List<PageLayoutData> pageList;
        int pageIndex;

        ChapterLoadResult(ChapterPageData chapter, List<PageLayoutData> pageList, int pageIndex) {
            this.chapter = chapter;
            this.pageList = pageList;
            this.pageIndex = pageIndex;
        }
    }

    private void clearList(List list) {
        if (list != null) {
            list.clear();
        }
    }
}
