/*
 * POST builder that collects form parameters and file parts. It picks a URL-encoded form body when
 * no files were added and a multipart/form-data body otherwise. Parameters keep their insertion
 * order, and a repeated key keeps only its last value.
 */
package com.dorlaria.okhttp.builder;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 表单 POST，有文件时为 multipart
 */
public class PostFormBuilder extends OkHttpRequestBuilder {

    /**
     * Each entry is {field name, filename, File}, and buildRequest casts the elements back in that
     * order.
     */
    private final List<Object[]> files = new ArrayList<Object[]>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new Object[]{name, filename, file});
        return this;
    }

    public PostFormBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // Text fields go into the multipart body before any file part, in insertion order.
            for (Map.Entry<String, String> e : params.entrySet()) {
                multi.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Object[] f : files) {
                String filename = (String) f[1];
                // The MIME type is guessed from the filename extension; e.g. a .jpg name gives
                // image/jpeg. An unknown extension yields null, which falls back to
                // application/octet-stream.
                String mime = URLConnection.getFileNameMap().getContentTypeFor(filename);
                multi.addFormDataPart((String) f[0], filename,
                        RequestBody.create(MediaType.parse(mime == null ? "application/octet-stream" : mime), (File) f[2]));
            }
            body = multi.build();
        }
        return builder.post(body).build();
    }
}
