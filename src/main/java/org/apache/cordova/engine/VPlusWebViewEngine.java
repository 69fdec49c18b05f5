package org.apache.cordova.engine;

import android.content.Context;

import org.apache.cordova.CordovaPreferences;

import java.util.HashMap;

/**
 * The app's Cordova web view engine (config.xml preference "webview"): the system engine that
 * sends the app's extra headers (web environment, request 403) with every page it loads.
 */
public class VPlusWebViewEngine extends SystemWebViewEngine {
    private HashMap<String, String> extraHeaders;

    public VPlusWebViewEngine(Context context, CordovaPreferences preferences) {
        super(context, preferences);
    }

    public void setExtraHeaders(HashMap<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    @Override
    public void loadUrl(final String url, boolean clearNavigationStack) {
        if (extraHeaders == null || extraHeaders.isEmpty() || url.startsWith("javascript:")) {
            super.loadUrl(url, clearNavigationStack);
        } else {
            webView.loadUrl(url, extraHeaders);
        }
    }
}
