/*
 * Plain holder for one laid-out page: its lines, title, position and type.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import java.util.List;

/**
 * page布局数据
 * 包含 text内容文本、页码信息
 */
public class PageLayoutData {
    int pageIndex;

    int titleLines;

    int pageNo;

    int startOffset;

    int pageType;

    boolean adSkipped;

    List<PageLine> lines;

    String chapterTitle;

    int pageHeight;

}
