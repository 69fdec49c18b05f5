/*
 * Holds the views of one participant tile, kept public for callers to update. Clicks on the video
 * cell and on the remote image background go to one listener along with this holder, so the
 * receiver knows which tile was tapped. Clicks are dropped until a listener is set.
 */
package com.dorlaria.meeting.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class VideoGroupView implements View.OnClickListener {


    private OnSwitchClickListner mOnSwitchClickListner;
    public ImageView remote_voiceImg_bg,remote_img_bg,headImgBg;
    public VideoCellView mVideoCellView;
    public TextView nameTv;

    public VideoGroupView(VideoCellView mVideoCellView, ImageView remote_voiceImg_bg, ImageView remote_img_bg, ImageView headImgBg,TextView nameTv) {
        this.mVideoCellView = mVideoCellView;
        this.remote_voiceImg_bg = remote_voiceImg_bg;
        this.remote_img_bg = remote_img_bg;
        this.headImgBg = headImgBg;
        this.nameTv = nameTv;

        // Either view may be null; only the non-null ones get this class as their click listener.
        if(this.mVideoCellView != null){
            this.mVideoCellView.setOnClickListener(this);
        }

        if(this.remote_img_bg != null){
            this.remote_img_bg.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if(mOnSwitchClickListner !=null){
            mOnSwitchClickListner.onClick(v,this);
        }
    }

    public void setmOnSwitchClickListner(OnSwitchClickListner mOnSwitchClickListner) {
        this.mOnSwitchClickListner = mOnSwitchClickListner;
    }

    public interface OnSwitchClickListner{
        void onClick(View v,VideoGroupView mVideoGroupView);
    }
}
