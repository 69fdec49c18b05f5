/*
 * Contract for request results: parseNetworkResponse converts the response off the main thread.
 * Its value, or any failure, is then delivered to onResponse or onError on the main thread, and
 * the request id is passed back to each.
 */
package com.dorlaria.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求回调：parseNetworkResponse 在后台线程，其余在主线程
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * @param progress 0~1
     * @param speed    字节/秒
     */
    public void inProgress(float progress, long total, int id, long speed) {
    }
}
