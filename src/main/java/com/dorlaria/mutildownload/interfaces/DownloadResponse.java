/*
 * Status events a downloader raises from its worker threads. An implementation decides how and
 * where they reach listeners.
 */
package com.dorlaria.mutildownload.interfaces;

import com.dorlaria.mutildownload.DownloadException;

/**
 * Downloader 在工作线程上报的状态，由实现转交给回调
 */
public interface DownloadResponse {

    void onStarted();

    void onConnecting();

    void onConnected(long length, boolean isRangeSupport);

    /**
     * Raised only when the whole-number percent changes, not on every buffer.
     */
    void onProgress(long finished, long length, int percent);

    void onCompleted();

    void onDownloadPaused();

    void onDownloadCanceled();

    void onFailed(DownloadException e);
}
