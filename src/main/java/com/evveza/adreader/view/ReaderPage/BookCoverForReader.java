/*
 * Lays out the book's title above its author, both centred in a vertical layout built in code.
 * setTheme fills in the two texts from a BookShelfItem and gives both the same text colour.
 */
package com.evveza.adreader.view.ReaderPage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveza.adreader.service.model.BookShelfItem;

/**
 * The book's cover page, drawn into the first page of its first chapter over the page background.
 */
public class BookCoverForReader extends LinearLayout {
    private final TextView nameView;
    private final TextView authorView;

    public BookCoverForReader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The call order sets the layout: the 28 sp title is added first, so it sits above the 16
        // sp author.
        nameView = addText(28);
        authorView = addText(16);
    }

    private TextView addText(float size) {
        TextView text = new TextView(getContext());
        // setTextSize with one argument is in sp, while the padding below is in raw pixels.
        text.setTextSize(size);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 24, 0, 24);
        addView(text);
        return text;
    }

    public void setTheme(BookShelfItem book, int backgroundColor, int textColor, int themeIndex, boolean parchment,
                         boolean night) {
        nameView.setText(book.getBookName());
        authorView.setText(book.getAuthor());
        nameView.setTextColor(textColor);
        authorView.setTextColor(textColor);
    }
}
