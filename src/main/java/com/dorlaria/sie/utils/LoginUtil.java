/*
 * Builds login requests from a user code, a password and device details, and turns the server's
 * reply into stored session data. login and autoLogin fill an MpUsers and send it through
 * VPClient.sendRequest, or, when isOpenVSessionid is set, post it directly with sendLoginRequest.
 * sendLoginRequest publishes a RequestCompleteEvent or a RequestErrorEvent on EventBus, carrying
 * the caller's event code. The response map built there has the keys that loginSuccess and
 * saveUserInfoPlugin read. On errCode "S", loginSuccess installs the user and the organisations,
 * and saveUserInfoPlugin stores sourceId and fHUserCode, which logout clears.
 */
package com.dorlaria.sie.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.utils.ApkInfoUtil;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.sie.activity.LoginUserActivity;
import com.dorlaria.utils.EncryptUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
    /**
     * Chooses the login path for both login and autoLogin. True posts straight to the login
     * endpoint and records the vsessionid and vexpire headers; false goes through
     * VPClient.sendRequest. It is a mutable static, so setting it affects every later login.
     */
    public static boolean isOpenVSessionid = false;

    /**
     * 自动登录
     *
     * @return 无自动登录密码 返回false, 其他返回 true
     */
    public static boolean autoLogin() {

        // The account comes from LAST_USER_ACCOUNT and the password from userPwd, which is
        // decrypted before use. An empty stored password means no auto-login: the method returns
        // false without sending anything.
        String userPwd = SharedPreferencesUtils.getString("userPwd", "");
        if (!StringUtils.isNullOrEmpty(userPwd)) {

            MpUsers user = new MpUsers();
            String userCode = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
            user.userCode = userCode;
            try {
                // If decryption throws, the stack trace is printed and the request is still sent,
                // with password left unset.
                userPwd = EncryptUtils.getInstance().decrypt(userPwd);
                user.password = userPwd;
            } catch (Exception e) {
                e.printStackTrace();
            }
            user.uuid = ApkInfoUtil
                    .getDeviceId(VPClient.getInstance().getApplicationContext());
            user.phoneModel = Build.MODEL;
            user.phoneVendor = Build.MANUFACTURER;
            user.sysVersion = ApkInfoUtil
                    .getVersionName(VPClient.getInstance().getApplicationContext());
            user.osVersion = Build.VERSION.RELEASE;
            user.osName = "android";
            user.pushChannelId = SharedPreferencesUtils.getString("pushClientId", "");
            if (isOpenVSessionid) {
                // Event code 542 marks auto-login replies apart from manual logins, which use 2.
                // The method returns true once the request is handed off, before any reply
                // arrives.
                sendLoginRequest(user, 542);
            } else {
                VPClient.getInstance().sendRequest(542,
                        new Object[]{"user", user});
            }
            return true;
        }

        return false;
    }

    /**
     * Manual login with the password as given. Unlike autoLogin, nothing is read from preferences
     * except the push client id, and the reply arrives asynchronously under event code 2.
     */
    public static void login(String userAccout, String userPwd) {
        MpUsers user = new MpUsers();
        user.userCode = userAccout;
        user.password = userPwd;
        user.uuid = ApkInfoUtil
                .getDeviceId(VPClient.getInstance().getApplicationContext());
        user.phoneModel = Build.MODEL;
        user.phoneVendor = Build.MANUFACTURER;
        user.sysVersion = ApkInfoUtil
                .getVersionName(VPClient.getInstance().getApplicationContext());
        user.osVersion = Build.VERSION.RELEASE;
        user.osName = "android";
        user.pushChannelId = SharedPreferencesUtils.getString("pushClientId", "");

        if (isOpenVSessionid) {
            sendLoginRequest(user, 2);
        } else {
            VPClient.getInstance().sendRequest(2,
                    new Object[]{"user", user});
        }
    }

    /**
     * @param input login response map
     * @return true when errCode is S
     */
    public static boolean loginSuccess(HashMap<String, Object> input) {
        boolean success = false;
        if (input != null && input.size() > 0) {
            // String.valueOf turns a missing errCode into the text "null", which fails the check,
            // so success stays false. The match ignores case, so "s" also counts.
            String errCode = String.valueOf(input.get("errCode"));
            if (!TextUtils.isEmpty(errCode) && "S".equalsIgnoreCase(errCode)) {
                success = true;
                MpUsers user = (MpUsers) input.get("user");
                List<MpEmployeeUserV> emp = (List<MpEmployeeUserV>) input.get("emp");

                List<MpOrgs> mUsersOrgsList = (List<MpOrgs>) input.get("orgs");
                // A successful reply must carry a numeric clientIdPrefix. If it is absent,
                // toString throws, and a non-numeric value makes Long.valueOf throw.
                long clientIdPrefix = Long.valueOf(input.get("clientIdPrefix").toString());

                initLoginData(user, mUsersOrgsList, clientIdPrefix);
            }
        }
        return success;
    }

    /**
     * Installs the logged-in user. If a different user, compared by userId, is already current,
     * that session is logged out before the new data is set; the same user only has its data set
     * again. A null user does nothing.
     */
    public static void initLoginData(MpUsers user, List<MpOrgs> mUsersOrgsList,
                                     long clientIdPrefix) {
        if (user != null) {
            if (VPClient.getInstance().getCurrentUser() != null
                    && VPClient.getInstance().getUserId() != user.userId) {
                VPClient.getInstance().getLoginManager().logout();
            }
            VPClient.getInstance().getLoginManager().initLoginData(user, clientIdPrefix);
            // 将登录用户所属组织信息同步到数据库
            DBSyncHandler.push(8, mUsersOrgsList);
            // Crash reports are tagged with the user id and name; for example, userId 42 with
            // userName admin gives "42(admin)".
            CrashReport.setUserId(String.valueOf(user.userId) + "(" + user.userName + ")");
        }
    }

    /**
     * 退出登录
     */
    public static void logout(Activity act) {
        // 页面跳转
        act.startActivity(new Intent(act, LoginUserActivity.class));
        // 清除已加载的用户信息
        VPClient.getInstance().getLoginManager().logout();
        // Blanks the sourceId and fHUserCode that saveUserInfoPlugin wrote. The calling activity
        // is not finished here.
        SharedPreferencesUtils.setString("sourceId", "");
        SharedPreferencesUtils.setString("fHUserCode", "");
    }

    /**
     * Posts the user as JSON to the login endpoint and reports the outcome only through EventBus,
     * with what set to eventCode. With no network, a RequestErrorEvent holding a NoConnectionError
     * is posted at once and nothing is sent.
     */
    public static void sendLoginRequest(MpUsers mUser, final int eventCode) {
        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.login.svr.login.login.ext";
        final Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        JSONObject param = new JSONObject();

        if (mUser != null) {
            try {
                // Gson writes the MpUsers fields, which are wrapped as a JSONObject under "user".
                // If that conversion fails, the body is sent without user.
                param.put("user", new JSONObject(mGson.toJson(mUser)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            RequestErrorEvent event = new RequestErrorEvent();
            event.what = eventCode;
            event.exception = new NoConnectionError();
            EventBus.getDefault().post(event);
        } else {
            Response.ErrorListener mErrorListener = new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    RequestErrorEvent event = new RequestErrorEvent();
                    event.what = eventCode;
                    event.exception = error;
                    EventBus.getDefault().post(event);
                }
            };

            Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Any exception while building the map is reported as a RequestErrorEvent
                    // with the same event code.
                    try {
                        HashMap<String, Object> map = new HashMap();
                        // Each key is copied only when it is present and non-null, so the map can
                        // lack any of them. loginSuccess reads errCode, user, emp, orgs and
                        // clientIdPrefix from it.
                        if (jsonObject.has("errCode") && !jsonObject.isNull("errCode") && jsonObject.get("errCode") != null) {
                            map.put("errCode", jsonObject.get("errCode"));
                        }

                        if (jsonObject.has("errMsg") && !jsonObject.isNull("errMsg") && jsonObject.get("errMsg") != null) {
                            map.put("errMsg", jsonObject.get("errMsg"));
                        }

                        // Date fields in user, emp and orgs must match this pattern; a mismatch
                        // makes fromJson throw, and the catch below posts that as an error event.
                        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                        if (jsonObject.has("user") && !jsonObject.isNull("user") && jsonObject.get("user") != null) {
                            JSONObject data = jsonObject.getJSONObject("user");
                            MpUsers user = gson.fromJson(data.toString(), MpUsers.class);
                            map.put("user", user);
                        }

                        if (jsonObject.has("clientIdPrefix") && !jsonObject.isNull("clientIdPrefix") && jsonObject.get("clientIdPrefix") != null) {
                            map.put("clientIdPrefix", jsonObject.get("clientIdPrefix"));
                        }

                        if (jsonObject.has("emp") && !jsonObject.isNull("emp") && jsonObject.get("emp") != null) {
                            JSONArray data = jsonObject.getJSONArray("emp");
                            List<MpEmployeeUserV> emps = gson.fromJson(data.toString(), new TypeToken<List<MpEmployeeUserV>>() {
                            }.getType());
                            map.put("emp", emps);
                        }

                        if (jsonObject.has("orgs") && !jsonObject.isNull("orgs") && jsonObject.get("orgs") != null) {
                            JSONArray data = jsonObject.getJSONArray("orgs");
                            List<MpOrgs> orgs = gson.fromJson(data.toString(), new TypeToken<List<MpOrgs>>() {
                            }.getType());
                            map.put("orgs", orgs);
                        }

                        RequestCompleteEvent event = new RequestCompleteEvent();
                        event.response = map;
                        event.what = eventCode;
                        EventBus.getDefault().post(event);
                    } catch (Exception e) {
                        RequestErrorEvent event = new RequestErrorEvent();
                        event.what = eventCode;
                        event.exception = new VolleyError(e);
                        EventBus.getDefault().post(event);
                    }
                }
            };
            try {
                JsonObjectRequest jsonRequest =
                        new JsonObjectRequest(vUrl, param, success, mErrorListener) {
                            @Override
                            protected Response<JSONObject> parseNetworkResponse(
                                    NetworkResponse response) {
                                // Runs before the body is parsed, so the vsessionid and vexpire
                                // headers are saved for every reply, even one whose errCode is a
                                // failure. Empty or missing headers leave the stored values as
                                // they were.
                                Map<String, String> map = response.headers;
                                String vexpire = map.get("vexpire");
                                String vsessionid = map.get("vsessionid");

                                if (!StringUtils.isNullOrEmpty(vexpire)) {
                                    SharedPreferencesUtils.setString("vexpire", vexpire);
                                }

                                if (!StringUtils.isNullOrEmpty(vsessionid)) {
                                    SharedPreferencesUtils.setString("vsessionid", vsessionid);
                                }

                                return super.parseNetworkResponse(response);
                            }
                        };
                // Sets a 30000 ms timeout with 2 retries and a backoff multiplier of 0, so each of
                // up to 3 attempts waits 30 seconds.
                DefaultRetryPolicy mDefaultRetryPolicy = new DefaultRetryPolicy(30000, 2, 0.0f);
                jsonRequest.setRetryPolicy(mDefaultRetryPolicy);
                VPClient.getInstance().getHttpManager().add(jsonRequest);
            } catch (Exception e) {
            }
        }
    }

    /**
     * After a reply with errCode "S" in any case, stores the user's sourceId and userCode under
     * sourceId and fHUserCode. Empty values leave the stored ones unchanged.
     */
    public static void saveUserInfoPlugin(HashMap<String, Object> input) {
        if (input != null && input.size() > 0) {
            String errCode = String.valueOf(input.get("errCode"));
            if (!TextUtils.isEmpty(errCode) && "S".equalsIgnoreCase(errCode)) {
                MpUsers user = (MpUsers) input.get("user");

                if (user != null && !TextUtils.isEmpty(user.sourceId)) {
                    SharedPreferencesUtils.setString("sourceId", user.sourceId);
                }

                if (user != null && !TextUtils.isEmpty(user.userCode)) {
                    SharedPreferencesUtils.setString("fHUserCode", user.userCode);
                }

            }
        }
    }


}
