/*
 * App-side callback contract that mirrors a subset of the SDK listener's events, so callers can
 * receive call, content and video updates without implementing the SDK interface.
 */
package com.android.xiaoyu.nemointerface;

import android.graphics.Bitmap;

import com.ainemo.sdk.otf.NemoSDKListener;
import com.ainemo.sdk.otf.VideoInfo;

import java.util.List;

public interface NemoCallSDKListener {
    void onContentStateChanged(NemoSDKListener.ContentState state);

    void onCallFailed(int statusCode);

    void onNewContentReceive(Bitmap bitmap);

    /**
     * Receives the SDK's new call state together with the reason text the SDK sent alongside it.
     */
    void onCallStateChange(NemoSDKListener.CallState state, String resone);

    void onVideoDataSourceChange(List<VideoInfo> videos);
}
