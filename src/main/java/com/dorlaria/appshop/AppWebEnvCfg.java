package com.dorlaria.appshop;

import java.util.List;

/**
 * Web environment of an app (reply "cfg" of request 403): extra request headers and cookies
 * the H5 container sets before it loads the page.
 */
public class AppWebEnvCfg {
    public List<AppWebEvnItem> headers;
    public List<AppWebEvnItem> cookies;
}
