/*
 * Shows the web page whose address comes in the "url" intent extra. Until the page is far enough
 * along, a looping loading animation stands in place of the WebView. Any of three callbacks stops
 * the animation and shows the WebView: progress above 60, page finished, or a load error.
 * Lifecycle callbacks are forwarded to the WebView, loading stops on stop, and the WebView is
 * detached and destroyed along with the activity.
 */
package com.mitenia.parentclient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitenia.parentclient.R;

public class FragPushWebViewActivity extends Activity {
    private WebView mWebView;
    private LinearLayout loading;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_guji_activity);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        mWebView = (WebView) findViewById(R.id.webView);
        loading = (LinearLayout) findViewById(R.id.loading);
        final ImageView loadingBg = (ImageView) findViewById(R.id.loading_bg);

        // The settings enable JavaScript, DOM storage and databases, and fit wide pages to the
        // screen using the wide viewport with overview mode; zoom controls are hidden.
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // The background of the loading image must be an AnimationDrawable, or this cast throws.
        final AnimationDrawable animationDrawable = (AnimationDrawable) loadingBg.getBackground();


        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Reveals the page once more than 60 percent has loaded, which can come before
                // onPageFinished. Each of the three reveal paths checks isRunning first because
                // any of them may run first.
                if (newProgress > 60) {
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                    loading.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                loading.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error also reveals the WebView, so the error page replaces the animation
                // instead of leaving it running.
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                loading.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        });

        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            mWebView.loadUrl(url);
        }
        // These run right after loadUrl and ahead of the load callbacks, which arrive later on the
        // main thread, so the animation shows first.
        mWebView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        animationDrawable.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mWebView != null) {
            // The WebView is removed from its parent before destroy, as the WebView API requires;
            // passing true to clearCache also clears the disk cache.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.clearCache(true);
            mWebView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity's resume to the WebView.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the activity's pause to the WebView.
        mWebView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any load still running once the activity is no longer visible.
        mWebView.stopLoading();// 停止加载
    }
}
