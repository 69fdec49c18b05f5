/*
 * Runs one download over HTTP on a shared executor. start raises the started and connecting events
 * and queues connect. connect probes the length and range support with a Range request, then
 * startParts either reuses the saved breakpoint rows or splits the file into fresh parts and
 * queues one downloadPart per part. Parts write into one file at their own offsets and add to a
 * shared byte counter. pause and cancel only change the volatile status, which workers check after
 * each read. The last part to end calls finish, which reports the outcome once from the final
 * status and then tells the destroyed listener.
 */
package com.dorlaria.mutildownload.interfaces.impl;

import com.dorlaria.mutildownload.DownloadConfiguration;
import com.dorlaria.mutildownload.DownloadException;
import com.dorlaria.mutildownload.DownloadRequest;
import com.dorlaria.mutildownload.db.ThreadInfo;
import com.dorlaria.mutildownload.db.ThreadInfoDao;
import com.dorlaria.mutildownload.interfaces.DownloadResponse;
import com.dorlaria.mutildownload.interfaces.Downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 多线程 HTTP 下载：先连接取得长度和是否支持 Range，支持时按配置的线程数分段并发下载，
 * 每段进度存入 ThreadInfoDao 以便暂停后续传；不支持时单线程整体下载。
 */
public class DownloaderImpl implements Downloader {

    private static final int STATUS_CONNECTING = 1;
    private static final int STATUS_DOWNLOADING = 2;
    private static final int STATUS_COMPLETED = 3;
    private static final int STATUS_PAUSED = 4;
    private static final int STATUS_CANCELED = 5;
    private static final int STATUS_FAILED = 6;
    /**
     * Milliseconds, used for both the connect and read timeouts.
     */
    private static final int TIMEOUT = 15000;

    private final DownloadRequest request;
    private final DownloadResponse response;
    private final ExecutorService executor;
    private final ThreadInfoDao dao;
    private final String tag;
    private final DownloadConfiguration config;
    private final OnDownloaderDestroyedListener listener;

    /**
     * Written by caller threads through pause and cancel, and read by workers after every buffer,
     * so it must be volatile.
     */
    private volatile int status;
    /**
     * file, length and rangeSupport are set in connect before startParts submits the parts.
     * Executor submission makes those writes visible to the part threads.
     */
    private File file;
    private long length;
    private boolean rangeSupport;
    /**
     * Bytes written across all parts, including bytes restored from saved rows.
     */
    private final AtomicLong finished = new AtomicLong();
    /**
     * Parts that have not ended. Whichever part brings it to zero calls finish.
     */
    private final AtomicInteger running = new AtomicInteger();
    /**
     * Written by failing parts, and by finish's default branch when the status is not a known
     * outcome.
     */
    private volatile DownloadException error;
    /**
     * Starts at -1 so the first progress call is always reported, even at 0%.
     */
    private int lastPercent = -1;

    public DownloaderImpl(DownloadRequest request, DownloadResponse response, ExecutorService executor, ThreadInfoDao dao,
                          String tag, DownloadConfiguration config, OnDownloaderDestroyedListener listener) {
        this.request = request;
        this.response = response;
        this.executor = executor;
        this.dao = dao;
        this.tag = tag;
        this.config = config;
        this.listener = listener;
    }

    @Override
    public boolean isRunning() {
        return status == STATUS_CONNECTING || status == STATUS_DOWNLOADING;
    }

