/*
 * Callback whose parse step reads the whole response body into one String off the main thread.
 */
package com.dorlaria.okhttp.callback;

import okhttp3.Response;

/**
 * 响应体作为字符串
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
