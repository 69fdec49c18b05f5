/*
 * Delivers status runnables by posting them to a given Android Handler, so they run on that
 * Handler's looper thread.
 */
package com.dorlaria.mutildownload.interfaces.impl;

import android.os.Handler;

import com.dorlaria.mutildownload.interfaces.DownloadStatusDelivery;

/**
 * 通过 Handler 投递状态
 */
public class DownloadStatusDeliveryImpl implements DownloadStatusDelivery {

    private final Handler handler;

    public DownloadStatusDeliveryImpl(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void post(Runnable status) {
        // Handler.post queues the runnable in FIFO order on the handler's looper, and its boolean
        // result is ignored.
        handler.post(status);
    }
}
