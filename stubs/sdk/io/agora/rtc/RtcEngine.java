// Stand-in for the Agora RTC SDK's engine, for local runs and tests: an engine without media. It
// keeps the channel and local mute/camera state and reports the join to its handler; no remote
// user ever joins.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Keeps call state in fields and posts only the join callback to the handler; the video profile
 * and app id are ignored.
 */
public class RtcEngine {
    private static RtcEngine instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler handler;
    String channel;
    int localUid;
    boolean videoEnabled;
    boolean localVideoMuted;
    boolean localAudioMuted;
    boolean frontCamera = true;
    boolean speakerphone;
    VideoCanvas localCanvas;
    final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<Integer, VideoCanvas>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (instance == null) {
            instance = new RtcEngine(handler);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public void enableVideo() {
        videoEnabled = true;
    }

    public void setVideoProfile(int profile, boolean swapWidthAndHeight) {
    }

    public void muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
    }

    public void muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
    }

    public void setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
    }

    public void setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
    }

    /** A uid of 0 lets the engine pick one; the join is reported to the handler. */
    public void joinChannel(String token, final String channelName, String optionalInfo, int uid) {
        final long start = SystemClock.elapsedRealtime();
        channel = channelName;
        // Picks a uid from 1 to Integer.MAX_VALUE - 1; unlike Agora, whose joinChannel returns a
        // status code, this one returns nothing.
        localUid = uid != 0 ? uid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        final int joinedUid = localUid;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (channelName.equals(channel)) {
                    handler.onJoinChannelSuccess(channelName, joinedUid, (int) (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    public void leaveChannel() {
        channel = null;
        remoteCanvases.clear();
    }
}
