/*
 * Pairs a built Request with a caller-chosen id. execute creates the OkHttp Call from the shared
 * client and enqueues it, and keeps the Call so that cancel can abort it later.
 */
package com.dorlaria.okhttp;

import com.dorlaria.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 构建好的请求，execute 异步发送
 */
public class RequestCall {

    private final Request request;
    private final int id;
    private Call call;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public void execute(Callback callback) {
        call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        OkHttpUtils.getInstance().execute(call, id, callback);
    }

    /**
     * Does nothing before execute has run.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    public Call getCall() {
        return call;
    }
}
