/*
 * Shows an incoming audio or video call over the lock screen, rings and vibrates, and waits for
 * the user to answer or hang up. onCreate reads the call from the intent extras and builds the
 * channel name. It then starts the ring, arms a 105-second timeout on a Handler, and registers a
 * receiver that silences the ring on home-key, screen-off and phone-call broadcasts. Answering
 * stops the ring, cancels the timeout and forwards to the chat screen, fetching a channel key
 * through RequestUtil first when a certificate is configured. Hanging up or timing out may post a
 * respond message and then finishes; onDestroy releases the wake lock, timer, ring and receiver.
 */
package com.dorlaria.agora;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.NetworkUtils;

public class PhoneCallRespondActivity extends BaseActivity {
    /**
     * Time allowed before the call counts as unanswered: 60 000 + 45 000 = 105 000 ms, which is
     * 105 seconds.
     */
    protected final int NO_RESPOND_TIME = 60 * 1000 + 45 * 1000;
    /**
     * Created lazily by setDelayedExit; onDestroy clears its messages and sets it back to null.
     */
    protected Handler handler;
    /**
     * Message id for the timeout, and the only what value HandlerCallBack acts on.
     */
    protected final int WHAT_EXIT = 291;
    /**
     * Set only when the ringer mode is normal; closeRingAndVibrator releases and nulls it.
     */
    protected MediaPlayer mMediaPlayer;
    protected Vibrator vibrator;
    /**
     * Acquired only by wakeUpAndUnlock when the screen was off, and released in onDestroy.
     */
    protected PowerManager.WakeLock wakeLock;
    protected TextView tvChatType;
    /**
     * Compared with "VIDEO" in initView; any other value is labelled as an audio chat.
     */
    protected String chatType;
    /**
     * Read from action_key_id, defaulting to 0; it must be positive or the screen finishes.
     * toVideoAudioChatActivity may replace it with svrMsgHis.attribute5.
     */
    protected long chatId;
    /**
     * "SINGLE" marks a one-to-one call: initView then derives the channel name, and hangUp sends a
     * respond message.
     */
    protected String moduleType;
    protected ImageView imgAvatar;
    protected TextView tvName;
    protected String chatName;
    /**
     * Starts empty, but initIntent overwrites it with the extra, which may be null; for SINGLE
     * calls initView replaces it again. isSingle tests its prefix.
     */
    protected String channelName = "";
    protected MpSvrMsgHis svrMsgHis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initIntent must run before initView, which reads chatId, chatType and moduleType. A
        // finish() inside initIntent does not return early, so the remaining steps still run, and
        // onDestroy later stops the ring, the timer and the receiver.
        super.onCreate(savedInstanceState);
        initWindow();
        initIntent();
        initView();
        openRingAndVibrator();
        setDelayedExit();
        registerReceiver();
    }

    /**
     * Re-arms the timeout. Removing any pending WHAT_EXIT first means a second call restarts the
     * 105-second countdown instead of queueing a second exit.
     */
    protected void setDelayedExit(){
        if(handler == null){
            handler = new Handler(new HandlerCallBack());
        }
        handler.removeMessages(WHAT_EXIT);
        handler.sendEmptyMessageDelayed(WHAT_EXIT,NO_RESPOND_TIME);
    }


    /**
     * Lets the call screen appear over the lock screen, dismiss a non-secure keyguard, wake the
     * display and keep it on while ringing.
     */
    protected void initWindow(){
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Copies the call description out of the launching intent. A missing id defaults to 0, and an
     * id of 0 or less, an empty module type or an empty chat type each make the activity finish.
     */
    protected void initIntent() {
        Intent intent = getIntent();
        chatType = intent.getStringExtra("action_key_agora_chat_type");
        chatId = intent.getLongExtra("action_key_id",0);
        moduleType = intent.getStringExtra("action_key_module_type");
        chatName = intent.getStringExtra("action_key_chat_name");
        channelName = intent.getStringExtra("action_key_channel_name");
        // Null when the extra is absent; toVideoAudioChatActivity and the group subclass check for
        // that.
        svrMsgHis = (MpSvrMsgHis) intent.getSerializableExtra("action_key_MpSvrMsgHis");

        if(chatId <= 0 || TextUtils.isEmpty(moduleType) || TextUtils.isEmpty(chatType)){
            finish();
        }
    }

    /**
     * Inflates the one-to-one layout, shows the avatar and name looked up by chatId, and labels
     * the call as video or audio. It ends by storing channelName in the static
     * AgoraUtils.channelName.
     */
    protected void initView() {
        setContentView(R.layout.activity_phone_call_respond);
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);

        ImageLoaderUtils.loadAvatar(this, imgAvatar, AgoraUtils.getAvatar(this, chatId));
        String name = AgoraUtils.getName(this, chatId);
        // A null or empty name shows as an empty label.
        tvName.setText(TextUtils.isEmpty(name) ? "" : name);
        tvChatType = (TextView) findViewById(R.id.tv_chat_type);
        tvChatType.setText("VIDEO".equals(chatType) ? R.string.video_chat : R.string.audio_chat);

        // Larger user id goes first so both sides build the same channel name
        long userId = VPClient.getUserId();
        // Worked example: userId 42 with chatId 17 gives "single_42_17", and userId 17 with chatId
        // 42 gives the same name. For other module types the channel name stays as the intent
        // supplied it.
        if ("SINGLE".equals(moduleType)) {
            if (userId > chatId) {
                channelName = "single_" + userId + "_" + chatId;
            } else {
                channelName = "single_" + chatId + "_" + userId;
            }
        }

        // Written even when null, replacing whatever the static field held before.
        AgoraUtils.channelName = channelName;
    }

    /**
     * Hang-up button handler: stops the ring, notifies the other side for one-to-one calls, then
     * closes the screen. The pending timeout is removed later in onDestroy.
     */
    public void onHangUpClick(View view) {
        hangUp();
        finish();
    }

    /**
     * Shared by the hang-up button and the back key, and it does not finish the activity itself.
     * The respond message is sent only when moduleType is SINGLE; no message is sent for other
     * module types.
     */
    protected void hangUp(){
        closeRingAndVibrator();
        if ("SINGLE".equals(moduleType)) {
            //发送文本，挂断单人通话
            AgoraUtils.handleRespondMsg(this, AGConstants.APC_PHONE_RESPOND_1, moduleType, chatId, chatType);
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, but hangUp still runs in this same
        // call, before onDestroy.
        super.onBackPressed();
        hangUp();
    }

    /**
     * Answer button handler. Removing WHAT_EXIT keeps the timeout from finishing the screen or
     * posting a no-answer message while the channel-key request is pending.
     */
    public void onAnswerClick(View view) {
        closeRingAndVibrator();
        toVideoAudioChatActivity();
        handler.removeMessages(WHAT_EXIT);
    }

    @Override
    protected void registerRequestHandler() {
    }

    /**
     * A numeric attribute5 on svrMsgHis replaces chatId. If it does not parse, the exception is
     * caught and the screen stays open without navigating.
     */
    protected void toVideoAudioChatActivity(){
        // Nothing happens when the network check fails or chatId ends up 0 or less. The screen
        // then stays open, with the ring already stopped and the timeout removed by onAnswerClick.
        try{
            if(NetworkUtils.checkNetAndTip(this, "")){
                if(svrMsgHis != null && ! TextUtils.isEmpty(svrMsgHis.attribute5)){
                    chatId = Long.parseLong(svrMsgHis.attribute5);
                }
                if(chatId > 0){
                    // With no certificate configured, the channel name is passed straight through;
                    // otherwise a key is fetched for this user and channel first.
                    if(TextUtils.isEmpty(AGConstants.AGORA_APP_CERTIFICATE)){
                        AgoraUtils.toForwardVideoChatActivity(PhoneCallRespondActivity.this, chatType,channelName, chatId, moduleType, false,chatName);
                        finish();
                    }else{
                        // Both callbacks below hide the mask again.
                        showMask();
                        RequestUtil.getChannelKey(VPClient.getUserId(), channelName, AGConstants.AGORA_APP_CERTIFICATE,
                                AGConstants.AGORA_APP_ID, new RequestUtil.RequestCallBack() {
                                    @Override
                                    public void onSuccess(String response) {
                                        hideMask();
                                        // An empty token leaves the screen open with no further
                                        // action.
                                        if(!TextUtils.isEmpty(response)){
                                            // The returned token goes in the argument position
                                            // that carries channelName in the certificate-less
                                            // branch.
                                            AgoraUtils.toForwardVideoChatActivity(PhoneCallRespondActivity.this, chatType, response, chatId, moduleType, false,chatName);
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onFail(String errorMsg, Exception e) {
                                        hideMask();
                                        finish();
                                    }
                                });
                    }
                }
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

    }


    /**
     * Turns the screen on with a bright wake lock when it is off, then disables the keyguard
     * through the deprecated KeyguardLock API. The wake lock is kept in wakeLock so that onDestroy
     * can release it.
     */
    @SuppressWarnings("deprecation")
    public void wakeUpAndUnlock() {
        // 获取电源管理器对象
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        if (!screenOn) {
            // 获取PowerManager.WakeLock对象，后面的参数|表示同时传入两个值，最后的是调试用的Tag
            wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            wakeLock.acquire(); // 点亮屏幕
        }

        // 得到键盘锁管理器
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = km
                .newKeyguardLock("unLock");
        // 参数是LogCat里用的Tag
        keyguardLock.disableKeyguard();// 解锁
    }

    /**
     * 打开铃声和震动
     */
    public void openRingAndVibrator() {
        // Plays the default ringtone only in normal ringer mode, and vibrates in normal or vibrate
        // mode; silent mode does neither. Any failure, such as an unreadable ringtone, is printed
        // and the call screen carries on without sound.
        try {
            // 音频服务
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // Holds the ringer mode constant from AudioManager.
            int volume = am.getRingerMode();
            if (volume == AudioManager.RINGER_MODE_NORMAL) {
                Uri defaultUri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer
                        .setDataSource(PhoneCallRespondActivity.this, defaultUri);
                // The tone plays once on the ring stream, while the vibration below keeps
                // repeating.
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mMediaPlayer.setLooping(false);
                // prepare() is synchronous here and must complete before start().
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
            if (volume == AudioManager.RINGER_MODE_NORMAL
                    || volume == AudioManager.RINGER_MODE_VIBRATE) {
                // Setting user optional vibrator.
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                long[] pattern = {500, 300, 500, 300}; // OFF/ON/OFF/ON...
                // Repeat index 2 loops over the last off/on pair, 500 ms off and then 300 ms on,
                // until cancel() in closeRingAndVibrator.
                vibrator.vibrate(pattern, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 关闭铃声和震动
     */
    public void closeRingAndVibrator() {
        // Can be called repeatedly, because both fields are nulled after release and cancel.
        // Hang-up, answer, the receiver and onDestroy all call it.
        try {
            if (mMediaPlayer != null) {
                // stop() is called only while playing, but release() always runs to free the
                // player.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Non-null only if wakeUpAndUnlock acquired it.
        if(wakeLock != null){
            wakeLock.release();
        }
        if(handler != null){
            // Removing the pending exit keeps noRespondDeal from running after the activity is
            // destroyed.
            handler.removeMessages(WHAT_EXIT);
            handler = null;
        }
        closeRingAndVibrator();
        // Pairs with the registerReceiver call in onCreate.
        if(receiver != null){
            unregisterReceiver(receiver);
        }
    }

    /**
     * Routes the delayed WHAT_EXIT message to noRespondDeal. Returning false lets the Handler's
     * own handleMessage run too, which does nothing for a plain Handler.
     */
    protected class HandlerCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case WHAT_EXIT:
                    noRespondDeal();
                    break;
            }
            return false;
        }
    }

    /**
     * True when channelName starts with "single", as initView builds it for SINGLE calls; an
     * intent-supplied name with that prefix also counts.
     */
    protected boolean isSingle(){
        return (! TextUtils.isEmpty(channelName)) && channelName.startsWith("single");
    }

    /**
     * Timeout path: for single channels, a message of type APC_PHONE_RESPOND_5 with the no-answer
     * text goes to AgoraUtils.sendMsgToLocal, and then the screen closes.
     */
    protected void noRespondDeal(){
        if(isSingle()){
            AgoraUtils.sendMsgToLocal(this, AGConstants.APC_PHONE_RESPOND_5, moduleType, chatId, chatType, getString(R.string.no_anwser_call_back),"REASON");
        }
        finish();
    }

    /**
     * Silences the ring without closing the screen on the home key, screen off, a phone-state
     * change or an outgoing call. Other close-system-dialog reasons are ignored.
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
                }else if(Intent.ACTION_SCREEN_OFF.equals(action) || (TelephonyManager.ACTION_PHONE_STATE_CHANGED).equals(action)
                        || Intent.ACTION_NEW_OUTGOING_CALL.equals(action)){
                    closeRingAndVibrator();
                }
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy. Phone-state and outgoing-call
     * broadcasts arrive only if the app holds the matching phone permissions.
     */
    protected void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(receiver, filter);
    }
}
