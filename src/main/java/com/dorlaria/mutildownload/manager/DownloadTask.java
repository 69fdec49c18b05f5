/*
 * Represents one managed download and turns DownloaderImpl events into TaskListener calls, moving
 * most of them to the main thread. Each start creates a new DownloaderImpl that uses the file name
 * as its breakpoint key, so a later start resumes from the rows a pause left behind. The task
 * removes itself from its manager when it completes or is cancelled, and drops its downloader
 * reference when that downloader reports it has ended. Methods that touch the downloader are
 * synchronized on the task.
 */
package com.dorlaria.mutildownload.manager;

import com.dorlaria.mutildownload.DownloadException;
import com.dorlaria.mutildownload.DownloadRequest;
import com.dorlaria.mutildownload.db.ThreadInfo;
import com.dorlaria.mutildownload.interfaces.DownloadResponse;
import com.dorlaria.mutildownload.interfaces.Downloader;
import com.dorlaria.mutildownload.interfaces.TaskListener;
import com.dorlaria.mutildownload.interfaces.impl.DownloaderImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一个下载任务：把 DownloaderImpl 的状态转给已注册的 TaskListener。
 * stop 暂停（保留断点），restart 续传，cancel 取消并删除文件。
 */
public class DownloadTask implements DownloadResponse, Downloader.OnDownloaderDestroyedListener {

    private final DownloadTaskManager manager;
    /**
     * Package-private so the manager can match tasks by name and address.
     */
    final String url;
    final String dir;
    final String fileName;
    private final Object tag;
    /**
     * Copy-on-write so listeners can register from any thread while callbacks iterate.
     */
    private final List<TaskListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Guarded by this task's lock. It is null before the first start and after the downloader
     * reports it has ended.
     */
    private Downloader downloader;
    /**
     * Written on the worker thread in onConnected, and read later in the main-thread runnable
     * posted by onCompleted.
     */
    private long length;

    DownloadTask(DownloadTaskManager manager, String url, String dir, String fileName, Object tag) {
        this.manager = manager;
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void registerTaskListener(TaskListener listener) {
        // Adding the same listener twice has no effect.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized boolean isDownloading() {
        return downloader != null && downloader.isRunning();
    }

    synchronized void start() {
        DownloadRequest request = new DownloadRequest.Builder().setUrl(url).setFolder(new File(dir)).setFileName(fileName).build();
        // fileName is the DAO tag, so each run with the same name finds the rows left by an
        // earlier pause.
        downloader = new DownloaderImpl(request, this, manager.executor, manager.dao, fileName, manager.config, this);
        downloader.start();
    }

    public synchronized void stop() {
        if (downloader != null) {
            downloader.pause();
        }
    }

    public void restart() {
        // Goes through the manager so a download that is already running is not started twice.
        manager.start(this);
    }

    public synchronized void cancel() {
        // While running, the downloader's finish deletes the rows and file and then calls
        // onDownloadCanceled, which removes the task.
        if (downloader != null && downloader.isRunning()) {
            downloader.cancel();
        } else {
            // When idle, the same cleanup is done here directly.
            manager.dao.delete(fileName);
            new File(dir, fileName).delete();
            manager.remove(this);
        }
    }

    @Override
    public synchronized void onDestroyed(String key, Downloader d) {
        // Checks identity, so an old downloader ending after a restart does not clear the new one.
        if (downloader == d) {
            downloader = null;
        }
    }

    private void post(Runnable r) {
        manager.mainHandler.post(r);
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onConnected(final long total, boolean isRangeSupport) {
        // Runs on the executor thread that made the connection.
        length = total;
        long done = 0;
        // Sums the rows saved for this name, which the downloader reads after this event to decide
        // whether to reuse them.
        for (ThreadInfo info : manager.dao.getThreadInfos(fileName)) {
            done += info.getFinished();
        }
        final long downloaded = done;
        post(new Runnable() {
            @Override
            public void run() {
                // For example, 300 of 1200 bytes gives 25. min keeps the figure at 100 or below if
                // the saved bytes exceed the total.
                int pro = total > 0 ? (int) (Math.min(downloaded, total) * 100 / total) : 0;
                for (TaskListener l : new ArrayList<>(listeners)) {
                    l.notifyStart(fileName, dir, fileName, total, downloaded, pro);
                }
            }
        });
    }

    @Override
    public void onProgress(final long finished, final long total, final int percent) {
        // Called inside the downloader's synchronized progress method, so slow listeners stall all
        // parts.
        for (TaskListener l : new ArrayList<>(listeners)) {
            l.notifyProgressInBackThread(fileName, percent, finished, total);
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (TaskListener l : new ArrayList<>(listeners)) {
                    l.notifyProgress(fileName, percent, finished, total);
                }
            }
        });
    }

    @Override
    public void onCompleted() {
        // Removed first so a new addTask for this name creates a fresh task.
        manager.remove(this);
        post(new Runnable() {
            @Override
            public void run() {
                // Falls back to the file's size on disk when the server gave no length.
                long size = length > 0 ? length : new File(dir, fileName).length();
                for (TaskListener l : new ArrayList<>(listeners)) {
                    l.notifyFinish(fileName, dir, fileName, size);
                }
            }
        });
    }

    @Override
    public void onDownloadPaused() {
    }

    @Override
    public void onDownloadCanceled() {
        // Listeners receive no event for a cancel.
        manager.remove(this);
    }

    @Override
    public void onFailed(final DownloadException e) {
        post(new Runnable() {
            @Override
            public void run() {
                for (TaskListener l : new ArrayList<>(listeners)) {
                    l.notifyError(fileName, e);
                }
            }
        });
    }
}
