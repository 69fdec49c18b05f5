/*
 * Decides whether incoming messages should alert the user and posts their status-bar
 * notifications. Per-user settings (new-message alerts, sound, vibration and a do-not-disturb
 * state) are kept as one JSON array under a single shared-preferences key, with one entry per user
 * code. A shared instance comes from getInstance, which reloads the settings whenever the current
 * user changes. Every alert path shares beforeTime, so sound and vibration are added only when at
 * least remindTime has passed since the previous alert. Each alert attempt resets that timestamp,
 * even when suppressed. The plain setters change memory only, while changeMsgNoticeState and
 * changeBanNoticeStatus also persist.
 */
package com.dorlaria.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.activity.NewFriendActivity;
import com.dorlaria.msg.ChatMouduleTypeManager;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.NotifyUtil;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息提醒 
 * 
 */
public class MsgNoticeUtil {
	/**
	 * Code of the user whose settings are loaded, or "" when nobody is logged in; refreshUser
	 * compares the current user against it.
	 */
	private String userCode = "";
	/**
	 * Minimum gap in milliseconds (5000) between alerts that may carry sound or vibration.
	 */
	private long remindTime = 1000 * 5;
	/**
	 * Time of the last alert attempt; starting at 0 lets the first alert through the throttle.
	 */
	private long beforeTime = 0;

	protected boolean isNewMsgNotice = true;
	protected boolean isVoice = true;
	protected boolean isVibration = true;
	/**
	 * Cached result of the last isBanNoitce call; it keeps its old value when stateBanNotice is
	 * none of "Y", "I" or "N".
	 */
	protected boolean isBanNotice = false;
	protected String stateBanNotice = "N";

	/**
	 * Preference key whose value is the JSON array of UserMsgNoticeBean entries for all users.
	 */
	public static String KEY_SETTING_NEWMSG_NOTICE = "newMsgNotice";
	public static String KEY_JSON_NOTICE_NEWMSGNOTICE = "isNewMsgNotice";
	public static String KEY_JSON_NOTICE_VOICE = "isVoice";
	public static String KEY_JSON_NOTICE_VIBRATION = "isVibration";
	public static String KEY_JSON_BANNOTICE_STATE = "stateBanNotice";

	Vibrator vibrator;
	MediaPlayer mediaPlayer;
	private static MsgNoticeUtil instance;

	/**
	 * Takes the logged-in user's code first, so initAppNoticeSetting loads that user's entry.
	 */
	public MsgNoticeUtil() {
		MpUsers user = VPClient.getInstance().getCurrentUser();
		if (user != null) {
			userCode = user.userCode;
		}
		vibrator = (Vibrator) VPClient.getInstance().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		initMediaPlayer();

		initAppNoticeSetting();
	}

	/**
	 * userCode stays "" here; the refreshUser call in getInstance then sets it and loads the
	 * matching entry.
	 */
	public MsgNoticeUtil(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		initMediaPlayer();

		initAppNoticeSetting();
	}

	/**
	 * Whichever getInstance runs first fixes the constructor. Later calls reuse that instance and
	 * reload the settings when the current user changes.
	 */
	public synchronized static MsgNoticeUtil getInstance() {
		if (instance == null) {
			instance = new MsgNoticeUtil();
		}
		instance.refreshUser();
		return instance;
	}

	public synchronized static MsgNoticeUtil getInstance(Context context) {
		if (instance == null) {
			// Called only for its side effect, before the constructor reads settings through
			// SharedPreferencesUtils' static getters.
			SharedPreferencesUtils.getInstance(context);
			instance = new MsgNoticeUtil(context);
		}
		instance.refreshUser();
		return instance;
	}

	/**
	 * A null user or null code counts as "". On a change the flags go back to their defaults
	 * before loading, so a user with no stored entry does not inherit the previous user's choices.
	 * For example, if user A turned voice off and user B has no entry, B gets voice on.
	 */
	private void refreshUser() {
		MpUsers user = VPClient.getInstance().getCurrentUser();
		String code = (user != null && user.userCode != null) ? user.userCode : "";
		if (!code.equals(userCode)) {
			userCode = code;
			isNewMsgNotice = true;
			isVoice = true;
			isVibration = true;
			stateBanNotice = "N";
			initAppNoticeSetting();
		}
	}

