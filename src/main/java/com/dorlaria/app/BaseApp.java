package com.dorlaria.app;

import android.app.Application;

/**
 * Application base of the app. It creates no VPClient: the client is made by the welcome screen,
 * so a push that arrives while none exists goes to the offline notification path.
 */
public class BaseApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
