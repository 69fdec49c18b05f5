/*
 * Wraps a participant's VideoCellView, taken from an inflated layout, together with avatar and
 * audio-only background views. Render, full-screen, participant ID, source and content calls are
 * forwarded to the inner video cell; if the layout lacks that cell, the setters do nothing and the
 * getters return false or 0. setAudioMuteOrContentOrVideoMute switches to the audio-only look when
 * the participant's video is muted.
 */
package com.dorlaria.meeting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ainemo.sdk.otf.VideoInfo;
import com.dorlaria.R;

/**
 * Description：参会者Texture视图
 */
public class VideoCellTextureView extends FrameLayout {
    private Context context;
    //参会者视频数据
    private VideoCellView mVideoCellView;
    //头像背景
    private ImageView remote_img_bg;
    //语音视图背景
    private ImageView remote_voiceImg_bg;
    //LinerLayout背景
    private LinearLayout remote_ll_bg;

    public VideoCellTextureView(Context context) {
        super(context);
        initLayout(context);
    }

    public VideoCellTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        this.context = context;
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById lookups below search among them.
        LayoutInflater.from(context).inflate(R.layout.video_texture_view_layout, this);
        mVideoCellView = (VideoCellView) findViewById(R.id.remote_video_view);
        remote_img_bg = (ImageView) findViewById(R.id.remote_img_bg);
        remote_voiceImg_bg = (ImageView) findViewById(R.id.remote_voiceImg_bg);
        remote_ll_bg = (LinearLayout) findViewById(R.id.remote_ll_bg);
    }

    public void requestRender() {
        if (mVideoCellView != null) {
            mVideoCellView.requestRender();
        }
    }

    public void setFullScreen(boolean fullScreen) {
        if (mVideoCellView != null) {
            mVideoCellView.setFullScreen(fullScreen);
        }
    }

    public boolean isFullScreen() {
        // A missing inner cell reads as not full screen.
        return mVideoCellView != null ? mVideoCellView.isFullScreen() : false;
    }

    public int getParticipantId() {
        // 0 is returned when no inner cell exists.
        return mVideoCellView != null ? mVideoCellView.getParticipantId() : 0;
    }

    public void setSourceID(String sourceID) {
        if (mVideoCellView != null) {
            mVideoCellView.setSourceID(sourceID);
        }
    }

    public void setContent(boolean isContent) {
        if (mVideoCellView != null) {
            mVideoCellView.setContent(isContent);
        }
    }

    public void setParticipantId(int participantId) {
        if (mVideoCellView != null) {
            mVideoCellView.setParticipantId(participantId);
        }
    }

    /*** 改变显示
     * @param videoInfo videoInfo
     */
    public void setAudioMuteOrContentOrVideoMute(VideoInfo videoInfo) {
        // Only the video-mute case changes anything: the background row is shown and the
        // audio-only icon is set. A VideoInfo that is not muted leaves whatever was shown before.
        if (videoInfo.isVideoMute()) {
            // 参会者关闭视频
            remote_ll_bg.setVisibility(View.VISIBLE);
            remote_img_bg.setBackgroundResource(R.drawable.ic_toolbar_audio_only_pressed);
        }
    }
}