    @Override
    public void start() {
        // Set before the connect job is queued, so a pause during connecting is seen by isRunning
        // and honoured.
        status = STATUS_CONNECTING;
        response.onStarted();
        // Both events are raised on the caller's thread before any network work starts.
        response.onConnecting();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    @Override
    public void pause() {
        if (isRunning()) {
            // Only a running download can be paused, so a finished or failed one keeps its final
            // status.
            status = STATUS_PAUSED;
        }
    }

    @Override
    public void cancel() {
        // Unconditional. The new status takes effect at the next check in connect or after the
        // next read in a part.
        status = STATUS_CANCELED;
    }

    private void connect() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Asking for bytes=0- tests range support: 206 means the server honours ranges, while
            // 200 means it ignored the header and sends the whole body.
            conn.setRequestProperty("Range", "bytes=0-");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new DownloadException("HTTP " + code);
            }
            rangeSupport = code == HttpURLConnection.HTTP_PARTIAL;
            // getContentLength returns an int and gives -1 for an unknown or very large length.
            // The header is then parsed again as a long.
            length = conn.getContentLength();
            if (length <= 0) {
                length = parseLength(conn.getHeaderField("Content-Length"));
            }
        } catch (DownloadException e) {
            error = e;
        } catch (IOException e) {
            error = new DownloadException("connect failed: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (error != null) {
            status = STATUS_FAILED;
            finish();
            return;
        }
        // Paused or cancelled while connecting: finish reports that outcome and no parts are
        // started.
        if (status != STATUS_CONNECTING) {
            finish();
            return;
        }
        response.onConnected(length, rangeSupport);
        File folder = request.getFolder();
        // The folder is created when missing before the target file is opened.
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        file = new File(folder, request.getFileName());
        status = STATUS_DOWNLOADING;
        startParts();
    }

    private static long parseLength(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 按已保存的断点（同一地址、与本次长度一致且文件还在时）或新分段启动各段
     */
    private void startParts() {
        List<ThreadInfo> infos = new ArrayList<>();
        // Saved progress can only be reused when the server honours ranges and the length is
        // known.
        if (rangeSupport && length > 0) {
            List<ThreadInfo> saved = dao.getThreadInfos(tag);
            long savedLength = 0;
            for (ThreadInfo info : saved) {
                // Adds the inclusive sizes of the saved parts: [0,49] and [50,99] give 50 + 50 =
                // 100, matching a length of 100.
                savedLength += info.getEnd() - info.getStart() + 1;
            }
            // Saved parts are reused only if they exist, cover exactly this length, the file still
            // exists and part 0 was for the same address. Otherwise the old rows and file are
            // discarded.
            if (!saved.isEmpty() && savedLength == length && file.exists() && request.getUrl().equals(saved.get(0).getUri())) {
                infos = saved;
            } else {
                dao.delete(tag);
                if (file.exists()) {
                    file.delete();
                }
                // Uses at least one part, even if the configuration says 0 or less.
                int threadNum = Math.max(1, config.getThreadNum());
                long block = length / threadNum;
                for (int i = 0; i < threadNum; i++) {
                    long start = i * block;
                    // The last part takes the remainder. Length 10 with 3 parts gives block 3 and
                    // parts [0,2], [3,5], [6,9]. Length 2 with 3 parts gives block 0 and parts
                    // [0,-1], [0,-1], [0,1], and the first two end at once in downloadPart.
                    long end = i == threadNum - 1 ? length - 1 : start + block - 1;
                    ThreadInfo info = new ThreadInfo(i, tag, request.getUrl(), start, end, 0);
                    dao.insert(info);
                    infos.add(info);
                }
            }
        } else {
            dao.delete(tag);
            // Without ranges, one part covers the whole body and no row is stored for it. Its end
            // is never sent as a Range.
            infos.add(new ThreadInfo(0, tag, request.getUrl(), 0, length - 1, 0));
            if (file.exists()) {
                file.delete();
            }
        }
        long done = 0;
        for (ThreadInfo info : infos) {
            done += info.getFinished();
        }
        // Seeds the shared counter with restored bytes, so progress continues from the resumed
        // amount.
        finished.set(done);
        // Set before any part is submitted, so a part that ends at once cannot bring the count to
        // zero early.
        running.set(infos.size());
        for (final ThreadInfo info : infos) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    downloadPart(info);
                }
            });
        }
    }

    private void downloadPart(ThreadInfo info) {
        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        InputStream is = null;
        long pos = info.getStart() + info.getFinished();
        try {
            // The part is already complete. The finally block still saves the row and counts the
            // part down.
            if (rangeSupport && pos > info.getEnd()) {
                return;
            }
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (rangeSupport) {
                // Requests only the unfinished tail of this part, with an inclusive end.
                conn.setRequestProperty("Range", "bytes=" + pos + "-" + info.getEnd());
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            raf = new RandomAccessFile(file, "rw");
            // Each part opens its own RandomAccessFile on the shared file and writes only inside
            // its range.
            raf.seek(pos);
            is = conn.getInputStream();
            byte[] buf = new byte[8192];
            int len;
            long unsaved = 0;
            while ((len = is.read(buf)) != -1) {
                // Checked after a read and before the write. On pause or cancel, that chunk is
                // dropped without being counted, so finished still matches the bytes on disk.
                if (status != STATUS_DOWNLOADING) {
                    break;
                }
                raf.write(buf, 0, len);
                info.setFinished(info.getFinished() + len);
                unsaved += len;
                // Saves at most once per 256 KiB, so after a crash at most that much of a part is
                // fetched again.
                if (rangeSupport && unsaved >= 256 * 1024) {
                    dao.update(tag, info.getId(), info.getFinished());
                    unsaved = 0;
                }
                // Passes the running total after adding this chunk. For example, parts at 300 and
                // 200 report 500.
                progress(finished.addAndGet(len));
            }
        } catch (IOException e) {
            // I/O errors after a pause or cancel are ignored, so the status the caller chose is
            // kept.
            if (status == STATUS_DOWNLOADING) {
                error = new DownloadException("download failed: " + e.getMessage(), e);
                status = STATUS_FAILED;
            }
        } finally {
            if (rangeSupport) {
                // Saves the exact count on every exit, so a pause or failure can later resume from
                // this point.
                dao.update(tag, info.getId(), info.getFinished());
            }
            close(is);
            close(raf);
            if (conn != null) {
                conn.disconnect();
            }
            // Only the last part to end reports the outcome, so finish runs once for the parts.
            if (running.decrementAndGet() == 0) {
                finish();
            }
        }
    }

    /**
     * Synchronized because parts call it at once. lastPercent must be read and updated together so
     * each percent is reported once.
     */
    private synchronized void progress(long done) {
        // For example, done 512 of length 2048 gives 25. An unknown length always gives 0.
        int percent = length > 0 ? (int) (done * 100 / length) : 0;
        if (percent != lastPercent) {
            lastPercent = percent;
            response.onProgress(done, length, percent);
        }
    }

    /**
     * 所有段结束后按状态收尾
     */
    private void finish() {
        switch (status) {
            case STATUS_DOWNLOADING:
                status = STATUS_COMPLETED;
                // Completed downloads drop their rows, so the next start with this tag splits the
                // file afresh.
                dao.delete(tag);
                response.onCompleted();
                break;
            case STATUS_PAUSED:
                // Paused downloads keep both the rows and the partial file for resuming.
                response.onDownloadPaused();
                break;
            case STATUS_CANCELED:
                dao.delete(tag);
                if (file != null && file.exists()) {
                    file.delete();
                }
                response.onDownloadCanceled();
                break;
            // Covers STATUS_FAILED. A generic exception is used when no error was recorded.
            default:
                status = STATUS_FAILED;
                response.onFailed(error != null ? error : new DownloadException("download failed"));
                break;
        }
        // Called after the outcome event on every path, so the owner can let go of this
        // downloader.
        if (listener != null) {
            listener.onDestroyed(tag, this);
        }
    }

    /**
     * Close failures are ignored so the remaining cleanup in the caller's finally still runs.
     */
    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }
}
