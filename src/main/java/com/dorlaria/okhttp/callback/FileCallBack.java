/*
 * Download callback whose parse step streams the response body into destFileDir/destFileName,
 * creating the directory if needed, and returns that File for onResponse. While copying, it posts
 * inProgress updates to the main thread, limited to roughly one per percent of progress.
 */
package com.dorlaria.okhttp.callback;

import com.dorlaria.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 下载到 destFileDir/destFileName，进度在主线程回调
 */
public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        // contentLength is -1 when the server sends no length. Progress then stays 0, and the
        // check below lets only the first chunk report.
        final long total = response.body().contentLength();
        long sum = 0;
        long start = System.currentTimeMillis();
        // Starting at -1 makes the first chunk always report.
        float posted = -1;
        byte[] buf = new byte[2048];
        InputStream is = response.body().byteStream();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                final float progress = total > 0 ? sum * 1.0f / total : 0;
                // 每1%回调一次
                if (progress - posted < 0.01f && progress < 1f) {
                    continue;
                }
                posted = progress;
                // The floor of 1 ms avoids division by zero when the first chunk arrives in the
                // same millisecond. Speed is in bytes per second; e.g. 500000 bytes in 250 ms
                // gives 2000000.
                long elapsed = Math.max(1, System.currentTimeMillis() - start);
                final long speed = sum * 1000 / elapsed;
                // progress, total and speed are final copies, so the posted Runnable reports this
                // chunk's values.
                OkHttpUtils.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total, id, speed);
                    }
                });
            }
            fos.flush();
        } finally {
            // Both streams are closed even when a read or write throws. The exception then
            // propagates to OkHttpUtils.execute, which routes it to onError.
            is.close();
            fos.close();
        }
        return file;
    }
}