	/**
	 * Gson returns null for an empty string, so with nothing stored the current field values stay.
	 * Only the first entry whose code matches is used, and an empty ban state falls back to "N".
	 */
	public void initAppNoticeSetting() {
		String json = SharedPreferencesUtils.getString(KEY_SETTING_NEWMSG_NOTICE, "");
		Gson gson;
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		List<UserMsgNoticeBean> resultList = gson.fromJson(json, new TypeToken<List<UserMsgNoticeBean>>() {
		}.getType());

		if (resultList != null && resultList.size() != 0) {
			for (int i = 0; i < resultList.size(); i++) {
				String uCode = resultList.get(i).getUserCode();
				if (uCode != null && uCode.equals(this.userCode)) {
					UserMsgNoticeBean bean = resultList.get(i);
					this.isNewMsgNotice = bean.isNewMsgNotice();
					this.isVoice = bean.isVoice();
					this.isVibration = bean.isVibration();
					this.stateBanNotice = TextUtils.isEmpty(bean.getBanNoticeState()) ? "N" : bean.getBanNoticeState();
					return;
				}
			}
		}
	}

	/**
	 * 勿扰模式 Y表示开启;N表示关闭;I代表定时勿扰,晚上22点--早上8点不接收消息通知
	 * 
	 * @return
	 */
	public boolean isBanNoitce() {
		// The comparison ignores case, so "y" and "i" also match.
		if (stateBanNotice.equalsIgnoreCase("Y")) {
			isBanNotice = true;
		} else if (stateBanNotice.equalsIgnoreCase("I")) {
			Calendar mCalendar = Calendar.getInstance();
			int hour = mCalendar.get(Calendar.HOUR_OF_DAY);// 时
			// Uses device-local time. Hours 22 and 23 and 0 through 7 are banned: hour 23 gives
			// true, hour 8 gives false.
			if (hour >= 22 || hour < 8) {
				isBanNotice = true;
			} else {
				isBanNotice = false;
			}
		} else if (stateBanNotice.equalsIgnoreCase("N")) {
			isBanNotice = false;
		}
		return isBanNotice;
	}

