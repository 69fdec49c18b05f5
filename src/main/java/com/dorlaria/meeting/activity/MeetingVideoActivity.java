/*
 * Runs the full-screen video meeting screen by tying the video SDK's callbacks to a video layout
 * view, a top status bar and a right-hand action menu. onCreate reads meetingId, the creator id
 * and the title from the intent, builds the views, starts a daemon timer thread that hides both
 * menus after an idle window, and fetches the member list with request 601. Remind, remove and
 * invite taps store selectMenuIndex and selectView, then fetch the members again. The 601 reply
 * filters the members, and showRightMenuBuilder uses the stored index to open a popup or the
 * contact picker. Remove, urge and add go out as requests 766, 767 and 765, and their replies
 * reach handler methods named as strings in registerRequestHandler.
 */
package com.dorlaria.meeting.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.NemoSDKListener;
import com.ainemo.sdk.otf.VideoInfo;
import com.android.volley.NoConnectionError;
import com.android.xiaoyu.bean.MeetingMessageType;
import com.android.xiaoyu.bean.MessageContent;
import com.android.xiaoyu.nemointerface.NemoCallSDKListener;
import com.android.xiaoyu.nemointerface.NemoCallStateListerner;
import com.android.xiaoyu.util.GlobalScreenshot;
import com.android.xiaoyu.util.MeetingManager;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.bean.MsgCallBackEvent;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.meeting.util.ActivityManagerUtil;
import com.dorlaria.meeting.util.MeetingCallStateChangeUtil;
import com.dorlaria.meeting.util.MessageHandlerUtil;
import com.dorlaria.meeting.view.MeetingRightMenuView;
import com.dorlaria.meeting.view.MeetingTopMenuView;
import com.dorlaria.meeting.view.MeetingVideoView;
import com.dorlaria.meeting.view.MenuHideHandler;
import com.dorlaria.meeting.view.MenuMemberView;
import com.dorlaria.meeting.view.VideoCellView;
import com.dorlaria.meeting.view.VideoGroupView;
import com.dorlaria.plugin.beans.gen.MpMeetingMember;
import com.dorlaria.plugin.beans.gen.MpMeetings;
import com.dorlaria.request.RequestErrorEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the menu, popup and SDK callback interfaces, so taps and call events all arrive on
 * this one instance and share its fields.
 */
public class MeetingVideoActivity extends BaseActivity implements View.OnClickListener, MeetingTopMenuView.TopMenuOnClickListener, MeetingRightMenuView.RightMenuClickLister, MenuMemberView.PopWindowClickInter, NemoCallSDKListener, NemoCallStateListerner {
    /**
     * Request code for the contact picker opened from showRightMenuBuilder; onActivityResult only
     * acts on a result with this code and RESULT_OK.
     */
    private static final int REQUEST_CODE_ADD = 10005;
    // views
    private PowerManager.WakeLock wakeLock;

    /**
     * Video layout for the local and remote cells; it gets the screen size in initView and the
     * SDK's stream list in onVideoDataSourceChange.
     */
    private MeetingVideoView mMeetingVideoView;
    private MeetingTopMenuView topMenuView;
    private MeetingRightMenuView rightMenuView;
    private ImageView mContent;
    // data
    private boolean foregroundCamera = true;
    /**
     * Toggled by switchMicMute; it starts false, so the first tap passes true to enableMic and
     * shows the muted icon.
     */
    private boolean micMute = false;
    /**
     * True while audio-only mode is on; onStart only switches back to video after a pause when
     * this is false.
     */
    private boolean audioMode = false;
    /**
     * Set in onPause when the screen leaves the foreground and cleared in onStart when video mode
     * is restored.
     */
    private boolean isHomeClick = false;
    /**
     * Receives the hide message that CountTimeThread posts from its own background thread.
     */
    private MenuHideHandler mHandler = new MenuHideHandler(this);
    /**
     * Rebuilt on each 601 reply from the members not marked ASK4LEAVE; it is the list shown in the
     * member popups and handed to the contact picker.
     */
    private List<MpMeetingMember> inMeetingMembers = new ArrayList<MpMeetingMember>();
    //计时器
    private CountTimeThread countTimeThread;
    /**
     * Idle window used when no popup is open; dismissing a popup restores it.
     */
    private int visibleTimeSecond = 5;// 单位是秒，是显示返回保存的时间到时1秒执行1次
    /**
     * Longer idle window of 100 seconds, set while a member popup is showing so the menus stay up
     * while the user picks someone.
     */
    private int popVisibleTimeSecond = 100;
    /**
     * Latest popup builder, kept so that a removal can drop the row from its list.
     */
    private MenuMemberView.PopupWindowBuilder builder;
    /**
     * Members whose OL flag is N, collected on each 601 reply next to inMeetingMembers.
     */
    private List<MpMeetingMember> offLineMeetingMembers = new ArrayList<MpMeetingMember>();
    private int width, height;
    /**
     * Status string from the 601 reply, turned into a label by setMeetingStatus.
     */
    private String meetingStatus;
    // selectMenuIndex 对应1=提醒，2=删除，3=成员，4=邀请，0=默认，不显示
    private int selectMenuIndex = 0;
    /**
     * Menu view that started the pending action. showRightMenuBuilder only acts when this is
     * non-null, which holds after any menu tap but not after the fetch made in onCreate.
     */
    private View selectView = null;

