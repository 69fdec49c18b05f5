/*
 * Shows an online preview of a network-disk file by loading the fileHtmlPath extra into a WebView.
 * When no path is given, the view stays blank.
 */
package com.dorlaria.view.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dorlaria.activity.BaseActivity;
import com.dorlaria.netdisc.R;

/**
 * 网盘文件在线预览页面
 */
public class NetdicOnLineActivity extends BaseActivity {
    private String fileHtmlPath;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netdic_read_online_layout);
        fileHtmlPath = getIntent().getStringExtra("fileHtmlPath");
        initView();
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.netdic_webview);
        // A null and an empty path both skip loading, so the WebView keeps its default empty page.
        if (!TextUtils.isEmpty(fileHtmlPath)) {
            mWebView.loadUrl(fileHtmlPath);
        }
    }

    @Override
    protected void registerRequestHandler() {

    }
}
