/*
 * Extends PageLoader so that a chapter switch the base class cannot complete triggers a download,
 * and a successful switch prefetches neighbouring chapters that BookStore does not yet hold. Each
 * download runs on its own thread, which calls Looper.prepare before the ApiClient call. Results
 * come back through Activity.runOnUiThread to reloadChapter or preloadNextChapter, so context must
 * be an Activity. The inherited isLoadingChapter flag admits one fetchChapter or
 * loadChapterAfterBuying at a time; payingChapterId and gotoEndPage are set with it and cleared
 * when that load ends.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.bookshelf.ApiClient;
import app.bookshelf.storage.BookStore;
import app.util.ApiParams;

import com.blankj.utilcode.util.NetworkUtils;
import com.evveza.adreader.service.model.BookShelfItem;
import com.evveza.adreader.service.model.DLChapterPayInfo;

/**
 * Page预加载逻辑
 * 重载父类方法
 */
public class PrefetchPageFactory extends PageLoader {

    public PrefetchPageFactory(PageView pageView, ViewGroup bgContainer, ViewGroup bookCoverView, ViewGroup adContainer, ViewGroup payingView, ViewGroup recomView, View scrollingBg, BookShelfItem bookItem) {
        super(pageView, bgContainer, bookCoverView, adContainer, payingView, recomView, scrollingBg, bookItem);
    }

    @Override
    PageLoader.ChapterSwitchResult  loadPrevChapter(boolean isPrefetch, boolean lastPage) {

        // On failure, chapterSwitchResult.chapterId is the chapter handed to fetchChapter below.
        ChapterSwitchResult chapterSwitchResult = super.loadPrevChapter(isPrefetch, lastPage);
        if (chapterSwitchResult.success) {
            // A chapter opened from pay info skips the previous-chapter prefetch.
            if (!curChapter.hasPayInfo()) {
                prefetchPrevChapter();
            }

        } else {
            // -1 makes fetchChapter set gotoEndPage and is passed on to reloadChapter when moving
            // backwards from the last page; otherwise offset 0 is used.
            int goStartOrEnd = lastPage? -1 : 0;
            fetchChapter(chapterSwitchResult.chapterId, goStartOrEnd, isPrefetch);
        }
        return chapterSwitchResult;
    }

    @Override
    protected boolean hasChapterData(int chapterId) {
        // True when BookStore holds the chapter.
        return BookStore.isChapterCached(context, bookItem.getBookId(), chapterId);
    }

    /**
     * On success, the neighbouring chapters are prefetched. Failure is handled only when
     * pageListState is 1. A buyingCounter of 0 or below fetches normally; a positive value retries
     * through loadChapterAfterBuying.
     */
    @Override
    PageLoader.ChapterSwitchResult loadChapter(int chapterId, int displayOffset, DLChapterPayInfo payInfo) {
        ChapterSwitchResult chapterSwitchResult = super.loadChapter(chapterId, displayOffset, payInfo);
        if (chapterSwitchResult.success) {
            prefetchNextChapter();
            prefetchPrevChapter();
        } else if (pageListState == 1) {
            if(buyingCounter<=0){
                fetchChapter(chapterId, displayOffset, false);
            }else{
                loadChapterAfterBuying(chapterId,displayOffset);
            }

        }
        return chapterSwitchResult;
    }

    @Override
    PageLoader.ChapterSwitchResult loadNextChapter(boolean isPrefetch) {
        ChapterSwitchResult chapterSwitchResult = super.loadNextChapter(isPrefetch);
        if (chapterSwitchResult.success) {
            prefetchNextChapter();
        } else {
            // Forward moves always fetch with offset 0.
            fetchChapter(chapterSwitchResult.chapterId, 0, isPrefetch);

        }
        return chapterSwitchResult;
    }

