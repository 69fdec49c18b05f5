/*
 * Sends JSON requests through the Volley queue held by VPClient and shapes their inputs and
 * outputs. The asynchronous rest overloads check connectivity first, then either hand the result
 * to caller callbacks or post a RequestCompleteEvent or RequestErrorEvent with the caller's event
 * code. syncRest blocks on a RequestFuture instead, and every request gets the retry policy built
 * from the three constants. The other helpers fill URL placeholders and query strings, turn JSON
 * fields into Gson beans, store numbers in shared preferences and post failure events.
 */
package com.dorlaria.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.VPClient;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"unused", "deprecation"})
public class RequestUtils {

    // Volley's DefaultRetryPolicy takes these as initial timeout, retry count and backoff
    // multiplier. With a multiplier of 0 the timeout does not grow, so one request makes up to
    // three 30-second attempts, about 90 seconds in the worst case.
    public static final int DEFAULT_TIMEOUT_MS = 30 * 1000;
    public static final int DEFAULT_MAX_RETRIES = 2;
    public static final float DEFAULT_BACKOFF_MULT = 0f;

    // With no network the event is posted at once and nothing is queued, so subscribers see a
    // NoConnectionError under eventCode without any request being made. Otherwise the two
    // listeners below turn Volley's callbacks into events carrying the same eventCode, which is
    // how subscribers tell requests apart.
    public static void rest(int method, String uri, JSONObject params, final int eventCode) {
        boolean b = NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext());
        if (!b) {
            //无网络连接
            RequestErrorEvent event = new RequestErrorEvent();
            event.what = eventCode;
            event.exception = new NoConnectionError();
            EventBus.getDefault().post(event);
        } else {
            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    RequestErrorEvent event = new RequestErrorEvent();
                    event.what = eventCode;
                    event.exception = error;
                    EventBus.getDefault().post(event);
                }
            };

            Response.Listener<JSONObject> resp = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    RequestCompleteEvent evt = new RequestCompleteEvent();
                    evt.response = response;
                    evt.what = eventCode;
                    EventBus.getDefault().post(evt);
                }
            };
            try {
                JsonObjectRequest request = VPClient.getInstance().getJsonObjectRequest().getJsonObjectRequest(method, uri, params, resp, error);
                request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
                VPClient.getInstance().getHttpManager().add(request);
            } catch (Exception e) {
                if (error != null) {
                    error.onErrorResponse(new VolleyError(e.getCause()));
                }
            }
        }
    }

    // Callback variant with no method argument: the request comes from the factory overload
    // without a method, and results go straight to respCallback and errorCallback. With no network
    // the error callback runs synchronously on the calling thread before this returns; a null
    // errorCallback makes that case silent.
    public static void rest(final String uri, JSONObject params, Response.Listener<JSONObject> respCallback, Response.ErrorListener errorCallback) {

        boolean b = NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext());
        if (!b) {
            //无网络连接
            if (errorCallback != null)
                errorCallback.onErrorResponse(new NoConnectionError());
        } else {
            try {
                JsonObjectRequest request = VPClient.getInstance().getJsonObjectRequest().getJsonObjectRequest(uri, params, respCallback, errorCallback);
                request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
                VPClient.getInstance().getHttpManager().add(request);
            } catch (Exception e) {
                if (errorCallback != null) {
                    errorCallback.onErrorResponse(new VolleyError(e.getCause()));
                }
            }
        }
    }

    // Same as the callback variant above, except that the request carries the given tag, which a
    // Volley queue can match when cancelling requests by tag.
    public static void rest(final String uri, JSONObject params, Response.Listener<JSONObject> respCallback, Response.ErrorListener errorCallback, String tag) {
        boolean b = NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext());

        if (!b) {
            //无网络连接
            if (errorCallback != null)
                errorCallback.onErrorResponse(new NoConnectionError());
        } else {
            try {
                JsonObjectRequest request = VPClient.getInstance().getJsonObjectRequest().getJsonObjectRequest(uri, params, respCallback, errorCallback);
                request.setTag(tag);
                request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
                VPClient.getInstance().getHttpManager().add(request);
            } catch (Exception e) {
                if (errorCallback != null) {
                    errorCallback.onErrorResponse(new VolleyError(e.getCause()));
                }
            }
        }
    }

    // EventBus variant that differs from the first overload only in using the factory overload
    // that takes no method.
    public static void rest(final String uri, JSONObject params, final int eventCode) {
        boolean b = NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext());

        if (!b) {
            //无网络连接
            RequestErrorEvent event = new RequestErrorEvent();
            event.what = eventCode;
            event.exception = new NoConnectionError();
            EventBus.getDefault().post(event);
        } else {
            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    RequestErrorEvent event = new RequestErrorEvent();
                    event.what = eventCode;
                    event.exception = error;
                    EventBus.getDefault().post(event);
                }
            };

            Response.Listener<JSONObject> resp = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    RequestCompleteEvent evt = new RequestCompleteEvent();
                    evt.response = response;
                    evt.what = eventCode;
                    EventBus.getDefault().post(evt);
                }
            };
            try {
                JsonObjectRequest request = VPClient.getInstance().getJsonObjectRequest().getJsonObjectRequest(uri, params, resp, error);
                request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
                VPClient.getInstance().getHttpManager().add(request);
            } catch (Exception e) {
                if (error != null) {
                    error.onErrorResponse(new VolleyError(e.getCause()));
                }
            }
        }
    }

    // Returns null for a null json; otherwise it parses the whole text with Gson and reads dates
    // as yyyy-MM-dd. Parse errors are not caught here and reach the caller.
    public static Object convertToBean(JSONObject json, Class clzz) {
        if (json == null)
            return null;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
        return gson.fromJson(json.toString(), clzz);
    }

    // Returns null when the key is absent or holds JSON null, and also when parsing fails, since
    // errors are printed and swallowed. An array value is parsed as an array, so clzz must then be
    // an array class such as Foo[].class. A plain string or number under the key makes
    // getJSONObject throw, which also yields null.
    public static Object convertToBean(JSONObject json, String key, Class clzz) {
        if (json == null || (!json.has(key)) || json.isNull(key))
            return null;
        Object item = null;
        try {
            if (json.get(key) instanceof JSONArray) {
                JSONArray jarr = json.getJSONArray(key);
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                item = gson.fromJson(jarr.toString(), clzz);
            } else {
                JSONObject jobj = json.getJSONObject(key);
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                item = gson.fromJson(jobj.toString(), clzz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    // Type variant for generic targets such as a list type from a TypeToken. Dates are read as
    // yyyy-MM-dd HH:mm:ss only for array values; object values use a default Gson and its default
    // date parsing.
    public static Object convertToBean(JSONObject json, String key, Type type) {
        if (json == null || (!json.has(key)) || json.isNull(key))
            return null;
        Object item = null;
        try {
            if (json.get(key) instanceof JSONArray) {
                JSONArray jarr = json.getJSONArray(key);
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                item = gson.fromJson(jarr.toString(), type);
            } else {
                JSONObject jobj = json.getJSONObject(key);
                Gson gson = new Gson();
                item = gson.fromJson(jobj.toString(), type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    // Blocking POST with no connectivity check. The RequestFuture is both the success and the
    // error listener, get waits with no time limit, and a Volley error arrives as an
    // ExecutionException. With Volley's default delivery on the main thread, calling this from the
    // main thread never returns.
    public static JSONObject syncRest(String uri, JSONObject params) throws InterruptedException, ExecutionException, TimeoutException {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = VPClient.getInstance().getJsonObjectRequest().getJsonObjectRequest(Request.Method.POST, uri, params, future, future);
        request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        VPClient.getInstance().getHttpManager().add(request);
        return future.get();
    }

    // Same as syncRest above, with requestFlag set as the request's tag.
    public static JSONObject syncRest(Object requestFlag, String uri, JSONObject params) throws InterruptedException, ExecutionException, TimeoutException {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = VPClient.getInstance().getJsonObjectRequest().getJsonObjectRequest(Request.Method.POST, uri, params, future, future);
        request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        request.setTag(requestFlag);
        VPClient.getInstance().getHttpManager().add(request);
        return future.get();
    }

    // Replaces every literal {app.currentUserId} with the current user's id, e.g.
    // /space/{app.currentUserId}/files with id 42 becomes /space/42/files. With no current user or
    // a null uri, the input is returned unchanged, placeholder included.
    public static String replaceGlobalVar(String uri) {
        if (VPClient.getInstance().getCurrentUser() == null || uri == null)
            return uri;

        try {
            uri = uri.replaceAll("\\{app.currentUserId\\}", "" + VPClient.getInstance().getCurrentUser().userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    // Each key is placed into a regex, so regex characters in a key are interpreted by
    // replaceAll, while each value is inserted literally. A null value
    // removes its placeholder. A non-simple value leaves its placeholder in place.
    public static String replaceParamsToken(String uri, HashMap<String, Object> parameters) {
        // A uri with no opening brace has nothing to fill and is returned as is. Otherwise, e.g.
        // /file/{fileId} with fileId=7 becomes /file/7, with every occurrence replaced.
        // Placeholders with no matching key stay in the uri.
        if (parameters == null || uri == null || uri.indexOf("{") < 0)
            return uri;
        Iterator<Map.Entry<String, Object>> iter = parameters.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String key = entry.getKey();
            Object val = entry.getValue();
            if (val == null) {
                uri = uri.replaceAll("\\{" + key + "\\}", "");
            } else {
                if (isSimpleData(val)) {
                    uri = uri.replaceAll("\\{" + key + "\\}", Matcher.quoteReplacement(val.toString()));
                }
            }
        }
        return uri;
    }

    // Fills {app.currentUserId} first, then appends each non-null simple value as key=value,
    // starting with ? unless the uri already has one and using & after that. E.g. /list with
    // page=1 and size=20 gives /list?page=1&size=20, though pair order follows HashMap iteration.
    // Values are appended via toString unchanged.
    public static String buildGetMethodUrl(String uri, HashMap<String, Object> parameters) {
        if (uri == null)
            return uri;
        uri = replaceGlobalVar(uri);
        boolean hasFixParams = uri.indexOf("?") >= 0;
        if (parameters != null) {
            Iterator<Map.Entry<String, Object>> iter = parameters.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                String key = entry.getKey();
                Object val = entry.getValue();
                if (val != null) {
                    if (isSimpleData(val)) {
                        if (!hasFixParams) {
                            uri += "?" + key + "=" + val.toString();
                            hasFixParams = true;
                        } else {
                            uri += "&" + key + "=" + val.toString();
                        }
                    }
                }
            }
        }
        return uri;
    }

    // Only String, Integer, Long, Float and Double count; Boolean, Short, BigDecimal and every
    // other type are treated as not simple by both URL builders.
    public static boolean isSimpleData(Object object) {
        return object instanceof String || object instanceof Integer
                || object instanceof Long || object instanceof Float
                || object instanceof Double;
    }

    // Null removes the key. An Integer is widened and stored with setLong just like a Long, so it
    // must be read back as a long. Values of any other type are ignored without notice.
    public static void saveValueToPref(String key, Object value) {
        if (value == null) {
            SharedPreferencesUtils.remove(key);
        } else if (value instanceof Integer) {
            int it = (Integer) value;
            SharedPreferencesUtils.setLong(key, it);
        } else if (value instanceof Long) {
            SharedPreferencesUtils.setLong(key, (Long) value);
        }
    }

    // For callers that catch their own failures: unlike the catch in DswRequestEntryPoint.entry,
    // this event also carries parameters and requestFlag, so a subscriber can tell which call
    // failed.
    public static void handleException4Request(int code, Object requestFlag, HashMap<String, Object> parameters, Exception exception){

        RequestErrorEvent error = new RequestErrorEvent();
        error.what = code;
        error.parameters = parameters;
        error.exception = exception;
        error.requestFlag = requestFlag;
        EventBus.getDefault().post(error);
    }

}
