// Stand-in for the Xiaoyu (ainemo) video SDK, for local runs and tests: a call engine without
// media. It keeps the call state and reports it to the listener on the main thread; no other
// party ever joins, so the participant list stays empty.
package com.ainemo.sdk.otf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class NemoSDK {
    private static final NemoSDK INSTANCE = new NemoSDK();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NemoSDKListener listener;
    private NemoSDKListener.CallState callState = NemoSDKListener.CallState.DISCONNECTED;
    boolean micMuted;
    boolean frontCamera = true;
    boolean audioOnly;

    public static NemoSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Settings settings) {
    }

    public void setNemoSDKListener(NemoSDKListener listener) {
        this.listener = listener;
    }

    public void loginExternalAccount(final String displayName, String externalUserId, final ConnectNemoCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(displayName);
            }
        });
    }

    public void makeCall(String number, String password) {
        setState(NemoSDKListener.CallState.CONNECTING, "");
        setState(NemoSDKListener.CallState.CONNECTED, "");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoDataSourceChange(new ArrayList<VideoInfo>());
                }
            }
        });
    }

    /** Hanging up locally ends the call with the reason "CANCEL". */
    public void hangup() {
        if (callState != NemoSDKListener.CallState.DISCONNECTED) {
            setState(NemoSDKListener.CallState.DISCONNECTED, "CANCEL");
        }
    }

    public void switchCamera(boolean front) {
        frontCamera = front;
    }

    public void enableMic(boolean mute, boolean notifyServer) {
        micMuted = mute;
    }

    public void switchCallMode(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public String getLocalVideoStreamID() {
        return "LocalPreviewID";
    }

    private void setState(final NemoSDKListener.CallState state, final String reason) {
        callState = state;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCallStateChange(state, reason);
                }
            }
        });
    }
}
