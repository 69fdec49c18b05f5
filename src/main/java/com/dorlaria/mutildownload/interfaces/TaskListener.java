/*
 * Receives task-level events keyed by the unique task name. Each event is delivered on the main
 * thread, except the background progress event.
 */
package com.dorlaria.mutildownload.interfaces;

/**
 * DownloadTask 的监听。除 notifyProgressInBackThread 外都在主线程回调。
 */
public interface TaskListener {

    void notifyStart(String uniqueTaskName, String dir, String fileName, long fileLength, long downloadedLength, int progress);

    void notifyProgress(String uniqueTaskName, int progress, long downloadedLength, long fileLength);

    /**
     * Runs directly on the download worker thread, so slow work here holds up that part's
     * transfer.
     */
    void notifyProgressInBackThread(String uniqueTaskName, int progress, long downloadedLength, long fileLength);

    void notifyFinish(String uniqueTaskName, String dir, String fileName, long fileLength);

    void notifyError(String uniqueTaskName, Exception e);
}
