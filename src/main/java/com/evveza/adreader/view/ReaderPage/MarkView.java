/*
 * Shows the open book's BookmarkStore as a clear button above a list. The store is taken once from
 * the reader listener when the view is built. refresh rebuilds the rows in store order, so a row's
 * position is the index that gotoMark and removeAt receive. Each action changes the store first
 * and then calls refresh.
 */
package com.evveza.adreader.view.ReaderPage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.bookshelf.BookmarkStore;

import com.evveza.adreader.view.listener.ReaderListenerRegistry;

/**
 * The open book's bookmarks. A tap goes to the bookmark and closes the list, a long press removes
 * one, and the clear control removes them all.
 */
public class MarkView extends LinearLayout {
    private final BookmarkStore bookmarks;
    private final ArrayAdapter<String> adapter;

    public MarkView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        bookmarks = ReaderListenerRegistry.getListener().getBookmarkDao();
        Button clear = new Button(context);
        clear.setText("清空书签");
        clear.setOnClickListener(v -> {
            // Removes every bookmark at once without asking.
            bookmarks.clear(context);
            refresh();
        });
        addView(clear);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Passes the row position, which matches the store index only because refresh adds
            // rows in store order.
            ReaderListenerRegistry.getListener().gotoMark(position);
            ((Activity) context).finish();
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            bookmarks.removeAt(context, position);
            refresh();
            // Consumes the long press so no tap follows it.
            return true;
        });
        addView(list);
        refresh();
    }

    /**
     * Rows are rebuilt from scratch: with three bookmarks, removing index 1 leaves the old 0 and 2
     * at positions 0 and 1.
     */
    private void refresh() {
        adapter.clear();
        for (int i = 0; i < bookmarks.size(); i++) {
            adapter.add(bookmarks.get(i).getChapterName() + "\n" + bookmarks.get(i).getMarkName());
        }
    }
}
