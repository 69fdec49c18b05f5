/*
 * Fluent base for request builders: chained setters collect url, headers and id. build then
 * creates the OkHttp Request.Builder from them, lets the subclass attach the method and body, and
 * wraps the result in a RequestCall.
 */
package com.dorlaria.okhttp.builder;

import com.dorlaria.okhttp.RequestCall;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

/**
 * 请求构建基类
 */
public abstract class OkHttpRequestBuilder {

    protected String url;
    protected Map<String, String> headers;
    protected int id;

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** null 表示不加请求头 */
    public OkHttpRequestBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public OkHttpRequestBuilder id(int id) {
        this.id = id;
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().url(url);
        // An empty map is treated like null and leaves the request without custom headers.
        if (headers != null && !headers.isEmpty()) {
            builder.headers(Headers.of(headers));
        }
        return new RequestCall(buildRequest(builder), id);
    }

    protected abstract Request buildRequest(Request.Builder builder);
}
