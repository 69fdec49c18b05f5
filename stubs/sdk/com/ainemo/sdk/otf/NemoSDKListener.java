// Stand-in for the Xiaoyu (ainemo) video SDK's listener, for local runs and tests.
package com.ainemo.sdk.otf;

import android.graphics.Bitmap;

import java.util.List;

public interface NemoSDKListener {
    enum CallState { CONNECTING, CONNECTED, DISCONNECTED }

    enum ContentState { ON_START, ON_STOP }

    void onContentStateChanged(ContentState state);

    void onCallFailed(int statusCode);

    void onNewContentReceive(Bitmap bitmap);

    void onCallStateChange(CallState state, String reason);

    void onVideoDataSourceChange(List<VideoInfo> videos);

    void onConfMgmtStateChanged(int status, String reason, boolean isCreator);

    void onRecordStatusNotification(int status, boolean startedBySelf, String message);
}
