/*
 * Turns worker-thread download events into runnables posted through a DownloadStatusDelivery, each
 * calling the matching CallBack method. The worker thread only enqueues and returns. The null
 * check on callBack runs when the runnable executes, so a missing CallBack just makes every event
 * a no-op.
 */
package com.dorlaria.mutildownload.interfaces.impl;

import com.dorlaria.mutildownload.CallBack;
import com.dorlaria.mutildownload.DownloadException;
import com.dorlaria.mutildownload.interfaces.DownloadResponse;
import com.dorlaria.mutildownload.interfaces.DownloadStatusDelivery;

/**
 * 把状态经 delivery 转给 CallBack（callBack 可为空）
 */
public class DownloadResponseImpl implements DownloadResponse {

    /**
     * Protected so subclasses post their own runnables through the same delivery and thread.
     */
    protected final DownloadStatusDelivery delivery;
    /**
     * May be null, and each runnable checks it before calling.
     */
    protected final CallBack callBack;

    public DownloadResponseImpl(DownloadStatusDelivery delivery, CallBack callBack) {
        this.delivery = delivery;
        this.callBack = callBack;
    }

    @Override
    public void onStarted() {
        // Posting keeps the callback off the worker thread, so listener code cannot block a
        // download.
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onStarted();
                }
            }
        });
    }

    @Override
    public void onConnecting() {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onConnecting();
                }
            }
        });
    }

    @Override
    public void onConnected(final long length, final boolean isRangeSupport) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    // Values are captured through final parameters when the event is raised.
                    callBack.onConnected(length, isRangeSupport);
                }
            }
        });
    }

    @Override
    public void onProgress(final long finished, final long length, final int percent) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    // One runnable per reported percent change, so at most about 101 per download.
                    callBack.onProgress(finished, length, percent);
                }
            }
        });
    }

    @Override
    public void onCompleted() {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onCompleted();
                }
            }
        });
    }

    @Override
    public void onDownloadPaused() {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onDownloadPaused();
                }
            }
        });
    }

    @Override
    public void onDownloadCanceled() {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onDownloadCanceled();
                }
            }
        });
    }

    @Override
    public void onFailed(final DownloadException e) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    // e is passed through unchanged, including its cause when one was attached.
                    callBack.onFailed(e);
                }
            }
        });
    }
}
