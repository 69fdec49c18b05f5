/*
 * Runs one voice or video call over the Agora RTC engine, and asks for the microphone and then the
 * camera permission first. Once both are granted it creates the engine and reads the call's
 * settings from the launching intent. It then joins the channel and arms two timers: one
 * auto-hides the controls, the other ends the call if no one answers within two minutes. Engine
 * callbacks are passed to the UI thread and keep three structures in step: mUidsList (every
 * renderer, the local one included), smallVideosList (thumbnails) and bigVideoUserId (owner of the
 * full-screen container). A renderer's Boolean tag records whether that user's video is muted, and
 * hasVideo reads it to choose the dark or light layout. onDestroy undoes every registration,
 * leaves the channel, destroys the engine and stores the duration of single calls.
 */
package com.dorlaria.agora;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.activity.GroupMemberListActivity;
import com.dorlaria.chat.bean.MsgCallBackEvent;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.meeting.activity.AddMeetingGroupMemberListActivity;
import com.dorlaria.msg.IPushReceiver;
import com.dorlaria.msg.PushMessageDispatcher;
import com.dorlaria.utils.DimensionUtils;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.widget.VplusDialialog;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

/**
 * Implementing IPushReceiver lets handlePushMsg see pushed messages once the activity registers
 * with PushMessageDispatcher in initAgoraEngineAndJoinChannel.
 */
public class VideoChatViewActivity extends AppCompatActivity implements IPushReceiver{
	//做标记，防止弹多个提示框
	protected Dialog confirmExitChannelDialog;
	
	/**
	 * Request code for the member picker started in toSelectGroupMember and matched again in
	 * onActivityResult.
	 */
	protected final int REQUEST_CODE_ADD_GROUP_MEMBER = 18;
	
	protected static final int  HIDE_TIME=20000;//20s已经接通后会自动隐藏
	protected static final int  FINISH_TIME=120000;//2分钟未接通会自动结束通话
	protected static final String LOG_TAG = VideoChatViewActivity.class.getSimpleName();
	/**
	 * The camera code is derived as 22 + 1 = 23, so onRequestPermissionsResult can tell the two
	 * requests apart.
	 */
	protected static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;//录音权限
	protected static final int PERMISSION_REQ_ID_CAMERA = PERMISSION_REQ_ID_RECORD_AUDIO + 1;//相机权限

	/**
	 * Used as the local uid when joining and as the key of the local renderer in mUidsList.
	 */
	protected int localUserId = (int) VPClient.getUserId();
	/**
	 * Starts as the local user so the preview fills the screen until a remote video takes over
	 * through setupRemoteVideo.
	 */
	protected int bigVideoUserId=localUserId;//当前大视频所属用户id
	/**
	 * Entries are removed only in onRemoteUserLeft, so the local renderer stays for the whole
	 * call.
	 */
	protected final HashMap<Integer, SurfaceView> mUidsList = new HashMap<>(); // 用户id对应的视频view，包括本地视频

	/**
	 * Set from chatType in init before the engine stream is muted in setupVideoProfile; toggled by
	 * onVoiceChatClicked.
	 */
	protected volatile boolean mVideoMuted = false;
	protected volatile boolean mAudioMuted = false;
	/**
	 * Only single calls set this, from the remote uid's audio state; setVideoUI reapplies it each
	 * time it rebuilds the avatar badge.
	 */
	private boolean peerAudioMuted = false;
	/**
	 * True when the local camera is on or any remote renderer is tagged false, so the layout
	 * counts as "with video" as long as either side shows a picture.
	 */
	protected boolean hasVideo(){
		return (!mVideoMuted)?true:hasRemoteVideo();
	}
	//小视频列表
	protected HashMap<Integer, SurfaceView> smallVideosList = new HashMap<>();
	protected SmallVideosAdaper smallVideosAdaper;
	protected RecyclerView rvSmallVideo;
	protected UserStatusAdapter userStatusAdapter;
	protected RecyclerView rvChat;
	/**
	 * In group calls the own uid is added on joining, so the size includes the local user; single
	 * calls hold only the peer. isAllUserOffline relies on this difference.
	 */
	protected List<UserData> data = new ArrayList<UserData>();
	/**
	 * Seconds since the first remote user joined, advanced once per tick by TimerCountTask.
	 */
	protected long timeSecond = 0;//总时间
	/**
	 * Filled from intent extras in init, with 0 when the extra is missing.
	 */
	protected long chatId;//模块ID
	protected String chatType;//"VIDEO" "AUDIO_ONLY"
	protected String moduleType;
	/**
	 * True on the calling side; only then does sendInviteJoinChannelMsg send the invitation.
	 */
	protected boolean initiative;
	protected String channelName;
	protected String chatName;//发起视频通话时显示群聊名称

	protected RtcEngine mRtcEngine;

	protected ImageView imgAudioVideoChatAddMembers;
	protected TextView tvAudioVideoChatAddMembers;
	protected ImageView imgAudioVideoChatCamera;
	protected TextView tvAudioVideoChatCamera;
	protected ImageView imgAudioVideoChatMute;
	protected TextView tvAudioVideoChatMute;
	protected ImageView imgAudioVideoChatSpeaker;
	protected TextView tvAudioVideoChatSpeaker;
	protected ImageView imgAudioVideoChatSwitchCamera;
	protected TextView tvAudioVideoChatSwitchCamera;
	protected ImageView imgMuteState;
	protected ImageView imgSingleAudioMuteState;

	protected TextView tvName;
	protected TextView tvTip;
	protected LinearLayout llAddMembers;
	protected LinearLayout videoChatTipLayout;
	protected LinearLayout videoChatUsersLayout;
	protected LinearLayout llTop;
	protected LinearLayout llBtnContainer;
	protected RelativeLayout rlVideoContainer;

	/**
	 * Created once by initSecondTime and cancelled in onDestroy.
	 */
	protected Timer timer;
	/**
	 * Set to null in onDestroy, which is why every use checks for null first.
	 */
	protected Handler handler = new Handler(new HandlerCallBack());
	protected final int WHAT_HIDE = 291;
	protected final int WHAT_FINISH = 292;
	protected final int ANIMATION_TIME = 500;
	/**
	 * Tracks whether the top bar and button bar are shown; hidePartUI and showPartUI flip it and
	 * OnShowClickListener reads it.
	 */
	protected boolean show = true;
	/**
	 * Built once on the first invite and reused by retries from the failure dialog.
	 */
	protected AbstractMsgHis msgHis;
	/**
	 * Timestamp tag of the latest invite send; onEventMainThread ignores callbacks that carry any
	 * other flag.
	 */
	protected String sendMsgTag="";

	protected boolean frontCamera = true;
	protected Vibrator vibrator;
	protected MediaPlayer mMediaPlayer;
	/**
	 * Stays empty until the timer first ticks, so saveCallTimeToLocal stores nothing for a call
	 * that never connected.
	 */
	protected String timeStr="";

	/**
	 * The engine calls these methods off the UI thread; each body is posted with runOnUiThread
	 * because it touches views and the maps that the UI code reads.
	 */
	protected final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

