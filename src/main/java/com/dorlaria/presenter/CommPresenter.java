/*
 * Base contract whose single method registers a presenter's request handlers.
 */
package com.dorlaria.presenter;

public interface CommPresenter {
    /**
     * 注册请求
     */
    void registerRequestHandler();
}
