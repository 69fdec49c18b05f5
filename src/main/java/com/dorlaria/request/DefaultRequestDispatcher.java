/*
 * Moves each request off the calling thread: sendRequest turns its data array into a parameter map
 * and queues dispatch on a pool of four daemon threads. dispatch asks RequestCenter for the
 * executors registered for the request code and offers the request to each in order until one
 * returns true. When none accepts it, or an exception escapes, a RequestErrorEvent with the code,
 * flag, parameters and message is posted on the default EventBus.
 */
package com.dorlaria.request;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 默认请求分发器。执行器在后台线程运行：RequestUtils.syncRest 阻塞等待主线程投递的Volley结果，
 * 在主线程执行会死锁。
 */
public class DefaultRequestDispatcher implements IReuqestDispater {

    /**
     * Daemon threads keep the pool from holding the process open. At most four requests run at
     * once, and further ones wait in the pool's queue.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "request-dispatcher");
            t.setDaemon(true);
            return t;
        }
    });

    @Override
    public void sendRequest(int requestCode, Object[] data) {
        // This overload passes a null flag, so its error events carry no flag.
        sendRequest(null, requestCode, data);
    }

    @Override
    public void sendRequest(final Object requestFlag, final int requestCode, Object[] data) {
        // Parameters are built on the caller's thread before queuing. A single-HashMap argument is
        // used as it is, so the executor sees any later change the caller makes to that map.
        final HashMap<String, Object> parameters = buildParameters(data);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                dispatch(requestFlag, requestCode, parameters);
            }
        });
    }

    /**
     * 依次尝试注册的执行器，直到有一个处理；都不处理时发出RequestErrorEvent
     */
    protected void dispatch(Object requestFlag, int requestCode, HashMap<String, Object> parameters) {
        try {
            List<IRequestExecutor> executors = RequestCenter.getInstance().getExecutors(requestCode);
            for (IRequestExecutor executor : executors) {
                // The first executor that returns true ends the chain, and later ones are never
                // called for this request.
                if (executor.executor(requestCode, requestFlag, parameters)) {
                    return;
                }
            }
            // An empty executor list also ends up here.
            postError(requestFlag, requestCode, parameters, "no handler for request " + requestCode, null);
        } catch (Exception e) {
            e.printStackTrace();
            // e.getMessage() may be null; the exception itself is passed along in the event.
            postError(requestFlag, requestCode, parameters, e.getMessage(), e);
        }
    }

    private void postError(Object requestFlag, int requestCode, HashMap<String, Object> parameters, String errMsg, Exception e) {
        RequestErrorEvent event = new RequestErrorEvent();
        event.what = requestCode;
        event.requestFlag = requestFlag;
        event.parameters = parameters;
        event.errMsg = errMsg;
        event.exception = e;
        EventBus.getDefault().post(event);
    }

    /**
     * {"userId", 1L, "page", page} 或 {HashMap} 转为参数表；末尾无值的键忽略
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> buildParameters(Object[] data) {
        // A lone HashMap is returned as the same object, not copied.
        if (data != null && data.length == 1 && data[0] instanceof HashMap) {
            return (HashMap<String, Object>) data[0];
        }
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        if (data != null) {
            // Reads key/value pairs, and keys go through String.valueOf, so null becomes "null"
            // and 7 becomes "7". E.g. {"userId", 1L, "page"} yields {userId=1} and drops the
            // trailing key. A repeated key keeps its last value.
            for (int i = 0; i + 1 < data.length; i += 2) {
                parameters.put(String.valueOf(data[i]), data[i + 1]);
            }
        }
        return parameters;
    }
}
