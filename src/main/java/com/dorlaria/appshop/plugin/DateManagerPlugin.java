/*
 * Bridges the web page to the device calendar through CalendarReminderUtils: checking permissions,
 * adding a timed event, searching a date range and deleting by title. Each action reads its fields
 * from the first JSON argument. A missing field shows a toast and sends no callback rather than an
 * error. execute dispatches only four of the declared action names and returns false for any other
 * name.
 */
package com.dorlaria.appshop.plugin;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dorlaria.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

//手机日历管理，的插件
public class DateManagerPlugin extends CordovaPlugin{
	/**
	 * Pattern used to parse both start and end dates into timestamps. It is public, static and
	 * mutable, so changing it affects every later insert.
	 */
	public static String dateformat="yyyy-MM-dd HH:mm:ss";
	public static final String PLUGIN_ACTION_ADDALLDAY = "addEventForAllDay";//创建全天日程
	public static final String PLUGIN_ACTION_ADD = "addEventForTime";//创建时间日程
	public static final String PLUGIN_ACTION_DELEVENT = "delEventForTitle";//根据标题日程名称删除日程
	public static final String PLUGIN_ACTION_DELEVENTBYID = "delEventForId";//根据ID删除日程
	public static final String PLUGIN_ACTION_SEARCHEVENT = "searchEvent";//查询
	public static final String PLUGIN_ACTION_CHECKPERMISSIONS="checkPermissions";//检查权限
	public CallbackContext callbackContext = null;
	
	/**
	 * Returns false for an action that is not handled. Exceptions are logged and reported to the JS
	 * side through the error callback.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		this.callbackContext=callbackContext;
		try {
			if (action.equalsIgnoreCase(PLUGIN_ACTION_CHECKPERMISSIONS)) {
			    // The outcome of checkPermissions is not inspected, so state "1" is reported
			    // whenever the call returns without throwing.
			    CalendarReminderUtils.checkPermissions(cordova.getActivity());
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("state", "1");
				jsonObject.put("msg", cordova.getActivity().getString(R.string.date_sq_success_str));
				PluginResult plgResult = new PluginResult(
						PluginResult.Status.OK, jsonObject);
				callbackContext.sendPluginResult(plgResult);
				callbackContext.success(jsonObject);
			} else if (action.equalsIgnoreCase(PLUGIN_ACTION_ADD)) {// 创建时间日程
				insertDate(args);
			}else if (action.equalsIgnoreCase(PLUGIN_ACTION_SEARCHEVENT)) {// 查询
				searchEvent(args);
			}else if (action.equalsIgnoreCase(PLUGIN_ACTION_DELEVENT)) {// 根据标题删除
				delEventForTitle(args);
			}else{
				return false;
			}
		} catch (Exception e) {
			Log.e("devtag", "execute failed: " + action, e);
			callbackContext.error(e.toString());
		}
		return true;
	}

	/**
	 * Requires startDate and endDate. The OK PluginResult carries the query result, while success
	 * receives the incoming request object.
	 */
	private void searchEvent(JSONArray args) throws Exception {
		JSONObject jsonObj=null;
		if (args.length() > 0)
			jsonObj = args.getJSONObject(0);
		 if(jsonObj!=null&&jsonObj.has("startDate")){
				String startDate=jsonObj.getString("startDate");
				if(jsonObj!=null&&jsonObj.has("endDate")){
					String endDate=jsonObj.getString("endDate");
					JSONObject jsonobj= CalendarReminderUtils.searchAllCalendarEvent(cordova.getActivity(),startDate,endDate);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("state", "1");
					jsonObject.put("msg", cordova.getActivity().getString(R.string.date_delete_success_str));
					PluginResult plgResult = new PluginResult(
							PluginResult.Status.OK, jsonobj);
					callbackContext.sendPluginResult(plgResult);
					callbackContext.success(jsonObj);
				}else{
					showToast(cordova.getActivity().getString(R.string.date_end_date));
				}
				
			}else{
				showToast(cordova.getActivity().getString(R.string.date_start_date));
			}
	}

