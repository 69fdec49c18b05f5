/*
 * Lays out a meeting's video: the local camera cell fills the whole view and remote participants'
 * cells sit in a row along the bottom, drawn on top of it. setLayoutInfos keeps the remote cells
 * in step with a list of VideoInfo, matched by participant id, and marks the cell of the first
 * entry as full screen; tapping a cell moves the full-screen flag to it. Frames are redrawn by
 * Handler runnables that repost themselves every 66 ms, one for the remote cells and one for the
 * local cell, until stopRender, stopLocalFrameRender or destroy removes them.
 */
package com.dorlaria.meeting.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.VideoInfo;
import com.dorlaria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议成员的View
 */
public class MeetingMemberVideoView extends RelativeLayout {
    private static final String TAG = MeetingMemberVideoView.class.getSimpleName();
    /**
     * Holds remote cells only. localVideoView is kept separately, so onLayout positions it on its own.
     */
    private List<VideoCellTextureView> mVideoViews = new ArrayList<>();
    private VideoCellTextureView localVideoView;
    /**
     * onLayout positions at most this many remote cells; any cells after that are not laid out.
     */
    public static final int LOCAL_VIEW_ID = 99;
    private Handler handler = new Handler();
    private OnVideoViewClick mOnVideoViewClick;

    public MeetingMemberVideoView(Context context) {
        super(context);
        init();
    }

