/*
 * Handles the one request code it was built for. It checks the network, serializes the parameters
 * with Gson into a JSONObject, and calls RequestUtils.syncRest on MP_HOST plus op. toResponse then
 * converts the reply key by key: keys configured in results are parsed into their class, or a List
 * of it, and those marked save are pushed to DBSyncHandler before any event is posted. No network,
 * a server error and an exception each end in a RequestErrorEvent, and a matching code always
 * returns true.
 */
package com.dorlaria.request;

import com.android.volley.NoConnectionError;
import com.dorlaria.app.VPClient;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.utils.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 由res/xml请求配置生成的执行器，一行一个请求码：参数以JSON POST到 MP_HOST + op，
 * 返回的各键按配置转为bean或bean列表，其余键原样放入结果表。
 * errCode为"S"时发RequestCompleteEvent，否则发带errMsg的RequestErrorEvent。
 */
public class XmlRequestEntryPoint implements IRequestExecutor {

    /** 返回键的类型；save 的键在发事件前存入本地库（新增或更新） */
    public static class Result {
        final String className;
        final boolean list;
        final boolean save;
        /**
         * Resolved on first use and cached for later replies.
         */
        private Type type;

        public Result(String className, boolean list, boolean save) {
            this.className = className;
            this.list = list;
            this.save = save;
        }

        Type getType() throws ClassNotFoundException {
            if (type == null) {
                Class<?> clazz = Class.forName(className);
                // A list entry becomes List<clazz>; for example list with class Foo gives
                // List<Foo>. An unknown class name throws ClassNotFoundException, which executor
                // reports as an error event.
                type = list ? TypeToken.getParameterized(java.util.List.class, clazz).getType() : clazz;
            }
            return type;
        }
    }

    private final int code;
    private final String op;
    private final Map<String, Result> results;

    public XmlRequestEntryPoint(int code, String op, Map<String, Result> results) {
        this.code = code;
        this.op = op;
        this.results = results;
    }

    @Override
    public boolean executor(int code, Object requestFlag, HashMap<String, Object> parameters) {
        // A code this instance wasn't configured for is declined.
        if (code != this.code) {
            return false;
        }
        // Without a network the request is not sent; the error event carries a NoConnectionError,
        // and the call still counts as handled.
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            postError(requestFlag, parameters, "no network!", new NoConnectionError());
            return true;
        }
        try {
            // Date fields in the parameters are written as yyyy-MM-dd HH:mm:ss; null parameters
            // are sent as an empty JSON object.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JSONObject params = new JSONObject(gson.toJson(parameters == null ? new HashMap<String, Object>() : parameters, HashMap.class));
            JSONObject json = RequestUtils.syncRest(requestFlag, UrlConstants.MP_HOST + op, params);
            HashMap<String, Object> response = toResponse(gson, json);
            // errCode is compared without regard to case; a missing errCode becomes the text null
            // and so takes the error branch.
            if ("S".equalsIgnoreCase(String.valueOf(response.get("errCode")))) {
                RequestCompleteEvent evt = new RequestCompleteEvent();
                evt.what = code;
                evt.requestFlag = requestFlag;
                evt.response = response;
                EventBus.getDefault().post(evt);
            } else {
                Object errMsg = response.get("errMsg");
                // A server-side failure carries errMsg but no exception.
                postError(requestFlag, parameters, errMsg == null ? null : errMsg.toString(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Network, parse and class-loading failures all land here, with the exception's
            // message as errMsg.
            postError(requestFlag, parameters, e.getMessage(), e);
        }
        return true;
    }

    /**
     * 配置了类型的键转成bean，其余键保留JSON原值（数字、字符串等），null值不放入
     */
    private HashMap<String, Object> toResponse(Gson gson, JSONObject json) throws Exception {
        // A null reply gives an empty map, which has no errCode and is therefore reported as an
        // error.
        HashMap<String, Object> response = new HashMap<String, Object>();
        if (json == null) {
            return response;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // JSON nulls are dropped, so a null field is simply absent from the map.
            if (value == JSONObject.NULL) {
                continue;
            }
            Result result = results == null ? null : results.get(key);
            if (result != null) {
                // Strings are quoted so Gson reads them as a JSON string literal; for example abc
                // becomes "abc" with quotes. Objects, arrays and numbers are already valid JSON
                // text through toString.
                String text = value instanceof String ? JSONObject.quote((String) value) : value.toString();
                value = gson.fromJson(text, result.getType());
                if (result.save) {
                    // save entries are pushed while the reply is being converted, before any event
                    // is posted.
                    DBSyncHandler.push(8, value);
                }
            }
            response.put(key, value);
        }
        return response;
    }

    private void postError(Object requestFlag, HashMap<String, Object> parameters, String errMsg, Exception e) {
        RequestErrorEvent error = new RequestErrorEvent();
        // what is this executor's code, which equals the requested code by the time this runs.
        error.what = code;
        error.requestFlag = requestFlag;
        error.parameters = parameters;
        error.errMsg = errMsg;
        error.exception = e;
        EventBus.getDefault().post(error);
    }
}
