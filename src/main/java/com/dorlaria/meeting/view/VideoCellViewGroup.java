/*
 * Stacks a microphone-muted icon and a VideoCellView in one frame; the video cell is added second,
 * so it draws above the icon. Each call is forwarded to the current video cell behind a null
 * check, so the getters fall back to false and 0.
 */
package com.dorlaria.meeting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorlaria.R;

public class VideoCellViewGroup extends FrameLayout {
    private Context context;
    private VideoCellView mVideoCellView;
    private ImageView voiceImg;

    /**
     * Replaces only the reference used by the forwarding methods and onLayout. The child added in
     * init stays in the hierarchy, and the new view is not added as a child.
     */
    public void setmVideoCellView(VideoCellView mVideoCellView) {
        this.mVideoCellView = mVideoCellView;
    }

    public VideoCellViewGroup(Context context) {
        super(context);
        this.context = context;
        init();
    }


    public VideoCellViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        //语音图片
        this.voiceImg = new ImageView(context);
        this.voiceImg.setImageResource(R.drawable.ic_toolbar_mic_muted);
        addView(this.voiceImg);

        //视频数据
        this.mVideoCellView = new VideoCellView(context);
        addView(this.mVideoCellView);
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

    /**
     * Returns false when the video cell reference has been set to null.
     */
    public boolean isFullScreen() {
        return mVideoCellView != null ? mVideoCellView.isFullScreen() : false;
    }

    public int getParticipantId() {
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


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the video cell is positioned here; it fills this group's own area.
        if (mVideoCellView != null) {
            mVideoCellView.layout(0, 0, r - l, b - t);
        }
    }
}
