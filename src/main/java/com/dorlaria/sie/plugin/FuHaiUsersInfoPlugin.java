/*
 * Overrides getUsersInfo to send the current user to the page as JSON. A blank sourceId or
 * userCode is filled from shared preferences, and the password and wechatNo keys are dropped. The
 * reply also carries the organization list, a currentOrg entry and employee records read from the
 * local database. Nothing is sent when there is no current user or when building the JSON throws.
 */
package com.dorlaria.sie.plugin;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.plugin.UsersInfoPlugin;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuHaiUsersInfoPlugin extends UsersInfoPlugin {
    @Override
    public void getUsersInfo() {
        MpUsers user = VPClient.getInstance().getCurrentUser();
        if (user != null) {
            //增加对原有数据的处理，统一返回提交的信息
            if (TextUtils.isEmpty(user.sourceId)) {
                user.sourceId = SharedPreferencesUtils.getString("sourceId", "");
            }
            if (TextUtils.isEmpty(user.userCode)) {
                user.userCode = SharedPreferencesUtils.getString("fHUserCode", "");
            }
            // If fHUserCode was also empty, userCode falls back a second time to
            // LAST_USER_ACCOUNT.
            if (TextUtils.isEmpty(user.userCode)) {
                user.userCode = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
            }
            try {
                // Dates come out in the form "2000-01-31 08:05:00". The same Gson serializes the
                // user, orgs and emp, so all three share that format.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                JSONObject jo = new JSONObject(gson.toJson(user));
                jo.remove("password");
                jo.remove("wechatNo");
                long orgsId = VPClient.getInstance().getCurrentUserOrgId();
                List<MpOrgs> list = DAOUtils.queryForAll(MpOrgs.class);
                List<MpEmployeeUserV> emp = DAOUtils.queryForAll(MpEmployeeUserV.class);
                // With no organizations, currentOrg is an empty object and orgs an empty array.
                if (list == null || list.isEmpty()) {
                    list = new ArrayList<MpOrgs>();
                    jo.put("currentOrg", new JSONObject());
                } else if (orgsId != 0) {
                    boolean isExist = false;
                    for (MpOrgs org : list) {
                        if (orgsId == org.orgId) {
                            jo.put("currentOrg", new JSONObject(gson.toJson(org)));
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        jo.put("currentOrg", new JSONObject(gson.toJson(list.get(0))));
                    }
                } else {
                    MpOrgs orgs = list.get(0);
                    jo.put("currentOrg", new JSONObject(gson.toJson(orgs)));
                }
                jo.put("orgs", new JSONArray(gson.toJson(list)));
                // The emp key is left out when the employee query returns null.
                if (emp != null) {
                    jo.put("emp", new JSONArray(gson.toJson(emp)));
                }
                PluginResult result = new PluginResult(PluginResult.Status.OK, jo);
                callbackContext.sendPluginResult(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
