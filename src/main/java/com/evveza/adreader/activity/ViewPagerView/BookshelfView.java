/*
 * Shows a BookShelfEngine's shelf as a scrolling list of text rows, one row per shelf item, ads
 * included. The view hands itself to the engine as its ShelfListener. refreshView copies the
 * engine's current list into items, and the adapter reads only that copy for row counts, ids and
 * text. Taps, long presses, addBook and refreshBookReadProgress all change the engine first and
 * then call refreshView, so the rows never run ahead of the engine.
 */
package com.evveza.adreader.activity.ViewPagerView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.bookshelf.BookShelfEngine;

import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.service.model.BookInfo;
import com.evveza.adreader.service.model.BookShelfItem;
import com.evveza.adreader.view.dlg.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookshelf screen: the engine's books, newest read first, updated ones marked. A tap opens a
 * book in the reader, a long press removes it.
 */
public class BookshelfView extends ListView implements BookShelfEngine.ShelfListener {
    private final BookShelfEngine engine;
    /**
     * A copy of the engine's list that is replaced whole and never edited in place, so the adapter
     * sees engine changes only after refreshView.
     */
    private List<BookShelfItem> items = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public BookShelfItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the book id, for ad rows as well.
            return items.get(position).getBookId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row can be cast safely because every row this adapter builds is a
            // TextView.
            TextView row = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            BookShelfItem item = items.get(position);
            row.setPadding(32, 24, 32, 24);
            row.setTextSize(18);
            // Ad rows never show the update mark; for a book named "A" by "B" with update set, the
            // row reads "A  [更新]" over "B".
            row.setText(item.isAd() ? item.getBookName() + "\n" + item.getAuthor()
                    : item.getBookName() + (item.isUpdate() ? "  [更新]" : "") + "\n" + item.getAuthor());
            return row;
        }
    };

    public BookshelfView(Context context) {
        super(context);
        // The engine gets this view as its listener, so shelf changes come back through
        // onShelfChanged.
        engine = new BookShelfEngine(context, this);
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> {
            // A tap on an ad row does nothing.
            if (!items.get(position).isAd()) {
                ReadActivity.start(context, items.get(position).getBookId());
            }
        });
        setOnItemLongClickListener((parent, view, position, id) -> {
            BookShelfItem item = items.get(position);
            // The item is captured at the moment of the long press, so the dialog's answer acts on
            // that book even if the list is refreshed meanwhile; the rows refresh only when the
            // user confirms and the engine reports the removal.
            ConfirmDialog.showConfirm(context, "从书架移除《" + item.getBookName() + "》？", isConfirm -> {
                if (isConfirm && engine.removeBook(item.getBookId())) {
                    refreshView();
                }
            });
            // Returning true consumes the long press, so no tap is delivered after it.
            return true;
        });
        refreshView();
    }

    public BookShelfEngine getEngine() {
        return engine;
    }

    /**
     * Shows the engine's list as it is now.
     */
    public void refreshView() {
        items = new ArrayList<>(engine.getShelfItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onShelfChanged() {
        // post queues refreshView on the view's UI thread, because the adapter must only be
        // changed there, whatever thread the engine calls from.
        post(this::refreshView);
    }

    /**
     * Passing refresh false lets a caller add several books and refresh once; the engine's result
     * is returned either way.
     */
    public boolean addBook(BookInfo book, int chapterId, boolean sort, boolean resetPosition, boolean refresh) {
        boolean added = engine.addBook(book, chapterId, sort, resetPosition);
        if (refresh) {
            refreshView();
        }
        return added;
    }

    public List<Integer> getBookIds() {
        List<Integer> ids = new ArrayList<>();
        // Reads the engine rather than the items copy, so books added with refresh false are
        // counted; ad rows are left out.
        for (BookShelfItem item : engine.getShelfItems()) {
            if (!item.isAd()) {
                ids.add(item.getBookId());
            }
        }
        return ids;
    }

    /**
     * The reader's position was saved in the item: store it and put the book first.
     */
    public void refreshBookReadProgress(BookShelfItem item) {
        engine.updateReadTime(item);
        refreshView();
    }
}
