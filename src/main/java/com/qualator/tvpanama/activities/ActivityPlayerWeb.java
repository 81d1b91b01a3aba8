/*
 * Loads one page URL into a WebView with JavaScript on and video autoplay allowed. Subclasses
 * change only getPageUrl, which onCreate reads once.
 */
package com.qualator.tvpanama.activities;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.qualator.tvpanama.R;

/**
 * Shows a WEB channel's page (extra videoUrl) in a WebView.
 */
public class ActivityPlayerWeb extends AppCompatActivity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_web);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(getPageUrl());
    }

    /**
     * Override point for subclasses. Here it is the videoUrl extra, read as it stands.
     */
    protected String getPageUrl() {
        return getIntent().getStringExtra("videoUrl");
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