		@Override
		public void onError(int err) {
			super.onError(err);
		}

		@Override
		public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!isSingle()) {
						addUserStatus(uid);
					}
					openRingAndVibrator();
					sendInviteJoinChannelMsg();
				}
			});
		}

		@Override
		public void onUserJoined(final int uid, int elapsed) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeRingAndVibrator();
					dismissConfirmExitChannelDialog();
					addUserStatus(uid);
					initSecondTime();
					if(handler != null){
						handler.removeMessages(WHAT_FINISH);
					}
				}
			});
		}

		@Override
		public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setupRemoteVideo(uid);
				}
			});
		}

		@Override
		public void onUserOffline(final int uid, int reason) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onRemoteUserLeft(uid);
				}
			});
		}

		@Override
		public void onUserMuteVideo(final int uid, final boolean muted) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onRemoteUserVideoMuted(uid, muted);
				}
			});
		}

		@Override
		public void onUserMuteAudio(final int uid, final boolean muted) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					userAudioMute(uid,muted);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_chat_view);
		if( checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO) ) {
			if(checkSelfPermission(Manifest.permission.CAMERA, PERMISSION_REQ_ID_CAMERA)){
				initAgoraEngineAndJoinChannel();
			}
		}
	}
	/**
	 * Routes the volume keys to the voice-call stream and lets the call show over the lock screen,
	 * turn the screen on and keep it on.
	 */
	protected void optional(){
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	/**
	 * The order matters: init reads the intent and finds the views, and setupVideoProfile and
	 * setupLocalVideo then rely on mVideoMuted and rlVideoContainer. When engine creation failed,
	 * initializeAgoraEngine has already called finish and nothing else runs.
	 */
	protected void initAgoraEngineAndJoinChannel() {
		initializeAgoraEngine();
		if (mRtcEngine == null) {
			return;
		}
		init();
		setupVideoProfile();
		setupLocalVideo();
		joinChannel();
		optional();
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		// Controls auto-hide only in video calls; the unanswered timer is armed for every call and
		// cancelled in onUserJoined.
		if("VIDEO".equals(chatType)){
			sendEmptyMessageDelayed(WHAT_HIDE,HIDE_TIME);
		}
		sendEmptyMessageDelayed(WHAT_FINISH,FINISH_TIME);
		PushMessageDispatcher.getInstance().registerPushReceiver(this);
		registerReceiver();
	}
	/**
	 * Removing any pending message first makes a repeated call restart the countdown instead of
	 * queuing a second one.
	 */
	protected void sendEmptyMessageDelayed(int what,int delayTime){
		if(handler != null) {
			handler.removeMessages(what);
			handler.sendEmptyMessageDelayed(what, delayTime);
		}
	}
	/**
	 * Reads the call settings from the intent; a missing channel name makes isSingle false for the
	 * whole call.
	 */
	protected void init(){
		Intent i=getIntent();
		channelName=i.getStringExtra("action_key_channel_name");
		chatType=i.getStringExtra("action_key_agora_chat_type");
		chatId=i.getLongExtra("action_key_id",0);
		moduleType=i.getStringExtra("action_key_module_type");
		initiative=i.getBooleanExtra("action_key_initiative",false);
		chatName=i.getStringExtra("action_key_chat_name");

		videoChatTipLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_video_chat_tip, null, false);
		videoChatUsersLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_video_chat_users, null, false);

		tvName = (TextView) videoChatTipLayout.findViewById(R.id.tv_name);
		tvTip= (TextView) videoChatTipLayout.findViewById(R.id.tv_tip);
		llAddMembers = (LinearLayout) findViewById(R.id.ll_add_members);
		// Single chats show a name looked up from chatId and hide the add-members entry. Groups
		// prefer the chatName extra and fall back to the stored group's name; if neither exists,
		// tvName keeps its layout text.
		if("SINGLE".equals(moduleType)){
			tvName.setText(AgoraUtils.getName(this, (int) chatId));
			llAddMembers.setVisibility(View.INVISIBLE);
		}else{
			if(!TextUtils.isEmpty(chatName)){
				tvName.setText(chatName);
			} else {
				MpGroups group = (MpGroups) DAOUtils.getEntity(MpGroups.class, chatId);
				if (group != null && !TextUtils.isEmpty(group.groupName)) {
					tvName.setText(group.groupName);
				}
			}
		}
		llTop = (LinearLayout) findViewById(R.id.ll_top);
		rlVideoContainer = (RelativeLayout) findViewById(R.id.rl_video_container);
		// One listener on both the container and the root, so a tap anywhere toggles the bars.
		OnShowClickListener onShowClickListener=new OnShowClickListener();
		rlVideoContainer.setOnClickListener(onShowClickListener);
		findViewById(R.id.fl_root).setOnClickListener(onShowClickListener);
		rvSmallVideo = (RecyclerView) findViewById(R.id.rv_small_video);
		LinearLayoutManager manager=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
		rvSmallVideo.setLayoutManager(manager);
		rvSmallVideo.setHasFixedSize(true);
		smallVideosAdaper=new SmallVideosAdaper(this,smallVideosList);
		rvSmallVideo.setAdapter(smallVideosAdaper);
		// Each thumbnail carries its uid as the view tag; tapping one promotes that user to the
		// big view.
		smallVideosAdaper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object obj=v.getTag();
				if(obj!=null && (obj instanceof Integer)){
					Integer integer=(Integer)obj;
					switchVideo(integer);
				}
			}
		});

		rvChat = (RecyclerView) videoChatUsersLayout.findViewById(R.id.rv_chat);
		LinearLayoutManager layoutManager=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
		rvChat.setLayoutManager(layoutManager);
		rvChat.setHasFixedSize(true);
		userStatusAdapter=new UserStatusAdapter(this,data);
		rvChat.setAdapter(userStatusAdapter);

		// Any chatType other than "VIDEO", null included, starts with the camera off.
		mVideoMuted = !"VIDEO".equals(chatType);

		llBtnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);

		imgAudioVideoChatMute= (ImageView) findViewById(R.id.img_audio_video_chat_mute);
		imgAudioVideoChatAddMembers= (ImageView) findViewById(R.id.img_audio_video_chat_add_members);
		imgAudioVideoChatCamera= (ImageView) findViewById(R.id.img_audio_video_chat_camera);
		imgAudioVideoChatSpeaker= (ImageView) findViewById(R.id.img_audio_video_chat_speaker);
		imgAudioVideoChatSwitchCamera= (ImageView) findViewById(R.id.img_audio_video_chat_switch_camera);
		tvAudioVideoChatAddMembers= (TextView) findViewById(R.id.tv_audio_video_chat_add_members);
		tvAudioVideoChatCamera= (TextView) findViewById(R.id.tv_audio_video_chat_camera);
		tvAudioVideoChatMute= (TextView) findViewById(R.id.tv_audio_video_chat_mute);
		tvAudioVideoChatSpeaker= (TextView) findViewById(R.id.tv_audio_video_chat_speaker);
		tvAudioVideoChatSwitchCamera= (TextView) findViewById(R.id.tv_audio_video_chat_switch_camera);
		imgMuteState= (ImageView) findViewById(R.id.img_mute_state);

		// Hides the mute badge at the start and, through hideUserStateUI, hides the status strip
		// for single calls.
		showSingleVideoChatMute(false);
	}
	//将key对应用户的视频切换为大视频，原大视频放入小视频列表
	protected void switchVideo(int key){
		if(mUidsList.containsKey(key)){
			SurfaceView surfaceView=mUidsList.get(key);
			addSurfaceViewToFullScreenContainer(surfaceView);
			HashMap<Integer, SurfaceView> newMap=new HashMap<Integer, SurfaceView>();
			for(Map.Entry<Integer, SurfaceView> entry:smallVideosList.entrySet()){
				if(entry.getKey()==key){
					newMap.put(bigVideoUserId,mUidsList.get(bigVideoUserId));
				}else {
					newMap.put(entry.getKey(),entry.getValue());
				}

			}
			smallVideosList.clear();
			smallVideosList.putAll(newMap);
			smallVideosAdaper.notifyDataSetChanged();
			bigVideoUserId=key;
		}
	}
	/**
	 * 检查语音、相机权限
	 * @param permission
	 * @param requestCode
	 * @return
     */
	public boolean checkSelfPermission(String permission, int requestCode) {
		Log.i(LOG_TAG, "checkSelfPermission " + permission + " " + requestCode);
		if (ContextCompat.checkSelfPermission(this,
				permission)
				!= PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this,
					new String[]{permission},
					requestCode);
			return false;
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		Log.i(LOG_TAG, "onRequestPermissionsResult " + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : "") + " " + requestCode);

		switch (requestCode) {
			case PERMISSION_REQ_ID_RECORD_AUDIO: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (checkSelfPermission(Manifest.permission.CAMERA, PERMISSION_REQ_ID_CAMERA)) {
						initAgoraEngineAndJoinChannel();
					}
				} else {
					showLongToast(getString(R.string.hj_live_list_permission_record));
					finish();
				}
				break;
			}
			case PERMISSION_REQ_ID_CAMERA: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initAgoraEngineAndJoinChannel();
				} else {
					showLongToast(getString(R.string.hj_live_list_permission_camera));
					finish();
				}
				break;
			}
		}
	}

	/**
	 * Posting to the UI thread makes this usable from any thread.
	 */
	public final void showLongToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeRingAndVibrator();
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				//未获得权限时接收器尚未注册
			}
		}
		leaveChannel();
		RtcEngine.destroy();
		mRtcEngine = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		EventBus.getDefault().unregister(this);
		PushMessageDispatcher.getInstance().unregisterPushReceiver(this);
		if(handler != null){
			handler.removeMessages(WHAT_HIDE);
			handler.removeMessages(WHAT_FINISH);
			handler = null;
		}
		dismissConfirmExitChannelDialog();
		AgoraUtils.channelName = "";
		saveCallTimeToLocal();
	}

	/**
	 * Ignored while the camera is off; frontCamera mirrors the engine's camera only through these
	 * toggles.
	 */
	public void onSwitchCameraClicked(View view) {
		if(!mVideoMuted){
			mRtcEngine.switchCamera();
			frontCamera=!frontCamera;
			setSwitchCameraUI();
		}
	}
	/**
	 * Grey while the camera is off, blue when the rear camera is active, white for the front
	 * camera.
	 */
	protected void setSwitchCameraUI(){
		if(mVideoMuted){
			tvAudioVideoChatSwitchCamera.setTextColor(Color.parseColor( "#b3b3b3"));
			imgAudioVideoChatSwitchCamera.setImageResource(R.drawable.audio_video_chat_switch_camera_gray);
		}else if(!frontCamera) {
			tvAudioVideoChatSwitchCamera.setTextColor(getResources().getColor(R.color.audio_video_blue));
			imgAudioVideoChatSwitchCamera.setImageResource(R.drawable.audio_video_chat_switch_camera_b);
		}else{
			tvAudioVideoChatSwitchCamera.setTextColor(getResources().getColor(R.color.white));
			imgAudioVideoChatSwitchCamera.setImageResource(R.drawable.audio_video_chat_switch_camera_w);
		}
	}
	/**
	 * Saturation 0 maps each pixel to its grey luminance; a null view is ignored.
	 */
	protected void setImageViewGray(ImageView imageView) {
		if (imageView != null) {
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.setSaturation(0);
			ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
			imageView.setColorFilter(colorMatrixFilter);
		}
	}

	/**
	 * Only finishes; channel, engine and timer cleanup all happen in onDestroy.
	 */
	public void onEncCallClicked(View view) {
		finish();
	}

	/**
	 * On failure mRtcEngine stays null, which initAgoraEngineAndJoinChannel checks before going
	 * further.
	 */
	protected void initializeAgoraEngine() {
		try {
			mRtcEngine = RtcEngine.create(getBaseContext(), AGConstants.AGORA_APP_ID, mRtcEventHandler);
		} catch (Exception e) {
			Log.e(LOG_TAG, Log.getStackTraceString(e));
			Toast.makeText(this, "NEED TO check rtc sdk init fatal error", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	//图像传输量设置
	protected void setupVideoProfile() {
		// Video stays enabled so remote streams can be received even in audio-only calls; only the
		// local stream is muted when the call starts without the camera.
		mRtcEngine.enableVideo();
		mRtcEngine.setVideoProfile(50, false);
		mRtcEngine.muteLocalVideoStream(mVideoMuted);
	}



	/**
	 * No remote entries exist yet, so at this point hasVideo depends only on whether the local
	 * camera is on.
	 */
	protected void setupLocalVideo() {
		SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
		addSurfaceViewToFullScreenContainer(surface);
		mUidsList.put(localUserId, surface);
		mRtcEngine.setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_ADAPTIVE,
				localUserId));
		rlVideoContainer.setVisibility(hasVideo()?View.VISIBLE:View.GONE);
		setVideoUI();
	}

	protected void joinChannel() {
		// Joins without a token, under the local uid.
		mRtcEngine.joinChannel(null, channelName, "Extra Optional Data", localUserId);
	}

	/**
	 * A new renderer is tagged false, meaning its video is live. If nothing is on screen yet, it
	 * goes straight to the big view. Otherwise it becomes a thumbnail, and if the local preview
	 * was big, switchVideo swaps them. Example: camera on, first remote 7 gives thumbnails {7},
	 * then switchVideo(7) leaves big = 7 and thumbnails = {local}.
	 */
	protected void setupRemoteVideo( int uid) {
		LogUtils.e(getClass().getSimpleName(), "---------远程视频---setupRemoteVideo--------uid=" + uid);
		if(isFinishing()){
			return;
		}
		if (mUidsList.containsKey(uid)) return;

		SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
		// Thumbnails sit on top of the full-screen surface; addSurfaceViewToFullScreenContainer
		// resets these flags when the surface is promoted.
		surface.setZOrderOnTop(true);
		surface.setZOrderMediaOverlay(true);
		surface.setTag(false);
		// hasRemoteVideo is checked before the new surface is stored, so the new user does not
		// count itself.
		if(mVideoMuted && !hasRemoteVideo()){
			//没有视频初始该用户为大用户
			bigVideoUserId=uid;
			addSurfaceViewToFullScreenContainer(surface);
			mUidsList.put(uid, surface);
			mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
			setVideoUI();
		}else{
			mUidsList.put(uid, surface);
			mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
			smallVideosList.put(uid,surface);
			smallVideosAdaper.notifyDataSetChanged();
			if(bigVideoUserId==localUserId){
				switchVideo(uid);
			}
		}
	}

	protected void leaveChannel() {
		// The null check covers onDestroy running before the engine was created or after creation
		// failed.
		if (mRtcEngine != null) {
			mRtcEngine.leaveChannel();
		}

	}

	/**
	 * Removing the entry last lets refreshVideoUIByUid still find the leaving user's surface, tag
	 * it muted and pick a new big view.
	 */
	protected void onRemoteUserLeft(final int uid) {
		refreshVideoUIByUid(uid, true);
		cleanUserStatusUIByUid(uid);
		if(isAllUserOffline()){
			//其他用户都已离开时提示退出
			showConfirmExitChannelDialog();
		}

		if (mUidsList.containsKey(uid)){
			mUidsList.remove(uid);
		}
	}
	/**
	 * Single calls never store the own uid, so an empty list means the peer is gone. Groups store
	 * the own uid, so a size of 1 means the local user is alone; for example, {5, 7} with 7
	 * leaving leaves {5}, which counts as offline.
	 */
	protected boolean isAllUserOffline(){
		if(isSingle()){
			return data.size() > 0?false:true;
		}else {
			return data.size() > 1?false:true;
		}
	}

	/**
	 * Removes only the first entry with this uid and refreshes the strip even when nothing
	 * matched.
	 */
	protected void cleanUserStatusUIByUid(int uid) {
		if (data != null && data.size() > 0) {
			Iterator<UserData> iterator = data.iterator();
			while (iterator.hasNext()) {
				UserData userData = iterator.next();
				if (userData != null && userData.getUserId() == uid) {
					iterator.remove();
					break;
				}
			}
			userStatusAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A mute tags the surface true and drops its thumbnail. If it owned the big view, the first
	 * thumbnail in hash order is promoted; with none left, the container is hidden and the bars
	 * return. An unmute makes the user a thumbnail when something is already showing, or the big
	 * view otherwise.
	 */
	protected void refreshVideoUIByUid(final int uid, boolean muted) {

		if(muted){
			if(mUidsList.containsKey(uid)){
				SurfaceView surface=mUidsList.get(uid);
				if(surface!=null){
					surface.setTag(muted);
				}
			}
			if(smallVideosList.containsKey(uid)){
				smallVideosList.remove(uid);
				smallVideosAdaper.notifyDataSetChanged();
			}
			// The later removal of the new big uid from the thumbnails keeps a promoted user from
			// showing twice; in the no-thumbnail branch it removes nothing.
			if(bigVideoUserId==uid){
				if(smallVideosList.size()>0) {

					//设置大视频
					if (smallVideosList.entrySet().iterator().hasNext()) {
						Map.Entry<Integer,SurfaceView> entry= smallVideosList.entrySet().iterator().next();
						bigVideoUserId=entry.getKey();
					}
					SurfaceView surfaceView=mUidsList.get(bigVideoUserId);
					addSurfaceViewToFullScreenContainer(surfaceView);
				}else {
					rlVideoContainer.removeAllViews();
					rlVideoContainer.setVisibility(View.GONE);
					setVideoUI();
					showPartUI();
				}
				smallVideosList.remove(bigVideoUserId);
				smallVideosAdaper.notifyDataSetChanged();
			}

		}else{


			//update ui
			//判断是否拥有视频流
			if(mUidsList.containsKey(uid)){
				// hasVideo runs while this surface is still tagged true, so its own stale tag is
				// ignored. Example: audio-only call with the camera off, remote 7 turns video on,
				// hasVideo is false, and 7 becomes the big view.
				if(hasVideo()){
					smallVideosList.put(uid,mUidsList.get(uid));
					smallVideosAdaper.notifyDataSetChanged();
				}else{
					//设置大视频
					bigVideoUserId=uid;
					addSurfaceViewToFullScreenContainer(mUidsList.get(uid));
				}
				if(mUidsList.containsKey(uid)){
					SurfaceView surface = mUidsList.get(uid);
					if(surface != null){
						surface.setTag(muted);
					}
				}
				setVideoUI();
			}

		}
	}
	//由于播放大小view进行了封装 所以这里需要对view进行处理 如果一个view有两个父亲的情况
	protected void addSurfaceViewToFullScreenContainer(SurfaceView surface) {

		// A null surface or container leaves the screen unchanged.
		if (surface != null && rlVideoContainer!= null) {
			rlVideoContainer.removeAllViews();
			ViewParent parent = surface.getParent();
			// A view can have only one parent, so a surface still held by a thumbnail cell has to
			// be detached first or addView would throw; only FrameLayout parents are detached
			// here.
			if (parent != null && parent instanceof FrameLayout) {
				FrameLayout viewGroup = (FrameLayout) parent;
				viewGroup.removeView(surface);
			}
			// Reset so the full-screen surface draws beneath the thumbnails, which keep their
			// on-top flags.
			surface.setZOrderOnTop(false);
			surface.setZOrderMediaOverlay(false);
			rlVideoContainer.addView(surface);
			rlVideoContainer.setVisibility(View.VISIBLE);

		}

	}

	protected void onRemoteUserVideoMuted(int uid, boolean muted) {
		LogUtils.e(getClass().getSimpleName(), "---------onRemoteUserVideoMuted--------uid=" + uid + "-------muted=" + muted);
		// Uids of 0 or less are ignored, matching the guard in addUserStatus.
		if(uid > 0) {
			refreshVideoUIByUid(uid, muted);
		}

	}

	/**
	 * The engine mute and the local status entry change together; in single calls userAudioMute
	 * ignores the local uid, so only the buttons change.
	 */
	public void onVoiceMuteClicked(View view) {
		LogUtils.i("---------onVoiceMuteClicked " + view+" "+ mUidsList.size()+" video_status: "+mVideoMuted+" audio_status: "+mAudioMuted);
		//蓝色表示静音中
		mAudioMuted = !mAudioMuted;
		mRtcEngine.muteLocalAudioStream(mAudioMuted);
		setMuteUI();
		userAudioMute(localUserId,mAudioMuted);
	}
	/**
	 * Blue means muted; otherwise white icons suit a video background and dark ones the plain
	 * background.
	 */
	protected void setMuteUI(){
		if (mAudioMuted) {
			tvAudioVideoChatMute.setTextColor(getResources().getColor(R.color.audio_video_blue));
			imgAudioVideoChatMute.setImageResource(R.drawable.audio_video_chat_mute_b);
		} else {
			if(hasVideo()) {
				tvAudioVideoChatMute.setTextColor(getResources().getColor(R.color.white));
				imgAudioVideoChatMute.setImageResource(R.drawable.audio_video_chat_mute_w);
			}else{
				tvAudioVideoChatMute.setTextColor(getResources().getColor(R.color.audio_video_black));
				imgAudioVideoChatMute.setImageResource(R.drawable.audio_video_chat_mute_g);
			}
		}
	}
	/**
	 * Toggles the local camera. Turning it off hands the big view to the first live remote renderer in
	 * mUidsList, or hides the container when no remote video exists. Turning it on puts the local
	 * renderer in the small list if remote video exists, and otherwise makes it the big view.
	 */
	public void onVoiceChatClicked(View view) {
		LogUtils.i("---------onVoiceChatClicked " + view+" "+ mUidsList.size() + " video_status: " + mVideoMuted + " audio_status: " + mAudioMuted);
		mVideoMuted = !mVideoMuted;
		mRtcEngine.muteLocalVideoStream(mVideoMuted);
		if(mVideoMuted){
			if(localUserId==bigVideoUserId){
				//设置大视频
				if(hasRemoteVideo()){
					// hasRemoteVideo has just returned true, so this scan of mUidsList always
					// finds a remote renderer tagged false.
					for(Map.Entry<Integer, SurfaceView> entry:mUidsList.entrySet()) {
						if(entry.getKey() != localUserId && entry.getValue() != null
								&& Boolean.FALSE.equals(entry.getValue().getTag())) {
							bigVideoUserId = entry.getKey();
							break;
						}
					}
					SurfaceView surfaceView=mUidsList.get(bigVideoUserId);
					addSurfaceViewToFullScreenContainer(surfaceView);

					smallVideosList.remove(bigVideoUserId);
					smallVideosAdaper.notifyDataSetChanged();
				}else{
					rlVideoContainer.removeAllViews();
					rlVideoContainer.setVisibility(View.GONE);
				}

			}else{
				// When a remote user holds the big view, the local preview is only a thumbnail and
				// is simply dropped.
				smallVideosList.remove(localUserId);
				smallVideosAdaper.notifyDataSetChanged();
			}
		}else {

			if(hasRemoteVideo()){
				smallVideosList.put(localUserId,mUidsList.get(localUserId));
				smallVideosAdaper.notifyDataSetChanged();
			}else{
				//设置大视频
				SurfaceView surfaceView=mUidsList.get(localUserId);
				bigVideoUserId=localUserId;
				addSurfaceViewToFullScreenContainer(surfaceView);
			}
		}

		setVideoUI();
		// Set after the maps change so the container hides whenever neither side shows video.
		rlVideoContainer.setVisibility(hasVideo()?View.VISIBLE:View.GONE);
	}
	/**
	 * Recolours every button and rebuilds the top bar. Without video it uses dark colours, a 50dp
	 * top margin and centred content: the avatar in single calls, the user strip in groups, and
	 * the bars stay visible. With video it uses white, left-aligned content with the tip before
	 * the strip, and the hide timer restarts.
	 */
	protected void setVideoUI(){
		setMuteUI();
		setSpeakerUI();

		setSwitchCameraUI();

		llTop.removeAllViews();
		// The cast assumes llTop sits in a FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llTop.getLayoutParams();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if(!hasVideo()) {
			tvAudioVideoChatCamera.setTextColor(getResources().getColor(R.color.audio_video_black));
			imgAudioVideoChatCamera.setImageResource(R.drawable.audio_video_chat_camera_g);
			tvAudioVideoChatAddMembers.setTextColor(getResources().getColor(R.color.audio_video_black));
			imgAudioVideoChatAddMembers.setImageResource(R.drawable.audio_video_chat_add_members_g);

			tvName.setTextColor(getResources().getColor(R.color.audio_video_black));
			tvTip.setTextColor(getResources().getColor(R.color.audio_video_black));
			params.setMargins(0, DimensionUtils.dip2Pixel(this,50), 0, 0);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			if(isSingle()){
				// The avatar layout is inflated again on each rebuild, so imgSingleAudioMuteState
				// always points at the newest badge.
				View layoutImg = LayoutInflater.from(this).inflate(R.layout.layout_video_chat_img, null, false);
				ImageView imageView = (ImageView)layoutImg.findViewById(R.id.img_avatar);
				LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				imageViewParams.bottomMargin = DimensionUtils.dip2Pixel(this, 10);
				imageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
				llTop.addView(layoutImg, imageViewParams);
				ImageLoaderUtils.loadAvatar(this, imageView, AgoraUtils.getAvatar(this, chatId));
				imgSingleAudioMuteState = (ImageView)layoutImg.findViewById(R.id.img_single_audio_mute_state);
				imgSingleAudioMuteState.setVisibility(peerAudioMuted?View.VISIBLE:View.GONE);
			}else {
				llTop.addView(videoChatUsersLayout, layoutParams);
			}
			llTop.addView(videoChatTipLayout,layoutParams);


			((LinearLayout.LayoutParams)tvTip.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
			((LinearLayout.LayoutParams)tvName.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            // Pending auto-hide is cancelled because the no-video layout keeps its bars visible.
            if(handler != null){
				handler.removeMessages(WHAT_HIDE);
			}
		}else {
			if(mVideoMuted){
				tvAudioVideoChatCamera.setTextColor(getResources().getColor(R.color.white));
				imgAudioVideoChatCamera.setImageResource(R.drawable.audio_video_chat_camera_w);
			}else{
				tvAudioVideoChatCamera.setTextColor(getResources().getColor(R.color.audio_video_blue));
				imgAudioVideoChatCamera.setImageResource(R.drawable.audio_video_chat_camera_b);
			}


			tvAudioVideoChatAddMembers.setTextColor(getResources().getColor(R.color.white));
			imgAudioVideoChatAddMembers.setImageResource(R.drawable.audio_video_chat_add_members_w);
			tvName.setTextColor(getResources().getColor(R.color.white));
			tvTip.setTextColor(getResources().getColor(R.color.white));
			layoutParams.gravity = Gravity.LEFT;
			layoutParams.leftMargin = DimensionUtils.dip2Pixel(this, 20);
			llTop.addView(videoChatTipLayout,layoutParams);
			llTop.addView(videoChatUsersLayout,layoutParams);
			((LinearLayout.LayoutParams)tvTip.getLayoutParams()).gravity = Gravity.LEFT;
			((LinearLayout.LayoutParams)tvName.getLayoutParams()).gravity = Gravity.LEFT;

			sendEmptyMessageDelayed(WHAT_HIDE,HIDE_TIME);
		}
		// Reapplies the peer mute badge, since the layout may have switched between the video and
		// no-video forms.
		showSingleVideoChatMute(peerAudioMuted);
	}


	public void onEndCallClicked(View view) {
		finish();
	}

	protected void hangUp() {
		// Only the SINGLE module sends the hang-up response, and only once someone has joined.
		if("SINGLE".equals(moduleType)) {
			if(data.size() > 0){//当前群聊若只有自己一人，不需要发送挂断信息
				AgoraUtils.handleRespondMsg(this, AGConstants.APC_PHONE_RESPOND_4, moduleType, chatId, chatType);
			}
		}
	}
	protected void saveCallTimeToLocal(){
		// A non-empty timeStr proves the timer ticked at least once; isSingle is already true
		// here, so the module passed is always "SINGLE".
		if(!TextUtils.isEmpty(timeStr) && isSingle()){
			//时长：00:00:03
			String time = getString(R.string.call_time_place_holder, timeStr);
            AgoraUtils.sendTextMsgToLocal(chatId, time, isSingle() ? "SINGLE" : "GROUP");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * speaker starts false by field default, so the first tap turns the speakerphone on.
	 */
	public void onSwitchSpeakerClicked(View view) {
		speaker = !speaker;
		mRtcEngine.setEnableSpeakerphone(speaker);
		setSpeakerUI();
	}
	protected void  setSpeakerUI(){
		if (speaker) {
			tvAudioVideoChatSpeaker.setTextColor(getResources().getColor(R.color.audio_video_blue));
			imgAudioVideoChatSpeaker.setImageResource(R.drawable.audio_video_chat_speaker_b);
		} else {
			if(hasVideo()) {
				tvAudioVideoChatSpeaker.setTextColor(getResources().getColor(R.color.white));
				imgAudioVideoChatSpeaker.setImageResource(R.drawable.audio_video_chat_speaker_w);
			}else{
				tvAudioVideoChatSpeaker.setTextColor(getResources().getColor(R.color.audio_video_black));
				imgAudioVideoChatSpeaker.setImageResource(R.drawable.audio_video_chat_speaker_g);
			}
		}
	}

	/**
	 * Uids of 0 or less are ignored and duplicates are skipped. A new user's video flag copies the
	 * local mVideoMuted, not that user's own state. In groups, add-members appears once data holds
	 * the local user plus at least one other.
	 */
	protected synchronized void addUserStatus(int uid) {//多线程 跟当前用户接听和离线不一致 所以需要对这个方法加锁
		if(uid > 0) {
			LogUtils.e(getClass().getSimpleName(), "-------addUserStatus----uid------" + uid);
			if(!checkUidExist(uid)) {
				UserData userData = new UserData();
				userData.setUserId(uid);
				userData.setVideoMute(mVideoMuted);
				userData.setAudioMute(false);//默认允许发言
				data.add(userData);
				userStatusAdapter.notifyDataSetChanged();
			}
			if(data.size() > 1){//如果知道群里有其他人在群聊，那么显示添加成员的按钮
				if(!isSingle()){
					llAddMembers.setVisibility(View.VISIBLE);
				}

			}
		}
	}
	/**
	 * Linear scan; null entries are skipped.
	 */
	protected boolean checkUidExist(int uid){
		if(data != null && data.size() > 0){
			for(UserData userData : data){
				if(userData != null && userData.getUserId() == uid){
					return true;//uid用户已经加入
				}
			}
		}
		return false;
	}
	protected void userAudioMute(int uid,boolean muted){
		if (uid > 0) {
			// Single calls keep no per-user audio state: the peer's state drives the video-mode
			// badge and, without video, the avatar badge.
			if(isSingle()){
				if(uid != localUserId){
					peerAudioMuted = muted;
					showSingleVideoChatMute(muted);
					if(!hasVideo() && imgSingleAudioMuteState != null) {
						imgSingleAudioMuteState.setVisibility(muted ? View.VISIBLE : View.GONE);
					}
				}
				return;
			}

			if (data == null) {
				return;
			}

			for (UserData userData : data) {
				if (userData != null && userData.getUserId() == uid) {
					userData.setAudioMute(muted);
					break;
				}
			}
			// The strip is refreshed even when no entry matched the uid.
			userStatusAdapter.notifyDataSetChanged();
		}


	}

	/**
	 * Only acts with video on. The top bar slides up by its measured height and the button bar
	 * slides down by its own, both fading out, and the thumbnails follow the buttons. A measured
	 * height of 0 before the first layout would give a fade with no slide.
	 */
	protected void hidePartUI() {
		if(hasVideo()){
			show = false;
			int height = llTop.getMeasuredHeight();
            int llBtnContainerHeight = llBtnContainer.getMeasuredHeight();


            ObjectAnimator llTopTranslationY = ObjectAnimator.ofFloat(llTop, "translationY", -height);
            ObjectAnimator llTopAlpha = ObjectAnimator.ofFloat(llTop, "alpha", 1, 0);
            AnimatorSet llTopSet = new AnimatorSet();
            llTopSet.playTogether(llTopTranslationY, llTopAlpha);
            llTopSet.setDuration(ANIMATION_TIME);
            llTopSet.setTarget(llTop);
            llTopSet.start();

			ObjectAnimator llBtnContainerTranslationY = ObjectAnimator.ofFloat(llBtnContainer, "translationY", llBtnContainerHeight);
			ObjectAnimator llBtnContainerAlpha = ObjectAnimator.ofFloat(llBtnContainer, "alpha", 1, 0);
			AnimatorSet llBtnContainerSet = new AnimatorSet();
			llBtnContainerSet.playTogether(llBtnContainerTranslationY, llBtnContainerAlpha);
			llBtnContainerSet.setDuration(ANIMATION_TIME);
			llBtnContainerSet.setTarget(llBtnContainer);
			llBtnContainerSet.start();
			ObjectAnimator.ofFloat(rvSmallVideo, "translationY", llBtnContainerHeight).setDuration(ANIMATION_TIME).start();

		}
	}

	/**
	 * Runs the reverse animations unconditionally and re-arms the hide timer, so the bars hide
	 * again after 20s.
	 */
	protected void showPartUI() {
		show = true;
		int height = llTop.getMeasuredHeight();
        int llBtnContainerHeight = llBtnContainer.getMeasuredHeight();

        ObjectAnimator llTopTranslationY = ObjectAnimator.ofFloat(llTop, "translationY", -height, 0);
        ObjectAnimator llTopAlpha = ObjectAnimator.ofFloat(llTop, "alpha", 0, 1);
        AnimatorSet llTopSet = new AnimatorSet();
        llTopSet.playTogether(llTopTranslationY, llTopAlpha);
        llTopSet.setDuration(ANIMATION_TIME);
        llTopSet.setTarget(llTop);
        llTopSet.start();

		ObjectAnimator llBtnContainerTranslationY = ObjectAnimator.ofFloat(llBtnContainer, "translationY", llBtnContainerHeight, 0);
		ObjectAnimator llBtnContainerAlpha = ObjectAnimator.ofFloat(llBtnContainer, "alpha", 0, 1);
		AnimatorSet llBtnContainerSet = new AnimatorSet();
		llBtnContainerSet.playTogether(llBtnContainerTranslationY, llBtnContainerAlpha);
		llBtnContainerSet.setDuration(ANIMATION_TIME);
		llBtnContainerSet.setTarget(llBtnContainer);
		llBtnContainerSet.start();
		ObjectAnimator.ofFloat(rvSmallVideo, "translationY", llBtnContainerHeight, 0).setDuration(ANIMATION_TIME).start();

        sendEmptyMessageDelayed(WHAT_HIDE,HIDE_TIME);
	}


	/**
	 * Only the first call creates the timer; ticks start at once and repeat every 1000ms.
	 */
	protected void initSecondTime(){
		if(timer == null) {
			timer = new Timer();
			timer.schedule(new TimerCountTask(), 0, 1000);
		}
	}

	/**
	 * Runs on the Timer thread and formats on the UI thread. Example: timeSecond 3725 gives hour
	 * 1, minute 2, second 5, shown as "01:02:05"; 59 gives "00:59"; 90061 gives "1:01:01:01". The
	 * shown value is read before the increment, so the first tick shows "00:00".
	 */
	protected class TimerCountTask extends TimerTask{

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					long day, hour, minute,second;

					day = timeSecond / (24 * 3600);
					hour = timeSecond%(24 * 3600) / 3600;
					minute = timeSecond % 3600 / 60;
					second = timeSecond%3600%60;

					String hourStr = hour < 10?"0" + hour : "" + hour;
					String minuteStr = minute < 10?"0" + minute : "" + minute;
					String secondStr = second < 10?"0" + second : "" + second;

					if(day > 0){
						timeStr = day + ":" + hourStr + ":" + minuteStr + ":" + secondStr;
					}else if(hour > 0){
						timeStr = hourStr + ":" + minuteStr + ":" + secondStr;
					}else{
						timeStr = minuteStr + ":" + secondStr;
					}
					tvTip.setText(timeStr);
					Drawable drawable = getResources().getDrawable(hasVideo()?R.drawable.audio_video_chat_calling_w:R.drawable.audio_video_chat_calling_g);
					// Halves the icon's bounds; setCompoundDrawables uses these bounds as they are
					// set.
					drawable.setBounds(0,0,drawable.getMinimumWidth()/2 ,drawable.getMinimumHeight()/2);
					tvTip.setCompoundDrawablePadding(DimensionUtils.dip2Pixel(getBaseContext(),2));
				 	tvTip.setCompoundDrawables(drawable,null,null,null);

					timeSecond++;
				}
			});
		}
	}

	protected class OnShowClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Taps do nothing without video, because that layout never hides its bars.
			if(hasVideo()) {
				if (show) {
					hidePartUI();
				} else {
					showPartUI();
				}
			}
		}
	}

	protected void sendInviteJoinChannelMsg(){
		// Only the caller in a single call sends an invite. The message is built once, each send
		// gets a fresh tag so only its own callback can trigger the retry dialog, and the same
		// message is broadcast locally through the push dispatcher.
		if(initiative && isSingle()){
			if(msgHis == null){
				String msgContent = "";
				String sourceCode = "";
				if("AUDIO_ONLY".equals(chatType)){
					msgContent = getString(R.string.invite_audio_chat);
					sourceCode = "AUDIO_ONLY";
				}else{
					msgContent = getString(R.string.invite_video_chat);
					sourceCode =  "VIDEO";
				}

				MpGroups group = null;
				if("GROUP".equals(moduleType)){
					group = (MpGroups) DAOUtils.getEntity(MpGroups.class, chatId);
				}
				msgHis = VPIMClient.getInstance().getDefaultMsgBean("", chatId, VPClient.getUserId(), moduleType, "APC_PHONE_CALL", 0L, 3L, msgContent, msgContent, group);
				msgHis.sourceCode = sourceCode;
			}
			sendMsgTag = "" + System.currentTimeMillis();
			VPIMClient.getInstance().getMsgRequestManager().sendMessage(msgHis, VPClient.getUserId(), sendMsgTag);
			List<AbstractMsgHis> list = new ArrayList<>();
			list.add(msgHis);
			VPIMClient.getInstance().getPushMessageDispatcher().broadcastMessage(list);
		}
	}
	@Subscribe
	public void onEventMainThread(MsgCallBackEvent event){
		// A callback counts only if its flag equals the latest sendMsgTag; a result of "E" marks a
		// failed send.
		if(event != null && !TextUtils.isEmpty(event.getCallBackResult()) && !TextUtils.isEmpty(event.getFlag())
				&& event.getFlag().equals(sendMsgTag)) {
			if (event.getCallBackResult().equals("E")){//发送失败
				showSendInviteJoinChannelMsgDialog();
			}
		}
	}
	/**
	 * Confirming resends with the cached msgHis under a new tag; cancelling ends the call.
	 */
	protected void showSendInviteJoinChannelMsgDialog(){
		VplusDialialog.Builder builder = new VplusDialialog.Builder(this);
		builder.setMessage(getString(R.string.send_invite_msg_fail_tip));
		builder.create();
		builder.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInviteJoinChannelMsg();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		builder.show();
	}
	protected void showConfirmExitChannelDialog(){
		
		// Built once and reused, so repeated departures never stack dialogs; onUserJoined
		// dismisses it when someone joins again. The cancel listener itself does nothing.
		if(confirmExitChannelDialog == null) {
			VplusDialialog.Builder builder = new VplusDialialog.Builder(this);
			builder.setMessage(getString(R.string.confirm_exit_channel_tip));
			builder.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			confirmExitChannelDialog = builder.create();
		}
		if(!confirmExitChannelDialog.isShowing()){
			confirmExitChannelDialog.show();
		}
	}
	protected void dismissConfirmExitChannelDialog(){
		if(confirmExitChannelDialog != null && confirmExitChannelDialog.isShowing()){
			confirmExitChannelDialog.dismiss();
		}
	}

	@Override
	public boolean handlePushMsg(String mouduleType, List lisMsg) {
		// Only single-module APC_PHONE_RESPOND messages with a non-null sourceCode and sourceId
		// APC_PHONE_RESPOND_1 end the call. Returning false reports the messages as not consumed.
		if("SINGLE".equals(mouduleType) && null != lisMsg) {
			for (Object obj : lisMsg) {
				if (obj != null && obj instanceof AbstractMsgHis) {
					AbstractMsgHis msgHis = (AbstractMsgHis) obj;
					if(msgHis.sourceCode != null){
						if("APC_PHONE_RESPOND".equals(msgHis.msgType)) {
							if(AGConstants.APC_PHONE_RESPOND_1.equals(msgHis.sourceId)){
								finish();
							}
						}
					}
				}
			}
		}
		return false;
	}






	/**
	 * Single or group is decided by the channel name's "single" prefix, not by moduleType; a null
	 * or empty name counts as a group.
	 */
	protected boolean isSingle(){
		return !TextUtils.isEmpty(channelName) && channelName.startsWith("single");
	}
	protected boolean speaker;
	/**
	 * A renderer counts as live remote video only when it is not the local one and its tag is
	 * Boolean false; renderers with a null tag are skipped.
	 */
	protected boolean hasRemoteVideo(){
		if(mUidsList.size()>0){
			for(Map.Entry<Integer, SurfaceView> entry:mUidsList.entrySet()){
				if(entry.getKey()!=localUserId){
					SurfaceView surfaceView=entry.getValue();
					if(surfaceView!=null && surfaceView.getTag()!=null){
						boolean flag=(boolean)surfaceView.getTag();
						if(!flag){
							return  true;
						}
					}
				}
			}
		}
		return  false;
	}
	/**
	 * The badge appears only in a single call with video on and the peer muted; the status strip
	 * is re-evaluated on every call.
	 */
	protected void showSingleVideoChatMute(boolean muted){
		if(imgMuteState != null){
			if(isSingle() && hasVideo() && muted) {
				imgMuteState.setVisibility(View.VISIBLE);
			}else{
				imgMuteState.setVisibility(View.GONE);
			}
		}
        hideUserStateUI();
	}
	protected void hideUserStateUI(){
		if(rvChat != null) {
			rvChat.setVisibility(isSingle() ? View.GONE : View.VISIBLE);//单聊时隐藏用户状态列表
		}
	}

	public class HandlerCallBack implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_HIDE:
					hidePartUI();
					break;
				case WHAT_FINISH://2分钟未接通自动结束通话
					// Writes a local "cancelled" record for the unanswered call before finishing.
					AgoraUtils.sendMsgToLocal(VideoChatViewActivity.this, AGConstants.APC_PHONE_RESPOND_5, moduleType, chatId, chatType,getString(R.string.cancelled),"REASON");
					finish();
					break;
				default:
					break;
			}
			return false;
		}
	}


	/**
	 * Each of these actions only silences the ring; none of them ends the call.
	 */
	protected void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");//系统框
		filter.addAction("android.intent.action.SCREEN_OFF");//息屏
		filter.addAction("android.intent.action.NEW_OUTGOING_CALL");//去电
		filter.addAction("android.intent.action.PHONE_STATE");//来电
		registerReceiver(receiver, filter);
	}

	/**
	 * CLOSE_SYSTEM_DIALOGS is acted on only when its reason extra is "homekey", so other system
	 * dialogs leave the ringtone playing.
	 */
	protected BroadcastReceiver receiver = new BroadcastReceiver() {

		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
					String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
					if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
						closeRingAndVibrator();
					}
				} else if ("android.intent.action.SCREEN_OFF".equals(action) || TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action) || Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {//息屏或来电、去电时停止播放提示音
					closeRingAndVibrator();
				}
			}
		}
	};

	/**
	 * The ringtone plays once, on the voice-call stream, only in normal ringer mode; vibration
	 * runs in normal and vibrate modes. Repeat index 2 loops the last wait and pulse until
	 * closeRingAndVibrator cancels it. Failures are only printed.
	 */
	public void openRingAndVibrator() {
		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = audioManager.getRingerMode();
			if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
				Uri ringToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(this, ringToneUri);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}

			if (ringerMode == AudioManager.RINGER_MODE_NORMAL || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
				vibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
				long[] pattern = {500, 300, 500, 300};   //停止 开启 停止 开启
				vibrator.vibrate(pattern, 2);           //从下标2开始循环振动，直到取消
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both fields are set to null after release, so repeat calls from onUserJoined, the receiver
	 * and onDestroy do nothing.
	 */
	public void closeRingAndVibrator() {
		try {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			if (vibrator != null) {
				vibrator.cancel();
				vibrator = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void onAddMembersClicked(View view) {
		toSelectGroupMember();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected void toSelectGroupMember() {
		Intent toNext = new Intent(this, AddMeetingGroupMemberListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("groupId", chatId);
		bundle.putBoolean("isSelect", true);
		bundle.putBoolean("isShowCurrentUser", false);
		bundle.putInt("type", GroupMemberListActivity.TYPE_DELETE);
		bundle.putString("title", this.getString(R.string.select_chat_member));
		//除去已在群聊的用户
        if(data != null && data.size() > 0){
            List<MpGroupMembers> list = new ArrayList<>();
            for(UserData data : this.data){
                MpGroupMembers member = new MpGroupMembers();
                member.sourceId = "" + data.getUserId();
                list.add(member);
            }
            bundle.putSerializable("contact", (Serializable)list);
        }
		toNext.putExtras(bundle);
		startActivityForResult(toNext, REQUEST_CODE_ADD_GROUP_MEMBER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_ADD_GROUP_MEMBER
				&& resultCode == RESULT_OK
				&& data!= null
				&& data.hasExtra("contact")) {
			List<SelectedModel> list= (List<SelectedModel>) data.getSerializableExtra("contact");
			sendChatInvit(list);
		}
	}

	/**
	 * Entries whose type is not "USER" are removed in place before the ids and names are
	 * collected.
	 */
	protected void sendChatInvit(List<SelectedModel> list){
		if(list != null) {
			Iterator<SelectedModel> iterator = list.iterator();
			while (iterator.hasNext()) {
				SelectedModel model = iterator.next();
				if(model != null && !"USER".equalsIgnoreCase(model.getType())){
					iterator.remove();
				}
			}
			int size = list.size();
			if (size > 0) {
				JSONArray ids = new JSONArray();

				StringBuffer buffer = new StringBuffer();
				// The label begins with the own user name and then lists each chosen name.
				// Example: "aaaa" with "bbbb" and "cccc" gives "aaaa,bbbb,cccc", 14 characters,
				// cut to the first 10 as "aaaa,bbbb,".
				MpUsers user = VPClient.getInstance().getCurrentUser();
				if (user != null && !TextUtils.isEmpty(user.userName)) {
					buffer.append(user.userName);
					buffer.append(",");
				}
				for (int i = 0; i < size; i++) {
					SelectedModel s = list.get(i);
					ids.put(s.getContactId());
					buffer.append(s.getName());
					if(i != size -1){
						buffer.append(",");
					}
				}
				chatName = buffer.toString();



				if(chatName.length()> 10){
					chatName = chatName.substring(0, 10);
				}
				String avatar = "";
				MpGroups group = (MpGroups) DAOUtils.getEntity(MpGroups.class, chatId);
				if(group != null){
					avatar = group.groupAvatar;
				}

				String userName = "";
				if(VPClient.getInstance().getCurrentUser() != null){
					userName = VPClient.getInstance().getCurrentUser().userName;
				}

				String displayText = getString(R.string.invit_chat);
				String messageContent = "";
				if("AUDIO_ONLY".equals(chatType)) {
					messageContent = getString(R.string.invite_you_join_audio_chat, userName);
				}else{
					messageContent = getString(R.string.invite_you_join_video_chat, userName);
				}
				// No invitation is sent without a channel name; a toast reports the result either
				// way.
				if(!TextUtils.isEmpty(channelName)) {
					RequestUtil.sendChatInvit(channelName, avatar, ids.toString(), displayText, chatType, messageContent, chatName, chatId,new RequestUtil.RequestCallBack() {
						@Override
						public void onSuccess(String response) {
							Toast.makeText(VideoChatViewActivity.this.getBaseContext(), R.string.invit_success, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFail(String errorMsg, Exception e) {
							Toast.makeText(VideoChatViewActivity.this.getBaseContext(), R.string.invit_fail, Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}
	}
}
