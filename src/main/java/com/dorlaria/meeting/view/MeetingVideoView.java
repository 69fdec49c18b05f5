/*
 * Composes a video-meeting screen by hand from one local camera cell and one cell per remote
 * participant, each bundled with a background image, a muted-mic icon, an avatar image and a name
 * label. setLayoutInfos matches the remote cells against the incoming VideoInfo list by
 * participant id, and onLayout then places the views with explicit coordinates, either over the
 * whole area or in a row of slots along the bottom quarter. Click listeners change which cell is
 * full screen and reorder mVideoViews so that the full-screen remote sits at index 0. Two
 * main-thread runnables repost themselves to redraw the cells about every 66 ms until they are
 * stopped.
 */
package com.dorlaria.meeting.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.VideoInfo;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeetingVideoView extends RelativeLayout {

    private static final String TAG = MeetingVideoView.class.getSimpleName();

    /**
     * Remote cells in display order. Index 0 is where full-screen selection and switch clicks move
     * a participant, and onLayout uses each index to pick that cell's slot in the bottom row.
     */
    private List<VideoGroupView> mVideoViews = new ArrayList<>();

    private List<ImageView> imageViews = new ArrayList<>();

    /**
     * Used only in onLayout, as an upper bound on how many remote cells get laid out, so cells
     * past index 98 get no layout pass.
     */
    public static final int LOCAL_VIEW_ID = 99;

    private VideoGroupView localVideoView;

    /**
     * When true, setLocalVideoViewLayout stretches the local camera over the whole area whatever
     * its full-screen and mute flags are, as it also does when there are no remote cells. The
     * all-audio block that runs after it can still override this when the local cell isn't full
     * screen.
     */
    private boolean isOffNoMember = false;

    /**
     * Bound to the main looper, so both render loops and the view calls they make run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private OnVideoViewClick mOnVideoViewClick;

    /**
     * Frame loop for remote cells. It asks each cell to draw, then calls requestRender, which
     * posts this runnable again 66 ms later, so it keeps running until stopRender or destroy
     * removes it.
     */
    private Runnable drawVideoFrameRunnable = new Runnable() {

        @Override
        public void run() {
            for (VideoGroupView videoCellView : mVideoViews) {
                videoCellView.mVideoCellView.requestRender();
            }
            requestRender();
        }
    };

    public MeetingVideoView(Context context) {
        super(context);
        init();
    }

    public MeetingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private ImageView localImgBg;

    /**
     * Builds the local group in the same child order as addRemoteVideoCell (video, background, mic
     * icon, avatar, name). Later children draw over earlier ones until bringToFront changes that
     * order.
     */
    private void init() {
        VideoCellView mVideoCellView = new VideoCellView(getContext());
        // The local cell is never put in mVideoViews, so setLayoutInfos never touches it, and its
        // stream id is read only once, here.
        mVideoCellView.setSourceID(NemoSDK.getInstance().getLocalVideoStreamID());
        mVideoCellView.setContent(false);
        addView(mVideoCellView);

        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundResource(R.drawable.bg_cell_state_big);
        addView(imageView);
        ImageView voiceView = new ImageView(getContext());
        voiceView.setBackgroundResource(R.drawable.ic_toolbar_mic_muted);
        addView(voiceView);

        ImageView headView = new ImageView(getContext());
        headView.setBackgroundResource(R.drawable.ic_contact_detail_user_capture);
        addView(headView);

        TextView textView = new TextView(getContext());
        // getUserLocalName dereferences the current VPClient user, so that user must exist before
        // this view is built.
        textView.setText(getUserLocalName());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(10);
        addView(textView);

        localVideoView = new VideoGroupView(mVideoCellView, voiceView, imageView, headView, textView);//本地视频

        localImgBg = new ImageView(getContext());
        localImgBg.setBackgroundResource(R.drawable.bg_cell_state_big);
        addView(localImgBg);
        // Forwards the local group's switch callback to the host. setSwithImageView only walks
        // mVideoViews, so it never replaces this listener.
        localVideoView.setmOnSwitchClickListner(new VideoGroupView.OnSwitchClickListner() {
            @Override
            public void onClick(View v, VideoGroupView mVideoGroupView) {
                if (mOnVideoViewClick != null) {
                    mOnVideoViewClick.VideoCellView(v);
                }
            }
        });
        // All four local views get the same handler: clear full screen on every remote cell, make
        // the local cell full screen, then relayout. mVideoViews keeps its order, so the remote at
        // index 0 drops back into the first bottom slot.
        voiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoViews.size() > 0) {
                    setNoFullScreen();
                }
                mVideoCellView.setFullScreen(true);
                requestLayout();
                requestRender();
                if (mOnVideoViewClick != null) {
                    mOnVideoViewClick.VideoCellView(v);
                }
            }
        });
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoViews.size() > 0) {
                    setNoFullScreen();
                }
                mVideoCellView.setFullScreen(true);
                requestLayout();
                requestRender();
                if (mOnVideoViewClick != null) {
                    mOnVideoViewClick.VideoCellView(v);
                }
            }
        });
        headView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoViews.size() > 0) {
                    setNoFullScreen();
                }
                mVideoCellView.setFullScreen(true);
                requestLayout();
                requestRender();
                if (mOnVideoViewClick != null) {
                    mOnVideoViewClick.VideoCellView(v);
                }
            }
        });
        mVideoCellView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoViews.size() > 0) {
                    setNoFullScreen();
                }
                mVideoCellView.setFullScreen(true);
                requestLayout();
                requestRender();
                if (mOnVideoViewClick != null) {
                    mOnVideoViewClick.VideoCellView(v);
                }
            }
        });
    }

    /**
     * width is written only through setWidth, and the layout code compares it with 1280 to pick
     * the mic icon's right edge. The local variable of the same name in onMeasure does not update
     * it.
     */
    private int width;
    private int height;

    /**
     * Lays out the remote cells first, then the local cell.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The local cell is laid out last, so its bringToFront calls come after, and win over,
        // those made for remote cells in the same area.
        int size = Math.min(mVideoViews.size(), LOCAL_VIEW_ID);
        Log.i(TAG, "layout cell count " + size);
        for (int i = 0; i < size; i++) {
            Log.i(TAG, "layout full screen child");
            setVideoViewLayout(i, l, t, r, b, mVideoViews.get(i));
        }
        Log.i(TAG, "layout local item");
        setLocalVideoViewLayout(l, t, r, b, localVideoView);
    }


    /**
     * Positions the local group in passes. First a base layout is chosen by the full-screen and
     * video-mute flags, then an override fills the area when isOffNoMember is set or there are no
     * remotes, and then the all-audio overrides run. Later passes overwrite bounds set by earlier
     * ones, so their order decides the result. A view is hidden by giving it empty 0,0,0,0 bounds
     * rather than by changing its visibility.
     */
    private void setLocalVideoViewLayout(int l, int t, int r, int b, VideoGroupView localVideoView) {
        if (localVideoView == null || localVideoView.mVideoCellView == null) {
            return;
        }
        if (!localVideoView.mVideoCellView.isFullScreen()) {
            if (!localVideoView.mVideoCellView.isVideoMute()) {
                // Small bottom-left slot, one fifth of the width and the bottom quarter of the
                // height. With l=0, t=0, r=1280 and b=720 it is (30, 540, 256, 720).
                localVideoView.mVideoCellView.layout(l + 30, 3 * b / 4 - t / 4, (r + l) / 5, b);
                if (!localVideoView.mVideoCellView.isAudioMute()) {
                    localVideoView.remote_img_bg.layout(0, 0, 0, 0);
                    localVideoView.remote_voiceImg_bg.layout(0, 0, 0, 0);
                    localVideoView.mVideoCellView.bringToFront();
                } else {
                    localVideoView.remote_img_bg.layout(0, 0, 0, 0);
                    // The mic icon starts 200 px into the slot and runs from 8 px below the slot
                    // top to 110 px above the bottom. With the numbers above it is (200, 548, 256,
                    // 610), or right edge 251 when setWidth did not give 1280.
                    if (width == 1280) {
                        localVideoView.remote_voiceImg_bg.layout(l + 200, 3 * b / 4 - t / 4 + 8, (r + l) / 5, b - 110);
                    } else {
                        localVideoView.remote_voiceImg_bg.layout(l + 200, 3 * b / 4 - t / 4 + 8, (r + l) / 5 - 5, b - 110);
                    }

                    localVideoView.mVideoCellView.bringToFront();
                    localVideoView.remote_voiceImg_bg.bringToFront();
                }
            } else {
                // Video muted and not full screen: the camera cell is collapsed, and the
                // background, avatar and name stand in for it in the same bottom-left slot.
                localVideoView.mVideoCellView.layout(0, 0, 0, 0);
                localVideoView.remote_voiceImg_bg.layout(0, 0, 0, 0);
                if (!localVideoView.mVideoCellView.isAudioMute()) {
                    localVideoView.remote_voiceImg_bg.layout(0, 0, 0, 0);
                }

                localVideoView.remote_img_bg.layout(l + 30, 3 * b / 4 - t / 4, (r + l) / 5, b);
                localVideoView.remote_img_bg.bringToFront();

                // The avatar is inset by a third of the slot width on each side. With the
                // 256-wide, 180-tall slot from the example above it gets (85, 585, 171, 660).
                localVideoView.headImgBg.layout(((r + l) / 5 - l) / 3 + l, 3 * b / 4 - t / 4 + (b - (3 * b / 4 - t / 4)) / 4, (r + l) / 5 - ((r + l) / 5 - l) / 3, b - (b - (3 * b / 4 - t / 4)) / 3);
                localVideoView.headImgBg.bringToFront();
                // Reads headImgBg.getBottom() right after its layout call, which has already
                // stored the new bounds. With the numbers above, the label gets (85, 672, 171,
                // 708).
                localVideoView.nameTv.layout(((r + l) / 5 - l) / 3 + l, localVideoView.headImgBg.getBottom() + (b - localVideoView.headImgBg.getBottom()) / 5,
                        (r + l) / 5 - ((r + l) / 5 - l) / 3, b - (b - localVideoView.headImgBg.getBottom()) / 5);
                localVideoView.nameTv.bringToFront();
            }
        } else {
            // Full screen: the avatar is collapsed first and only placed again when video is
            // muted.
            localVideoView.headImgBg.layout(0, 0, 0, 0);
            if (!localVideoView.mVideoCellView.isVideoMute()) {
                localVideoView.remote_voiceImg_bg.layout(0, 0, 0, 0);
                localVideoView.remote_img_bg.layout(0, 0, 0, 0);
                localVideoView.mVideoCellView.layout(l, t, r, b);
            } else {
                // Video muted in full screen: the background fills the area, the mic icon is a
                // fixed 20x30 box at (l+100, t+100), and the avatar is a 120x120 box at (l+30,
                // t+30) with the name to its right. With l=t=0 the label gets (200, 70, 370, 150).
                localVideoView.remote_voiceImg_bg.layout(l + 100, t + 100, l + 100 + 20, t + 100 + 30);
                localVideoView.headImgBg.bringToFront();
                localVideoView.remote_img_bg.layout(l, t, r, b);
                localVideoView.mVideoCellView.layout(0, 0, 0, 0);
                localVideoView.remote_img_bg.bringToFront();
                localVideoView.headImgBg.layout(l + 30, t + 30, l + 30 + 120, t + 30 + 120);
                localVideoView.headImgBg.bringToFront();
                localVideoView.nameTv.layout(localVideoView.headImgBg.getRight() + 50,
                        t + 30 + localVideoView.headImgBg.getHeight() / 3, localVideoView.headImgBg.getRight() + 100 + localVideoView.headImgBg.getWidth(),
                        (t + 30 + localVideoView.headImgBg.getHeight()));
                localVideoView.nameTv.bringToFront();
            }
        }
        // Overrides every branch above. With no remote cells or isOffNoMember set, the local
        // camera fills the area and the background and mic icon are collapsed, while the avatar
        // and name keep any bounds set earlier.
        if (isOffNoMember || mVideoViews.size() == 0) {
            localVideoView.remote_voiceImg_bg.layout(0, 0, 0, 0);
            localVideoView.mVideoCellView.layout(l, t, r, b);
            localVideoView.remote_img_bg.layout(0, 0, 0, 0);
            localVideoView.mVideoCellView.bringToFront();
        }
        // All-audio mode applies last. A local cell that isn't full screen shows the avatar layout
        // in its bottom-left slot even if its own video isn't muted, while a full-screen one only
        // gets its background laid over the whole area.
        if (!localVideoView.mVideoCellView.isFullScreen()) {
            if (isAllAudioMode) {
                localVideoView.mVideoCellView.layout(0, 0, 0, 0);
                localVideoView.remote_voiceImg_bg.layout(0, 0, 0, 0);

                localVideoView.remote_img_bg.layout(l + 30, 3 * b / 4 - t / 4, (r + l) / 5, b);
                localVideoView.remote_img_bg.bringToFront();

                localVideoView.headImgBg.layout(((r + l) / 5 - l) / 3 + l, 3 * b / 4 - t / 4 + (b - (3 * b / 4 - t / 4)) / 4, (r + l) / 5 - ((r + l) / 5 - l) / 3, b - (b - (3 * b / 4 - t / 4)) / 3);
                localVideoView.headImgBg.bringToFront();
                localVideoView.nameTv.layout(((r + l) / 5 - l) / 3 + l, localVideoView.headImgBg.getBottom() + (b - localVideoView.headImgBg.getBottom()) / 5,
                        (r + l) / 5 - ((r + l) / 5 - l) / 3, b - (b - localVideoView.headImgBg.getBottom()) / 5);
                localVideoView.nameTv.bringToFront();
            }
        } else {
            if (isAllAudioMode) {
                localVideoView.remote_img_bg.layout(l, t, r, b);
            }
        }
    }

    /**
     * Positions remote cell i. Cells that aren't full screen share one row with slot width
     * W=(r-l)/5, and slot i spans from l+20+W*i+30 to l+20+W*(i+1). With l=0 and r=1280, W=256, so
     * slot 0 runs from x=50 to 276 and slot 1 from 306 to 532, both from y=540 to 720 when t=0 and
     * b=720.
     */
    private void setVideoViewLayout(int i, int l, int t, int r, int b, VideoGroupView videoGroupView) {
        if (videoGroupView == null || videoGroupView.mVideoCellView == null) {
            return;
        }
        videoGroupView.headImgBg.layout(0, 0, 0, 0);
        videoGroupView.nameTv.layout(0, 0, 0, 0);
        if (!videoGroupView.mVideoCellView.isVideoMute()) {
            if (videoGroupView.mVideoCellView.isFullScreen()) {
                // Full screen with video: the cell covers the whole area and the background is
                // collapsed, while the mic icon keeps whatever bounds it last had.
                videoGroupView.mVideoCellView.layout(l, t, r, b);
                videoGroupView.remote_img_bg.layout(0, 0, 0, 0);
            } else {
                videoGroupView.mVideoCellView.layout(l + 20 + (r - l) / 5 * i + 30, 3 * b / 4 - t / 4, l + 20 + (r - l) / 5 * (i + 1), b);
                if (!videoGroupView.mVideoCellView.isAudioMute()) {
                    videoGroupView.remote_img_bg.layout(0, 0, 0, 0);
                    videoGroupView.remote_voiceImg_bg.layout(0, 0, 0, 0);
                    videoGroupView.mVideoCellView.bringToFront();
                } else {
                    videoGroupView.remote_img_bg.layout(0, 0, 0, 0);
                    if (width == 1280) {
                        // The mic icon for slot i starts 200 px into the slot. Its right edge
                        // lands 5 px past the slot end or 5 px short of it, depending on whether
                        // setWidth gave 1280.
                        videoGroupView.remote_voiceImg_bg.layout(l + 20 + (r - l) / 5 * i + 200, 3 * b / 4 - t / 4 + 8, l + 20 + (r - l) / 5 * (i + 1) + 5, b - 110);
                    } else {
                        videoGroupView.remote_voiceImg_bg.layout(l + 20 + (r - l) / 5 * i + 200, 3 * b / 4 - t / 4 + 8, l + 20 + (r - l) / 5 * (i + 1) - 5, b - 110);
                    }

                    videoGroupView.mVideoCellView.bringToFront();
                    videoGroupView.remote_voiceImg_bg.bringToFront();
                }
            }

        } else {
            if (videoGroupView.mVideoCellView.isFullScreen()) {
                videoGroupView.remote_img_bg.layout(l, t, r, b);
                videoGroupView.remote_voiceImg_bg.layout(l + 100, t + 100, l + 100 + 20, t + 100 + 30);
                videoGroupView.headImgBg.bringToFront();
                videoGroupView.headImgBg.layout(l + 30, t + 30, l + 30 + 120, t + 30 + 120);
                videoGroupView.headImgBg.bringToFront();
                videoGroupView.nameTv.layout(videoGroupView.headImgBg.getRight() + 50,
                        t + 30 + videoGroupView.headImgBg.getHeight() / 3, videoGroupView.headImgBg.getRight() + 100 + videoGroupView.headImgBg.getWidth(),
                        (t + 30 + videoGroupView.headImgBg.getHeight()));
                videoGroupView.nameTv.bringToFront();
            } else {
                videoGroupView.mVideoCellView.layout(0, 0, 0, 0);

                // The mic icon is collapsed only when audio is live and the cell is not in slot 0.
                // Otherwise it keeps the bounds from an earlier layout.
                if (!videoGroupView.mVideoCellView.isAudioMute() && i != 0) {
                    videoGroupView.remote_voiceImg_bg.layout(0, 0, 0, 0);
                }
                videoGroupView.remote_img_bg.layout(l + 20 + (r - l) / 5 * i + 30, 3 * b / 4 - t / 4, l + 20 + (r - l) / 5 * (i + 1), b);
                videoGroupView.remote_img_bg.bringToFront();
                // The avatar is inset by W/3 on both sides. With W=256, i=0, l=t=0 and b=720 it
                // gets (105, 585, 191, 675), and the name label below it starts 20 px further
                // right.
                videoGroupView.headImgBg.layout(l + 20 + (r - l) / 5 * i + (r - l) / 5 / 3, 3 * b / 4 - t / 4 + (b - (3 * b / 4 - t / 4)) / 4, l + 20 + (r - l) / 5 * (i + 1) - (r - l) / 5 / 3, b - (b - (3 * b / 4 - t / 4)) / 4);
                videoGroupView.headImgBg.bringToFront();
                videoGroupView.nameTv.layout(l + 20 + (r - l) / 5 * i + (r - l) / 5 / 3 + 20, videoGroupView.headImgBg.getBottom() + (b - videoGroupView.headImgBg.getBottom()) / 5,
                        l + 20 + (r - l) / 5 * (i + 1) - (r - l) / 5 / 3, b - (b - videoGroupView.headImgBg.getBottom()) / 5);
                videoGroupView.nameTv.bringToFront();
            }
        }
        // All-audio mode overrides the branches above as it does for the local cell. Small-slot
        // cells show background, avatar and name instead of video, and full-screen ones get the
        // background over the whole area.
        if (!videoGroupView.mVideoCellView.isFullScreen()) {
            if (isAllAudioMode) {
                videoGroupView.mVideoCellView.layout(0, 0, 0, 0);

                videoGroupView.remote_img_bg.layout(l + 20 + (r - l) / 5 * i + 30, 3 * b / 4 - t / 4, l + 20 + (r - l) / 5 * (i + 1), b);
                videoGroupView.remote_img_bg.bringToFront();
                videoGroupView.headImgBg.layout(l + 20 + (r - l) / 5 * i + (r - l) / 5 / 3, 3 * b / 4 - t / 4 + (b - (3 * b / 4 - t / 4)) / 4, l + 20 + (r - l) / 5 * (i + 1) - (r - l) / 5 / 3, b - (b - (3 * b / 4 - t / 4)) / 4);
                videoGroupView.headImgBg.bringToFront();
                videoGroupView.nameTv.layout(l + 20 + (r - l) / 5 * i + (r - l) / 5 / 3 + 20, videoGroupView.headImgBg.getBottom() + (b - videoGroupView.headImgBg.getBottom()) / 5,
                        l + 20 + (r - l) / 5 * (i + 1) - (r - l) / 5 / 3, b - (b - videoGroupView.headImgBg.getBottom()) / 5);
                videoGroupView.nameTv.bringToFront();
            }

        } else {
            if (isAllAudioMode) {
                videoGroupView.remote_img_bg.layout(l, t, r, b);
            }
        }
    }


    /**
     * Matches remote cells against videoInfos by participant id in two passes. Matching cells get
     * their source id, content and mute flags refreshed, unmatched cells lose all five child
     * views, and ids without a cell get a new one. Removals are collected and applied after the
     * loop because mVideoViews is being iterated. Each pass costs the product of the two list
     * sizes.
     */
    public void setLayoutInfos(List<VideoInfo> videoInfos) {
        Log.i(TAG, "video info size is " + videoInfos.size());
        List<VideoCellView> toAddViews = new ArrayList<>();
        List<VideoGroupView> toDelVideoGroupView = new ArrayList<>();

        for (VideoGroupView videoCellView : mVideoViews) {
            boolean isAlive = false;
            for (VideoInfo mVideoInfo : videoInfos) {
                if (mVideoInfo.getParticipantId() == videoCellView.mVideoCellView.getParticipantId()) {
                    videoCellView.mVideoCellView.setSourceID(mVideoInfo.getDataSourceID());
                    videoCellView.mVideoCellView.setContent(mVideoInfo.isContent());
                    videoCellView.mVideoCellView.setAudioMute(mVideoInfo.isAudioMute());
                    videoCellView.mVideoCellView.setVideoMute(mVideoInfo.isVideoMute());
                    isAlive = true;
                    break;
                }
            }
            if (!isAlive) {
                toDelVideoGroupView.add(videoCellView);
                removeView(videoCellView.mVideoCellView);
                removeView(videoCellView.remote_img_bg);
                removeView(videoCellView.remote_voiceImg_bg);
                removeView(videoCellView.headImgBg);
                removeView(videoCellView.nameTv);
            }
        }

        mVideoViews.removeAll(toDelVideoGroupView);
        // mVideoViews grows while this loop runs, so a participant id repeated in videoInfos gets
        // only one cell, at the first index where it appears.
        for (int i = 0; i < videoInfos.size(); i++) {
            VideoInfo videoInfo = videoInfos.get(i);
            boolean isAlive = false;
            for (VideoGroupView videoCellView : mVideoViews) {
                if (videoCellView.mVideoCellView.getParticipantId() == videoInfo.getParticipantId()) {
                    isAlive = true;
                    break;
                }
            }
            // The index passed on is the position in videoInfos. Only a newly added participant at
            // position 0 starts out full screen in slot 0, and every other cell leaves full screen.
            if (!isAlive) {
                addRemoteVideoCell(videoInfo, i);
            }
        }
        requestLayout();
        requestRender();
    }

    /**
     * Creates a remote group and its five children. Only the participant id and source id come
     * from videoInfo here; content and mute flags are applied by the next setLayoutInfos call that
     * lists this participant.
     */
    private void addRemoteVideoCell(VideoInfo videoInfo, int i) {
        final VideoCellView toAdd = new VideoCellView(getContext());
        toAdd.setParticipantId(videoInfo.getParticipantId());
        toAdd.setSourceID(videoInfo.getDataSourceID());
        addView(toAdd);
        // Position 0 in the info list takes over: every current remote and the local cell leave
        // full screen, and the new cell becomes full screen and is inserted at the front of
        // mVideoViews. Any other position is appended and starts in a small slot.
        if (i == 0) {
            setNoFullScreen();
            localVideoView.mVideoCellView.setFullScreen(false);
            toAdd.setFullScreen(true);
        } else {
            toAdd.setFullScreen(false);
        }
        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundResource(R.drawable.bg_cell_state_big);
        addView(imageView);
        ImageView voiceView = new ImageView(getContext());
        voiceView.setBackgroundResource(R.drawable.ic_toolbar_mic_muted);
        addView(voiceView);
        ImageView headView = new ImageView(getContext());
        headView.setBackgroundResource(R.drawable.ic_contact_detail_user_capture);
        addView(headView);
        TextView textView = new TextView(getContext());
        textView.setText(videoInfo.getRemoteName());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(10);
        addView(textView);

        final VideoGroupView groupView = new VideoGroupView(toAdd, voiceView, imageView, headView, textView);
        mVideoViews.add(i == 0 ? 0 : mVideoViews.size(), groupView);

        // Clicking any of the group's views except the name label makes this participant the only
        // full-screen remote. It moves to index 0 so slot order follows, and the local cell leaves
        // full screen before the relayout and the host callback.
        voiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setNoFullScreen();
                toAdd.setFullScreen(true);
                mVideoViews.remove(groupView);
                mVideoViews.add(0, groupView);
                localVideoView.mVideoCellView.setFullScreen(false);
                requestLayout();
                requestRender();
                if (mOnVideoViewClick != null) {
                    mOnVideoViewClick.VideoCellView(v);
                }
            }
        });
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setNoFullScreen();
                toAdd.setFullScreen(true);
                mVideoViews.remove(groupView);
                mVideoViews.add(0, groupView);
                localVideoView.mVideoCellView.setFullScreen(false);
                requestLayout();
                requestRender();
                if (mOnVideoViewClick != null) {
                    mOnVideoViewClick.VideoCellView(v);
                }
            }
        });
        headView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setNoFullScreen();
                toAdd.setFullScreen(true);
                mVideoViews.remove(groupView);
                mVideoViews.add(0, groupView);
                localVideoView.mVideoCellView.setFullScreen(false);
                requestLayout();
                requestRender();
                if (mOnVideoViewClick != null) {
                    mOnVideoViewClick.VideoCellView(v);
                }
            }
        });
        toAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setNoFullScreen();
                toAdd.setFullScreen(true);
                mVideoViews.remove(groupView);
                mVideoViews.add(0, groupView);
                localVideoView.mVideoCellView.setFullScreen(false);
                requestLayout();
                requestRender();
                if (mOnVideoViewClick != null) {
                    mOnVideoViewClick.VideoCellView(v);
                }
            }
        });
        requestLayout();
        requestRender();
    }


    /**
     * Clears the full-screen flag on remote cells only; callers set the local cell's flag
     * themselves.
     */
    private void setNoFullScreen() {

        for (int i = 0; i < mVideoViews.size(); i++) {
            this.mVideoViews.get(i).mVideoCellView.setFullScreen(false);
        }
    }

    /**
     * Rebuilds every remote group's switch listener so that its captured index matches the current
     * list order, and a switch swaps that group with index 0. This runs on every requestRender
     * call, including each remote frame tick, so the indices are refreshed after reorders.
     */
    private void setSwithImageView() {
        for (int i = 0; i < mVideoViews.size(); i++) {

            VideoGroupView mGroupView = mVideoViews.get(i);
            final int index = i;
            mGroupView.setmOnSwitchClickListner(new VideoGroupView.OnSwitchClickListner() {
                @Override
                public void onClick(View v, VideoGroupView mVideoGroupView) {
                    Collections.swap(mVideoViews, index, 0);
                    requestLayout();
                    requestRender();
                    if (mOnVideoViewClick != null) {
                        mOnVideoViewClick.VideoCellView(v);
                    }
                }
            });
        }
    }

    /**
     * Clears both lists and drops every pending runnable on the handler, which stops both render
     * loops. The child views are not removed here.
     */
    public void destroy() {
        destroyDrawingCache();
        mVideoViews.clear();
        imageViews.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops only the remote frame loop; the local loop keeps running.
     */
    public void stopRender() {
        handler.removeCallbacks(drawVideoFrameRunnable);
    }

    /**
     * Posts the next run of the remote frame loop 66 ms out, about 15 frames per second. The
     * runnable calls this again, so each run schedules the next.
     */
    private void requestRender() {
        setSwithImageView();
        handler.postDelayed(drawVideoFrameRunnable, 66);
    }

    /**
     * Removing any pending post before reposting keeps a single local frame loop, even when this
     * is called repeatedly.
     */
    public void requestLocalFrame() {
        handler.removeCallbacks(drawLocalVideoFrameRunnable);
        requestLocalVideoRender();
    }

    /**
     * Local frame loop: redraws only the local cell, then reposts itself 66 ms later until
     * stopLocalFrameRender or destroy removes it.
     */
    private Runnable drawLocalVideoFrameRunnable = new Runnable() {

        @Override
        public void run() {
            localVideoView.mVideoCellView.requestRender();
            requestLocalVideoRender();
        }
    };

    public void stopLocalFrameRender() {
        handler.removeCallbacks(drawLocalVideoFrameRunnable);
    }

    private void requestLocalVideoRender() {
        handler.postDelayed(drawLocalVideoFrameRunnable, 66);
    }

    /***  Manual layout view  **/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with UNSPECIFIED specs carrying this view's size, but onLayout
        // assigns bounds directly, so measured child sizes do not decide final positions.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            View child = getChildAt(childIndex);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        }
    }

    public void setmOnVideoViewClick(OnVideoViewClick mOnVideoViewClick) {
        this.mOnVideoViewClick = mOnVideoViewClick;
    }

    /**
     * Host callbacks. VideoCellView receives the clicked view after a full-screen or switch change
     * has been applied.
     */
    public interface OnVideoViewClick {
        void VideoCellView(View view);

        void onLocalVideoView(View view);
    }

    /**
     * Maps audio-only mode onto the local cell's video-mute flag. It does not relayout, so the
     * change shows on the next layout pass.
     */
    public void setAudioMode(boolean isAdudio) {
        if (localVideoView == null || localVideoView.mVideoCellView == null) {
            return;
        }
        localVideoView.mVideoCellView.setVideoMute(isAdudio);
    }

    /**
     * Sets the local mic flag, which decides whether the mic icon shows over the local small slot,
     * then relayouts.
     */
    public void setMicMute(boolean micMute) {
        if (localVideoView != null && localVideoView.mVideoCellView != null) {
            localVideoView.mVideoCellView.setAudioMute(micMute);
        }
        requestLayout();
        requestRender();
    }

    /**
     * Returns the live list itself, so a caller that reorders it changes the slot order.
     */
    public List<VideoGroupView> getmVideoViews() {
        return mVideoViews;
    }


    /**
     * Takes effect on the next layout; this setter does not request one.
     */
    public void setOffNoMember(boolean offNoMember) {
        isOffNoMember = offNoMember;
    }

    public VideoGroupView getLocalVideoView() {
        return localVideoView;
    }

    public String getUserLocalName() {
        return VPClient.getInstance().getCurrentUser().userName;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    private boolean isAllAudioMode;

    /**
     * Read by both layout methods on their next pass; no relayout is requested here.
     */
    public void setAllAudioMode(boolean allAudioMode) {
        isAllAudioMode = allAudioMode;

    }
}