    /**
     * The same list object the 601 reply carried, after setAsk4Leave has removed the ASK4LEAVE
     * entries from it in place.
     */
    private List<MpMeetingMember> notifyMembers;

    private MpMeetings mpMeetings;
    /**
     * Taken from the intent and 0 when absent; requests 601, 766 and 767 are only sent when it is
     * positive.
     */
    private long meetingId;
    /**
     * Built by turnToMpGroupMembers from inMeetingMembers just before the contact picker opens.
     */
    protected List<MpGroupMembers> requestMemberList = null;

    /**
     * Created on the first frame capture and reused after that.
     */
    private GlobalScreenshot screenshot;
    /**
     * Creator's user id from the createdMeetingId extra; when it differs from the current user,
     * the right menu switches to its non-owner form.
     */
    private long createMeetingUserId = 0;
    private String title;
    /**
     * Filled by addMeetingMember next to the member list and sent with request 765.
     */
    protected List<MpUsers> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设为全屏
        this.requestWindowFeature(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display on for the whole call, in addition to the wake lock taken in onResume.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.meeting_video_layout);
        // Marks the shared call state as connected as soon as the screen opens; onDestroy sets it
        // back to disconnected.
        MeetingMessageType.MEETING_MSG_CALL_STATE = MeetingMessageType.MEETING_MSG_CALL_STATE_CONNECTED;

        // A missing extra gives 0, which turns off the member requests guarded by meetingId > 0.
        meetingId = getIntent().getLongExtra("meetingId", 0);
        createMeetingUserId = getIntent().getLongExtra("createdMeetingId", 0);
        title = getIntent().getStringExtra("title");

