package com.dorlaria.appshop;

import com.dorlaria.R;

import java.util.List;

/**
 * Configuration of an H5 app (MpAppConfig.appConfig or the "webParams" extra, read with Gson;
 * the other extras of H5Activity override single fields). Colours are "#RRGGBB" or
 * "#AARRGGBB" strings.
 */
public class H5AppConfig {
    /** start page, relative to the app folder for HYBRID apps */
    public String indexPage;
    public int theme = R.style.H5WebViewTheme;
    public String title;
    public String statusBarColor;
    public String toolbarColor;
    public String titleColor = "#FFFFFF";
    public String progressBarColor = "#00BFFF";
    public String tabBarColor;
    public String tabTextColor = "#808080";
    public String tabSelectedColor = "#00BFFF";
    public String menuTextColor;
    public int menuTextSize;
    public String menuTextFont;
    public String overflowIcon;
    public boolean showToolbar = true;
    public boolean centerTitle = true;
    public boolean showMenu = true;
    public boolean showRefreshMenu;
    public boolean showShareMenu;
    public boolean showCopyLink;
    public boolean showOpenWith;
    public boolean webViewSupportZoom = true;
    public String animationCloseEnter;
    public String animationCloseExit;
    /** script run once after the first page has loaded */
    public String injectScript;
    /** script run instead of closing when the user leaves the page */
    public String onClosePage;
    /** target url of the web environment (request 403); empty = none */
    public String webEvnCfg;
    /** 0 = tabs at the bottom, otherwise a TabLayout under the toolbar */
    public int tabPosition;
    public List<H5AppParameter> params;
    public List<H5Action> menus;
    public List<H5AppTabConfig> tabs;
    public AppWebEnvCfg evn;
}
