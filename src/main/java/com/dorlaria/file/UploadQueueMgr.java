/*
 * Uploads files one at a time on one shared background thread. Each file is saved as PENDING and
 * then queued. The runnable checks the file and the network and posts it as a multipart form. On
 * success it copies the server's JSON fields into the entity. Every path ends by saving a status
 * and sending a notify event: progress, complete or exception.
 */
package com.dorlaria.file;

import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.request.UrlConstants;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 上传队列：文件依次以 multipart（字段 fileInfo）传到 MP_UPLOAD_URL，
 * 进度、完成、失败都以 UploadNotifyEvent 发出。所有实例共用一个队列。
 */
public class UploadQueueMgr {

    public static final String ACTION_PROGRESS = "com.sie.mp.file.upload.updateProgress";
    public static final String ACTION_COMPLETE = "com.sie.mp.file.upload.complete";
    public static final String ACTION_EXCEPTION = "com.sie.mp.file.upload.exception";

    private static UploadQueueMgr instance;
    /**
     * Static and single-threaded, so uploads from every instance run one after another in the
     * order they were added.
     */
    private static final ExecutorService queue = Executors.newSingleThreadExecutor();
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    /**
     * Lazily created singleton. synchronized stops two threads from creating two instances.
     */
    public static synchronized UploadQueueMgr getIntance() {
        if (instance == null) {
            instance = new UploadQueueMgr();
        }
        return instance;
    }

    public UploadQueueMgr() {
    }

    /**
     * 记为 PENDING 后排队上传
     */
    public void addPendingFile(MpPhysicalFiles file) {
        if (file == null) {
            return;
        }
        file.uploadStatus = "PENDING";
        // Saved with code 8 (add or update) before queueing, so the PENDING record exists even if
        // the app stops before the upload starts.
        DAOUtils.saveEntity(file, 8);
        UploadRunnable r = new UploadRunnable();
        r.setFile(file);
        queue.execute(r);
    }

    static class UploadRunnable extends AbstractUploadRunnable {

        private int lastPercent = -1;

        @Override
        public void run() {
            // A null path becomes an empty path, which does not exist, so it ends in
            // FILE_NOT_FOUND instead of throwing.
            File local = new File(file.localPath == null ? "" : file.localPath);
            if (!local.exists()) {
                fail("FILE_NOT_FOUND");
                return;
            }
            if (!assertNetwork()) {
                fail("NO_NETWORK");
                return;
            }
            final long total = local.length();
            // total is taken from the file once and used as the base for every progress
            // percentage.
            RequestBody fileBody = new CountingBody(RequestBody.create(MediaType.parse("application/octet-stream"), local), total);
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("fileInfo", file.fileName == null ? local.getName() : file.fileName, fileBody)
                    .build();
            Request request = new Request.Builder().url(UrlConstants.MP_UPLOAD_URL).post(body).build();
            String reply = null;
            // execute() is synchronous, so the body is written and progress is reported on this
            // queue thread. try-with-resources closes the response.
            try (Response response = client.newCall(request).execute()) {
                if (response.body() != null) {
                    reply = response.body().string();
                }
            } catch (IOException e) {
                fail(e.getMessage());
                return;
            }
            // The raw reply is passed as the failure message, so the stored and sent error text is
            // the server's answer.
            if (!checkUploadResult(reply)) {
                fail(reply);
                return;
            }
            try {
                JSONObject obj = new JSONObject(reply);
                // Each opt call falls back to the current value, so fields missing from the reply
                // keep what the entity already had.
                file.fileId = obj.optLong("fileId", file.fileId);
                file.filePath = obj.optString("filePath", file.filePath);
                file.webPath = obj.optString("webPath", file.webPath);
                if (obj.has("extName")) {
                    file.extName = obj.optString("extName");
                }
                // realName is filled only if empty, so a name set before upload is kept.
                if (file.realName == null) {
                    file.realName = obj.optString("fileName", file.fileName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            saveFileStatus("COMPLETE", null, total);
            notifyFileStatusChange(ACTION_COMPLETE, null);
        }

        private void fail(String msg) {
            // Stores the bytes sent so far, so the failure record shows how far the upload got.
            saveFileStatus("EXCEPTION", msg, file.uploadSize);
            notifyFileStatusChange(ACTION_EXCEPTION, msg);
        }

        /** 每上传 1% 发一次进度 */
        private void onProgress(long written, long total) {
            // Integer percent. For example, 512 of 1000 bytes gives 51. A total of 0 or less
            // counts as 100.
            int percent = total <= 0 ? 100 : (int) (written * 100 / total);
            // Events go out only when the whole percent changes, which caps them at about 101 per
            // file no matter how many chunks are written.
            if (percent != lastPercent) {
                lastPercent = percent;
                file.uploadSize = written;
                file.uploadStatus = "PROGRESS";
                notifyFileStatusChange(ACTION_PROGRESS, null);
            }
        }

        /** 统计已写出字节的请求体 */
        private class CountingBody extends RequestBody {
            private final RequestBody delegate;
            private final long total;

            CountingBody(RequestBody delegate, long total) {
                this.delegate = delegate;
                this.total = total;
            }

            @Override
            public MediaType contentType() {
                return delegate.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return delegate.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Counts bytes as they pass through to OkHttp's sink. The outer buffer only
                // forwards them on flush or when it fills, so counts arrive in chunks.
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written = 0;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        onProgress(written, total);
                    }
                });
                delegate.writeTo(counting);
                // Flushes what is left in the outer buffer, so the last bytes reach the real sink
                // and the last progress event is sent.
                counting.flush();
            }
        }
    }
}
