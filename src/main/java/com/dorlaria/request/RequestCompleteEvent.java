/*
 * Posted on success; requestFlag is the caller's token, handed back unchanged.
 */
package com.dorlaria.request;

/**
 * 请求成功事件，what为请求码
 */
public class RequestCompleteEvent {
    public int what;
    public Object requestFlag;
    /** 多为HashMap<String,Object>，RequestUtils.rest时为JSONObject */
    public Object response;
}
