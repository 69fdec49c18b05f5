/*
 * Builds the net-disk dialogs: a name dialog for creating or renaming, a bottom action menu whose
 * entries depend on folder scope, item type and the user's role lists, and a delete confirmation.
 * Each reports the user's choice through a NetdicInterface callback and closes only when that
 * callback is non-null. The menu is held in the static popupWindow, which each call overwrites and
 * whose listeners dismiss through it. The name dialog chains two input filters and strips the
 * extension before editing, re-appending it on confirm.
 */
package com.dorlaria.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.bean.MpRoleUserV;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetdicDialogUtil {

	/**
	 * Latest menu shown by showBottomPopWindow; its click listeners read this field, so they
	 * dismiss whichever menu was shown last.
	 */
	private static PopupWindow popupWindow;

	/** 新建或重命名文件（夹）对话框 */
	public static void showCreateNetdicDialog(final Context context, final DocNetdicBean bean, final NetdicInterface netdicInterface, final String prentFolderId) {
		// Skips everything when the context is null or a finishing Activity, since a dialog window
		// cannot be attached to an Activity that is going away.
		if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
			final Dialog dialog = new Dialog(context, R.style.CustomDialogStyle);
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(com.dorlaria.netdisc.R.layout.create_new_netdic_file, null, false);
			TextView titleTv = (TextView) view.findViewById(com.dorlaria.netdisc.R.id.netdic_dialog_name_tv);
			TextView cancerTv = (TextView) view.findViewById(com.dorlaria.netdisc.R.id.dialog_cancer_tv);
			TextView sureTv = (TextView) view.findViewById(com.dorlaria.netdisc.R.id.dialog_sure_tv);
			final EditText nameEditText = (EditText) view.findViewById(com.dorlaria.netdisc.R.id.netdic_ed_name);

			// Both filters are appended rather than replacing each other, so the field rejects the
			// listed punctuation, including '.', and single typed spaces.
			setEditTextInhibitInputSpeChat(nameEditText);//限制特殊字符
			setEditTextInhibitInputSpace(nameEditText);//空格

			// A non-null bean means rename: the title changes and the field is prefilled with the
			// name minus its extension, e.g. "plan.v1.docx" shows "plan.v1" with the cursor at the
			// end.
			if (bean != null) {
				titleTv.setText(context.getString(com.dorlaria.netdisc.R.string.netdic_bottom_pop_re_name));
				String content = changeName(bean.fName);
				nameEditText.setText(content);
				nameEditText.setSelection(nameEditText.getText().length());
			}

			dialog.setContentView(view);// 自定义布局应该在这里添加，要在dialog.show()的前面
			// 点击其他地方不消失
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);// 触摸屏幕dialog不消失
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Dialog width is 80% of the screen width, truncated to int: 1080 px gives 864 px.
			layoutParams.width = (int) (metrics.widthPixels * 0.8);
			layoutParams.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(layoutParams);
			// 显示
			dialog.show();
			cancerTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			sureTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Empty input shows a prompt and keeps the dialog open; renaming a non-folder
					// uses a different prompt string than new items and folders.
					if (TextUtils.isEmpty(nameEditText.getText().toString())) {
						if (bean != null && !TextUtils.isEmpty(bean.fName)) {
							if (bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FOLDER+"")) {
								ToastUtils.showShortToastCenter(context.getString(com.dorlaria.netdisc.R.string.new_netdic_file_name_please));
							}else {
								ToastUtils.showShortToastCenter(context.getString(com.dorlaria.netdisc.R.string.new_netdic_not_file_name_please));
							}
						}else {
							ToastUtils.showShortToastCenter(context.getString(com.dorlaria.netdisc.R.string.new_netdic_file_name_please));
						}
					} else {
						// With a null callback nothing happens and the dialog stays open.
						if (netdicInterface != null) {
							// Renames put back the old extension: typing "plan2" for
							// "plan.v1.docx" sends "plan2.docx"; folder renames do the same, so
							// folder "a.b" renamed to "x" sends "x.b". Folders go to
							// onNetdicInterfaceClick, other items to onNetdicFileInterfaceClick.
							if (bean != null && !TextUtils.isEmpty(bean.fName)) {
								if (bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FOLDER+"")) {
									netdicInterface.onNetdicInterfaceClick(nameEditText.getText().toString() + getPointAfterName(bean.fName), bean, prentFolderId);
								}else {
									netdicInterface.onNetdicFileInterfaceClick(nameEditText.getText().toString() + getPointAfterName(bean.fName), bean, prentFolderId);
								}
							}else {
								// A new item, or a bean with no name, sends the raw text and the
								// bean as passed, which may be null.
								netdicInterface.onNetdicInterfaceClick(nameEditText.getText().toString(), bean, prentFolderId);
							}
							dialog.dismiss();
						}
					}
				}
			});

		}
	}

	/** 底部操作菜单，按文件夹类型和权限显示各项 */
	public static void showBottomPopWindow(final View parentView, final int position, final Context context, final DocNetdicBean bean, boolean isSelect, int folderType, List<MpRoleUserV> deptPower, List<MpRoleUserV> orgPower, boolean isDepartLeaveFile, final NetdicInterface netdicInterface) {
		if (context != null && (!(context instanceof Activity) ||
				!((Activity) context).isFinishing())) {
			LayoutInflater mLayoutInflater = LayoutInflater.from(context);
			View popupWindowView = mLayoutInflater.inflate(com.dorlaria.netdisc.R.layout.netdic_bottom_pop, null, false);
			// Full width, a fixed 600 px tall, and focusable so it takes key and touch focus while
			// shown.
			popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, 600, true);
			popupWindow.setAnimationStyle(com.dorlaria.netdisc.R.style.pop_in_out_style);
			// A non-null background lets the focusable window close on outside touches and back
			// presses.
			ColorDrawable dw = new ColorDrawable(Color.WHITE);
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// Returning false leaves touches on the menu to the normal view handling.
			popupWindowView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return false;
				}
			});

			TextView reNameTv = (TextView) popupWindowView.findViewById(com.dorlaria.netdisc.R.id.pop_re_name_tv);
			TextView downLoadTv = (TextView) popupWindowView.findViewById(com.dorlaria.netdisc.R.id.pop_down_load_tv);
			TextView changeTv = (TextView) popupWindowView.findViewById(com.dorlaria.netdisc.R.id.pop_change_p_tv);
			TextView deleteTv = (TextView) popupWindowView.findViewById(com.dorlaria.netdisc.R.id.pop_delete_tv);
			TextView cancerTv = (TextView) popupWindowView.findViewById(com.dorlaria.netdisc.R.id.pop_cancer_tv);
			downLoadTv.setVisibility(View.VISIBLE);
			changeTv.setVisibility(View.VISIBLE);
			reNameTv.setVisibility(View.VISIBLE);
			deleteTv.setVisibility(View.VISIBLE);

			// Selection mode shows only delete, but the scope checks below overwrite all four
			// entries whenever the bean is non-null and folderType is one of the three scopes,
			// except a personal-scope item whose fType is neither "1" nor "2".
			if (isSelect) {
				downLoadTv.setVisibility(View.GONE);
				changeTv.setVisibility(View.GONE);
				reNameTv.setVisibility(View.GONE);
				deleteTv.setVisibility(View.VISIBLE);
			}else {
				downLoadTv.setVisibility(View.VISIBLE);
				changeTv.setVisibility(View.VISIBLE);
				reNameTv.setVisibility(View.VISIBLE);
				deleteTv.setVisibility(View.VISIBLE);
			}
			if (bean != null) {
				// Personal scope: files get all four actions; folders get rename and delete only.
				if (folderType == FolderContants.FOLDER_TYPE_MYSELF) {
					if (bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FILE + "")) {
						downLoadTv.setVisibility(View.VISIBLE);
						changeTv.setVisibility(View.VISIBLE);
						reNameTv.setVisibility(View.VISIBLE);
						deleteTv.setVisibility(View.VISIBLE);
					}else if (bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FOLDER + "")) {
						downLoadTv.setVisibility(View.GONE);
						changeTv.setVisibility(View.GONE);
						reNameTv.setVisibility(View.VISIBLE);
						deleteTv.setVisibility(View.VISIBLE);
					}
				}else if (folderType == FolderContants.FOLDER_TYPE_DEP) {
					// Department scope with a non-empty role list: isDepartLeaveFile is checked
					// before the item type, so such an item gets download and change but never
					// rename or delete; otherwise folders get rename and delete, and files get all
					// four.
					if (deptPower != null && deptPower.size() > 0) {
						if(isDepartLeaveFile) {
							downLoadTv.setVisibility(View.VISIBLE);
							changeTv.setVisibility(View.VISIBLE);
							reNameTv.setVisibility(View.GONE);
							deleteTv.setVisibility(View.GONE);
						}else if (bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FOLDER + "")) {
							downLoadTv.setVisibility(View.GONE);
							changeTv.setVisibility(View.GONE);
							reNameTv.setVisibility(View.VISIBLE);
							deleteTv.setVisibility(View.VISIBLE);
						}else {
							downLoadTv.setVisibility(View.VISIBLE);
							changeTv.setVisibility(View.VISIBLE);
							reNameTv.setVisibility(View.VISIBLE);
							deleteTv.setVisibility(View.VISIBLE);
						}
					}else {
						// Without department roles, files can only be downloaded and folders show
						// nothing but cancel.
						if (!bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FOLDER + "")) {
							downLoadTv.setVisibility(View.VISIBLE);
							changeTv.setVisibility(View.GONE);
							reNameTv.setVisibility(View.GONE);
							deleteTv.setVisibility(View.GONE);
						}else {
							downLoadTv.setVisibility(View.GONE);
							changeTv.setVisibility(View.GONE);
							reNameTv.setVisibility(View.GONE);
							deleteTv.setVisibility(View.GONE);
						}
					}
				}else if (folderType == FolderContants.FOLDER_TYPE_AGENCY) {
					// Agency scope with a non-empty role list follows the same folder and file
					// split as the department case, without the isDepartLeaveFile check.
					if (orgPower != null && orgPower.size() > 0) {
						if (bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FOLDER + "")) {
							downLoadTv.setVisibility(View.GONE);
							changeTv.setVisibility(View.GONE);
							reNameTv.setVisibility(View.VISIBLE);
							deleteTv.setVisibility(View.VISIBLE);
						}else {
							downLoadTv.setVisibility(View.VISIBLE);
							changeTv.setVisibility(View.VISIBLE);
							reNameTv.setVisibility(View.VISIBLE);
							deleteTv.setVisibility(View.VISIBLE);
						}
					}else {
						// Without agency power, files allow download only and folders show no
						// action but cancel.
						if (!bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FOLDER + "")) {
							downLoadTv.setVisibility(View.VISIBLE);
							changeTv.setVisibility(View.GONE);
							reNameTv.setVisibility(View.GONE);
							deleteTv.setVisibility(View.GONE);
						}else {
							downLoadTv.setVisibility(View.GONE);
							changeTv.setVisibility(View.GONE);
							reNameTv.setVisibility(View.GONE);
							deleteTv.setVisibility(View.GONE);
						}
					}
				}
			}

			// Each action listener closes the menu before calling back, and does nothing, leaving
			// the menu open, when the callback is null; position and bean are passed through
			// unchanged.
			reNameTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (netdicInterface != null) {
						popupWindow.dismiss();
						netdicInterface.onReNameNetdicFile(position, bean);
					}
				}
			});
			downLoadTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (netdicInterface != null) {
						popupWindow.dismiss();
						netdicInterface.onDownLoadNetdicFile(position, bean);
					}
				}
			});
			changeTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (netdicInterface != null) {
						popupWindow.dismiss();
						netdicInterface.onChangePNetdicFile(position, bean);
					}
				}
			});
			deleteTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (netdicInterface != null) {
						popupWindow.dismiss();
						netdicInterface.onDeleteNetdicFile(position, bean);
					}
				}
			});
			// Cancel always closes the menu, with or without a callback.
			cancerTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					popupWindow.dismiss();
				}
			});
		}
	}

	/**
	 * 窗口背景虚化
	 *
	 * @param bgAlpha
	 */
	public static void backgroundAlpha(Context context, float bgAlpha) {
		// The context must be a BaseActivity or this cast throws ClassCastException. The alpha
		// applies to the whole Activity window: 0.5 dims it to half, and 1.0 makes it fully opaque
		// again.
		WindowManager.LayoutParams lp = ((BaseActivity) context).getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		((BaseActivity) context).getWindow().setAttributes(lp);
	}

	/** 确认删除对话框 */
	public static void showSureNetdicDialog(final Context context, final DocNetdicBean bean, final NetdicInterface netdicInterface) {
		// Same guard, layout and 80% width as the name dialog; only the title text and the single
		// confirm callback differ.
		if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
			final Dialog dialog = new Dialog(context, R.style.CustomDialogStyle);
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(com.dorlaria.netdisc.R.layout.info_netdic_dialog, null, false);
			TextView titleTv = (TextView) view.findViewById(com.dorlaria.netdisc.R.id.netdic_dialog_name_tv);
			TextView cancerTv = (TextView) view.findViewById(com.dorlaria.netdisc.R.id.dialog_cancer_tv);
			TextView sureTv = (TextView) view.findViewById(com.dorlaria.netdisc.R.id.dialog_sure_tv);

			titleTv.setText(context.getString(com.dorlaria.netdisc.R.string.netdic_sure_delete_the_file));

			dialog.setContentView(view);// 自定义布局应该在这里添加，要在dialog.show()的前面
			// 点击其他地方不消失
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);// 触摸屏幕dialog不消失
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			layoutParams.width = (int) (metrics.widthPixels * 0.8);
			layoutParams.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(layoutParams);
			// 显示
			dialog.show();
			cancerTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			sureTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Calls back before dismissing; with a null callback the dialog stays open.
					if (netdicInterface != null) {
						netdicInterface.onSureNetdicClick(bean);
						dialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Returns the extension with its dot, from the last dot on: "a.tar.gz" gives ".gz"; no dot,
	 * null or empty gives "".
	 */
	private static String getPointAfterName(String mName){
		if (!TextUtils.isEmpty(mName)) {
			if (mName.contains(".")) {
				return mName.substring(mName.lastIndexOf("."),mName.length());
			}
		}
		return "";
	}

	/**
	 * Complement of getPointAfterName: keeps the text before the last dot, so "a.tar.gz" gives
	 * "a.tar", ".hidden" gives "" and "readme" stays "readme"; null or empty gives "".
	 */
	private static String changeName(String mName){
		if (!TextUtils.isEmpty(mName)) {
			if (mName.contains(".")) {
				return mName.substring(0,mName.lastIndexOf("."));
			}else{
				return mName;
			}
		}
		return "";
	}

	public static void setEditTextInhibitInputSpeChat(EditText editText){
		//创建一个过滤器
		InputFilter inputFilter = new InputFilter() {
			//编辑框的内容发生改变之前的回调方法
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned arg3, int arg4, int arg5) {
				// Character class of ASCII and full-width punctuation; '.' is in it, so typed
				// names cannot carry their own extension.
				String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
				Pattern pattern = Pattern.compile(regEx);
				// The whole inserted text is checked, so pasting "ab#c" inserts nothing rather
				// than "abc".
				Matcher matcher = pattern.matcher(source.toString());
				//如果有特殊字符，那对不起哦，我不能接受
				if (matcher.find()) {
					return "";
				} else {
					// Under the InputFilter contract, null keeps the inserted text unchanged,
					// while the "" above drops it.
					return null;
				}
			}
		};
		addInputFilter(editText, inputFilter);//放入过滤器到editText中
	}

	public static void setEditTextInhibitInputSpace(EditText editText){
		//创建一个过滤器
		InputFilter inputFilter = new InputFilter() {
			//编辑框的内容发生改变之前的回调方法
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned arg3, int arg4, int arg5) {
				// Only an insertion that is exactly one space is rejected; pasting "a b" passes
				// with its space.
				if (source.equals(" ")) {
					//有空格，不好意思,我不接受
					return "";
				} else {
					//没有空格，完美
					return null;
				}
			}
		};
		addInputFilter(editText, inputFilter);//放入过滤器到editText中
	}

	// 追加过滤器，保留已有的过滤器
	private static void addInputFilter(EditText editText, InputFilter inputFilter) {
		// Copies the current filters into an array one longer and puts the new filter last, so
		// earlier filters such as a length limit keep working; setFilters alone would replace
		// them.
		InputFilter[] oldFilters = editText.getFilters();
		InputFilter[] filters = Arrays.copyOf(oldFilters, oldFilters.length + 1);
		filters[oldFilters.length] = inputFilter;
		editText.setFilters(filters);
	}

}
