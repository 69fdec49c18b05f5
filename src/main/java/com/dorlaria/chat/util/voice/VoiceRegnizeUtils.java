/*
 * Holds the activity used for the notice and the listener. reginze shows a short toast from the
 * activity's resources and then calls the listener's onFinish, which is skipped when the listener
 * is null.
 */
package com.dorlaria.chat.util.voice;

import android.app.Activity;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.beans.gen.AbstractMsgHis;

/**
 * 语音消息转文字。识别要用百度语音引擎，本构建未接入该引擎（com.baidu.speech 只有空的 EventManager），
 * 所以只提示不可用；结束时总是回调 onFinish，调用方据此关闭等待框。
 */
public class VoiceRegnizeUtils {

    public interface IRecognizeListener {
        void onFinish();
    }

    protected Activity activity;
    protected IRecognizeListener listener;

    public VoiceRegnizeUtils(Activity activity, IRecognizeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void reginze(AbstractMsgHis his) {
        Toast.makeText(activity, R.string.voice_regnize_unavailable, Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onFinish();
        }
    }
}
