/*
 * Bridges JavaScript calls from the web page to native Android widgets: toasts, tip and input
 * dialogs, loading masks, snackbars, action sheets, and date, time, year and year-month pickers.
 * execute matches the action name without regard to case, reads a JSON argument, and hands the
 * work to the hosting H5Activity, passing this object as the listener. The chosen value later
 * comes back through one of the listener callbacks, which replies on the stored callback context.
 * Only one callback context is kept, so each call to execute redirects every later reply to the
 * newest caller.
 */
package com.dorlaria.appshop.plugin;

import android.widget.DatePicker;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.widget.ActionSheet;
import com.dorlaria.widget.YMPickerDialog;
import com.dorlaria.widget.YearPickerDialog;
import com.dorlaria.widget.datetimepicker.datetimepicker.DateTimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类可以定义APP的基本向导接口操作，让APP跟JS产生交互
 */

public class WidgetPlugin extends CordovaPlugin implements ActionSheet.ActionSheetListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, H5Activity.DialogCallback, DateTimePicker.OnDateTimeSetListener{
	// 行为：遮蔽
	public static final String PLUGIN_ACTION_MASK = "showMask";
	// 行为：去除遮蔽
	public static final String PLUGIN_ACTION_HIDE_MASK = "hidMask";
	// 行为：动作面板
	public static final String PLUGIN_ACTION_ACTION_SHEET = "showSheet";
	// 行为：吐拷
	public static final String PLUGIN_ACTION_TOAST = "toast";
	// 行为：选择对话框
	public static final String PLUGIN_ACTION_DIALOG = "showDialog";
	// 行为：信息对话框
	public static final String PLUGIN_ACTION_INFO_DIALOG = "showInfo";
	// 行为：接收文本对话框
	public static final String PLUGIN_ACTION_INPUT_DIALOG = "showText";
	// 行为：日期选择
	public static final String PLUGIN_ACTION_PICKUP_DATE = "selectDay";
	// 行为：时间选择
	public static final String PLUGIN_ACTION_PICKUP_TIME = "selectTime";
	// 行为：年份选择
	public static final String PLUGIN_ACTION_PICKUP_YEAR = "selectYear";
	// 行为：年+月份选择
	public static final String PLUGIN_ACTION_PICKUP_YEAR_MONTH = "selectYearAndMonths";
	// 行为：日期+时间选择
	public static final String PLUGIN_ACTION_PICKUP_DATE_TIME = "selectDayAndTime";
	// 行为：单选LOV
	public static final String PLUGIN_ACTION_SINGLE_LOV = "singleLov";
	// 行为：多选LOV
	public static final String PLUGIN_ACTION_MULTI_LOV = "multiLov";
	// 行为：系列对话框
	public static final String PLUGIN_ACTION_YESNOCANCEL = "yesNoCancel";
	// 行为：分享
	public static final String PLUGIN_ACTION_SHARE = "share";
		
	// 行为：小空间提示
	public static final String PLUGIN_ACTION_SNAKBAR = "snakbar";
	
