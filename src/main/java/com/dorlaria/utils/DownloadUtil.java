/*
 * One shared instance wraps an OkHttpClient and a main-thread Handler. download enqueues a GET
 * with optional User-Agent and Cookie headers and streams the body into dir/fileName on OkHttp's
 * worker thread. Progress, success or failure are then posted to the listener on the main thread.
 * openFile hands a file to another app through a FileProvider URI, and getLastName turns a MIME
 * type into an extension.
 */
package com.dorlaria.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * H5 页面里的文件下载（okhttp），回调在主线程
 */
public class DownloadUtil {

    /**
     * Every method of this listener is called through the main-thread handler, never from the
     * network thread.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    /**
     * Lazily created, so all downloads share one client and its connection pool.
     */
    private static DownloadUtil instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper so listener calls made from OkHttp's thread can touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadUtil getInstance() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    /**
     * 由 mimeType 得到扩展名（带点），未知时为空串
     */
    public static String getLastName(String mimeType) {
        // For example "application/pdf" gives ".pdf". A null or unknown type gives "".
        String ext = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return ext == null ? "" : "." + ext;
    }

    /**
     * 用系统应用打开文件
     */
    public static boolean openFile(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        String name = file.getName();
        String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime == null ? "*/*" : mime);
        // NEW_TASK lets a non-Activity context start the viewer, and the read grant lets it open
        // the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public void download(String url, final String fileName, final String dir, String userAgent, String cookie,
                         final OnDownloadListener listener) {
        Request.Builder rb = new Request.Builder().url(url);
        // Empty or absent values add no header at all.
        if (!StringUtils.isNullOrEmpty(userAgent)) {
            rb.header("User-Agent", userAgent);
        }
        if (!StringUtils.isNullOrEmpty(cookie)) {
            rb.header("Cookie", cookie);
        }
        // enqueue returns at once. Both callbacks run on OkHttp's worker thread, which is why the
        // file work below is done there.
        client.newCall(rb.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellation all end in onDownloadFailed.
                failed(listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File folder = new File(dir);
                folder.mkdirs();
                final File file = new File(folder, fileName);
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // A non-2xx status or a missing body is turned into an exception and reported
                    // as failure. The output file is opened only after this check, so none is
                    // created then.
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length. Progress then stays 0
                    // until success is posted.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long sum = 0;
                    int len;
                    int last = -1;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Whole percent done: 5,000 of 20,000 bytes gives 25. It is posted only
                        // when it changes, so there is at most one post per percentage value.
                        final int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                        if (progress != last) {
                            last = progress;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloading(progress);
                                }
                            });
                        }
                    }
                    // Flushed before success is posted, so the listener sees the complete file.
                    fos.flush();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(file.getAbsolutePath());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any error while reading or writing is reported through the same main-thread
                    // failure path as a network error.
                    failed(listener);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ignored) {
                    }
                    // Closing in finally releases the connection on success, failure and the
                    // status check alike.
                    response.close();
                }
            }
        });
    }

    /**
     * Shared by onFailure and the catch block, so the listener always hears about failure on the
     * main thread.
     */
    private void failed(final OnDownloadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed();
            }
        });
    }
}
