/*
 * Extends the personal info screen with organisation details. getUserDetailSuccess stores
 * branchOffice and the user from the response, then initData fills the company, department and job
 * fields from the first position and lists every position in llOrgInfo, grouped by organisation
 * with the main one first. changeEtEnable toggles the signature and email fields by the update
 * manager's flags, and the edit menu item either opens an action sheet or saves.
 */
package com.dorlaria.sie.activity;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.activity.ImageSelectorActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpEmployeePositionV;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.activity.QRCodeCardActivity;
import com.dorlaria.mine.MineInfoActivity;
import com.dorlaria.netdisc.R;
import com.dorlaria.utils.VAppConfigManager;
import com.dorlaria.widget.ActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FuHaiMineInfoActivity extends MineInfoActivity {

	protected LinearLayout llOrgInfo;
	protected EditText compayEt, deptEt, jobEt, et_child_company;
	/**
	 * Organisation of the first position; initData uses it as the key of the main group it lists
	 * first. It starts empty and keeps its old value when the first position has no organisation
	 * name.
	 */
	protected String orgName = "";
	/**
	 * Taken from the response's branchOffice entry and shown in et_child_company; it keeps its
	 * previous value, null at first, when the entry is absent.
	 */
	protected String branchOffice;

	@Override
	protected void initUI() {
		super.initUI();

		llOrgInfo = (LinearLayout) findViewById(R.id.ll_org_info);

		compayEt = (EditText) findViewById(com.chinasie.vchatplus.project028.R.id.et_company);
		deptEt = (EditText) findViewById(com.chinasie.vchatplus.project028.R.id.et_dept);
		jobEt = (EditText) findViewById(com.chinasie.vchatplus.project028.R.id.et_job);
		et_child_company = (EditText) findViewById(com.chinasie.vchatplus.project028.R.id.et_child_company);

	}

	@Override
	public void getUserDetailSuccess(HashMap<String, Object> response) {
		hideMask();
		if (response != null) {
			if (response.containsKey("branchOffice")) {
				branchOffice = (String) response.get("branchOffice");
			}
			// userInfo replaces user even when it is missing, leaving user null, in which case
			// initUserBasicInfo is skipped.
			user = (MpUsers) response.get("userInfo");
			if (user != null) {
				initUserBasicInfo(user);
			}

			// initData runs even when employee is absent, so the organisation rows and the branch
			// field are still reset.
			List<MpEmployeePositionV> employeeList = (List) response.get("employee");
			initData(employeeList);
		}
	}

	protected void initData(List<MpEmployeePositionV> employeeList) {

		// Clears rows from any earlier response before rebuilding; the branch field is set before
		// the empty check so it updates even when there are no positions.
		llOrgInfo.removeAllViews();

		et_child_company.setText(branchOffice);

		if (employeeList == null || employeeList.size() <= 0) {
			return;
		}

		// Only the first position fills the company, department and job fields; an empty value
		// leaves that field's previous text.
		MpEmployeePositionV empPos = employeeList.get(0);
		if (empPos != null && !TextUtils.isEmpty(empPos.orgName)) {
			orgName = empPos.orgName;
			compayEt.setText(empPos.orgName);
		}
		if (empPos != null && !TextUtils.isEmpty(empPos.deptName)) {
			deptEt.setText(empPos.deptName);
		}
		if (empPos != null && !TextUtils.isEmpty(empPos.positionName)) {
			jobEt.setText(empPos.positionName);
		}

		// Groups positions by organisation name, dropping null entries and entries with no
		// organisation. Example: A/Sales, B/IT, A/HR give A→[Sales, HR] and B→[IT].
		Map<Object, List<MpEmployeePositionV>> maps = new HashMap<>();
		for (MpEmployeePositionV emp : employeeList) {
			if (emp == null || TextUtils.isEmpty(emp.orgName)) {
				continue;
			}
			if (maps.containsKey(emp.orgName)) {//已经添加过了
				maps.get(emp.orgName).add(emp);
			} else {
				List<MpEmployeePositionV> list = new ArrayList<MpEmployeePositionV>();
				list.add(emp);
				maps.put(emp.orgName, list);
			}

		}

		// If no group matches orgName, for instance while it is still empty, llOrgInfo gets no
		// rows at all, secondary groups included.
		List<MpEmployeePositionV> mainOrgInfo = maps.get(orgName);
		//先添加主组织
		if (mainOrgInfo != null && mainOrgInfo.size() > 0) {
			llOrgInfo.setVisibility(View.VISIBLE);
			for (MpEmployeePositionV e : mainOrgInfo) {
				if (e != null) {
					View view = LayoutInflater.from(FuHaiMineInfoActivity.this).inflate(R.layout.layout_user_info_main_org, null, false);
					TextView tvDepName = (TextView) view.findViewById(R.id.tv_dep_name);
					TextView tvPosName = (TextView) view.findViewById(R.id.tv_pos_name);
					tvDepName.setText(TextUtils.isEmpty(e.deptName) ? getString(R.string.unknow_dep) : e.deptName);
					tvPosName.setText(TextUtils.isEmpty(e.positionName) ? getString(R.string.unknow_pos) : e.positionName);

					llOrgInfo.addView(view);
				}
			}


			// Removing the main group keeps it from being listed a second time among the secondary
			// ones.
			maps.remove(orgName);


			//再添加附属组织
			Set<Map.Entry<Object, List<MpEmployeePositionV>>> set = maps.entrySet();
			// Secondary groups come in HashMap order, not response order, and each is preceded by
			// a 20dp spacer in the main_bg colour.
			for (Map.Entry<Object, List<MpEmployeePositionV>> entry : set) {

				TextView divideTv = new TextView(FuHaiMineInfoActivity.this);

				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

				LinearLayout.LayoutParams params = new LinearLayout
						.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
				//设置height高度
				divideTv.setLayoutParams(params);
				divideTv.setBackgroundColor(getResources().getColor(R.color.main_bg));

				llOrgInfo.addView(divideTv);

				String orgName = entry.getKey().toString();

				List<MpEmployeePositionV> list = entry.getValue();

				if (list != null && list.size() > 0) {

					for (int i = 0; i < list.size(); i++) {
						View view = LayoutInflater.from(FuHaiMineInfoActivity.this).inflate(R.layout.layout_user_info_secondary_org, null, false);
						TextView tvOrgName = (TextView) view.findViewById(R.id.tv_org_name);
						TextView tvDepName = (TextView) view.findViewById(R.id.tv_dep_name);
						TextView tvPosName = (TextView) view.findViewById(R.id.tv_pos_name);

						// The organisation name shows only on a group's first row, so a group of
						// three reads as one heading over three department and position lines.
						tvOrgName.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
						tvOrgName.setText(orgName);

						MpEmployeePositionV emp = list.get(i);
						tvDepName.setText(TextUtils.isEmpty(emp.deptName) ? getString(R.string.unknow_dep) : emp.deptName);
						tvPosName.setText(TextUtils.isEmpty(emp.positionName) ? getString(R.string.unknow_pos) : emp.positionName);

						llOrgInfo.addView(view);
					}

				}
			}
		}

	}

	@Override
	protected void changeEtEnable(boolean enabled) {//true表示可编辑
		// Each field becomes editable only if the update manager allows it; enabled means the edit
		// background and left gravity, disabled means no background and right gravity.
		if (VPClient.getInstance().getUpdateUserInfoManager().isUpdateSignture()) {
			etSignture.setEnabled(enabled);
			etSignture.setBackgroundResource(enabled ? R.drawable.shape_edit_clear_focuse : 0);
			etSignture.setGravity(enabled ? Gravity.LEFT : Gravity.RIGHT);
		}
		if (VPClient.getInstance().getUpdateUserInfoManager().isUpdateEmail()) {
			etEmail.setEnabled(enabled);
			etEmail.setBackgroundResource(enabled ? R.drawable.shape_edit_clear_focuse : 0);
			etEmail.setGravity(enabled ? Gravity.LEFT : Gravity.RIGHT);
		}
		if (VPClient.getInstance().getUpdateUserInfoManager().isUpdateGender()) {
		}

		// Puts the selection in the signature field if its updates are allowed, otherwise in
		// email; with neither allowed nothing is selected.
		if (VPClient.getInstance().getUpdateUserInfoManager().isUpdateSignture()) {
			setEditTextSelection(etSignture);
		} else if (VPClient.getInstance().getUpdateUserInfoManager().isUpdateEmail()) {
			setEditTextSelection(etEmail);
		}
	}

	@Override
	public void onClick(View v) {
		// The QR card opens only outside edit mode; this check does not return, so the chain below
		// still runs for the same click.
		if (!editEnabled && v.getId() == R.id.rl_qr_code) {
			toActivity(QRCodeCardActivity.class, 0
					, "isMine", true
					, "targetUserId", VPClient.getUserId()
			);
		}
		if (v.getId() == R.id.rl_signture) {
			toUpdateActivity("signture");
		} else if (v.getId() == R.id.et_signture) {
			toUpdateActivity("signture");
		} else if (v.getId() == R.id.rl_email) {
			toUpdateActivity("email");
		} else if (v.getId() == R.id.et_email) {
			toUpdateActivity("email");
		} else if (v.getId() == com.chinasie.vchatplus.project028.R.id.img_avatar) {
			if (user != null) {
				toShowImageActivity(user.avatar);
			}
		} else if (v.getId() == R.id.rl_avatar) {
			ImageSelectorActivity.start(this, REQ_SELECT_AVATAR, 1, false, true, false, false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.item_edit) {
			// The item's title decides the mode: the edit title opens an action sheet and the save
			// title saves, and the phone update option is offered only when sending messages is
			// enabled.
			if (getString(R.string.edit).equalsIgnoreCase(item.getTitle().toString())) {
				if (VAppConfigManager.getInstance().isSendMessageEnable()) {
					ActionSheet.createBuilder(this, getSupportFragmentManager())
							.setCancelButtonTitle(getString(R.string.cancle))
							.setOtherButtonTitles(getString(R.string.edit_personal_info), getString(R.string.update_phone))
							.setCancelableOnTouchOutside(true).setListener(this).show();
				} else {
					ActionSheet.createBuilder(this, getSupportFragmentManager())
							.setCancelButtonTitle(getString(R.string.cancle))
							.setOtherButtonTitles(getString(R.string.edit_personal_info))
							.setCancelableOnTouchOutside(true).setListener(this).show();
				}

			} else if (getString(R.string.save).equalsIgnoreCase(item.getTitle().toString())) {
				if (checkEditData()) {//检查是否输入了邮件和签名

					updateUserInfo();
				}
			}
		}
		// Returns true for every item, so the menu event counts as handled even for other items.
		return true;
	}

}
