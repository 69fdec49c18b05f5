/*
 * Static helpers that send JSON requests through RequestUtils.rest to MP_HOST service endpoints
 * and report the results to caller-supplied listeners. Each request method checks the network
 * first. When offline it shows a toast and returns without calling the listener. Otherwise it
 * builds a JSONObject of parameters, and the response callback parses the returned fields into
 * beans with a Gson set to "yyyy-MM-dd HH:mm:ss". Parse exceptions and Volley errors are passed to
 * onFail. Tagged requests can be dropped with cancleRequestByTag, and dealRequestVolleyError turns
 * error text into localized messages.
 */
package com.dorlaria.contact.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ContactRequestUtil {
    /**
     * seachDeptAndEmployeeByToken
     */
    public static final String REQ_SEACHDEPTANDEMPLOYEEBYTOKEN = "seachDeptAndEmployeeByToken";

    /**
     * @param context 上下文
     * @param userId  参数
     * @param orgId   参数
     * @param token   参数
     * @param empPage
     * @param deptPage
     * @param tag     取消请求tag参数
     * @param listener
     */
    public static void seachDeptAndEmployeeByToken(final Context context, long userId, long orgId, String token,
                                                   Page empPage,
                                                   Page deptPage,
                                                   String tag,
                                                   final OnSeachDeptAndEmpListener listener) {
        // An offline call returns here with no listener callback, so a caller waiting for
        // onSuccess or onFail gets neither.
        if (!NetworkUtils.checkNet(context)) {
            Toast.makeText(context, context.getString(R.string.net_error_tip),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // For example MP_HOST followed by
        // "com.dorlaria.orgmgr.svr.seachDeptAndEmployeeByToken.biz.ext".
        String url = UrlConstants.MP_HOST
                + "com.dorlaria.orgmgr.svr." + REQ_SEACHDEPTANDEMPLOYEEBYTOKEN + ".biz.ext";
        // The same Gson serializes the Page arguments and parses dates in the response, so both
        // sides need this date pattern.
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        try {
            JSONObject params = new JSONObject();
            // Optional parameters: an id of 0 or below, or an empty token, is left out of the body
            // rather than sent.
            if (userId > 0) {
                params.put("userId", userId);
            }
            if (orgId > 0) {
                params.put("orgId", orgId);
            }
            if (!TextUtils.isEmpty(token)) {
                params.put("token", token);
            }
            if (empPage != null) {
                // The Page goes to a JSON string and back into a JSONObject so it nests as an
                // object, not as a quoted string.
                JSONObject pageJson = new JSONObject(gson.toJson(empPage));
                params.put("empPage", pageJson);
            }
            if (deptPage != null) {
                JSONObject pageJson = new JSONObject(gson.toJson(deptPage));
                params.put("deptPage", pageJson);
            }
            // The tag goes with the request so cancleRequestByTag(tag) can cancel it before the
            // callbacks run.
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // These locals shadow the empPage and deptPage parameters. Each stays null
                    // when its field is absent or JSON null, so the listener can receive nulls
                    // rather than empty lists.
                    List<MpDepartments> depts = null;
                    List<MpEmployeeUserV> emps = null;
                    Page empPage = null;
                    Page deptPage = null;
                    try {
                        // A field is parsed only when it exists and is not JSON null; otherwise
                        // the matching local stays null.
                        if (response.has("depts") && !response.isNull("depts") && response.get("depts") != null) {
                            JSONArray deptArray = response.getJSONArray("depts");
                            depts = gson.fromJson(deptArray.toString(),
                                    new TypeToken<List<MpDepartments>>() {
                                    }.getType());
                        }
                        if (response.has("employees") && !response.isNull("employees") && response.get("employees") != null) {
                            JSONArray empArray = response.getJSONArray("employees");
                            emps = gson.fromJson(empArray.toString(),
                                    new TypeToken<List<MpEmployeeUserV>>() {
                                    }.getType());
                        }
                        if (response.has("deptPage") && !response.isNull("deptPage") && response.get("deptPage") != null) {
                            JSONObject deptPageObject = response.getJSONObject("deptPage");
                            deptPage = gson.fromJson(deptPageObject.toString(), Page.class);
                        }
                        if (response.has("empPage") && !response.isNull("empPage") && response.get("empPage") != null) {
                            JSONObject empPageObject = response.getJSONObject("empPage");
                            empPage = gson.fromJson(empPageObject.toString(), Page.class);
                        }
                        // Called even when every field was missing: a response of {} yields
                        // onSuccess(null, null, null, null). The argument order puts empPage
                        // before deptPage, as the interface declares.
                        listener.onSuccess(depts, emps, empPage, deptPage);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A field of the wrong JSON type lands here; getMessage() may itself be
                        // null.
                        listener.onFail(e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A null VolleyError is reported as an empty string.
                    listener.onFail(error == null ? "" : error.getMessage());
                }
            }, tag);
        } catch (Exception e) {

        }
    }

    /***
     * 获取验证码
     *
     * @param type
     * @param context
     * @param phoneNum
     */
    public static void getValidateCode(int type, final Context context, String phoneNum,
                                       final onValidateCodeListener listener) {
        if (!NetworkUtils.checkNet(context)) {
            Toast.makeText(context, context.getString(R.string.net_error_tip),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // type 1 selects the change-password endpoint and type 2 the register endpoint; any other
        // value leaves url as "".
        String url = "";
        if (type == 1) {
            url = UrlConstants.MP_HOST
                    + "com.dorlaria.sysmgr.user.getValidateCode4ChangePWD.biz.ext";
        } else if (type == 2) {
            url = UrlConstants.MP_HOST
                    + "com.dorlaria.newsmgr.register.getValidateCode.biz.ext";
        }
        JSONObject params = new JSONObject();
        try {
            params.put("phone", phoneNum);
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // onSuccess fires only when validateCode is present and non-null; a
                        // response without it calls neither listener method. String.valueOf turns
                        // a numeric code 123456 into "123456".
                        if (response.has("validateCode") && !response.isNull("validateCode") && response.get("validateCode") != null) {
                            listener.onSuccess(String.valueOf(response.get("validateCode")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFail(e.getMessage());

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // As in the search request, a null error becomes "".
                    listener.onFail(error == null ? "" : error.getMessage());

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 根据tag取消请求实例化
     *
     * @param tag
     */
    public static void cancleRequestByTag(String tag) {
        // A null or empty tag is ignored, so cancelAll is never called with it.
        if (!TextUtils.isEmpty(tag)) {
            VPClient.getInstance().getHttpManager().cancelAll(tag);
        }
    }


    /**
     * Any of the four onSuccess arguments may be null when the response lacked that field.
     */
    public interface OnSeachDeptAndEmpListener {
        /***
         * 成功
         */
        void onSuccess(List<MpDepartments> depts, List<MpEmployeeUserV> emps,
                       com.dorlaria.beans.Page empPage,
                       com.dorlaria.beans.Page deptPage);

        /***
         * 失败
         */
        void onFail(String errMsg);

    }

    /**
     * onSuccess receives the code already turned into a String.
     */
    public interface onValidateCodeListener {
        void onSuccess(String validateCode);

        void onFail(String errMsg);
    }

    /**
     * Matches substrings of an error message. Text containing "NoConnectionError" returns
     * request_nonetwork, and is checked before "ServerError", which returns request_error. Null,
     * empty or any other text returns "". It uses the application context, so it needs no
     * Activity.
     */
    public static String dealRequestVolleyError(String err) {
        if (!TextUtils.isEmpty(err)) {
            if (err.contains("NoConnectionError")) {
                return VPClient.getInstance().getApplicationContext().getResources().getString(R.string.request_nonetwork);
            } else if (err.contains("ServerError")) {
                return VPClient.getInstance().getApplicationContext().getResources().getString(R.string.request_error);
            }
        }
        return "";
    }


    /***
     * 根据账号获取用户
     *
     * @param context
     */
    public static void getUserByAccount(final android.content.Context context, String account, final RequestListener requestListener) {
        // A null context or empty account returns at once, with no toast and no callback.
        if (context == null || TextUtils.isEmpty(account)) {
            return;
        }
        if (!NetworkUtils.checkNet(context)) {
            Toast.makeText(context, context.getString(R.string.net_error_tip),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String url = UrlConstants.MP_HOST
                + "com.dorlaria.sysmgr.user.getHideTelNoByUserCode.biz.ext";
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        JSONObject params = new JSONObject();
        try {
            params.put("account", account);
            RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // On success the map holds one key, "users", mapped to a List<MpUsers>.
                        Map map = new HashMap();
                        // Three outcomes: errCode "S" parses the user; any other code calls onFail
                        // with errMsg, or "" if errMsg is missing; no errCode calls onFail("no
                        // errCode").
                        if (response.has(Constant.ERROR_CODE) && !response.isNull(Constant.ERROR_CODE) && response.get(Constant.ERROR_CODE) != null) {
                            String errCode = response.getString(Constant.ERROR_CODE);
                            if (Constant.HTTP_SUCCESS.equals(errCode)) {
                                if (response.has("user") && !response.isNull("user") && response.get("user") != null) {
                                    // The "user" text is tokenized only to tell an object from an
                                    // array. An object becomes a one-element list and an array is
                                    // parsed as a list, so callers always find a list.
                                    String userStr = response.getString("user");
                                    Object uObj = new JSONTokener(userStr).nextValue();
                                    List<MpUsers> users = new ArrayList<MpUsers>();
                                    if (uObj instanceof JSONObject) {
                                        // This parses from response.getJSONObject again; uObj is
                                        // used only for the type test.
                                        MpUsers user = gson.fromJson(response.getJSONObject("user").toString(), MpUsers.class);
                                        users.add(user);
                                        map.put("users", users);
                                    } else if (uObj instanceof JSONArray) {
                                        users = gson.fromJson(response.getJSONArray("user").toString(),
                                                new TypeToken<List<MpUsers>>() {
                                                }.getType());
                                        map.put("users", users);
                                    }
                                    // Reached only when "user" is present. A "user" that is
                                    // neither object nor array still gives onSuccess an empty map,
                                    // and a missing "user" gives no callback at all.
                                    if (requestListener != null) {
                                        requestListener.onSuccess(map);
                                    }
                                }
                            } else {
                                String errMsg = "";
                                if (response.has(Constant.ERROR_MSG) && !response.isNull(Constant.ERROR_MSG) && response.get(Constant.ERROR_MSG) != null) {
                                    errMsg = response.getString(Constant.ERROR_MSG);
                                }
                                if (requestListener != null) {
                                    requestListener.onFail(errMsg);
                                }
                            }
                        } else {
                            if (requestListener != null) {
                                requestListener.onFail("no errCode");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (requestListener != null) {
                            requestListener.onFail(e.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (requestListener != null) {
                        // Each callback checks requestListener for null, so a null listener is
                        // allowed.
                        requestListener.onFail(error == null ? "" : error.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * result is a raw Map; read it with the "users" key.
     */
    public interface RequestListener {
        void onSuccess(Map result);

        void onFail(String errMsg);
    }
}
