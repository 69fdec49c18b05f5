/*
 * Volley JSON-object request that can carry a request body given as a raw string instead of a
 * JSONObject, and that also serves as a factory. Each constructor mirrors a JsonObjectRequest one,
 * and the String-body variant keeps the text for getBody. The abstract getJsonObjectRequest
 * overloads let a subclass instance built with the no-argument constructor create fully set-up
 * requests of its own type for the same argument combinations.
 */
package com.dorlaria.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * JSON请求基类，同时作为工厂：getJsonObjectRequest(...) 由子类返回新的请求实例
 */
public abstract class AbstractJsonObjectRequest extends JsonObjectRequest {

    /** 以字符串给出的请求体，为null时用JSONObject请求体 */
    private String requestBody;

    /** 仅用作工厂的实例 */
    public AbstractJsonObjectRequest() {
        // super needs a method, so GET fills that slot; the url, body and both listeners are null.
        super(Request.Method.GET, null, null, null, null);
    }

    public AbstractJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public AbstractJsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
    }

    public AbstractJsonObjectRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        // The JSONObject body is null here. If requestBody is null too, getBody falls back to the
        // JSON path and the request has no body.
        super(method, url, null, listener, errorListener);
        this.requestBody = requestBody;
    }

    public AbstractJsonObjectRequest(String url, JSONObject jsonRequest,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Volley's url-only constructors pick the method themselves: POST when jsonRequest is
        // non-null, GET otherwise.
        super(url, jsonRequest, listener, errorListener);
    }

    public AbstractJsonObjectRequest(String url, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    public byte[] getBody() {
        // Without a string body, the JSONObject path is used, and Volley serializes that itself.
        if (requestBody == null) {
            return super.getBody();
        }
        try {
            // Encodes with Volley's protocol charset, UTF-8; if that fails, the platform default
            // charset is used.
            return requestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return requestBody.getBytes();
        }
    }

    /**
     * Each factory overload mirrors the constructor with the same parameter list.
     */
    public abstract AbstractJsonObjectRequest getJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    public abstract AbstractJsonObjectRequest getJsonObjectRequest(int method, String url,
                                                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    public abstract AbstractJsonObjectRequest getJsonObjectRequest(int method, String url, String requestBody,
                                                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    public abstract AbstractJsonObjectRequest getJsonObjectRequest(String url, JSONObject jsonRequest,
                                                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    public abstract AbstractJsonObjectRequest getJsonObjectRequest(String url,
                                                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);
}
