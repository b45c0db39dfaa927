/*
 * Lists a book's chapter titles. refresh fetches the catalogue on a new thread and posts the
 * result to the UI thread. There, chapters is replaced and the rows are rebuilt in the same order,
 * so a row's position indexes chapters. A tap asks the reader listener to open that chapter by id,
 * then finishes the host, which must be an Activity.
 */
package com.evveza.adreader.view.ReaderPage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.bookshelf.ApiClient;

import com.evveza.adreader.service.model.ChapterInfo;
import com.evveza.adreader.view.listener.ReaderListenerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The book's chapters from the server, the one being read marked "●" and those that cost money
 * "[付费]". A tap opens the chapter in the reader and closes the list.
 */
public class ChapterPageView extends ListView {
    private final int bookId;
    private final int chapterId;
    private final ArrayAdapter<String> adapter;
    /**
     * Empty until the first fetch succeeds; rows exist only after it is filled, so a tap always
     * finds its chapter.
     */
    private List<ChapterInfo> chapters = new ArrayList<>();

    public ChapterPageView(Context context, int bookId, int chapterId) {
        super(context);
        this.bookId = bookId;
        this.chapterId = chapterId;
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        setBackgroundColor(Color.WHITE);
        setOnItemClickListener((parent, view, position, id) -> {
            ReaderListenerRegistry.getListener().onChapterRequested(chapters.get(position).getChapterId(), null);
            ((Activity) context).finish();
        });
        refresh();
    }

    public void refresh() {
        new Thread(() -> {
            List<ChapterInfo> loaded = ApiClient.getInstance().fetchCatalogue(getContext(), bookId);
            // A failed fetch leaves the current rows in place and shows no message.
            if (loaded == null) {
                return;
            }
            // chapters and the rows change together on the UI thread, so positions always match.
            post(() -> {
                chapters = loaded;
                adapter.clear();
                for (ChapterInfo chapter : chapters) {
                    // For the current chapter titled "Ch7" with price 5, the row reads "● Ch7
                    // [付费]".
                    adapter.add((chapter.getChapterId() == chapterId ? "● " : "") + chapter.getTitle()
                            + (chapter.getPrice() > 0 ? "  [付费]" : ""));
                }
            });
        }).start();
    }
}