        // Must run before initView, which passes width and height to the video view.
        getWidthAndHeight();
        initView();
        MeetingManager.meetingStateListner(this);
        // 启动定时器
        startCountTimeThread();
        // First member fetch. selectView is still null here, so the reply only updates the lists
        // and the top bar and opens no popup.
        getMembers();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mNetworkStateReceiver, intentFilter);
    }

    /**
     * Reads the default display's size in pixels through Display.getWidth and getHeight, which
     * report the size for the current orientation.
     */
    private void getWidthAndHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
    }

    /**
     * Restarts the top bar timer and takes a new bright-screen wake lock on each resume; onPause
     * releases it, so each acquire is matched by a release.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (topMenuView != null) {
            topMenuView.startTimer();
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE keeps the screen lit for a short while after the lock is released.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, ("FragmentActivity"));
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Records that the screen left the foreground so that onStart can undo the mode switch.
        isHomeClick = true;
        // Passing true moves the call to audio mode while the screen is hidden; this is skipped
        // once handDrop has hung up and set isFinish.
        if (mMeetingVideoView != null && !isFinish) {
            NemoSDK.getInstance().switchCallMode(isHomeClick);
        }
    }

    @Override
    protected void onStart() {
        // Runs before super.onStart and without a null check, so it depends on initView having set
        // the video view in onCreate.
        mMeetingVideoView.requestLocalFrame();
        super.onStart();
        // Only returns to video when the user has not chosen audio-only, so a call the user set to
        // audio stays in audio mode after coming back.
        if (isHomeClick && !audioMode) {
            isHomeClick = false;
            if (mMeetingVideoView != null) {
                NemoSDK.getInstance().switchCallMode(isHomeClick);
            }
        }
    }

    /**
     * Stops rendering the local preview while the screen is hidden; onStart requests the local
     * frame again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mMeetingVideoView.stopLocalFrameRender();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNetworkStateReceiver);
        selectMenuIndex = 0;
        releaseResource();
        if (topMenuView != null) {
            topMenuView.stopTimer();
        }
        // The interrupt wakes the timer thread from its sleep, which makes its run method return.
        countTimeThread.interrupt();
        MeetingMessageType.MEETING_MSG_CALL_STATE = MeetingMessageType.MEETING_MSG_CALL_STATE_DISCONNECTED;
    }


    // ----------------------------------------------- init -------------------------------------------------
    private void initView() {
        // The top bar shows the current user's avatar and name, taken from VPClient.
        mMeetingVideoView = (MeetingVideoView) findViewById(R.id.remote_video_view);
        topMenuView = (MeetingTopMenuView) findViewById(R.id.top_menu_view);
        topMenuView.setTopMenuOnClickListener(this);
        topMenuView.setHeadImgAndUserName(VPClient.getInstance().getCurrentUser().avatar, VPClient.getInstance().getCurrentUser().userName);
        topMenuView.setMeetingTitle(title);
        rightMenuView = (MeetingRightMenuView) findViewById(R.id.right_memu_view);
        // Users who did not create the meeting get the non-owner form of the right menu.
        if (createMeetingUserId != VPClient.getUserId() && rightMenuView != null) {
            rightMenuView.setIsNotMeetingOnwer();
            rightMenuView.invalidate();
        }
        rightMenuView.setMenuClickLister(this);
        mContent = (ImageView) findViewById(R.id.shared_content);
        mContent.setOnClickListener(this);
        // The video view gets the full display size read in getWidthAndHeight.
        mMeetingVideoView.setWidth(width);
        mMeetingVideoView.setHeight(height);
        // A tap on the local cell or on any remote cell brings the menus back and restarts the
        // idle count.
        mMeetingVideoView.setmOnVideoViewClick(new MeetingVideoView.OnVideoViewClick() {
            @Override
            public void onLocalVideoView(View view) {
                setTouchVideoView();
            }

            @Override
            public void VideoCellView(View view) {
                setTouchVideoView();
            }
        });
    }

    // 设置当用户点击界面时显示左上角和右下角信息
    private void setTouchVideoView() {
        // Restarting the count first gives the menus the full idle window before the timer hides
        // them again.
        countTimeThread.reset();
        // 如果rightMenuView未显示的话，让topMenuView和rightMenuView都显示
        if (topMenuView != null && rightMenuView != null && rightMenuView.getVisibility() != View.VISIBLE) {
            // Fades the right menu in over one second. The listener is cleared because
            // ViewPropertyAnimator keeps its listener between animations, and the GONE-on-end
            // listener set by hideTopAndRightMenu must not run after this fade-in.
            topMenuView.setVisibleView();
            rightMenuView.animate().alpha(1.0f).setDuration(1000).setListener(null);
            rightMenuView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hide soft keyboard
     */
    private void hideSoftKeyboard() {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        if (MeetingVideoActivity.this.getCurrentFocus() != null) {
            InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(MeetingVideoActivity.this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Used by onDestroy and by both disconnect callbacks.
     */
    private void releaseResource() {
        mMeetingVideoView.destroy();
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    // -------------------------------------------- event handle -------------------------------------
    @Override
    public void handDrop() {
        // Updates the stored meeting record and hangs up, then sets isFinish before finish so that
        // onPause does not switch the mode of the ended call.
        MessageHandlerUtil.updateMeetingEntity(meetingId);
        NemoSDK.getInstance().hangup();
        isFinish = true;
        finish();
    }

    @Override
    public void switchCamera(ImageView img, TextView textView) {
        // Switches between the front and back camera; foregroundCamera starts true, so the first
        // tap passes false.
        foregroundCamera = !foregroundCamera;
        NemoSDK.getInstance().switchCamera(foregroundCamera);
    }

    @Override
    public void switchMicMute(ImageView img, TextView textView) {
        // The icon follows the new state; unmuting also sets the label to opaque white, while
        // muting leaves the label colour unchanged.
        micMute = !micMute;
        if (!micMute) {
            img.setImageResource(R.drawable.ic_toolbar_mic);
            img.setBackgroundResource(R.drawable.bg_toolbar_white_pressed);
            textView.setTextColor(0xffffffff);
        } else {
            img.setImageResource(R.drawable.ic_toolbar_mic_muted);
            img.setBackgroundResource(R.drawable.bg_toolbar_only_white_pressed);
        }
        // micMute is the first argument, so true means muted; the video view gets the same flag.
        NemoSDK.getInstance().enableMic(micMute, true);
        if (mMeetingVideoView != null) {
            mMeetingVideoView.setMicMute(micMute);
        }
    }

    @Override
    public void switchVideoStream(ImageView img, TextView textView) {
        // Same toggle pattern as the mic. True moves the call to audio-only, and the video view
        // receives the flag through both setAudioMode and setAllAudioMode.
        audioMode = !audioMode;
        if (!audioMode) {
            img.setImageResource(R.drawable.ic_toolbar_audio_only);
            img.setBackgroundResource(R.drawable.bg_toolbar_white_pressed);
            textView.setTextColor(0xffffffff);
        } else {
            img.setImageResource(R.drawable.ic_toolbar_audio_only_pressed);
            img.setBackgroundResource(R.drawable.bg_toolbar_only_white_pressed);
        }
        NemoSDK.getInstance().switchCallMode(audioMode);
        if (mMeetingVideoView != null) {
            mMeetingVideoView.setAudioMode(audioMode);
            mMeetingVideoView.setAllAudioMode(audioMode);
        }
    }

    /*
     * 当用户点击或者触摸到右下角的按钮时我们将再次启动定时器，如果用户超过5秒没有点击按钮，则我们将把topMenu 和 rightMenu 隐藏
     */
    public void hideTopAndRightMenu() {
        if (topMenuView != null) {
            topMenuView.setHideView();
        }
        // The right menu fades out over one second and only becomes GONE when the fade ends, so
        // during the fade a visibility check still sees it as VISIBLE and a touch does not bring
        // it back.
        if (rightMenuView != null && rightMenuView.getVisibility() == View.VISIBLE) {
            rightMenuView.animate().alpha(0.0f).setDuration(1000).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    rightMenuView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays true unless this touch brings back hidden menus.
        boolean isTouch = true;
        countTimeThread.reset();
        // Every touch restarts the idle count, but only a touch-down can bring the menus back.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (topMenuView != null && rightMenuView != null && rightMenuView.getVisibility() != View.VISIBLE) {
                topMenuView.setVisibleView();
                rightMenuView.animate().alpha(1.0f).setDuration(1000).setListener(null);
                rightMenuView.setVisibility(View.VISIBLE);
                // A touch-down that brings back the menus is reported as handled, so it does
                // nothing else.
                isTouch = false;
            }
        }
        if (isTouch) {
            return super.onTouchEvent(event);
        } else {
            return true;
        }
    }

    /**
     * start CountTime thread
     */
    private void startCountTimeThread() {
        // Starts a new thread with the default 5-second window. The thread is a daemon, so it does
        // not keep the process alive.
        countTimeThread = null;
        countTimeThread = new CountTimeThread(visibleTimeSecond);
        countTimeThread.start();

    }

    /**
     * reset the CountTime thread's visible time, in seconds
     */
    private void resetCountTimeSecond(int second) {
        // Guarded because the thread field is only set once onCreate has started the timer.
        if (countTimeThread != null)
            countTimeThread.resetSecond(second);
    }

    /**
     * Invite, remove and remind follow the same path: store the tapped view and a menu index, then
     * fetch the members again so that queryMeetingListCompleteSuccess opens the popup or picker
     * with fresh data.
     */
    @Override
    public void invintMember(View view) {
        selectView = view;
        selectMenuIndex = 4;
        getMembers();
    }

    @Override
    public void removeMember(View view) {
        selectView = view;
        selectMenuIndex = 2;
        getMembers();
    }

    /**
     * Starts hiding the menus, then saves a frame of the first video cell.
     */
    @Override
    public void warnMember(View view) {
        hideTopAndRightMenu();
        shotcutImg();
    }

    /**
     * Captures the window's decor view into a bitmap and writes it to the image cache path under a
     * name built from meetingId and the current time; any exception is ignored.
     */
    private void shotCut() {
        View scrView = this.getWindow().getDecorView();
        scrView.setDrawingCacheEnabled(true);
        scrView.buildDrawingCache(true);
        Bitmap bmp = convertViewToBitmap(scrView);

        try {
            // For meeting 42 this gives 42_ followed by the current time in milliseconds, and .jpg
            // is added when the file is made.
            String fileName = meetingId + "_" + System.currentTimeMillis();
            File savePath = new File(FilePathConstants.APP_IMAGE_CACHE_PATH, fileName + ".jpg");
            FileOutputStream os = new FileOutputStream(savePath);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();

        } catch (Exception e) {
        }
    }

    /**
     * Measures the view with no size limit, lays it out from the origin using the measured sizes,
     * builds the drawing cache and returns that cached bitmap.
     */
    public Bitmap convertViewToBitmap(View view) {
        // 指定模式和尺寸,注意选择的模式,一定要和参数里面使用的模式一致,否则会出现异常
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //根据view的尺寸大小,在网格中填充相对应的位图
        view.layout(0, 0, view.getMeasuredHeight(), view.getMeasuredWidth());
        //构建位图
        view.buildDrawingCache();
        //得到新的位图
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }


    /**
     * Takes the bitmap of the first remote cell, or of the local cell when there are no remote
     * views, and saves it away from the main thread.
     */
    private void shotcutImg() {
        if (mMeetingVideoView != null) {
            VideoCellView mVideoCellView = null;
            List<VideoGroupView> mVideoViews = mMeetingVideoView.getmVideoViews();
            // The video view's list of remote groups decides the source: any entry means the first
            // remote cell is used.
            if (mVideoViews.size() > 0) {
                mVideoCellView = mVideoViews.get(0).mVideoCellView;
            } else {
                mVideoCellView = mMeetingVideoView.getLocalVideoView().mVideoCellView;
            }
            if (screenshot == null) {
                screenshot = new GlobalScreenshot(this);
            }
            // The screenshot helper also captures the whole decor view; its completion runnable is
            // empty.
            screenshot.takeScreenshot(getWindow().getDecorView(), new Runnable() {
                @Override
                public void run() {
                }
            }, true, true);
            // Read on the calling thread; when the cell returns no bitmap, nothing is written.
            Bitmap bmp = mVideoCellView.getBitmap();
            if (bmp != null) {
                // Writing happens on an io thread; the stream is passed on so the subscriber can
                // flush and close it. When the file could not be opened the map returns null,
                // which RxJava turns into an error that the second consumer drops.
                Observable.just(bmp).subscribeOn(Schedulers.newThread())
                        .observeOn(Schedulers.io(), false, 100)
                        .map(new Function<Bitmap, FileOutputStream>() {

                            @Override
                            public FileOutputStream apply(@NonNull Bitmap bitmap) throws Exception {
                                // Opened here but flushed and closed by the subscriber, so the
                                // stream stays open across the move between threads.
                                FileOutputStream os = null;
                                try {
                                    String fileName = meetingId + "_" + System.currentTimeMillis();
                                    File savePath = new File(FilePathConstants.APP_IMAGE_CACHE_PATH, fileName + ".jpg");
                                    // Uses the same name scheme as shotCut.
                                    os = new FileOutputStream(savePath);
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                                    // Also hands the same bitmap to ActivityManagerUtil to be
                                    // saved to the gallery.
                                    ActivityManagerUtil.saveImageToGallery(MeetingVideoActivity.this, bitmap);
                                } catch (FileNotFoundException e) {
                                }
                                return os;
                            }
                        })
                        .subscribe(new Consumer<FileOutputStream>() {
                            @Override
                            public void accept(FileOutputStream fileOutputStream) throws Exception {
                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                    } catch (Exception e) {

                                    }
                                }

                            }
                        }, new Consumer<Throwable>() {
                            // Errors, including the null result when the file cannot be opened,
                            // end here without any message.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });

            }
        }
    }

    /**
     * Index 1 opens the remind popup once the members arrive.
     */
    @Override
    public void findMember(View view) {
        selectView = view;
        selectMenuIndex = 1;
        getMembers();
    }

    /**
     * Popup callback; deleteMemeber sends the request and updates the popup list straight away.
     */
    @Override
    public void remove(int position, MpMeetingMember meetingMember) {
        deleteMemeber(position, meetingMember);
    }

    @Override
    public void invite(int position, MpMeetingMember meetingMember) {

    }

    /**
     * Popup callback for reminding a member, forwarded to urgeMember.
     */
    @Override
    public void warnAnyBody(int position, MpMeetingMember meetingMember) {
        urgeMember(position, meetingMember);
    }

    /**
     * 显示popWindow
     */
    private void showPopWindow(View view, List<MpMeetingMember> inMeetingMembers, String type) {
        // Each call replaces the previous builder, and the popup is told to report remove and
        // remind taps back to this activity.
        builder = null;
        builder = MenuMemberView.PopupWindowBuilder.getInstance(this, inMeetingMembers, type);
        builder.showAtDropLeft(view);
        builder.getPopupWindow().setmPopWindowClickInter(this);
        // Dismissing restores the 5-second window without restarting the count. If the popup
        // closes 20 seconds after the last reset, the next check sees that 20 seconds is more than
        // 5 and hides the menus within about a second.
        builder.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                resetCountTimeSecond(visibleTimeSecond);
            }
        });
        // Only the window length changes here, not the start time, so a popup opened 3 seconds
        // after the last reset keeps the menus up for 97 more seconds.
        resetCountTimeSecond(popVisibleTimeSecond);
    }

    /**
     * 删除成功之后，更新builder里面的adapter中的数据集合
     */
    private void deleteSuccessToUpdateAdapterList(int position, MpMeetingMember meetingMember) {
        // Skipped when no popup has been built yet.
        if (builder != null) {
            builder.removeMemberSuccess(position, meetingMember);
        }
    }

    /**
     * 删除会议成员
     */
    private void deleteMemeber(int position, MpMeetingMember meetingMember) {
        // Sends request 766 with a one-item members list, but only for a non-null member and a
        // positive meetingId.
        if (meetingMember != null && meetingId > 0) {
            List<MpMeetingMember> members = new ArrayList<MpMeetingMember>();
            members.add(meetingMember);
            //会议Id,用户id,成员
            VPClient.sendRequest(766, new Object[]{"meetingId", meetingId, "userId", VPClient.getUserId(), "members", members});
            // The popup row is removed right after sending, before any reply arrives; a 766 error
            // only shows the error toast.
            deleteSuccessToUpdateAdapterList(position, meetingMember);
        }
    }

    // 提醒某人加入会议，meetingId
    private void urgeMember(int position, MpMeetingMember meetingMember) {
        // Sends request 767 with a one-item members list; nothing is sent for a null member or
        // when meetingId is not positive.
        if (meetingMember != null && meetingId > 0) {
            List<MpMeetingMember> members = new ArrayList<MpMeetingMember>();
            members.add(meetingMember);
            //会议Id,用户id,成员
            VPClient.sendRequest(767, new Object[]{"meetingId", meetingId, "userId", VPClient.getUserId(), "members", members});
        }
    }

    //获取会议成员列表ID
    private void getMembers() {
        // The reply goes to queryMeetingListCompleteSuccess, which is where menu taps turn into
        // popups.
        if (meetingId > 0) {
            VPClient.sendRequest(601, new Object[]{"meetingId", meetingId, "userId", VPClient.getUserId()});
        }
    }

    /**
     * Maps each request code to the name of a public method of this class. 601, 766, 767 and 765
     * each have their own success handler, and all four share queryMeetingListCompleteFail for
     * errors. The handlers are named only by these strings, so renaming a method also needs the
     * string changed.
     */
    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(601, "queryMeetingListCompleteSuccess");
        requestErrorListener.put(601, "queryMeetingListCompleteFail");

        requestCompleteListener.put(766, "deleteMemberCompleteSuccess");
        requestErrorListener.put(766, "queryMeetingListCompleteFail");

        requestCompleteListener.put(767, "urgeMemberCompleteSuccess");
        requestErrorListener.put(767, "queryMeetingListCompleteFail");

        requestCompleteListener.put(765, "addMemberCompleteSuccess");
        requestErrorListener.put(765, "queryMeetingListCompleteFail");
    }

    /**
     * Handles the reply to request 765.
     */
    public void addMemberCompleteSuccess(HashMap<String, Object> params) {
        hideMask();
        if (params != null && params.size() > 0) {
            String errMsg = (String) params.get("errMsg");
            String errCode = (String) params.get("errCode");
            // An errCode of S means success; any other code shows the server's errMsg instead.
            if (errCode.equalsIgnoreCase("S")) {
                toast(getString(R.string.meeting_add_member_success));
            } else {
                toast(errMsg);
            }
        }
    }

    public void urgeMemberCompleteSuccess(HashMap<String, Object> params) {
        hideMask();
        toast(getString(R.string.meeting_urge_member_success));

    }

    public void deleteMemberCompleteSuccess(HashMap<String, Object> params) {
        hideMask();
        toast(getString(R.string.meeting_remove_member_success));
    }

    /**
     * Error handler shared by requests 601, 765, 766 and 767.
     */
    public void queryMeetingListCompleteFail(RequestErrorEvent errorEvent) {
        hideMask();
        // A Volley NoConnectionError replaces the message with the no-network text.
        if (errorEvent != null && errorEvent.exception != null
                && errorEvent.exception instanceof NoConnectionError) {
            errorEvent.errMsg = this.getString(R.string.request_nonetwork);
        }
        // An empty message falls back to the general request error text.
        if (TextUtils.isEmpty(errorEvent.errMsg)) {
            errorEvent.errMsg = this.getString(R.string.request_error);
        }
        Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Handles the reply to request 601 and drives the pending menu action.
     */
    public void queryMeetingListCompleteSuccess(HashMap<String, Object> params) {
        hideMask();
        if (params != null && params.size() > 0) {
            mpMeetings = (MpMeetings) params.get("meeting");
            //会议id
            if (meetingId == mpMeetings.meetingId) {
                topMenuView.setMpMeetings(mpMeetings);
                List<MpMeetingMember> members = (List<MpMeetingMember>) params.get("members");
                meetingStatus = (String) params.get("meetingStatus");
                this.notifyMembers = members;
                // Both lists are cleared before setAsk4Leave fills them again, so repeated fetches
                // do not add the same members twice.
                inMeetingMembers.clear();
                offLineMeetingMembers.clear();
                setAsk4Leave(notifyMembers);
                // Order matters: the popup opened here reads inMeetingMembers, which setAsk4Leave
                // has just filled.
                showRightMenuBuilder();
                setMeetingStatus();
            }
        }
    }

    /**
     * PENDING also hides the elapsed time. Any other value than PENDING, MEETING or COMPLETE,
     * including null, gets the cancelled label.
     */
    private void setMeetingStatus() {
        if ("PENDING".equalsIgnoreCase(meetingStatus)) {
            topMenuView.setMeetingStatus(getString(R.string.meeting_not_begin_str));
            topMenuView.setTimeInVisible();
        } else if ("MEETING".equalsIgnoreCase(meetingStatus)) {
            topMenuView.setMeetingStatus(getString(R.string.meeting_not_ing_ready_str));
        } else if ("COMPLETE".equalsIgnoreCase(meetingStatus)) {
            topMenuView.setMeetingStatus(getString(R.string.meeting_not_aready_gone_str));
        } else {
            topMenuView.setMeetingStatus(getString(R.string.meeting_not_aready_cancel_str));
        }
    }


    /**
     * Index 1 opens the remind popup, 2 the remove popup, 3 the member popup and 4 the contact
     * picker. Each branch resets the index so a later fetch does not open it again.
     */
    private void showRightMenuBuilder() {
        if (selectView != null) {
            if (selectMenuIndex == 1) {
                // The popup is anchored to a newly inflated copy of the screen layout, not to the
                // tapped view.
                showPopWindow(this.getLayoutInflater().inflate(R.layout.meeting_video_layout, null), inMeetingMembers, MeetingMessageType.MEETING_VIDEO_WARN_MEMBER_MENU);
                selectMenuIndex = 0;
            } else if (selectMenuIndex == 2) {
                showPopWindow(this.getLayoutInflater().inflate(R.layout.meeting_video_layout, null), inMeetingMembers, MeetingMessageType.MEETING_VIDEO_REMOVE_MEMBER_MENU);
                selectMenuIndex = 0;
            } else if (selectMenuIndex == 3) {
                showPopWindow(this.getLayoutInflater().inflate(R.layout.meeting_video_layout, null), inMeetingMembers, MeetingMessageType.MEETING_VIDEO_MEMBER_MENU);
                selectMenuIndex = 0;
            } else if (selectMenuIndex == 4) {
                turnToMpGroupMembers(inMeetingMembers);
                // Opens the contact picker with the current members turned into MpGroupMembers;
                // the selection comes back in onActivityResult under REQUEST_CODE_ADD.
                VPClient.getInstance().getSelectContactManager().addMeetingMembers(this, "MEETING", REQUEST_CODE_ADD, requestMemberList, 100L);
                selectMenuIndex = 0;
            }
        }
    }

    /**
     * 过滤掉自己
     */
    private void clearMySelf() {
        // Walks backwards so that removing index i does not shift entries not yet visited; it
        // drops entries whose memberSourceId equals their createdBy.
        for (int i = inMeetingMembers.size() - 1; i > -1; i--) {
            MpMeetingMember member = inMeetingMembers.get(i);
            if (member.memberSourceId == member.createdBy) {
                inMeetingMembers.remove(i);
            }
        }
    }

    /**
     * 过滤掉请求离开的人
     */
    private List<MpMeetingMember> setAsk4Leave(List<MpMeetingMember> members) {
        // Removes ASK4LEAVE members from the passed list in place and adds the rest to
        // inMeetingMembers.
        for (int i = 0; i < members.size(); i++) {
            MpMeetingMember mpMeetingMember = members.get(i);
            if ("ASK4LEAVE".equalsIgnoreCase(mpMeetingMember.acceptStatus)) {
                // Stepping i back keeps the next entry from being skipped. With [A, L, B] where L
                // is leaving, removing index 1 moves B into index 1, and i-- makes the loop read
                // index 1 again.
                members.remove(i);
                i--;
                // When the leaving member is the current user, the entry is saved through
                // DAOUtils.
                if (mpMeetingMember.memberSourceId == VPClient.getUserId()) {
                    DAOUtils.saveEntity(mpMeetingMember, 8);
                }
            } else {
                inMeetingMembers.add(mpMeetingMember);
            }
            // The offline check runs for every member, including those just removed for leaving.
            if (mpMeetingMember.OL.equalsIgnoreCase("N")) {
                offLineMeetingMembers.add(mpMeetingMember);
            }
        }
        return members;
    }

    // ------------------------------------------ timer ---------------------------------------
    class CountTimeThread extends Thread {
        /**
         * Polls once a second and posts a hide message when the last reset is older than the
         * current window. After posting, it restarts its own count, so while the menus are left
         * alone it posts again every window. reset and resetSecond are called from the main thread
         * while run reads the same fields.
         */
        private long startVisibleTime;
        private long maxVisibleTime;

        public CountTimeThread(int second) {
            // Seconds become milliseconds, so 5 becomes 5000.
            this.maxVisibleTime = second * 1000;
            // As a daemon, the thread does not stop the process from exiting.
            setDaemon(true);
        }

        /**
         * 重置启动计时时间
         */
        private synchronized void reset() {
            // Called on every touch and tap so the window is counted from the latest action.
            startVisibleTime = System.currentTimeMillis();
        }

        /**
         * 重置maxVisibeTime的时间，单位是秒
         *
         * @param second
         */
        private synchronized void resetSecond(int second) {
            // Changes only the window length; the start time is left as it was.
            maxVisibleTime = second * 1000;
        }

        @Override
        public void run() {
            startVisibleTime = System.currentTimeMillis();
            // Runs until onDestroy interrupts it.
            while (true) {
                // With a reset at time T and a 5000 ms window, the first check after T + 5000
                // passes, usually within a second of it because of the sleep.
                if ((startVisibleTime + maxVisibleTime < System.currentTimeMillis())) {
                    mHandler.sendHideControllMessage();
                    // Restarts the count after posting so the hide message is not sent on every
                    // tick.
                    startVisibleTime = System.currentTimeMillis();
                }
                try {
                    sleep(1000);
                } catch (Exception e) {
                    // An interrupt from onDestroy arrives here and ends the thread.
                    return;
                }

            }
        }
    }


    /**
     * The shared-content image is shown only in the ON_START state; every other state hides it.
     */
    @Override
    public void onContentStateChanged(NemoSDKListener.ContentState contentState) {
        if (NemoSDKListener.ContentState.ON_START == contentState) {
            mContent.setVisibility(View.VISIBLE);
        } else {
            mContent.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCallFailed(int errorCode) {

    }

    @Override
    public void onNewContentReceive(Bitmap bitmap) {
        // Each new frame of shared content replaces the image in the content view.
        mContent.setImageBitmap(bitmap);

    }

    @Override
    public void onCallStateChange(NemoSDKListener.CallState callState, String reason) {
        // Call state handling is passed to MeetingCallStateChangeUtil with this activity.
        MeetingCallStateChangeUtil.handlerCallStateChange(callState, reason, this);
    }

    /**
     * Moves the stream list to the main thread before touching any view.
     */
    @Override
    public void onVideoDataSourceChange(List<VideoInfo> videoInfos) {
        Observable.just(videoInfos).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<VideoInfo>>() {
            @Override
            public void accept(List<VideoInfo> videoInfos) {
                // Collections.reverse works in place, so the list the caller passed in is
                // reordered as well.
                Collections.reverse(videoInfos);
                if (videoInfos.size() > 0) {
                    mMeetingVideoView.setOffNoMember(false);
                    mMeetingVideoView.setLayoutInfos(videoInfos);
                    mMeetingVideoView.requestLayout();
                } else {
                    // With no streams, the view switches to its no-member state and rendering
                    // stops.
                    mMeetingVideoView.setOffNoMember(true);
                    mMeetingVideoView.requestLayout();
                    mMeetingVideoView.stopRender();
                }
            }
        });
    }

    @Override
    public void MeetingConnect() {
        // The connection callbacks only move the shared call state between connected, processing
        // and disconnected.
        MeetingMessageType.MEETING_MSG_CALL_STATE = MeetingMessageType.MEETING_MSG_CALL_STATE_CONNECTED;
    }

    /**
     * Busy and cancel disconnects do the same cleanup: release the video view, mark the call
     * disconnected and update the stored meeting. Neither one closes the screen here.
     */
    @Override
    public void MeetingDiconnectBusy(NemoSDKListener.CallState callState, String reason) {
        releaseResource();
        MeetingMessageType.MEETING_MSG_CALL_STATE = MeetingMessageType.MEETING_MSG_CALL_STATE_DISCONNECTED;
        MessageHandlerUtil.updateMeetingEntity(meetingId);
    }

    @Override
    public void MeetingDiconnectCancel(NemoSDKListener.CallState callState, String reason) {
        releaseResource();
        MeetingMessageType.MEETING_MSG_CALL_STATE = MeetingMessageType.MEETING_MSG_CALL_STATE_DISCONNECTED;
        MessageHandlerUtil.updateMeetingEntity(meetingId);
    }

    @Override
    public void MeetingConnectingSucces() {
        // Marks the call as in progress and closes any open soft keyboard.
        MeetingMessageType.MEETING_MSG_CALL_STATE = MeetingMessageType.MEETING_MSG_CALL_STATE_PROCESSING;
        hideSoftKeyboard();
    }

    /**
     * Copies each meeting member into a new group-member bean with sourceCode USER; the numeric
     * source id becomes text, so 1203 becomes "1203".
     */
    private void turnToMpGroupMembers(List<MpMeetingMember> notifyMembers) {
        requestMemberList = new ArrayList<MpGroupMembers>();
        for (int i = 0; i < notifyMembers.size(); i++) {
            MpMeetingMember meetingMember = notifyMembers.get(i);
            MpGroupMembers member = new MpGroupMembers();
            member.memberAvatar = meetingMember.memberAvatar;
            member.sourceId = meetingMember.memberSourceId + "";
            member.memberId = meetingMember.memberId;
            member.createdBy = meetingMember.createdBy;
            member.creationDate = meetingMember.creationDate;
            member.sourceCode = "USER";
            member.memberName = meetingMember.memberName;
            requestMemberList.add(member);
        }
    }

    /**
     * Set by handDrop just before finish; onPause checks it.
     */
    private boolean isFinish = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_ADD == requestCode && resultCode == RESULT_OK) {
            // The picker's selection arrives as a serializable list under the contact key.
            List<SelectedModel> list = (List<SelectedModel>) data.getSerializableExtra("contact");
            List<MpMeetingMember> members = addMeetingMember(list);
            addPersonToMeeting(members);
        }
    }

    /**
     * 选择的联系人转换成会议对象
     *
     * @param list
     * @return
     */
    private List<MpMeetingMember> addMeetingMember(List<SelectedModel> list) {
        // Turns picked contacts into meeting members and matching users.
        List<MpMeetingMember> members = new ArrayList<>();
        // users is cleared first so that request 765 only carries the users from this pick.
        users.clear();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                SelectedModel model = list.get(i);
                MpUsers user = new MpUsers();
                MpMeetingMember member = new MpMeetingMember();
                // Only models with a non-zero model id are kept. Each kept contact id becomes both
                // a member's source id and a user's id, so members and users stay the same length
                // and order.
                if (model.getModelId() != 0) {
                    member.memberSourceId = model.getContactId();
                    member.memberType = "USER";
                    members.add(member);
                    user.userId = model.getContactId();
                    users.add(user);
                }
            }
        }
        return members;
    }

    /**
     * 新增成员
     *
     * @param members
     */
    private void addPersonToMeeting(List<MpMeetingMember> members) {
        // Nothing is sent when no picked contact was kept.
        if (members.size() != 0) {
            //取会议id，用户Id,成员，选中的人
            VPClient.sendRequest(765, new Object[]{"meetingId", meetingId, "userId", VPClient.getUserId(), "members", members, "users", users});
        }
    }

    /**
     * Handles the DELECTMEMBERVIDEO callback. When the message content parses to this meeting's
     * id, the screen closes; messages for other meetings, or without content, are ignored.
     */
    @Subscribe
    public void onEventMainThread(MsgCallBackEvent event) {

        if (event != null && !TextUtils.isEmpty(event.getCallBackResult())) {
            if (event.getCallBackResult().equals("DELECTMEMBERVIDEO")) {
                if (event.getMsgHis() != null) {
                    MpSvrMsgHis his = (MpSvrMsgHis) event.getMsgHis();
                    String messageContent = his.messageContent;
                    if (!TextUtils.isEmpty(messageContent)) {
                        MessageContent content = MessageHandlerUtil.turnToMessageContent(messageContent);
                        if (content != null && content.meetingId == this.meetingId) {
                            finish();
                        }
                    }
                }
            }
        }
    }
}
