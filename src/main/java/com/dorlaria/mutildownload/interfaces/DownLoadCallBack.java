/*
 * Download status callbacks that carry the task key, so one receiver can tell several downloads
 * apart.
 */
package com.dorlaria.mutildownload.interfaces;

import com.dorlaria.mutildownload.DownloadException;

/**
 * 带任务标记 key 的下载状态回调（在主线程）
 */
public interface DownLoadCallBack {

    void onStarted(String key);

    void onConnecting(String key);

    /**
     * total is the length the server reported. isRangeSupport tells whether partial requests were
     * honoured.
     */
    void onConnected(String key, long total, boolean isRangeSupport);

    /**
     * percent is finished * 100 / length, or 0 when the length is unknown.
     */
    void onProgress(String key, long finished, long length, int percent);

    void onCompleted(String key);

    void onDownloadPaused(String key);

    void onDownloadCanceled(String key);

    void onFailed(String key, DownloadException e);
}
