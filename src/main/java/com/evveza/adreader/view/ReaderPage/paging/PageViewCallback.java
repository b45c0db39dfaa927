/*
 * Hooks the pager calls on its host for the ad banner, chapter refresh and recommendations.
 */
package com.evveza.adreader.view.ReaderPage.paging;

/**
 * 翻页组件交互类
 * 对行间广告、推荐状态提供交互接口
 */
public interface PageViewCallback {
    void showAdBannerRootContainer();
    void hideAdBannerRootContainer();
    void refreshChapter(boolean isVip);
    void goRecommend();
}
