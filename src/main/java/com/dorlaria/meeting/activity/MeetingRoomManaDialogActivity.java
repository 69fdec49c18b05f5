/*
 * Shows one room's booking history as a full-screen detail with a transparent window background
 * and lets the user call the person behind a booking. It is started with the extras room, title
 * and roomId, turns that history into entries for a vertical booking view, and keeps the tapped
 * booking's contact in telBean. Dialling goes through a confirmation dialog and, from API 23, a
 * CALL_PHONE check whose result returns in onRequestPermissionsResult. The action-sheet and
 * contact-saving paths use the same checks and callbacks.
 */
package com.dorlaria.meeting.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.xiaoyu.bean.MeetingManaBean;
import com.android.xiaoyu.view.MeetingInputDialog;
import com.dorlaria.R;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.meeting.adapter.MeetingManaAdapter;
import com.dorlaria.meeting.view.MeetingRoomVerticalBookView;
import com.dorlaria.plugin.beans.gen.MpMeetingroomPresentHis;
import com.dorlaria.widget.ActionSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录详情页
 *
 */
public class MeetingRoomManaDialogActivity extends Activity implements
		ActionSheet.ActionSheetListener {
	/**
	 * Booking history passed in through the room extra.
	 */
	private List<MpMeetingroomPresentHis> roomHis;
	private String title;
	private TextView meeting_detail_title;
	private MeetingRoomVerticalBookView verticalBookView;
	private ImageView closeImg;
	/**
	 * Room whose bookings are drawn; it is 0 if the extra is missing.
	 */
	private long roomId;

	public final String ACTION_SHEET_TAG_TEL = "tel";
	public final int REQUEST_PERMISSION_CALL_PHONE = 0x124;
	public final int REQUEST_PERMISSION_CONTACTS = 0x123;
	/**
	 * Contact of the last tapped booking; the phone-click listener sets it before any dial or save
	 * step reads it.
	 */
	private MeetingManaBean telBean;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.meeting_mana_room_detail_layout);
		// The window runs full screen and its own background is replaced with a transparent
		// colour.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The unchecked cast relies on the caller putting a list of MpMeetingroomPresentHis under
		// room, as MeetingRoomManaActivity does.
		roomHis = (List<MpMeetingroomPresentHis>) getIntent()
				.getSerializableExtra("room");
		title = getIntent().getStringExtra("title");
		roomId = getIntent().getLongExtra("roomId", 0);
		initView();
	}

	private void initView() {
		meeting_detail_title = (TextView) findViewById(R.id.meeting_detail_title);
		closeImg = (ImageView) findViewById(R.id.close_img);
		verticalBookView = (MeetingRoomVerticalBookView) findViewById(R.id.vertical_progressbar);
		// The view is set to vertical before it receives its list.
		verticalBookView.setVertical(true);
		meeting_detail_title.setText(title
				+ getString(R.string.meeting_address_book_detail_str));
		// A static helper on MeetingManaAdapter turns the history and roomId into the booking
		// entries drawn here.
		List<MeetingManaBean> bookViewList = MeetingManaAdapter.postInvalateDateBookView(roomHis, roomId);
		verticalBookView.setBookViewList(bookViewList);
		verticalBookView.setmOnPhoneClickLister(new MeetingRoomVerticalBookView.OnPhoneClickLister() {

			@Override
			public void onPhoneClick(MeetingManaBean userTel) {
				// The tapped entry is kept so that the permission callback, which receives no
				// number, can still dial it.
				telBean = userTel;
				showPhoneActionSheet();
			}
		});
		closeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeetingRoomManaDialogActivity.this.finish();
			}
		});

	}

	/**
	 * Despite its name, this shows a MeetingInputDialog holding the number rather than an action
	 * sheet. Confirming starts the permission-checked dial, and dismissing does nothing.
	 */
	public void showPhoneActionSheet(){
		if(telBean!=null){
			MeetingInputDialog dialog = new MeetingInputDialog(this,"",telBean.userTel,false);
			dialog.show();
			dialog.setmOnMeetingInputDialogListner(new MeetingInputDialog.OnMeetingInputDialogListner() {
				@Override
				public void dismissClick() {

				}

				@Override
				public void onSureClick(String reson) {
					// telBean is read when the user confirms, not when the dialog opened.
					checkCallPhonePermission(telBean.userTel);
				}
			});
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Handled only for the tel tag with a usable number: 0 copies, 1 dials and 2 saves to
		// contacts.
		if (ACTION_SHEET_TAG_TEL .equalsIgnoreCase(actionSheet.getTag()) && telBean !=null && !TextUtils.isEmpty(telBean.userTel)) {
			if (index == 0) {
				CommUtil.copy(this, telBean.userTel);
				Toast.makeText(this, R.string.copy_success, Toast.LENGTH_SHORT).show();
			} else if (index == 1) {
				checkCallPhonePermission(telBean.userTel);
			} else if (index == 2) {
				checkContactsPermission();
			}
		}
	}

	@SuppressLint("NewApi")
	private void checkCallPhonePermission(final String tel) {
		// Below API 23 the permission is granted at install, so the number is dialled at once.
		if (Build.VERSION.SDK_INT >= 23) {
			// 拨打电话
			int callPhonePermission = checkSelfPermission(Manifest.permission.CALL_PHONE);
			final List<String> permissions = new ArrayList<>();
			if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CALL_PHONE);
			}

			if (!permissions.isEmpty()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.dialog_permission_title));
				builder.setMessage(R.string.permission_call_phone);
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The grant result comes back in onRequestPermissionsResult, which dials
						// telBean.userTel.
						requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_PERMISSION_CALL_PHONE);
					}
				});
				Dialog dialog = builder.create();
				dialog.show();
			} else {
				CommUtil.dialPhone(MeetingRoomManaDialogActivity.this, tel);
			}
		} else {
			CommUtil.dialPhone(MeetingRoomManaDialogActivity.this,tel);
		}
	}

	@SuppressLint("NewApi")
	private void checkContactsPermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			// Only the missing contact permissions are requested, together in a single request.
			int readContactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS);
			int writeContactsPermission = checkSelfPermission(Manifest.permission.WRITE_CONTACTS);
			final List<String> permissions = new ArrayList<>();
			if (readContactsPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_CONTACTS);
			}
			if (writeContactsPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_CONTACTS);
			}

			if (!permissions.isEmpty()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.dialog_permission_title));
				builder.setMessage(R.string.permission_contact);
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_PERMISSION_CONTACTS);
					}
				});
				Dialog dialog = builder.create();
				dialog.show();
			} else {
				addContact();
			}
		} else {
				addContact();
		}
	}


	protected void addContact() {

		// Both name and number are required, and an existing match is reported instead of being
		// added twice.
		if (telBean != null && !TextUtils.isEmpty(telBean.userName) && !TextUtils.isEmpty(telBean.userTel)) {
			if (CommUtil.isExistPhoneContacts(this,
					telBean.userName,
					telBean.userTel)) {
				Toast.makeText(
						MeetingRoomManaDialogActivity.this,getString(R.string.user_exist_phone_contact, telBean.userName), Toast.LENGTH_SHORT)
						.show();
			} else {
				CommUtil.addContact(MeetingRoomManaDialogActivity.this,
						telBean.userName,telBean.userTel);
			}
		}

	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_PERMISSION_CALL_PHONE:
				// Empty results, as when the request is interrupted, and any single denial both
				// skip the action.
				if (grantResults != null && grantResults.length > 0) {
					boolean hasGrant = true;
					for (int grant : grantResults) {
						if (grant == PackageManager.PERMISSION_DENIED) {
							hasGrant = false;
							break;
						}
					}
					if (hasGrant) {
						if (telBean != null && !TextUtils.isEmpty(telBean.userTel)) {
							CommUtil.dialPhone(MeetingRoomManaDialogActivity.this,telBean.userTel);
						}
					}
				}
				break;
			case REQUEST_PERMISSION_CONTACTS:
				if (grantResults != null && grantResults.length > 0) {
					boolean hasGrant = true;
					for (int grant : grantResults) {
						if (grant == PackageManager.PERMISSION_DENIED) {
							hasGrant = false;
							break;
						}
					}
					if (hasGrant) {
						addContact();
					}
				}
				break;

			default:
				break;
		}
	}
}
