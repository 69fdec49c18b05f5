/*
 * Loads the page named by the starting intent's url extra through CordovaActivity's inherited
 * loadUrl, after setting this activity's layout and looking up its views.
 */
package com.dorlaria.mudu;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dorlaria.R;
import com.dorlaria.utils.StringUtils;

import org.apache.cordova.CordovaActivity;

public class MDLiveActivity extends CordovaActivity {

    private LinearLayout mLinearLayout;
    WebView webView;

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so Cordova's own setup is done before this layout is set and
        // the url is loaded.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md_live);

        mLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_md_live);
        webView = (WebView) findViewById(R.id.webView);

        // Called last, after the views have been looked up.
        initIntent();
    }

    protected void registerRequestHandler() {

    }

    private void initIntent() {
        // A missing or empty url extra means nothing is loaded; a non-empty one goes to the
        // inherited Cordova loadUrl, not to this class's loadUrls.
        String url = getIntent().getStringExtra("url");
        Log.e("tag", "url:" + url);
        if (!StringUtils.isNullOrEmpty(url)) {
            loadUrl(url);
        }
    }

    private void loadUrls(String url) {
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用WebView加载显示url
                view.loadUrl(url);
                return true;
            }
        });

    }
}
