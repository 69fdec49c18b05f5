/*
 * Process-wide registry of download tasks keyed by file name. It owns what every task shares: the
 * configuration, a fixed thread pool for connects and parts, a main-thread Handler and the
 * breakpoint DAO. addTask reuses a task only when the name and address both match. A task removes
 * itself through remove once it completes or is cancelled.
 */
package com.dorlaria.mutildownload.manager;

import android.os.Handler;
import android.os.Looper;

import com.dorlaria.app.VPClient;
import com.dorlaria.mutildownload.DownloadConfiguration;
import com.dorlaria.mutildownload.db.ThreadInfoDao;
import com.dorlaria.mutildownload.util.MutiDowL;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载任务管理：同一任务名（文件名）只保留一个 DownloadTask
 */
public class DownloadTaskManager {

    private static DownloadTaskManager instance;

    final DownloadConfiguration config = new DownloadConfiguration();
    /**
     * Every task's connect job and parts share this pool. Parts beyond its size wait in the queue.
     */
    final ExecutorService executor = Executors.newFixedThreadPool(config.getMaxThreadNum());
    /**
     * Bound to the main looper, so tasks post listener events to the UI thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ThreadInfoDao dao;
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();

    private DownloadTaskManager() {
        dao = new ThreadInfoDao(VPClient.getInstance().getApplicationContext());
    }

    /**
     * Created lazily, and the lock makes sure only one instance is created.
     */
    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    /**
     * @param url      下载地址
     * @param dir      保存目录
     * @param fileName 文件名，也是任务名
     * @param tag      调用方的附加标记
     */
    public synchronized DownloadTask addTask(String url, String dir, String fileName, Object tag) {
        DownloadTask task = tasks.get(fileName);
        // Same name and address: the existing task is returned, and the dir and tag of this call
        // are ignored.
        if (task == null || !task.url.equals(url)) {
            // An earlier task of the same name but another address would write the same file and
            // breakpoint rows: it is paused first.
            if (task != null) {
                task.stop();
            }
            task = new DownloadTask(this, url, dir, fileName, tag);
            // Replaces the entry. When the old task later calls remove, the identity check leaves
            // the new entry in place.
            tasks.put(fileName, task);
        }
        return task;
    }

    public void start(DownloadTask task) {
        // A running task is only logged, not restarted.
        if (task.isDownloading()) {
            MutiDowL.w("Task has been started!");
            return;
        }
        task.start();
    }

    synchronized void remove(DownloadTask task) {
        // Removes the entry only if it still maps to this exact task.
        if (tasks.get(task.fileName) == task) {
            tasks.remove(task.fileName);
        }
    }
}
