/*
 * Turns a video-call SDK state change into calls on a NemoCallStateListerner. The state is emitted
 * through an RxJava Observable subscribed on a new thread, so the caller returns at once and the
 * listener methods run on that background thread. Listeners that touch views must switch to the
 * main thread themselves.
 */
package com.dorlaria.meeting.util;

import android.util.Log;

import com.ainemo.sdk.otf.NemoSDKListener;
import com.android.xiaoyu.nemointerface.NemoCallStateListerner;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MeetingCallStateChangeUtil {

    public static void handlerCallStateChange(final NemoSDKListener.CallState state, final String reason, final NemoCallStateListerner listerner) {
        Observable.just(state)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Consumer<NemoSDKListener.CallState>() {
                    @Override
                    public void accept(NemoSDKListener.CallState callState) throws Exception {
                        // CONNECTING and CONNECTED each map to one listener method, and any other
                        // state passes through the switch with no callback.
                        switch (state) {
                            case CONNECTING:
                                if (listerner != null) {
                                    listerner.MeetingConnectingSucces();
                                }
                                Log.i("kecai","CONNECTING is "+String.valueOf(state));
                                break;
                            case CONNECTED:
                                if (listerner != null) {
                                    listerner.MeetingConnect();
                                }
                                break;
                            case DISCONNECTED:
                                if (listerner != null) {
                                    // When a listener is set, reason must be non-null here. Only
                                    // CANCEL and BUSY, in exact case, trigger callbacks; any other
                                    // reason is only logged.
                                    if(reason.equals("CANCEL")){
                                        listerner.MeetingDiconnectCancel(callState,reason);
                                    }
                                    if(reason.equals("BUSY")){
                                        listerner.MeetingDiconnectBusy(callState,reason);
                                    }
                                    Log.i("kecai","reason is "+reason);
                                }
                                break;

                        }
                    }
                });


    }


}
