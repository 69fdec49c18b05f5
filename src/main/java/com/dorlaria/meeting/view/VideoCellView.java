package com.dorlaria.meeting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * 一个参会者的视频格子：记下参会者 id、视频源、是否全屏/内容共享/静音/关视频，requestRender 时重画。
 * 视频 SDK 不给出画面帧，格子按状态画底色。
 */
public class VideoCellView extends View {
    private int participantId;
    private String sourceID;
    private boolean fullScreen;
    private boolean content;
    private boolean audioMute;
    private boolean videoMute;

    public VideoCellView(Context context) {
        super(context);
    }

    public VideoCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void requestRender() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(videoMute ? Color.BLACK : content ? Color.DKGRAY : Color.rgb(0x26, 0x32, 0x38));
    }

    /** 当前画面的图片，视图还没有大小时为 null。 */
    public Bitmap getBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public int getParticipantId() {
        return participantId;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public void setContent(boolean content) {
        this.content = content;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public void setAudioMute(boolean audioMute) {
        this.audioMute = audioMute;
    }

    public boolean isVideoMute() {
        return videoMute;
    }

    public void setVideoMute(boolean videoMute) {
        this.videoMute = videoMute;
    }
}
