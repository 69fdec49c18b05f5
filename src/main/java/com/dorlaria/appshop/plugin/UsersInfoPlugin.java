/*
 * Answers page requests for the signed-in user's data or stored session values. getVessionId
 * builds JSON from shared preferences, adding each key only when its value is non-empty, and
 * always adding userID. getUsersInfo serializes the current user with Gson, strips the password
 * and wechatNo fields, and adds a current organization, the organization list and the employee
 * view rows. Both reply through the callbackContext saved by execute.
 */
package com.dorlaria.appshop.plugin;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersInfoPlugin extends CordovaPlugin {
	public static final String PLUGIN_ACTION_GET_USER_INFO = "getUsersInfo";
	public static final String PLUGIN_ACTION_GET_VESSIONID = "getVessionid";

	protected CallbackContext callbackContext = null;

	/**
	 * Always returns true. An unknown action does nothing, and its callback is never answered.
	 */
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
		boolean execute = true;
		if (action.equals(PLUGIN_ACTION_GET_USER_INFO)) {
			getUsersInfo();
		} else if (action.equals(PLUGIN_ACTION_GET_VESSIONID)) {
			getVessionId();
		}
		return execute;
	}

	@Override
	public void onDestroy() {
		callbackContext = null;
		super.onDestroy();
	}


	public void getVessionId() {
		try {
			JSONObject obj = new JSONObject();
			String vexpire = SharedPreferencesUtils.getString("vexpire",null);
			// When a preference is missing or empty its key is omitted, so the page must handle
			// absent timeout or vessionid.
			if(!TextUtils.isEmpty(vexpire)){
				obj.put("timeout",vexpire);
			}
			//登录返回的sessionid
			String vsessionid = SharedPreferencesUtils.getString("vsessionid",null);
			if(!TextUtils.isEmpty(vsessionid)){
				obj.put("vessionid",vsessionid);
			}
			obj.put("userID",VPClient.getUserId());
			PluginResult result = new PluginResult(PluginResult.Status.OK, obj);
			callbackContext.sendPluginResult(result);
			callbackContext.success(obj);
		} catch (JSONException e) {
			// A JSON failure is only printed; the page gets no reply.
			e.printStackTrace();
		}
	}

	public void getUsersInfo() {
		MpUsers mpUsersInfo = VPClient.getInstance().getCurrentUser();
		try {
			if (mpUsersInfo != null) {
				// One Gson instance formats every Date field with this pattern, for the user, the
				// organizations and the employees alike.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				JSONObject jo = new JSONObject(gson.toJson(mpUsersInfo));
				// Keys are removed after serializing, so these fields never reach the page;
				// removing an absent key has no effect.
				jo.remove("password");
				jo.remove("wechatNo");

				long orgsId = VPClient.getInstance().getCurrentUserOrgId();
				List<MpOrgs> list = DAOUtils.queryForAll(MpOrgs.class);
				List<MpOrgs> employees = DAOUtils.queryForAll(MpEmployeeUserV.class);
				// With no orgs, currentOrg is an empty object and orgs is []. With a nonzero
				// orgsId the matching org is used, otherwise the first one. For example, orgsId 7
				// with orgs 3 and 5 gives org 3. An orgsId of zero always takes the first org.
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

				// The emp key is left out when the query returns null.
				if (employees != null) {
					jo.put("emp", new JSONArray(gson.toJson(employees)));
				}
				PluginResult result = new PluginResult(PluginResult.Status.OK, jo);
				callbackContext.sendPluginResult(result);
				callbackContext.success(jo);
			} else {
				// With no signed-in user the page receives an error instead of data.
				callbackContext.error("no current user");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
