/*
 * Controls one download task and notifies a listener when the task stops running for any reason.
 */
package com.dorlaria.mutildownload.interfaces;

/**
 * 一个下载任务
 */
public interface Downloader {

    /**
     * 任务结束（完成、暂停、取消或失败）时通知
     */
    interface OnDownloaderDestroyedListener {
        void onDestroyed(String key, Downloader downloader);
    }

    void start();

    void pause();

    void cancel();

    /**
     * True only while connecting or transferring, and false once paused, cancelled, completed or
     * failed.
     */
    boolean isRunning();
}
