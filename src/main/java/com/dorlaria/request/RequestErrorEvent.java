/*
 * Posted on failure; exception is null when the server answered with an error code.
 */
package com.dorlaria.request;

import java.util.HashMap;

/**
 * 请求失败事件，what为请求码
 */
public class RequestErrorEvent {
    public int what;
    public Object requestFlag;
    public String errMsg;
    public Exception exception;
    /** 发送请求时的参数 */
    public HashMap<String, Object> parameters;
}
