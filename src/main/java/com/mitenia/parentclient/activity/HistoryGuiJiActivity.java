/*
 * Hosts a WebView behind a loading overlay: load hides the page and starts the animation, and
 * showPage reverses that once progress passes 60, the page finishes or an error arrives. With a
 * web_url extra the page loads at once. Without one, the activity registers on EventBus, asks the
 * TCP service for a URL, and loads the one the ParentGetHistoryUrlEvent brings.
 */
package com.mitenia.parentclient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.tcp.ParentGetHistoryUrlEvent;

import de.greenrobot.event.EventBus;

/**
 * Web page screen: loads the "web_url" extra (agreement pages from LoginPage, the growth track from
 * HistoryActivity, which gives none: its page is asked of the server for the current robot) and
 * shows "web_title" as the title. A loading animation runs until the page is in.
 */
public class HistoryGuiJiActivity extends Activity {
    private WebView mWebView;
    private LinearLayout loading;
    private AnimationDrawable animationDrawable;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_guji_activity);

        String url = getIntent().getStringExtra("web_url");
        String title = getIntent().getStringExtra("web_title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        mWebView = (WebView) findViewById(R.id.webView);
        loading = (LinearLayout) findViewById(R.id.loading);
        ImageView loadingBg = (ImageView) findViewById(R.id.loading_bg);
        // Null when the background is not an AnimationDrawable; every use checks for null.
        animationDrawable = loadingBg.getBackground() instanceof AnimationDrawable
                ? (AnimationDrawable) loadingBg.getBackground() : null;

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Revealing the page above 60% shows a mostly loaded page sooner; showPage only
                // sets visibilities, so the later onPageFinished call is harmless.
                if (newProgress > 60) {
                    showPage();
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showPage();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Errors also reveal the WebView, so the loading overlay never stays up after a
                // failed load.
                showPage();
            }
        });

        if (TextUtils.isEmpty(url)) {
            // the growth track: its page is asked for the current robot
            EventBus.getDefault().register(this);
            MyApp.getTcpService().getHistoryUrl(Pref.getCurrentToyidWithPid(this, MyApp.s_pid));
            return;
        }
        load(url);
    }

    public void onEventMainThread(ParentGetHistoryUrlEvent e) {
        // An empty reply has nothing to load, so only the overlay is removed and the WebView stays
        // blank.
        if (TextUtils.isEmpty(e.url)) {
            showPage();
            return;
        }
        load(e.url);
    }

    private void load(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
            url = "http://" + url;
        }
        mWebView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        if (animationDrawable != null) {
            animationDrawable.start();
        }
        mWebView.loadUrl(url);
    }

    private void showPage() {
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        loading.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page's own history first and leaves the activity only from its first
        // page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The WebView is detached from its parent before destroy(), which expects it to be out of
        // the view hierarchy.
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        if (parent != null) {
            parent.removeView(mWebView);
        }
        mWebView.destroy();
    }
}