    public MeetingMemberVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        localVideoView = new VideoCellTextureView(getContext());
        // The local cell reads the SDK's local stream id and is marked as not content.
        localVideoView.setSourceID(NemoSDK.getInstance().getLocalVideoStreamID());
        localVideoView.setContent(false);
        addView(localVideoView);
        localVideoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every remote cell has full screen cleared before the local view takes
                // it.
                setNoFullScreen();
                localVideoView.setFullScreen(true);
                requestLayout();
                requestRender();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = Math.min(mVideoViews.size(), LOCAL_VIEW_ID);
        Log.i(TAG, "layout cell count " + size);
        // The local cell is laid out over the view's full width and height before the remote
        // cells, whose bringToFront calls then draw them above it.
        localVideoView.layout(0, 0, r - l, b - t);
        for (int i = 0; i < size; i++) {
            // Each cell is a fifth of the width, starting at the first fifth. With width 1000, t
            // 0 and b 800, cell 0 spans x 20 to 220 and y 600 to 800. Cell 3 ends at x 820.
            mVideoViews.get(i).layout(l + 20 + (r - l) / 5 * i, b * 3 / 4 - t / 4, l + 20 + (r - l) / 5 * (i + 1), b);
            mVideoViews.get(i).bringToFront();
        }
    }


    public void setLayoutInfos(List<VideoInfo> videoInfos) {
        // videoInfos must be non-null; an empty list removes every remote cell and leaves the
        // full-screen flags unchanged.
        Log.i(TAG, "video info size is " + videoInfos.size());
        //删除无效的View
        List<VideoCellTextureView> toDel = new ArrayList<>();
        // First pass: a cell whose participant id is still present takes that entry's stream id
        // and content flag; any other cell is detached from the view and collected.
        for (VideoCellTextureView videoCellView : mVideoViews) {
            boolean isIn = false;
            for (VideoInfo mVideoInfo : videoInfos) {
                if (mVideoInfo.getParticipantId() == videoCellView.getParticipantId()) {
                    videoCellView.setSourceID(mVideoInfo.getDataSourceID());
                    videoCellView.setContent(mVideoInfo.isContent());
                    isIn = true;
                    break;
                }
            }
            if (!isIn) {
                toDel.add(videoCellView);
                removeView(videoCellView);
                //设置成员点击事件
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

        // Removal from the list waits until the loop ends, since removing inside the for-each
        // would throw ConcurrentModificationException.
        mVideoViews.removeAll(toDel);
        //添加没创建的
        for (VideoInfo videoInfo : videoInfos) {
            boolean isNew = true;
            for (VideoCellTextureView videoCellView : mVideoViews) {
                if (videoCellView.getParticipantId() == videoInfo.getParticipantId()) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                final VideoCellTextureView toAdd = new VideoCellTextureView(getContext());
                toAdd.setParticipantId(videoInfo.getParticipantId());
                toAdd.setSourceID(videoInfo.getDataSourceID());
                Log.i(TAG, "add view");
                toAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a remote cell clears every full-screen flag, including the
                        // local cell's, gives it to this cell, then relays out, restarts rendering
                        // and notifies the listener.
                        setNoFullScreen();
                        toAdd.setFullScreen(true);
                        localVideoView.setFullScreen(false);
                        requestLayout();
                        requestRender();
                        if (mOnVideoViewClick != null) {
                            mOnVideoViewClick.VideoCellView(v);
                        }
                    }
                });
                mVideoViews.add(toAdd);
                addView(toAdd);
            }
        }
        //判断第一个是否是广告
        setAdVedioView(videoInfos);

        // Runs after setAdVedioView so both the new full-screen choice and the changed cell set
        // are reflected in the next layout pass.
        requestLayout();
        //视频渲染
        requestRender();
    }

    private void setNoFullScreen() {
        for (int i = 0; i < mVideoViews.size(); i++) {
            mVideoViews.get(i).setFullScreen(false);
        }
    }

    /**
     * 第一个是否是广告
     */
    private void setAdVedioView(List<VideoInfo> videoInfos) {
        // Each update resets any full-screen cell chosen by a tap: the cell matching the first
        // entry's participant id gets the flag, and a muted first entry also gets a placeholder
        // background. If no cell matches, no cell is full screen.
        if (videoInfos.size() != 0) {
            VideoInfo mVideoInfos = videoInfos.get(0);
            setNoFullScreen();
            localVideoView.setFullScreen(false);
            for (VideoCellTextureView videoCellView : mVideoViews) {
                if (videoCellView.getParticipantId() == mVideoInfos.getParticipantId()) {
                    if (mVideoInfos.isVideoMute()) {
                        videoCellView.setBackgroundResource(R.drawable.base_big_img_clickload);
                    }
                    videoCellView.setFullScreen(true);
                    break;
                }
            }
        }
    }

    public void destroy() {
        destroyDrawingCache();
        mVideoViews.clear();
        // Drops every pending post on this handler, which ends both the remote and the local
        // render loops.
        handler.removeCallbacksAndMessages(null);
    }

    public void stopRender() {
        // removeCallbacks drops all pending posts of the runnable, so the loop stops until
        // requestRender is called again.
        handler.removeCallbacks(drawVideoFrameRunnable);
    }

    private Runnable drawVideoFrameRunnable = new Runnable() {
        @Override
        public void run() {
            for (VideoCellTextureView videoCellView : mVideoViews) {
                videoCellView.requestRender();
            }
            // Reposting from inside run keeps frames going every 66 ms, about 15 per second.
            requestRender();
        }
    };

    private void requestRender() {
        handler.postDelayed(drawVideoFrameRunnable, 66);
    }

    public void requestLocalFrame() {
        // Pending local posts are removed first so repeated calls keep a single local render loop
        // rather than adding more.
        handler.removeCallbacks(drawLocalVideoFrameRunnable);
        requestLocalVideoRender();
    }

    public void stopLocalFrameRender() {
        handler.removeCallbacks(drawLocalVideoFrameRunnable);
    }

    private Runnable drawLocalVideoFrameRunnable = new Runnable() {
        @Override
        public void run() {
            localVideoView.requestRender();
            requestLocalVideoRender();
        }
    };

    private void requestLocalVideoRender() {
        handler.postDelayed(drawLocalVideoFrameRunnable, 66);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            final View child = getChildAt(childIndex);
            final int EXACTLY = View.MeasureSpec.EXACTLY;
            // Every child, local and remote, is measured to this view's full size; onLayout then
            // sets the smaller bounds of the remote cells.
            child.measure(View.MeasureSpec.makeMeasureSpec(width, EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, EXACTLY));
        }
    }

    /**
     * 视频点击事件接口
     */
    public interface OnVideoViewClick {
        void onLocalVideoView(View view);

        void VideoCellView(View view);
    }

    public void setmOnVideoViewClick(OnVideoViewClick mOnVideoViewClick) {
        this.mOnVideoViewClick = mOnVideoViewClick;
    }
}
