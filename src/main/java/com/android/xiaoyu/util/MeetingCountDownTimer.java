package com.android.xiaoyu.util;

import android.os.CountDownTimer;

/**
 * 会议呼叫倒计时，每次跳动与结束时通知 CountDownTImerInterface。
 */
public class MeetingCountDownTimer extends CountDownTimer {

    public interface CountDownTImerInterface {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private CountDownTImerInterface mCountDownTImerInterface;

    public MeetingCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setmCountDownTImerInterface(CountDownTImerInterface countDownTImerInterface) {
        this.mCountDownTImerInterface = countDownTImerInterface;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mCountDownTImerInterface != null) {
            mCountDownTImerInterface.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (mCountDownTImerInterface != null) {
            mCountDownTImerInterface.onFinish();
        }
    }
}