	private void vibrate() {
		// Fetches the service again through the application context when it is missing, then
		// vibrates once for 300 ms.
		if (vibrator == null) {
			vibrator = (Vibrator) VPClient.getInstance().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(300);
	}

	/**
	 * Plays on the music stream, and the completion listener rewinds to the start.
	 */
	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.seekTo(0);
			}
		});
	}

	private void player() {
		if (mediaPlayer == null) {
			initMediaPlayer();
		}
		try {
			mediaPlayer.reset();
			try {// 读取PUSH的声音
				AssetFileDescriptor file = VPClient.getInstance().getApplicationContext().getResources().openRawResourceFd(R.raw.alert);
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
			} catch (Exception e) {
			}

			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			initMediaPlayer();
		}
	}

	/**
	 * Needs both the master switch and no active do-not-disturb; calling it also refreshes
	 * isBanNotice.
	 */
	public boolean isNotice() {
		boolean isNotice = isNewMsgNotice && !isBanNoitce();
		return isNotice;
	}

	public void msgNotice() {

		// Throttle: the gap is measured from the last call, whether or not that call alerted.
		// Calls at t, t+3000 and t+6000 after a quiet period vibrate only at t, because each later
		// gap is 3000 ms, below 5000.
		if (System.currentTimeMillis() - beforeTime >= remindTime) {

			if (isNotice()) {
				if (isVoice) {
					if (isSystemRingNormal()) {
					}
				}

				if (isVibration) {
					vibrate();
				}
			}
		}
		beforeTime = System.currentTimeMillis();
	}
	
	/**
	 * True only for the normal ringer mode; silent and vibrate-only modes give false.
	 */
	public boolean isSystemRingNormal() {
		AudioManager audioManager = (AudioManager) VPClient.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}


	/**
	 * Persists under the current userCode and keeps the current do-not-disturb state.
	 */
	public void changeMsgNoticeState(boolean newMsgNotice, boolean voice, boolean vibration) {
		this.isNewMsgNotice = newMsgNotice;
		this.isVoice = voice;
		this.isVibration = vibration;
		updateMsgNotice(this.userCode, this.stateBanNotice, newMsgNotice, voice, vibration);
	}

	/**
	 * A null or empty state is stored as "N".
	 */
	public void changeBanNoticeStatus(String stateBanNotice) {
		this.stateBanNotice = TextUtils.isEmpty(stateBanNotice) ? "N" : stateBanNotice;
		updateMsgNotice(this.userCode, this.stateBanNotice, isNewMsgNotice, isVoice, isVibration);
	}

	/**
	 * Reads, changes and rewrites the whole array. It updates the first entry with a matching
	 * code, or else appends a new one. For example, stored [A] updated for user B becomes [A, B].
	 * An empty userCode or state leaves storage untouched.
	 */
	public void updateMsgNotice(String userCode, String stateBanNotice, boolean isNewMsgNotice, boolean isVoice, boolean isVibration) {
		if (TextUtils.isEmpty(userCode) || TextUtils.isEmpty(stateBanNotice)) {
			LogUtils.e("MsgNoticeUtil.updateMsgNotice param userCode or stateBanNotice is null");
			return;
		}
		String json = SharedPreferencesUtils.getString(KEY_SETTING_NEWMSG_NOTICE, "");
		Gson gson;
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		List<UserMsgNoticeBean> resultList = gson.fromJson(json, new TypeToken<List<UserMsgNoticeBean>>() {
		}.getType());
		boolean isExist = false;
		if (resultList != null && resultList.size() != 0) {
			for (int i = 0; i < resultList.size(); i++) {
				String uCode = resultList.get(i).getUserCode();
				if (uCode != null && uCode.equals(userCode)) {
					resultList.get(i).setBanNoticeState(stateBanNotice);
					resultList.get(i).setNewMsgNotice(isNewMsgNotice);
					resultList.get(i).setVibration(isVibration);
					resultList.get(i).setVoice(isVoice);
					isExist = true;
					break;
				}
			}
		}
		if (!isExist) {
			// Parsing gives null when nothing was stored, so a new list is needed before adding.
			if (resultList == null || resultList.size() == 0) {
				resultList = new ArrayList<UserMsgNoticeBean>();
			}
			UserMsgNoticeBean bean = new UserMsgNoticeBean();
			bean.setUserCode(userCode);
			bean.setBanNoticeState(stateBanNotice);
			bean.setNewMsgNotice(isNewMsgNotice);
			bean.setVibration(isVibration);
			bean.setVoice(isVoice);
			resultList.add(bean);
		}
		SharedPreferencesUtils.setString(KEY_SETTING_NEWMSG_NOTICE, gson.toJson(resultList));

	}

	/**
	 * The sound and vibration flags start from the user's settings. The sound URI and vibration
	 * pattern are filled only outside the 5-second throttle window; inside it they stay null while
	 * the flags are passed unchanged.
	 */
	public void showMsgHisNoticication(Context ctx, AbstractMsgHis h) {
		boolean isNotice = isNotice();
		if (isNotice) {
			boolean isSound = isVoice();
			boolean isVibrate = isVibration();

			Uri sound = null;
			long[] vibrates = null;
			if (System.currentTimeMillis() - beforeTime >= remindTime) {

				if (isNotice) {
					if (isVoice) {
						isSound = true;
						// Resource URI built from the package name and the numeric id of the raw
						// alert sound.
						sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.alert);
					}
					if (isVibration) {
						isVibrate = true;
						// Android vibration pattern in milliseconds: wait 0, vibrate 100, pause
						// 200, vibrate 300.
						vibrates = new long[] { 0, 100, 200, 300 };
					}
				}
			}
			beforeTime = System.currentTimeMillis();
			System.currentTimeMillis();
			ChatMouduleTypeManager manager = VPIMClient.getInstance().getChatMouduleTypeManager();

			// The target has three sources in turn. First comes the message's own action and
			// category. Next is the default action string resource, where a "class:" prefix gives
			// an explicit class and an "intent:" prefix gives an implicit action. Otherwise the
			// manager picks the activity for the module type and supplies the title and contact id
			// as extras.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			if (h.intentName != null) {// TODO 处理子类型action
				intent.setAction(h.intentName);
				if (h.categoryName != null) {
					intent.addCategory(h.categoryName);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				String act = ctx.getResources().getString(R.string.default_notification_intent_action);

				// indexOf(...) == 0 checks that the string starts with the prefix.
				if (act.indexOf("class:") == 0) {
					try {
						intent.setClass(ctx, Class.forName(act.replace("class:", "")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (act.indexOf("intent:") == 0) {
					try {
						intent.setAction(act.replace("intent:", ""));
						intent.addCategory(Intent.CATEGORY_DEFAULT);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					intent.setClass(ctx, manager.getActivity(h.moduleType));
					intent.putExtra("name", manager.getNotifyTitle(h));
					intent.putExtra("id", manager.getContactId(h));
				}
			}

			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// The group id becomes the notification id; 0 means no group, so the contact id is
			// used instead. Both are cut to int by keeping only the low 32 bits.
			int contectId = Long.valueOf(h.groupId).intValue();
			if (contectId == 0) {
				contectId = Long.valueOf(manager.getContactId(h)).intValue();
			}
			// PendingIntents are matched by request code and intent identity, not by extras. The
			// notification id is the request code, so each chat keeps its own "name" and "id".
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, contectId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			String contentTitle = manager.getNotifyTitle(h);

			// Falls back to the default message text resource when the manager gives no title.
			if (StringUtils.isNullOrEmpty(contentTitle)) {
				contentTitle = ctx.getResources().getString(R.string.default_notification_message_text);
			}

			String contentText = manager.getNotifyContent(h);
			NotificationManager systemService = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posts, and updates the badge count, only while a user is logged in.
			if (VPClient.getInstance().getCurrentUser() != null) {
				NotifyUtil mNotifyUtil = new NotifyUtil(ctx, contectId);
				mNotifyUtil.notifyMsgAndSetBadgeNumber(contentIntent, R.drawable.ic_launcher, contentTitle, contentTitle, contentText, isSound, isVibrate, false, vibrates, sound);
			}
		}
	}

	/**
	 * Applies the same long-to-int cut as the posting methods, so pass the group or contact id
	 * used when posting.
	 */
	public static void cancelNoticication(long id) {
		NotificationManager notificationManager = (NotificationManager) VPClient.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		int cId = Long.valueOf(id).intValue();
		notificationManager.cancel(cId);
	}

	public String getStatusBanNotice() {
		return this.stateBanNotice;
	}

	public boolean isNewMsgNotice() {
		return isNewMsgNotice;
	}

	public void setNewMsgNotice(boolean isNewMsgNotice) {
		this.isNewMsgNotice = isNewMsgNotice;
	}

	public boolean isVoice() {
		return isVoice;
	}

	public void setVoice(boolean isVoice) {
		this.isVoice = isVoice;
	}

	public boolean isVibration() {
		return isVibration;
	}

	public void setVibration(boolean isVibration) {
		this.isVibration = isVibration;
	}

	/**
	 * Uses the same settings check and throttle as showMsgHisNoticication, but always opens
	 * NewFriendActivity. With request code 0, all new-friend notifications share one
	 * PendingIntent, which FLAG_UPDATE_CURRENT replaces each time. The notification id comes from
	 * the sender's fromId, and no badge is set.
	 */
	public void showNewFriendNoticication(Context ctx, AbstractMsgHis h) {
		boolean isNotice = isNotice();
		if (isNotice) {
			boolean isSound = isVoice();
			boolean isVibrate = isVibration();

			Uri sound = null;
			long[] vibrates = null;

			if (System.currentTimeMillis() - beforeTime >= remindTime) {

				if (isNotice) {
					if (isVoice) {
						isSound = true;
						sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.alert);
					}
					if (isVibration) {
						isVibrate = true;
						vibrates = new long[] { 0, 100, 200, 300 };
					}
				}
			}
			beforeTime = System.currentTimeMillis();

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClass(ctx, NewFriendActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			String contentTitle = ctx.getResources().getString(R.string.default_notification_title_new_friend);

			String contentText = h.messageContent;

			// Uses the default new-friend text when the message has no content.
			if (StringUtils.isNullOrEmpty(contentText)) {
				contentText = ctx.getResources().getString(R.string.default_notification_content_new_friend);
			}
			int contectId = Long.valueOf(h.fromId).intValue();

			if (VPClient.getInstance().getCurrentUser() != null) {
				NotifyUtil mNotifyUtil = new NotifyUtil(ctx, contectId);
				mNotifyUtil.notifyMsg(contentIntent, R.drawable.ic_launcher, contentTitle, contentTitle, contentText, isSound, isVibrate, false, vibrates, sound);
			}
		}
	}

	/***
	 * 新应用通知，必须完整写完整返回要启动的Class
	 *
	 * @param ctx
	 * @param cls
	 * @param title
	 */
	public void hasNewMessage(Context ctx, Class<?> cls, String title, String text) {
		// Uses the same settings check and throttle. It posts even with no logged-in user, and the
		// caller supplies the activity class.
		boolean isNotice = isNotice();
		if (isNotice) {
			boolean isSound = isVoice();
			boolean isVibrate = isVibration();

			Uri sound = null;
			long[] vibrates = null;

			if (System.currentTimeMillis() - beforeTime >= remindTime) {

				if (isNotice) {
					if (isVoice) {
						isSound = true;
						sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.alert);
					}
					if (isVibration) {
						isVibrate = true;
						vibrates = new long[] { 0, 100, 200, 300 };
					}
				}
			}
			beforeTime = System.currentTimeMillis();

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClass(ctx, cls);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Math.random() is in [0, 1), so ids run from 0 to 999. Separate calls usually post
			// separate notifications, but two may share an id, and then the later one replaces the
			// earlier.
			int contectId = (int) (Math.random() * 1000);// 随机生成id

			NotifyUtil mNotifyUtil = new NotifyUtil(ctx, contectId);
			mNotifyUtil.notifyMsg(contentIntent, R.drawable.ic_launcher, title, title, text, isSound, isVibrate, false, vibrates, sound);

		}
	}

	/**
	 * Gson builds entries through the no-arg constructor, so a JSON entry missing a field keeps
	 * the initializer value given here.
	 */
	public static class UserMsgNoticeBean {
		private String userCode;
		private boolean isNewMsgNotice = true;
		private boolean isVoice = true;
		private boolean isVibration = true;
		private String banNoticeState = "Y";

		public String getUserCode() {
			return userCode;
		}

		public void setUserCode(String userCode) {
			this.userCode = userCode;
		}

		public boolean isNewMsgNotice() {
			return isNewMsgNotice;
		}

		public void setNewMsgNotice(boolean isNewMsgNotice) {
			this.isNewMsgNotice = isNewMsgNotice;
		}

		public boolean isVoice() {
			return isVoice;
		}

		public void setVoice(boolean isVoice) {
			this.isVoice = isVoice;
		}

		public boolean isVibration() {
			return isVibration;
		}

		public void setVibration(boolean isVibration) {
			this.isVibration = isVibration;
		}

		public String getBanNoticeState() {
			return banNoticeState;
		}

		public void setBanNoticeState(String banNoticeState) {
			this.banNoticeState = banNoticeState;
		}

	}
}
