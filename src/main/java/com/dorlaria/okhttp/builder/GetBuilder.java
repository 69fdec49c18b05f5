/*
 * Request builder that finishes the shared URL and header setup as a plain GET.
 */
package com.dorlaria.okhttp.builder;

import okhttp3.Request;

/**
 * GET 请求
 */
public class GetBuilder extends OkHttpRequestBuilder {

    @Override
    protected Request buildRequest(Request.Builder builder) {
        return builder.get().build();
    }
}