    /**
     * Uses the current chapter's link, not id arithmetic, and 0 means there is none. The download
     * result is not read, and nothing is reloaded afterwards.
     */
    private void prefetchPrevChapter() {
        int prevChapterId = curChapter.getPreviousChapterId();
        if (prevChapterId == 0) {
            return;
        }

        if (!hasChapterData(prevChapterId)) {
            new Thread(() -> {
                Looper.prepare();
                //下载上一章
                ApiClient.getInstance().downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), prevChapterId, true, null);
            }).start();
        }

    }

    /**
     * 购买完章节后，章节页数为0的情况下的再次加载
     * 重新加载章节，进行再次购买
     */
    private void loadChapterAfterBuying(int chapterId, int displayOffset){
        // isLoadingChapter allows one load at a time; a call made while it is set returns at once.
        // gotoEndPage is true only for -1.
        if (isLoadingChapter) {
            return;
        }
        isLoadingChapter = true;
        this.payingChapterId = chapterId;
        this.gotoEndPage = displayOffset == -1;
        new Thread(() -> {
            Looper.prepare();
            // Each failed attempt sleeps 500 ms and decrements buyingCounter. Code 1 sets it to 0
            // and reloads on the UI thread. Starting at 3 allows at most 3 downloads and 1.5 s of
            // waits.
            while(buyingCounter>0){
                ApiClient.DownloadResult result = ApiClient.getInstance().downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), chapterId,false,null);
                ApiParams.logInfo("PageFactory", "loadChapterAfterBuying: mBuyingCounter=" + buyingCounter);
                // A success posts reloadChapter to the UI thread and ends the loop. The flags
                // below are cleared on this worker thread, possibly before that posted reload
                // runs.
                if(result.code==1){
                    buyingCounter=0;
                    ((Activity)context).runOnUiThread(() -> {
                        reloadChapter(chapterId, displayOffset,null);
                    });
                }
                else{
                    try{
                        Thread.sleep(500);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    buyingCounter--;
                }
            }
            isLoadingChapter = false;
            this.gotoEndPage = false;
        }).start();

    }

    /**
     * Only one fetch runs at a time: a call made while isLoadingChapter is set is dropped,
     * prefetches included. payingChapterId and gotoEndPage are set for the pending chapter and
     * cleared when its download is handled.
     */
    private void fetchChapter(int chapterId, int displayOffset, boolean isPrefetch) {
        if (isLoadingChapter) {
            return;
        }
        isLoadingChapter = true;
        this.payingChapterId = chapterId;
        this.gotoEndPage = displayOffset == -1;
        ApiParams.logInfo("PageFactory", "loadChapter: chapterId=" + chapterId + "bookId=" + bookItem.getBookId());
        new Thread(() -> {
            Looper.prepare();
            //下载某一章
            ApiClient.DownloadResult result = ApiClient.getInstance().downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), chapterId,isPrefetch,null);
            // Prefetch results are not reported to the UI; the flags are cleared here.
            if (!isPrefetch) {
                ((Activity) context).runOnUiThread(() -> {
                    // Code 0 shows a toast whose text depends on NetworkUtils.isConnected().
                    // Code 1 reloads at the requested page. Codes 2 and 4 reload at the start
                    // with the returned pay info. Other codes only clear the flags.
                    switch (result.code) {
                        case 0:
                            if (!NetworkUtils.isConnected()) {
                                Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            reloadChapter(chapterId, displayOffset, null);
                            break;
                        case 2:
                        case 4: {
                            reloadChapter(chapterId, 0, result.payInfo);
                        }
                        break;
                    }
                    // The flags are cleared on the UI thread after the reload call, so
                    // isLoadingChapter stays set while the reload runs.
                    isLoadingChapter = false;
                    this.gotoEndPage = false;
                });
            } else {
                isLoadingChapter = false;
                this.gotoEndPage = false;
            }
        }).start();

        //下载左右两章
        new Thread(() -> {
            Looper.prepare();
            // Neighbours here are chapterId minus and plus 1, bounded by the book: the previous id
            // must exceed bookId, and the next must not exceed bookId + chapterCount. Example:
            // with bookId 1000, 50 chapters and chapterId 1001, 1000 is skipped and 1002 is
            // downloaded; at chapterId 1050, 1051 is skipped. This thread runs alongside the main
            // download and does not wait for it.
            int prevChapterId = chapterId - 1;
            if (!hasChapterData(prevChapterId) && prevChapterId > bookItem.getBookId()) {
                ApiParams.logInfo("PageFactory", "loadChapter: download prev chapter");
                ApiClient.getInstance().downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), prevChapterId, true, null);
            }
            int nextChapterId = chapterId + 1;
            if (!hasChapterData(nextChapterId) && nextChapterId <= bookItem.getBookId() + bookItem.getChapterCount()) {
                ApiParams.logInfo("PageFactory", "loadChapter: download next chapter");
                ApiClient.DownloadResult nextResult = ApiClient.getInstance().downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), nextChapterId, true, null);
                ((Activity) context).runOnUiThread(() -> {
                    // Only the next chapter's result is acted on. Codes 2 and 4 pass its pay info
                    // to preloadNextChapter, code 1 passes null, and other codes do nothing.
                    switch (nextResult.code) {
                        case 2:
                        case 4: {
                            preloadNextChapter(nextResult.payInfo);
                            break;
                        }
                        case 1: {
                            preloadNextChapter(null);
                            break;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns early when the link is 0 or the store already has the chapter. The result is mapped
     * to preloadNextChapter the same way as in fetchChapter, but this path is not guarded by
     * isLoadingChapter.
     */
    private void prefetchNextChapter() {
        final int chapterId = curChapter.getNextChapterId();
        ApiParams.logInfo("PageFactory", "loadNextChapter: start download next chapter " + chapterId);
        if (chapterId == 0) {
            return;
        }
        ApiParams.logInfo("PageFactory", "loadNextChapter: before start thread " + chapterId);
        if (!hasChapterData(chapterId)) {
            new Thread(() -> {
                Looper.prepare();
                ApiParams.logInfo("PageFactory", "loadNextChapter: start download next chapter");
                //下载下一章
                ApiClient.DownloadResult result = ApiClient.getInstance().downloadChapter(context, bookItem.getBookId(), bookItem.getBookName(), chapterId, true, null);
                ((Activity) context).runOnUiThread(() -> {
                    switch (result.code) {
                        case 2:
                        case 4:
                            preloadNextChapter(result.payInfo);
                            break;
                        case 1: {
                            preloadNextChapter(null);
                            break;
                        }
                    }
                });
            }).start();
        }
    }


}
