/*
 * Wraps the Nemo SDK singleton for the app. The SDK instance is cached when the class loads,
 * initNemoSDK initializes the SDK with settings, and meetingStateListner installs one SDK listener
 * that forwards five event kinds to an app-side NemoCallSDKListener. Initialization is expected
 * before listening or calling.
 */
package com.android.xiaoyu.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.NemoSDKListener;
import com.ainemo.sdk.otf.Settings;
import com.ainemo.sdk.otf.VideoInfo;
import com.android.xiaoyu.nemointerface.NemoCallSDKListener;

import java.util.List;

public class MeetingManager {
    /**
     * Filled by the static block when the class is first loaded, before any method here can run.
     */
    private static NemoSDK nemoSDK = null;

    static {
        nemoSDK = NemoSDK.getInstance();
    }

    public static NemoSDK getNemoSDKUtil() {


        return nemoSDK;
    }

    /**
     * Initializes through NemoSDK.getInstance() rather than the cached field; pass an application
     * context to avoid holding an Activity.
     */
    public static void initNemoSDK(Context context) {
        Settings sdkSettings = new Settings("YOUR_EXTERNAL_ID");
        /*
         * init nemo sdk with app context
         */
        NemoSDK.getInstance().init(context, sdkSettings);
    }

    /**
     * Each forwarding method checks the captured listener for null, so passing null installs a
     * listener that silently drops every event.
     */
    public static void meetingStateListner(final NemoCallSDKListener listener) {
        NemoSDK.getInstance().setNemoSDKListener(new NemoSDKListener() {
            @Override
            public void onContentStateChanged(ContentState state) {
                if (listener != null) {
                    listener.onContentStateChanged(state);
                }
            }

            @Override
            public void onCallFailed(int statusCode) {
                if (listener != null) {
                    listener.onCallFailed(statusCode);
                }
            }

            @Override
            public void onNewContentReceive(Bitmap bitmap) {
                if (listener != null) {
                    listener.onNewContentReceive(bitmap);
                }
            }

            @Override
            public void onCallStateChange(CallState state, String resone) {
                if (listener != null) {
                    listener.onCallStateChange(state, resone);
                }
            }

            @Override
            public void onVideoDataSourceChange(List<VideoInfo> videos) {
                if (listener != null) {
                    listener.onVideoDataSourceChange(videos);
                }
            }

            // Conference-management and recording notifications are not forwarded; these overrides
            // are left empty, so such events are dropped here.
            @Override
            public void onConfMgmtStateChanged(int status, String reason, boolean isCreator) {

            }

            @Override
            public void onRecordStatusNotification(int status, boolean startedBySelf, String statsMessage) {

            }
        });
    }
}
