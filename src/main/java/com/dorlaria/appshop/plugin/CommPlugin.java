/*
 * Answers the web page with a server base URL, or opens native pickers for groups, organization
 * members or contacts and returns the chosen items as JSON arrays. execute stores the callback and
 * dispatches on the action name and, for openPage, on pageName. Both are compared
 * case-sensitively. onActivityResult turns the picker's serializable extras into arrays of objects
 * with primaryId and text, and userId for people.
 */
package com.dorlaria.appshop.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.contact.activity.SelectContactActivity;
import com.dorlaria.contact.activity.SelectContactGroupActivity;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.request.UrlConstants;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommPlugin extends CordovaPlugin {
	public static final String PLUGIN_ACTION_ENVSERVER = "envserver";//appserver域名
	public static final String PLUGIN_ACTION_OPENPAGE = "openPage";//打开新的页面选取数据，并返回选中的数据
	public static final String PLUGIN_ACTION_GROUP_PICKER="GroupPicker";//群
	public static final String PLUGIN_ACTION_EMP_PICKER="EmpPicker";//员工
	public static final String PLUGIN_ACTION_CONTACT_PICKER="ContactPicker";
	//页面索引
	public static final int SELECT_GROUP_INDEX = 10001;

	protected CallbackContext callbackContext = null;

	protected final int SELECT_CONTACT_CODE = 292;
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		boolean result = true;
		try {
			this.callbackContext = callbackContext;
			if (action.equals(PLUGIN_ACTION_ENVSERVER)) {
				if (args != null) {
					// Matching runs on the whole array's JSON text. For example, ["APP"] yields
					// MP_HOST, ["file"] yields the upload URL and anything else yields "error".
					String jsonstr = args.toString();
					getBaseUrl(jsonstr);
				}
			} else if (action.equals(PLUGIN_ACTION_OPENPAGE)) {
				if (args != null && args.length() > 0) {
					JSONObject obj = args.getJSONObject(0);
					// A missing pageName throws and execute returns false. An unknown pageName
					// returns true but opens nothing and sends no callback.
					String pageName = obj.getString("pageName");
					if (pageName.equals(PLUGIN_ACTION_GROUP_PICKER)) {
						toSelectGroup();
					} else if (pageName.equals(PLUGIN_ACTION_EMP_PICKER)) {
						toOrgSelect();
					} else if (pageName.equals(PLUGIN_ACTION_CONTACT_PICKER)) {
						toContactSelect();
					}
				}
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	protected void getBaseUrl(String jsonstr) throws Exception {
		String value = UrlConstants.MP_HOST;
		String fileValue = UrlConstants.MP_UPLOAD_URL;
		if (TextUtils.isEmpty(jsonstr)) {
			value = "error";
		} else if (jsonstr.contains("APP")) {
			value = value;
		} else if (jsonstr.contains("file")) {
			value = fileValue;
		} else {
			value = "error";
		}
		// The same value is sent as an OK PluginResult and again through success.
		PluginResult plgResult = new PluginResult(PluginResult.Status.OK, value);
		callbackContext.sendPluginResult(plgResult);
		callbackContext.success(value);
	}

	protected void toContactSelect() {
		Intent intent = new Intent(cordova.getActivity(),
				SelectContactActivity.class);
		// PERSONAL mode with two tabs. The pageTitle and fragmentFullName arrays must stay in
		// matching order.
		intent.putExtra("groupType", "PERSONAL");
		intent.putExtra("pageTitle", new String[] {
				cordova.getActivity().getString(R.string.local_group),
				cordova.getActivity().getString(R.string.contact) });
		intent.putExtra("fragmentFullName", new String[] {
				Constant.TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME,
				Constant.TAG_CONTACT_FRAGMENT_FULL_NAME });
		cordova.startActivityForResult(this, intent, SELECT_CONTACT_CODE);
	}

	protected void toOrgSelect() {
		Intent intent = new Intent(cordova.getActivity(),
				SelectContactActivity.class);
		// ORG mode with a single organization tab and selectParent false.
		intent.putExtra("selectParent", false);
		intent.putExtra("groupType", "ORG");
		intent.putExtra("pageTitle", new String[] {
				cordova.getActivity().getString(
						R.string.organizational_structure) });
		String[] classNames = { Constant.TAG_ORG_FRAGMENT_FULL_NAME };
		intent.putExtra("fragmentFullName", classNames);
		cordova.startActivityForResult(this, intent, SELECT_CONTACT_CODE);
	}

	protected void toSelectGroup() {
		Intent intent = new Intent(cordova.getActivity(),
				SelectContactGroupActivity.class);
		cordova.startActivityForResult(this, intent, SELECT_GROUP_INDEX);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results send nothing, so the page callback never fires.
		if (resultCode == Activity.RESULT_OK
				&& data != null) {
			if (requestCode == SELECT_GROUP_INDEX
					&& data.hasExtra("groups")) {
				@SuppressWarnings("unchecked")
				List<MpGroups> gps = (List<MpGroups>) data
						.getSerializableExtra("groups");
				try {
					toGroupResults(gps);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == SELECT_CONTACT_CODE
					&& data != null && data.hasExtra("contact")) {
				@SuppressWarnings("unchecked")
				List<SelectedModel> gps = (List<SelectedModel>) data
						.getSerializableExtra("contact");
				try {
					toEmpResults(gps);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Every selected model is mapped, with no filtering. An empty list sends an empty array, while
	 * a null list sends nothing.
	 */
	protected void toEmpResults(List<SelectedModel> gps) throws Exception {
		if (gps != null) {
			JSONArray array = new JSONArray();
			for (SelectedModel mg : gps) {
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("primaryId", mg.getModelId());
				jsonobj.put("text", mg.getName());
				jsonobj.put("userId", mg.getContactId());
				array.put(jsonobj);
			}
			PluginResult plgResult = new PluginResult(PluginResult.Status.OK, array);
			callbackContext.sendPluginResult(plgResult);
			callbackContext.success(array);
		}
	}

	protected void toGroupResults(List<MpGroups> gps) throws Exception {
		if (gps != null) {
			JSONArray array = new JSONArray();
			for (MpGroups mg : gps) {
				// Only non-null, checked groups are returned. For example, three groups with one
				// checked yield an array of one.
				if (mg != null && mg.isCheck) {
					JSONObject jsonobj = new JSONObject();
					jsonobj.put("primaryId", mg.groupId);
					jsonobj.put("text", mg.groupName);
					array.put(jsonobj);
				}
			}

			PluginResult plgResult = new PluginResult(PluginResult.Status.OK, array);
			callbackContext.sendPluginResult(plgResult);
			callbackContext.success(array);
		}
	}

}
