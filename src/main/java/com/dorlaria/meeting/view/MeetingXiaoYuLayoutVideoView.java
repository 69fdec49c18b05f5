/*
 * Shows a meeting's remote participant videos and the local camera as child cells, with one cell
 * filling the view and the others in a strip along the bottom quarter. setLayoutInfos reconciles
 * the cell list with the SDK's VideoInfo list by participant ID, and onLayout then places each
 * cell by its full-screen flag. Frames are pulled by two Handler loops, one for the remote cells
 * and one for the local cell, and each loop re-posts itself about every 66 ms until stopped.
 * Tapping a cell moves the full-screen flag to it and lays the cells out again.
 */
package com.dorlaria.meeting.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.VideoInfo;
import com.dorlaria.R;

import java.util.ArrayList;
import java.util.List;

public class MeetingXiaoYuLayoutVideoView extends ViewGroup {

    /**
     * Caps how many remote cells onLayout places: with 120 remote cells, only the first 99 get
     * bounds.
     */
    public static final int LOCAL_VIEW_ID = 99;

    private static final String TAG = MeetingXiaoYuLayoutVideoView.class.getSimpleName();

    //小宇画面显示的View
    private List<VideoCellViewGroup> mVideoViews;

    //图像数据请求Handle
    private Handler handler;

    /**
     * Renders every remote cell and then schedules itself again through requestRender, so once
     * started it keeps running until stopRender or destroy removes it from the handler.
     */
    private Runnable drawVideoFrameRunnable;

    /**
     * The same self-rescheduling loop, for the local cell alone.
     */
    private Runnable drawLocalVideoFrameRunnable;


    /**
     * Notified when a remote cell is tapped.
     */
    private OnVideoViewClick mOnVideoViewClick;

    /**
     * The local camera cell is created once in init and kept outside mVideoViews, so
     * setLayoutInfos never removes it.
     */
    private VideoCellViewGroup localVideoView;

    public MeetingXiaoYuLayoutVideoView(Context context) {
        super(context);
        init();
    }


    public MeetingXiaoYuLayoutVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * The no-argument Handler binds to the calling thread's Looper, so construction must happen on
     * a thread that has one, normally the UI thread. All render posts run on that thread.
     */
    private void init() {

        mVideoViews = new ArrayList<>();
        handler = new Handler();
        drawVideoFrameRunnable = new Runnable() {
            @Override
            public void run() {
                for (VideoCellViewGroup videoCellView : mVideoViews) {
                    videoCellView.requestRender();
                }
                MeetingXiaoYuLayoutVideoView.this.requestRender();
            }
        };

        drawLocalVideoFrameRunnable = new Runnable() {
            @Override
            public void run() {
                localVideoView.requestRender();
                MeetingXiaoYuLayoutVideoView.this.requestLocalVideoRender();
            }
        };

        //本地主画面View
        localVideoView = new VideoCellViewGroup(getContext());
        // The local cell gets the SDK's local stream ID as its source and is marked as not
        // content.
        localVideoView.setSourceID(NemoSDK.getInstance().getLocalVideoStreamID());
        localVideoView.setContent(false);
        addView(localVideoView);

        localVideoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the local cell clears full screen on the first remote cell only, then
                // makes the local cell full screen, which onLayout stretches over the whole view.
                if (mVideoViews.size() > 0) {
                    mVideoViews.get(0).setFullScreen(false);
                }

                localVideoView.setFullScreen(true);
                requestLayout();
                requestRender();
            }
        });
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in this view's own coordinates, so the bounds are shifted to start
        // at 0,0, and r and b become the width and height.
        r -= l;
        b -= t;
        l = 0;
        t = 0;
        int size = Math.min(mVideoViews.size(), LOCAL_VIEW_ID);
        Log.i(TAG, "layout cell count " + size);
        for (int i = 0; i < size; i++) {
            // Cell 0 either fills the view or sits in the bottom-left slot, one fifth of the width
            // wide and the bottom quarter high; for a 1000x600 view that slot is (0, 450, 200,
            // 600).
            if (i == 0) {
                Log.i(TAG, "layout full screen child");
                if (mVideoViews.get(0).isFullScreen()) {
                    mVideoViews.get(0).layout(l, t, r, b);
                } else {
                    mVideoViews.get(0).layout(l, 3 * b / 4 - t / 4, (r + l) / 5, b);
                    mVideoViews.get(0).bringToFront();
                }

            } else {
                Log.i(TAG, "layout item at " + i);
                if (mVideoViews.get(i).isFullScreen()) {
                    mVideoViews.get(i).layout(l, t, r, b);
                } else {
                    // Later cells step right by one fifth of the width plus a 20 px offset; for
                    // 1000x600, cell 1 spans x 220 to 420 and cell 2 spans 420 to 620, both from y
                    // 450 to 600. bringToFront keeps each small cell drawn above a full-screen
                    // one.
                    mVideoViews.get(i).layout(l + 20 + (r - l) / 5 * i, 3 * b / 4 - t / 4, l + 20 + (r - l) / 5 * (i + 1), b);
                    mVideoViews.get(i).bringToFront();
                }
            }
        }

        Log.i(TAG, "layout local item");
        // The local cell uses the same bottom-left rectangle as a small cell 0, and because it is
        // laid out and brought to front last, it is drawn on top of that cell.
        if (!localVideoView.isFullScreen()) {
            localVideoView.layout(l, 3 * b / 4 - t / 4, (r + l) / 5, b);
            localVideoView.bringToFront();
        } else {
            localVideoView.layout(l, t, r, b);
        }
    }


    /**
     * 更新布局,和要显示的主画面
     *
     * @param videoInfos
     */
    public void setLayoutInfos(List<VideoInfo> videoInfos) {
        Log.i(TAG, "video info size is " + videoInfos.size());
        // Cells whose participant ID is missing from the new list are gathered here and taken out
        // of mVideoViews after the loop, because removing them during the for-each would throw
        // ConcurrentModificationException.
        List<VideoCellViewGroup> todel = new ArrayList<>();
        for (VideoCellViewGroup videoCellView : mVideoViews) {
            boolean stillUse = false;
            for (VideoInfo mVideoInfo : videoInfos) {
                // Participant IDs are compared as ints; a matching cell is kept and picks up the
                // new source ID and content flag.
                if (mVideoInfo.getParticipantId() == videoCellView.getParticipantId()) {
                    videoCellView.setSourceID(mVideoInfo.getDataSourceID());
                    videoCellView.setContent(mVideoInfo.isContent());
                    stillUse = true;
                    break;
                }
            }
            if (!stillUse) {
                todel.add(videoCellView);
                removeView(videoCellView);
                videoCellView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnVideoViewClick != null) {
                            mOnVideoViewClick.VideoCellView(v);
                        }
                    }
                });
            }
        }
        mVideoViews.removeAll(todel);


        // This second pass adds a cell for each participant ID not yet present. Each new cell is
        // appended before the next info is checked, so a duplicate ID in videoInfos still yields a
        // single cell.
        for (final VideoInfo videoInfo : videoInfos) {
            boolean videoViewFound = false;
            for (VideoCellViewGroup videoCellView : mVideoViews) {
                if (videoCellView.getParticipantId() == videoInfo.getParticipantId()) {
                    videoViewFound = true;
                    break;
                }
            }
            if (!videoViewFound) {
                final VideoCellViewGroup toAdd = new VideoCellViewGroup(getContext());
                toAdd.setParticipantId(videoInfo.getParticipantId());
                toAdd.setSourceID(videoInfo.getDataSourceID());
                Log.i(TAG, "add view");
                // Tapping a remote cell notifies the listener first, then makes this cell the only
                // full-screen one, including over the local cell.
                toAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnVideoViewClick != null) {
                            mOnVideoViewClick.VideoCellView(v);
                        }
                        //点击的画面全屏，其他画面取消全屏
                        setNoFullScreen();
                        toAdd.setFullScreen(true);
                        localVideoView.setFullScreen(false);
                        requestLayout();
                        requestRender();

                    }
                });
                mVideoViews.add(toAdd);
                addView(toAdd);

            }
        }
        // Runs after reconciliation so that the cell for the first VideoInfo is already in
        // mVideoViews when it is looked up.
        setAdVedioView(videoInfos);
        // Each call posts another copy of the remote render runnable; stopRender's removeCallbacks
        // drops every pending copy.
        requestLayout();
        requestRender();
    }


    /**
     * 取消所有远程画面的全屏
     **/
    private void setNoFullScreen() {
        // Leaves the local cell's flag alone; the remote-cell click handler clears that flag
        // separately.
        for (int i = 0; i < mVideoViews.size(); i++) {
            mVideoViews.get(i).setFullScreen(false);
        }
    }


    /***
     * 设置语音或视频
     */
    private void setAdVedioView(List<VideoInfo> videoInfos) {

        // An empty list ends here, so no cell changes its flag or its background.
        if (videoInfos.size() == 0) return;
        VideoInfo mVideoInfos = videoInfos.get(0);
        // Starts from the first cell and switches to the one matching the first VideoInfo's
        // participant ID when such a cell is found.
        VideoCellViewGroup cell = mVideoViews.get(0);
        for (VideoCellViewGroup videoCellView : mVideoViews) {
            if (videoCellView.getParticipantId() == mVideoInfos.getParticipantId()) {
                cell = videoCellView;
                break;
            }
        }
        if (mVideoInfos.isVideoMute()) {
            // 参会者关闭视频
            cell.setBackgroundResource(R.drawable.base_big_img_clickload);
        } else {
            // Resource ID 0 removes the background that was set for a muted participant.
            cell.setBackgroundResource(0);
        }
        // The first participant's cell always ends up full screen, even if another cell was tapped
        // before this update.
        setNoFullScreen();
        cell.setFullScreen(true);


    }


    /**
     * 销毁
     */
    public void destroy() {
        this.destroyDrawingCache();
        mVideoViews.clear();
        // Passing null removes every pending runnable and message, which ends both render loops.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * 停止大画面的视频帧渲染
     */
    public void stopRender() {
        // Only the remote loop stops here; the local loop keeps running until stopLocalFrameRender
        // is called.
        handler.removeCallbacks(drawVideoFrameRunnable);
    }

    /**
     * 请求远程视频的渲染
     */
    private void requestRender() {
        // In integer division 1000 / 15 is 66 ms, which is about 15 frames a second.
        handler.postDelayed(drawVideoFrameRunnable, 1000 / 15);
    }


    /**
     * 请求视频的渲染
     */
    public void requestLocalFrame() {
        // Removing any pending local post before adding a new one keeps a single local loop
        // running, even when this method is called repeatedly.
        handler.removeCallbacks(drawLocalVideoFrameRunnable);
        requestLocalVideoRender();
    }

    /**
     * 停止小画面的视频帧渲染
     */
    public void stopLocalFrameRender() {
        handler.removeCallbacks(drawLocalVideoFrameRunnable);
    }

    /**
     * 请求本地视频的渲染
     */
    private void requestLocalVideoRender() {
        handler.postDelayed(drawLocalVideoFrameRunnable, 1000 / 15);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            View child = getChildAt(childIndex);
            // Children are measured in UNSPECIFIED mode, with this view's size only as a hint.
            // Their real bounds come from onLayout, which ignores the measured sizes.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        }
    }


    public void setmOnVideoViewClick(OnVideoViewClick mOnVideoViewClick) {
        this.mOnVideoViewClick = mOnVideoViewClick;
    }

    /**
     * VideoCellView receives the remote cell that was tapped.
     */
    public interface OnVideoViewClick {
        void VideoCellView(View v);

        void onLocalVideoView(View v);
    }
}
