/*
 * Connects the web page to the meeting screens and the video call SDK. execute dispatches three
 * actions: open a meeting's detail screen, open the group screen to start a realtime meeting, or
 * place a call through NemoSDK and then open the video screen. SDK call-state changes arrive in
 * onCallStateChange and are handed to MeetingCallStateChangeUtil, with this plugin passed as the
 * state listener. The Meeting* callbacks report to the page through the callbackContext saved by
 * the most recent execute call. MeetingManager registration happens only when the detail screen is
 * opened.
 */
package com.dorlaria.appshop.plugin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.NemoSDKListener;
import com.ainemo.sdk.otf.VideoInfo;
import com.android.xiaoyu.nemointerface.NemoCallSDKListener;
import com.android.xiaoyu.nemointerface.NemoCallStateListerner;
import com.android.xiaoyu.util.MeetingManager;
import com.dorlaria.app.VPClient;
import com.dorlaria.meeting.activity.MeetingDetailActivity;
import com.dorlaria.meeting.activity.MeetingGroupActivity;
import com.dorlaria.meeting.activity.MeetingVideoActivity;
import com.dorlaria.meeting.util.MeetingCallStateChangeUtil;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingPlugin extends CordovaPlugin implements NemoCallSDKListener, NemoCallStateListerner {

    public static final String PLUGIN_ACTION_MEETING_DETAIL = "intoDetail";
    public static final String PLUGIN_ACTION_SEND_MEETING = "sendMeeting";
    public static final String PLUGIN_ACTION_INTO_MEETING = "intoMeeting";
    /**
     * Overwritten on every execute, so call-state messages go to whichever page call ran last.
     */
    CallbackContext callbackContext = null;//全局的 callbackContext对象

    /**
     * Action names match ignoring case, and an unknown name returns false. A JSONException, such
     * as a missing argument object or a non-numeric meetingId, also returns false. Every other
     * case returns true, even when nothing is done: for example {"meetingId":0,"pwd":"x"} returns
     * true but places no call.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean execute = false;
        try {
            this.callbackContext = callbackContext;
            if (action.equalsIgnoreCase(PLUGIN_ACTION_MEETING_DETAIL)) {//跳转会议详情
                JSONObject json = args.getJSONObject(0);
                if (json != null) {
                    if (json.has("meetingId")) {
                        json.getString("meetingId");
                        // getLong also accepts numeric strings, so "123" and 123 both yield 123.
                        long mmeetingId = json.getLong("meetingId");
                        //调用会议详情界面
                        toMeetingDetail(mmeetingId);
                    }
                }
            } else if (action.equalsIgnoreCase(PLUGIN_ACTION_SEND_MEETING)) {//发起会议
                sendMeeting("REALTIME");
            } else if (action.equalsIgnoreCase(PLUGIN_ACTION_INTO_MEETING)) {
                JSONObject json = args.getJSONObject(0);
                if (json != null) {
                    if (json.has("meetingId") && json.has("pwd")) {
                        long mmeetingId = json.getLong("meetingId");
                        String pwd = json.getString("pwd");
                        if (mmeetingId > 0 && !TextUtils.isEmpty(pwd)) {//进入会议
                            // The meeting number is passed to the SDK as its decimal string (12345
                            // becomes "12345"). The call is placed before the video screen is
                            // started.
                            NemoSDK.getInstance().makeCall(mmeetingId + "", pwd);
                            //调用会议进入界面
                            enterMeeting(mmeetingId);
                        }
                    }
                }
            } else {
                return false;
            }
            execute = true;
        } catch (JSONException e) {
            execute = false;
        }
        return execute;
    }

    //进入会议界面
    private void enterMeeting(long meetingId) {
        // Non-positive IDs are ignored silently.
        if (meetingId > 0) {
            Intent intent = new Intent();
            intent.setClass(cordova.getActivity(), MeetingVideoActivity.class);
            //当前用户名 和 会议号
            String hostName = VPClient.getInstance().getCurrentUser().userName;
            intent.putExtra("ownerName", hostName);
            intent.putExtra("meetingId", meetingId);
            cordova.getActivity().startActivity(intent);
        }
    }

    //跳会议详情
    private void toMeetingDetail(long mmeetingId) {
        if (mmeetingId > 0) {
            Intent intent = new Intent();
            intent.setClass(cordova.getActivity(), MeetingDetailActivity.class);
            // The detail screen gets meetingId as a String, while the video screen gets a long.
            // Each activity must read it with the matching getter.
            intent.putExtra("meetingId", mmeetingId + "");
            intent.putExtra("ownerName", VPClient.getInstance().getCurrentUser().userName);
            cordova.getActivity().startActivity(intent);
            // Registration follows the start of the detail screen, so its state changes reach this
            // plugin's Meeting* callbacks.
            MeetingManager.meetingStateListner(this);//注册会议状态回调
        }
    }

    //发起会议
    private void sendMeeting(String realtime_meeting) {
        Intent intent = new Intent();
        intent.setClass(cordova.getActivity(), MeetingGroupActivity.class);
        Bundle bundle = new Bundle();
        // id and moduleType are fixed here; only meetingType comes from the caller.
        bundle.putLong("id", 100l);
        bundle.putString("moduleType", "SINGLE");
        bundle.putString("meetingType", realtime_meeting);
        intent.putExtras(bundle);
        cordova.getActivity().startActivity(intent);
    }

    @Override
    public void onContentStateChanged(NemoSDKListener.ContentState contentState) {
    }

    @Override
    public void onCallFailed(int i) {
    }

    @Override
    public void onNewContentReceive(Bitmap bitmap) {
    }

    @Override
    public void onCallStateChange(NemoSDKListener.CallState callState, String s) {
        // All call-state handling is delegated, with this plugin receiving the resulting Meeting*
        // callbacks.
        MeetingCallStateChangeUtil.handlerCallStateChange(callState, s, this);
    }

    @Override
    public void onVideoDataSourceChange(List<VideoInfo> list) {

    }

    @Override
    public void MeetingConnect() {

    }

    @Override
    public void MeetingDiconnectBusy(NemoSDKListener.CallState callState, String msg) {
        // The hang-up message goes back as an OK result, not an error. keepCallback is left off,
        // so this result finishes the page's callback.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, msg);
        callbackContext.sendPluginResult(pluginResult);
        //推送挂断信息给h5
        callbackContext.success(msg);
    }

    @Override
    public void MeetingDiconnectCancel(NemoSDKListener.CallState callState, String msg) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, msg);
        callbackContext.sendPluginResult(pluginResult);
        //推送挂断信息给h5
        callbackContext.success(msg);
    }

    @Override
    public void MeetingConnectingSucces() {
        String msg = "成功进入会议";
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, msg);
        // keepCallback stays on so the same page callback can still receive a later disconnect
        // message.
        pluginResult.setKeepCallback(true);
        //推送进入会议成功信息给h5
        callbackContext.sendPluginResult(pluginResult);
    }

}