	/**
	 * Set on each execute call and read by every listener callback, so a widget answers whichever
	 * JavaScript call ran most recently, not necessarily the one that opened it.
	 */
	CallbackContext callbackContext = null;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			// Stored before any branch runs, because the dialogs reply asynchronously and have no
			// other way to reach the caller.
			this.callbackContext = callbackContext;
			if(action.equalsIgnoreCase(PLUGIN_ACTION_PICKUP_DATE)){
				Date initDate = null;
				int minYear = 0;
				int maxYear = 0;
				// The argument object is optional; without it the picker still opens with a null
				// date and zero year bounds, and the activity decides what those defaults mean.
				if(args != null && args.length() > 0) {
					JSONObject json = args.getJSONObject(0);
					if(json != null) {
						if(json.has("initDate") && json.getString("initDate") != null) {
							// Only the yyyy-MM-dd form is accepted; a parse failure is logged and
							// leaves initDate null, so the picker still opens.
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");		
							try {
								initDate = df.parse(json.getString("initDate"));
							} catch (ParseException e) {
								e.printStackTrace();
							}			
						}
						
						if(json.has("minYear") && json.get("minYear") != null) {
							minYear = json.getInt("minYear");		
						}
						
						if(json.has("maxYear") && json.get("maxYear") != null) {
							maxYear = json.getInt("maxYear");		
						}
						
					}
				}
				pickupDate(initDate, minYear, maxYear);
			} else if(action.equalsIgnoreCase(PLUGIN_ACTION_PICKUP_TIME)){
				int hour = 0;
				int minute = 0;
				// Missing fields stay 0, so an empty call opens the time picker at 00:00.
				if(args != null && args.length() > 0) {
					JSONObject json = args.getJSONObject(0);
					if(json != null) {
						if(json.has("hour") && json.get("hour") != null) {
							hour = json.getInt("hour");
						}
						if(json.has("minute") && json.get("minute") != null) {
							minute = json.getInt("minute");
						}
						
					}
				}
				pickupTime(hour, minute);
			} else if (action.equalsIgnoreCase(PLUGIN_ACTION_ACTION_SHEET)) {
				// With no arguments nothing is shown, yet execute still reports true.
				if(args.length() > 0)
				{
					String cancelButton;
					JSONObject json = args.getJSONObject(0);
					if(json.has("cancelButtonTitle"))
						cancelButton = json.getString("cancelButtonTitle");
					else
						cancelButton = null;
					
					// An action sheet needs an items array; without one the call is rejected.
					if(!json.has("items")) 
					{
						return false;
					}
					JSONArray arr = json.getJSONArray("items");
					String[] buttons = new String[arr.length()];
					for(int i=0; i<buttons.length; i++)
					{
						buttons[i] = arr.getString(i);
					}
					actionSheet(cancelButton, buttons);
				}
			} else if(action.equalsIgnoreCase(PLUGIN_ACTION_TOAST)) {
				// The first argument is the message itself, not a JSON object.
				toast(args.getString(0));
			} else if(action.equalsIgnoreCase(PLUGIN_ACTION_DIALOG)){
				JSONObject json = args.getJSONObject(0);
				String title = json.getString("title");
				String content = json.getString("content");
				String leftTitle = json.getString("leftButtonTitle");
				String rightTitle = json.getString("rightButtonTitle");
				showDialog(title, content, leftTitle, rightTitle);
			} else if(action.equalsIgnoreCase(PLUGIN_ACTION_INFO_DIALOG)){
				JSONObject json = args.getJSONObject(0);
				// The presence of autoHideTime alone switches to a toast, and its value is never
				// read. detail is preferred over title as the toast text.
				if(json.has("autoHideTime")) {
					String token = null;
					if(json.has("detail"))
						token = json.getString("detail");
					if(token == null && json.has("title")) {
						token = json.getString("title");
					}
					if(token == null) {
						return false ;
					}
					toast(token);
				} else {
					// Without both title and detail no dialog appears, although true is still
					// returned.
					if(json.has("title") && json.has("detail")) {
						String leftTitle = json.getString("title");
						String content = json.getString("detail");
						// The single button defaults to the platform OK label; the null right
						// title asks for a one-button dialog.
						showDialog(leftTitle, content, json.has("btnName") ? json.getString("btnName") : cordova.getActivity().getResources().getString(android.R.string.ok), null);
					} 
				}
				
			} else if(action.equalsIgnoreCase(PLUGIN_ACTION_INPUT_DIALOG)){
				JSONObject json = args.getJSONObject(0);
				String leftTitle = "", content = "";
				if(json.has("title")) {
					leftTitle = json.getString("title");
				} 
				if(json.has("detail")) {
					content = json.getString("detail");
				}
				// Input dialogs always use the platform OK and Cancel labels; the typed text comes
				// back through onDialogButtonClick.
				showInputDialog(leftTitle, content, cordova.getActivity().getResources().getString(android.R.string.ok), cordova.getActivity().getResources().getString(android.R.string.cancel));
			} else if(action.equalsIgnoreCase(PLUGIN_ACTION_MASK)) {
				JSONObject json = args.getJSONObject(0);
				String title = json.getString("title");
				String content = json.getString("content");
				// getBoolean throws when cancelable is absent, which makes execute return false.
				boolean cancelable = json.getBoolean("cancelable");
				showMask(title, content, cancelable);
			} else if(action.equalsIgnoreCase(PLUGIN_ACTION_HIDE_MASK)) {
				hideMask();
			} else if(action.equalsIgnoreCase(PLUGIN_ACTION_SNAKBAR)) {
				String handler = null;
				// The handler is an optional fourth positional argument, after the title, button
				// title and duration.
				if(args.length() >= 4) {
					handler = args.getString(3);
				}
				showSnakbar(args.getString(0), args.getString(1), args.getInt(2), handler);
			} else if(action.equalsIgnoreCase(PLUGIN_ACTION_SINGLE_LOV)) {
				
			} else if(action.equalsIgnoreCase(PLUGIN_ACTION_MULTI_LOV)) {
				
			} else if(action.equalsIgnoreCase(PLUGIN_ACTION_YESNOCANCEL)) {
				
			} else if(action.equalsIgnoreCase(PLUGIN_ACTION_PICKUP_DATE_TIME)) {
				String initDate = null;
				if(args != null && args.length() > 0) {
					JSONObject json = args.getJSONObject(0);
					if(json != null) {
						if(json.has("initDate") && json.getString("initDate") != null) {
							try {
								initDate = json.getString("initDate");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// The date-time picker gets the raw initDate string, unparsed, unlike selectDay.
				pickupDateTime(initDate);
			} else if(action.equalsIgnoreCase(PLUGIN_ACTION_SHARE)) {
				
			} else if(action.equalsIgnoreCase(PLUGIN_ACTION_PICKUP_YEAR_MONTH)) {
				showPlateTimePickerDialog();
			} else if(action.equalsIgnoreCase(PLUGIN_ACTION_PICKUP_YEAR)) {
				showPlateYearPickerDialog();
			}
			return true;
		} catch (JSONException e) {
			// 参数格式错误时视为未处理
			return false;
		}
	}

	/**
	 * Any duration other than -2, 0 or -1 is replaced with -2 before the activity sees it; for
	 * example 3000 becomes -2.
	 */
	private void showSnakbar(String title, String handlerTitle, int spran, String handler) {
		H5Activity act = (H5Activity)this.cordova.getActivity();
		// 只接受 -2、0、-1，其余均按 -2 处理
		int r = -2;
		if(spran == -2) {
			r = -2;
		} else if(spran == 0) {
			r = 0;
		} else if(spran == -1) {
			r = -1;
		}
		act.showSnakbar(title, handlerTitle, r, handler);
	}

	private void hideMask() {
		H5Activity act = (H5Activity)this.cordova.getActivity();
		act.hideMask();
	}

	private void showMask(String title, String content, boolean cancelable) {
		H5Activity act = (H5Activity)this.cordova.getActivity();
		// If either text is missing, the mask is shown without a message.
		if(content == null || title == null) {
			act.showMask(cancelable);
		} else {
			act.showMask(title, content, cancelable);
		}
	}

	/**
	 * Passing this makes the button press return through onDialogButtonClick.
	 */
	private void showDialog(String title, String content, String leftButton, String rightButton) {
		H5Activity act = (H5Activity)this.cordova.getActivity();
		act.showTipDialog(title, content, leftButton, rightButton, this);
	}
	
	private void showInputDialog(String title, String content, String leftButton, String rightButton) {
		H5Activity act = (H5Activity)this.cordova.getActivity();
		act.showInputDialog(title, content, leftButton, rightButton, this);
	}
	
	private void pickupDateTime(String stringExtra) {
		H5Activity act = (H5Activity)this.cordova.getActivity();
		act.pickupDateTime(stringExtra, this);
	}
	
	private void pickupTime(int hour, int minute) {
		H5Activity act = (H5Activity)this.cordova.getActivity();
		act.pickupTime(hour, minute, this);
	}

	private void pickupDate(Date initDate, int minYear, int maxYear) {
		H5Activity act = (H5Activity)this.cordova.getActivity();
		act.pickupDate(initDate, minYear, maxYear, this);
	}

	private void toast(String token) {
		Toast.makeText(cordova.getActivity(), token, Toast.LENGTH_LONG).show();
	}

	/**
	 * The chosen button comes back through onOtherButtonClick, or through onDismiss if the sheet
	 * is closed.
	 */
	public void actionSheet(String cancelButton, String[] actions) {
		H5Activity act = (H5Activity)this.cordova.getActivity();
		act.showActions(cancelButton, actions, this);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		// Dismissal replies "0", which cannot collide with a button reply because those start at
		// "1".
		PluginResult plgResult = new PluginResult(PluginResult.Status.OK,"0");
		callbackContext.sendPluginResult(plgResult);
		callbackContext.success("0");
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The zero-based index is shifted by one, so the first item replies "1".
		PluginResult plgResult = new PluginResult(PluginResult.Status.OK,""+(index+1));
		callbackContext.sendPluginResult(plgResult);
		callbackContext.success(""+(index+1));
	}
	
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		// Hours and minutes are zero-padded and seconds fixed at zero; hour 9, minute 5 gives
		// "09:05:00".
		String tk = String.format("%02d:%02d:00", hourOfDay, minute);
		PluginResult plgResult = new PluginResult(PluginResult.Status.OK,tk);
		callbackContext.sendPluginResult(plgResult);
		callbackContext.success(tk);
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
		// This picker reports months from zero, so one is added; month 0, day 5 ends the string
		// with "-01-05".
		String tk = String.format("%d-%02d-%02d", year, month+1, day);
		PluginResult plgResult = new PluginResult(PluginResult.Status.OK,tk);
		callbackContext.sendPluginResult(plgResult);
		callbackContext.success(tk);
	}
	
	@Override
	public void onDateTimeSet(int year, int month, int day, int week, String str_week, int hour, int min) {
		// The month is formatted as received, without the shift onDateSet applies. The week values
		// are ignored, and seconds are fixed at zero.
		String tk = String.format("%d-%02d-%02d %02d:%02d:00", year, month, day, hour, min);
		PluginResult plgResult = new PluginResult(PluginResult.Status.OK,tk);
		callbackContext.sendPluginResult(plgResult);
		callbackContext.success(tk);
	}

	@Override
	public void onDialogButtonClick(int index, String value) {
		try {
			// The reply is an object holding the pressed button's index and the text that goes
			// with it, such as the input dialog's entry.
			JSONObject json = new JSONObject();
			json.put("index", index);
			json.put("text", value);
			PluginResult plgResult = new PluginResult(PluginResult.Status.OK,json);
			callbackContext.sendPluginResult(plgResult);
			callbackContext.success(json);
		 } catch (Exception e)
		 {
			 // If building the JSON fails, the error is only logged and the caller gets no reply.
			 e.printStackTrace();
		 }
	}
	
	private void showPlateYearPickerDialog() {
		// The dialog opens at today's date, but only the chosen year is returned, as a plain
		// string.
		final Calendar calendar = Calendar.getInstance();
		new YearPickerDialog(cordova.getActivity(),
				android.app.AlertDialog.THEME_HOLO_LIGHT, new android.app.DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						PluginResult plgResult = new PluginResult(PluginResult.Status.OK,""+year);
						callbackContext.sendPluginResult(plgResult);
						callbackContext.success(""+year);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	private void showPlateTimePickerDialog() {
		final Calendar ca = Calendar.getInstance();
		int mYear = ca.get(Calendar.YEAR);
		int mMonth = ca.get(Calendar.MONTH);
		int mDay = ca.get(Calendar.DAY_OF_MONTH);
		 // 创建一个YMPickerDialog对话框实例，并将它显示出来
		YMPickerDialog dialog = new YMPickerDialog(cordova.getActivity(), 
				0, 
				new YMPickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
				// The month is shifted from zero-based and left unpadded, and the text ends in a
				// newline; month index 2 gives "-3" followed by a line break.
				String textString = String.format("%d-%d\n", startYear, startMonthOfYear + 1);
				PluginResult plgResult = new PluginResult(PluginResult.Status.OK,textString);
				callbackContext.sendPluginResult(plgResult);
				callbackContext.success(textString);
			}
		}, mYear, mMonth, mDay);
		// The reply is sent from the listener when the user confirms, not when the dialog opens.
		dialog.show();
	}
}
