/*
 * Shows one web page in an in-app WebView with JavaScript and DOM storage on, and uses the page's
 * own title when no title extra was given.
 */
package com.dorlaria.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlaria.R;

/**
 * 内置浏览器：extra "url" 打开的页面，"title" 为标题（为空时用网页标题）
 */
public class VBrowserActivity extends BaseActivity {
    protected WebView webView;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vbrowser);
        title = getIntent().getStringExtra("title");
        createCenterTitle(title);
        webView = (WebView) findViewById(R.id.webview_vbrowser);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps links opening inside this WebView instead of an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String t) {
                // A title extra always wins; only without one does each received page title
                // replace the header.
                if (TextUtils.isEmpty(title)) {
                    createCenterTitle(t);
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView before the activity goes.
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void registerRequestHandler() {
    }
}
