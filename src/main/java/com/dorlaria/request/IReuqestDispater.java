package com.dorlaria.request;

/**
 * 请求分发：按请求码找到执行器，结果经EventBus以RequestCompleteEvent/RequestErrorEvent返回
 */
public interface IReuqestDispater {

    /**
     * @param requestFlag 调用方标识，原样带回事件
     * @param data        键值对交替排列，或只含一个HashMap
     */
    void sendRequest(Object requestFlag, int requestCode, Object[] data);

    void sendRequest(int requestCode, Object[] data);
}
