/*
 * A handler for request codes; it returns true when it has handled the code.
 */
package com.dorlaria.request;

import java.util.HashMap;

/**
 * 请求执行器，处理了该请求码返回true
 */
public interface IRequestExecutor {

    boolean executor(int code, Object requestFlag, HashMap<String, Object> parameters);
}