	// 根据标题删除
	private void delEventForTitle(JSONArray args) throws Exception {
		JSONObject jsonObj=null;
		int i=0;
		if (args.length() > 0)
			jsonObj = args.getJSONObject(0);
		if(jsonObj!=null&&jsonObj.has("title")){
			String title=jsonObj.getString("title");
			 i=CalendarReminderUtils.deleteCalendarEvent(cordova.getActivity(),title);
			 if(i==-1){
				showToast(cordova.getActivity().getString(R.string.date_delete_error_str));
			 }else{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("state", "1");
					jsonObject.put("msg", cordova.getActivity().getString(R.string.date_delete_success_str));
					PluginResult plgResult = new PluginResult(
							PluginResult.Status.OK, jsonObject);
					callbackContext.sendPluginResult(plgResult);
					callbackContext.success(jsonObj);
			 }
		}else{
			showToast(cordova.getActivity().getString(R.string.date_title));
		}
	}

	private void addEventForAllDay(JSONArray args) throws  Exception {

	}

	/**
	 * Checks title, startDate, endDate, alarms and notes in that order. The first missing field
	 * decides which toast appears.
	 */
	private void insertDate(JSONArray args) throws Exception {
		JSONObject jsonObj=null;
		
		if (args.length() > 0)
			jsonObj = args.getJSONObject(0);
		Uri uri=null;
		if(jsonObj!=null&&jsonObj.has("title")){
			String title=jsonObj.getString("title");
			if(jsonObj!=null&&jsonObj.has("startDate")){
				String startDate=jsonObj.getString("startDate");
				if(jsonObj!=null&&jsonObj.has("endDate")){
					String endDate=jsonObj.getString("endDate");
					if(jsonObj!=null&&jsonObj.has("alarms")){
						String alarms=jsonObj.getString("alarms");
						if(jsonObj!=null&&jsonObj.has("notes")){
							String notes=jsonObj.getString("notes");
							// an empty value matches the pattern but cannot be parsed
							if(!isNumeric(alarms) || alarms.isEmpty()){
								alarms =CalendarReminderUtils.NOT_ALARMS+"";
							}
							long startDateStamp = CalendarReminderUtils
									.stringToLong(startDate, dateformat);
							long endDateStamp= CalendarReminderUtils
									.stringToLong(endDate, dateformat);
							 uri=CalendarReminderUtils.addCalendarEvent(cordova.getActivity(),title,notes,startDateStamp,endDateStamp,Integer.parseInt(alarms));
							 // A null URI means the event was not created, which shows a toast and
							 // sends no callback.
							 if(uri!=null){
						
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("state", "1");
									jsonObject.put("msg", cordova.getActivity().getString(R.string.date_create_success_str));
									PluginResult plgResult = new PluginResult(
											PluginResult.Status.OK, jsonObject);
									callbackContext.sendPluginResult(plgResult);
									callbackContext.success(jsonObject);
							 }else{
								 showToast(cordova.getActivity().getString(R.string.date_create_error_str));
							 }
						}else{
							showToast(cordova.getActivity().getString(R.string.date_content_not_null));
						}
					}else{
						showToast(cordova.getActivity().getString(R.string.date_alarms_not_null));
					}
				}else{
					showToast(cordova.getActivity().getString(R.string.date_end_date));
				}
			}else{
				showToast(cordova.getActivity().getString(R.string.date_start_date));
			}
		}else{
			showToast(cordova.getActivity().getString(R.string.date_title));
		}
	}
	private void showToast(String str){
		Toast.makeText(cordova.getActivity(), str,
				Toast.LENGTH_SHORT).show();
	}
	/**
	 * Matches ASCII digits only, with no sign or decimal point. The pattern is recompiled on each
	 * call.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

}
