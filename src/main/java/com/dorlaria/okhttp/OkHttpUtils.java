/*
 * Central entry point for HTTP calls: the static get() and post() hand out request builders, and
 * their RequestCall takes the shared client from the lazily created singleton and passes the call
 * to execute(), which enqueues it. Responses are parsed on OkHttp's callback thread through
 * Callback.parseNetworkResponse. Each success or failure is then posted to the main thread through
 * one Handler. With a null callback the call still runs, but no result is delivered.
 */
package com.dorlaria.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.dorlaria.okhttp.builder.GetBuilder;
import com.dorlaria.okhttp.builder.PostFormBuilder;
import com.dorlaria.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * okhttp3 的简单封装：OkHttpUtils.get().url(..).build().execute(callback)，回调在主线程
 */
public class OkHttpUtils {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile OkHttpUtils instance;

    private final OkHttpClient okHttpClient;
    /**
     * Bound to the main looper, so anything passed to runOnMain runs on the UI thread whichever
     * thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        // getInstance passes null, so requests use this default client with 30 s connect and 60 s
        // read timeouts.
        okHttpClient = client != null ? client : new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils(null);
                }
            }
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public void runOnMain(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * 异步执行，响应在后台线程解析（如写文件），结果回到主线程
     */
    public void execute(final Call call, final int id, final Callback callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                sendFail(c, e, id, callback);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    // A call cancelled after its response arrived is reported as an error and not
                    // parsed.
                    if (c.isCanceled()) {
                        sendFail(c, new IOException("Canceled!"), id, callback);
                    } else if (!response.isSuccessful()) {
                        // A status outside 2xx becomes an IOException that carries the code; e.g.
                        // a 404 reaches onError with that message.
                        sendFail(c, new IOException("request failed, response's code is : " + response.code()), id, callback);
                    } else {
                        // Parsing runs here on the background thread, so slow work such as writing
                        // a download to disk stays off the UI; the result is captured and handed
                        // to onResponse on the main thread.
                        final Object o = callback == null ? null : callback.parseNetworkResponse(response, id);
                        if (callback != null) {
                            runOnMain(new Runnable() {
                                @SuppressWarnings("unchecked")
                                @Override
                                public void run() {
                                    callback.onResponse(o, id);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Exceptions thrown by parseNetworkResponse are routed to onError as well.
                    sendFail(c, e, id, callback);
                } finally {
                    // Closing the body in finally releases it on every branch, including after
                    // parsing has consumed it.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * Failures with no callback are dropped silently.
     */
    private void sendFail(final Call call, final Exception e, final int id, final Callback callback) {
        if (callback == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
