/*
 * Forwards each download status event twice through the same delivery. The superclass first posts
 * the plain CallBack event, then this class posts the same event with the task tag to a
 * DownLoadCallBack. With a Handler-backed delivery, the CallBack runnable is queued first and so
 * runs before the keyed one for each event. Unlike callBack, keyCallBack is used without a null
 * check, so it must be supplied.
 */
package com.dorlaria.mutildownload.interfaces.impl;

import com.dorlaria.mutildownload.CallBack;
import com.dorlaria.mutildownload.DownloadException;
import com.dorlaria.mutildownload.interfaces.DownLoadCallBack;
import com.dorlaria.mutildownload.interfaces.DownloadStatusDelivery;

/**
 * 同 DownloadResponseImpl，另把状态连同任务标记 tag 转给 DownLoadCallBack
 */
public class ChatFileDownloadResponseImpl extends DownloadResponseImpl {

    /**
     * Task key passed unchanged to every keyed callback.
     */
    private final String tag;
    /**
     * Invoked inside posted runnables, so it runs on the delivery's thread and not the worker's.
     */
    private final DownLoadCallBack keyCallBack;

    public ChatFileDownloadResponseImpl(DownloadStatusDelivery delivery, CallBack callBack, String tag, DownLoadCallBack keyCallBack) {
        super(delivery, callBack);
        this.tag = tag;
        this.keyCallBack = keyCallBack;
    }

    @Override
    public void onStarted() {
        // super posts the CallBack event before the keyed event is posted below.
        super.onStarted();
        delivery.post(new Runnable() {
            @Override
            public void run() {
                keyCallBack.onStarted(tag);
            }
        });
    }

    @Override
    public void onConnecting() {
        super.onConnecting();
        delivery.post(new Runnable() {
            @Override
            public void run() {
                keyCallBack.onConnecting(tag);
            }
        });
    }

    @Override
    public void onConnected(final long length, final boolean isRangeSupport) {
        super.onConnected(length, isRangeSupport);
        delivery.post(new Runnable() {
            @Override
            public void run() {
                // length and isRangeSupport are final parameters, so the runnable captures the
                // values from the moment the event was raised.
                keyCallBack.onConnected(tag, length, isRangeSupport);
            }
        });
    }

    @Override
    public void onProgress(final long finished, final long length, final int percent) {
        super.onProgress(finished, length, percent);
        delivery.post(new Runnable() {
            @Override
            public void run() {
                // Posted once per percent change that the downloader reports, matching the
                // CallBack progress event.
                keyCallBack.onProgress(tag, finished, length, percent);
            }
        });
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        delivery.post(new Runnable() {
            @Override
            public void run() {
                // Fires after the superclass has queued CallBack.onCompleted.
                keyCallBack.onCompleted(tag);
            }
        });
    }

    @Override
    public void onDownloadPaused() {
        super.onDownloadPaused();
        delivery.post(new Runnable() {
            @Override
            public void run() {
                // A pause reaches both callbacks. Resuming is left to the caller.
                keyCallBack.onDownloadPaused(tag);
            }
        });
    }

    @Override
    public void onDownloadCanceled() {
        super.onDownloadCanceled();
        delivery.post(new Runnable() {
            @Override
            public void run() {
                // Cancellation is reported to both callbacks, each carrying the same tag.
                keyCallBack.onDownloadCanceled(tag);
            }
        });
    }

    @Override
    public void onFailed(final DownloadException e) {
        super.onFailed(e);
        delivery.post(new Runnable() {
            @Override
            public void run() {
                // The same exception instance reaches both callbacks.
                keyCallBack.onFailed(tag, e);
            }
        });
    }
}
