/*
 * Callback contract for meeting connection progress: connecting, connected, and two disconnect
 * cases that each carry a call state.
 */
package com.android.xiaoyu.nemointerface;

import com.ainemo.sdk.otf.NemoSDKListener;

public interface NemoCallStateListerner {
    //连接中
    void MeetingConnect();

    //会议连接成功
    void MeetingConnectingSucces();

    void MeetingDiconnectBusy(NemoSDKListener.CallState callState, String right);

    void MeetingDiconnectCancel(NemoSDKListener.CallState callState, String right);
}
