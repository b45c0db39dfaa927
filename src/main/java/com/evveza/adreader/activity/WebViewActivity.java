/*
 * Opens a URL in a full-screen WebView with a GameExitView floating over it. Callers start it
 * through show or showAndSetStatusBarColor, which put the URL, title and colour into the intent.
 * onCreate reads those extras back, builds the layout in code and loads the page last. goBack
 * steps back through the page history and finishes the activity once no history is left.
 */
package com.evveza.adreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jiangeng.txtqb.R;
import com.evveza.adreader.view.webview.GameExitView;

/**
 * A web page, with the draggable exit control floating over it.
 */
public class WebViewActivity extends Activity {
    private WebView webView;

    public static void show(Activity activity, String url, String type, String title) {
        // Passing null as the colour leaves the theme's status bar untouched.
        showAndSetStatusBarColor(activity, url, type, title, null);
    }

    /**
     * statusBarColor is hex without "#", such as "3B3B3B"; null keeps the theme's.
     */
    public static void showAndSetStatusBarColor(Activity activity, String url, String type, String title,
                                                String statusBarColor) {
        activity.startActivity(new Intent(activity, WebViewActivity.class)
                .putExtra("url", url)
                .putExtra("type", type)
                .putExtra("title", title)
                .putExtra("statusBarColor", statusBarColor));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        if (intent.getStringExtra("statusBarColor") != null) {
            // The colour string gets a "#" prefix, so "3B3B3B" becomes "#3B3B3B"; Color.parseColor
            // throws IllegalArgumentException on text it cannot parse.
            getWindow().setStatusBarColor(Color.parseColor("#" + intent.getStringExtra("statusBarColor")));
        }
        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URL to another app.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView);
        GameExitView exitView = new GameExitView(this);
        exitView.setImageResource(R.drawable.game_exit);
        exitView.setContentDescription("退出");
        // The exit view is added after the WebView so it draws on top; with no gravity set it sits
        // at the FrameLayout's top-left, sized to its image.
        root.addView(exitView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        webView.loadUrl(intent.getStringExtra("url"));
    }

    /**
     * Back in the page's history, or out of the page at its first.
     */
    public void goBack() {
        // canGoBack is false on the first page loaded, and that is when the activity closes.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
