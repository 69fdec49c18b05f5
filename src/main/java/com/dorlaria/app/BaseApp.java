package com.dorlaria.app;

import android.app.Application;

import com.bumptech.glide.request.target.ViewTarget;
import com.chinasie.vchatplus.project028.BuildConfig;
import com.dorlaria.R;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Application base of the app. It creates no VPClient: the client is made by the welcome screen,
 * so a push that arrives while none exists goes to the offline notification path.
 */
public class BaseApp extends Application {

    static {
        // Glide keeps its request under this id: the lists tag the same icons and avatars with their ids
        ViewTarget.setTagId(R.id.glide_tag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // crash reports go to the server the build names
        CrashReport.setServerUrl(BuildConfig.CRASH_REPORT_URL);
    }
}
