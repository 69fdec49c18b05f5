/*
 * Lets the user pick a meeting address and a day, then shows when the rooms under that address are
 * booked. On create it sets today's date, wires up the list and the date picker, and requests the
 * user's rooms with code 641. The reply is split into top-level addresses and child rooms. Tapping
 * the title lists the addresses; choosing one filters child rooms by parentId, builds a comma list
 * of their ids and, with the chosen date, sends request 768, whose 'present' history feeds the
 * adapter. Tapping a booking opens MeetingRoomManaDialogActivity, and phone actions pass through
 * runtime permission checks that finish in onRequestPermissionsResult.
 */
package com.dorlaria.meeting.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.xiaoyu.bean.MeetingManaBean;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.meeting.adapter.MeetingManaAdapter;
import com.dorlaria.meeting.util.PopwindowTitleUtil;
import com.dorlaria.meeting.view.DateChocieView;
import com.dorlaria.plugin.beans.gen.MpMeetingroom;
import com.dorlaria.plugin.beans.gen.MpMeetingroomPresentHis;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.widget.ActionSheet;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 会议地点时间预约
 * 
 */
public class MeetingRoomManaActivity extends BaseActivity implements
		View.OnClickListener, ActionSheet.ActionSheetListener {
	protected SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recycler_view;
	private DateChocieView dateChocieView;
	private SimpleDateFormat sdf;
	/**
	 * Day whose bookings are queried. It always sits at midnight because it comes from parsing a
	 * yyyy-MM-dd string; it starts as today and is replaced by each date picked.
	 */
	private Date choiceDate;
	private MeetingManaAdapter adapter;
	private List<MpMeetingroomPresentHis> roomHis = new ArrayList<MpMeetingroomPresentHis>();
	/**
	 * Every room from the last 641 reply, in reply order, which clearRoom scans by parentId. The
	 * success handler swaps in the reply's own list rather than filling this one.
	 */
	private List<MpMeetingroom> AllRoomsList = new ArrayList<MpMeetingroom>();
	/**
	 * Rooms whose isLeaf is "N" in any case; these are the addresses offered in the title popup.
	 */
	private List<MpMeetingroom> roomsList = new ArrayList<MpMeetingroom>();
	/**
	 * All other rooms. This same object is passed to the adapter's constructor, so it is cleared
	 * and refilled in place, never reassigned.
	 */
	private List<MpMeetingroom> childRoomsList = new ArrayList<MpMeetingroom>();
	/**
	 * Child room ids of the chosen address as "id," pairs with a trailing comma. It stays null
	 * until an address is picked, which is how onDateChoice detects that no address has been
	 * chosen yet.
	 */
	private StringBuffer roomIds = null;
	private PopwindowTitleUtil popWindow;
	public final String ACTION_SHEET_TAG_TEL = "tel";
	/**
	 * Request codes that route onRequestPermissionsResult either to dialling or to saving a
	 * contact.
	 */
	public final int REQUEST_PERMISSION_CALL_PHONE = 0x124;
	public final int REQUEST_PERMISSION_CONTACTS = 0x123;
	/**
	 * Contact the action sheet and the permission callbacks act on; each of those paths checks it
	 * for null and for an empty userTel first.
	 */
	private MeetingManaBean telBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_room_mana_layout);
		createCenterTitle("会议地点");
		// Order matters: getNewDate creates sdf, which the date listener set up in initView uses
		// to parse picked dates, and choiceDate must exist before any room query.
		getNewDate();
		initView();
		getAddressRoom();
	}

	private void getNewDate() {
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Formatting and then parsing drops the time of day, so 14:35 on a given day becomes
			// 00:00 that day. If parsing failed, choiceDate would stay null and clearRoom would
			// skip the usage query.
			choiceDate = sdf.parse(sdf.format(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void createCenterTitle(CharSequence title) {
		// A null title falls back to the activity's own title.
		if (title == null) {
			title = getTitle();
		}
		// The title view is inflated and added to the toolbar container only once. Later calls,
		// such as after an address is picked, only recolour and retext it, so no duplicate views
		// pile up.
		if (txtTitle == null) {
			txtTitle = (TextView) View.inflate(this,
					R.layout.activity_center_meeting_title, null);
			LinearLayout grp = (LinearLayout) findViewById(R.id.toolbae_center_container);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			grp.addView(txtTitle);
		}

		// The colour comes from the activity attribute activityTitleFontColor, with white as the
		// default.
		txtTitle.setTextColor(getResources().getColor(
				(Integer) getActivityAttribute("activityTitleFontColor",
						R.color.white)));
		txtTitle.setText(title);
		// Clicks land in onClick, which reacts only to the meeting_address_title id and ignores
		// any other view.
		txtTitle.setOnClickListener(this);
	}

	private void initView() {
		recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		dateChocieView = (DateChocieView) findViewById(R.id.time_choice_view);
		recycler_view.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recycler_view.setLayoutManager(layoutManager);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// The adapter is built before any data arrives, over roomHis and childRoomsList.
		setAdapter();
		dateChocieView
				.setOnDateChoiceInterface(new DateChocieView.OnDateChoiceInterface() {
					@Override
					public void onDateChoice(String date) {
						try {
							// Picked dates arrive as text in sdf's yyyy-MM-dd form.
							choiceDate = sdf.parse(date);
							// Without a chosen address there are no room ids to query, so the user
							// is asked to pick one. An empty buffer would also make the substring
							// in getMeetingRoomUse fail.
							if (roomIds != null && roomIds.length() != 0)
								getMeetingRoomUse(choiceDate, roomIds);
							else {
								toast(getString(R.string.meeting_please_choice_address_str));
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
				});
	}

	private void setAdapter() {
		adapter = new MeetingManaAdapter(this, roomHis, childRoomsList);
		recycler_view.setAdapter(adapter);
		adapter.setmOnBookViewClickListener(new MeetingManaAdapter.OnBookViewClickListener() {

			@Override
			public void onBookViewClick(View view, long roomId,
					List<MpMeetingroomPresentHis> room, String title) {
				Intent intent = new Intent(MeetingRoomManaActivity.this,
						MeetingRoomManaDialogActivity.class);
				// MeetingRoomManaDialogActivity.onCreate reads back the keys room, title and
				// roomId under these same names; the history list travels whole as a Serializable
				// extra.
				intent.putExtra("room", (Serializable) room);
				intent.putExtra("title", title);
				intent.putExtra("roomId", roomId);
				startActivity(intent);
			}
		});

	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Only the phone sheet (tag compared ignoring case) with a usable number is handled.
		// Indexes follow the button order in showPhoneActionSheet: 0 copies, 1 dials, 2 saves to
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

	public void showPhoneActionSheet() {
		// Touching outside the sheet cancels it. This activity is the listener, so any pick
		// returns to onOtherButtonClick.
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(getString(R.string.cancle))
				.setOtherButtonTitles(getString(R.string.copy), getString(R.string.dial_phone), getString(R.string.save_to_phone_contact))
				.setTag(ACTION_SHEET_TAG_TEL).setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}

	@Override
	protected void registerRequestHandler() {
		// Code 641 loads the user's rooms and 768 loads room usage, and both share one failure
		// handler. The strings are the names of the public handler methods below, so renaming one
		// of those methods means updating its string here.
		requestCompleteListener.put(641,
				"queryMeetingListCompleteSuccess");
		requestErrorListener.put(641,
				"queryMeetingListCompleteFail");
		requestCompleteListener.put(
				768,
				"queryMeetingRoomCompleteSuccess");
		requestErrorListener.put(
				768,
				"queryMeetingListCompleteFail");

	}

	public void queryMeetingRoomCompleteSuccess(HashMap<String, Object> params) {
		hideMask();
		// A null or empty reply is ignored once the mask is hidden, and the adapter keeps its
		// current history.
		if (params != null && params.size() > 0) {
			List<MpMeetingroomPresentHis> meetingroomPresentHises = (List<MpMeetingroomPresentHis>) params
					.get("present");
			// The 'present' entry holds the booking history for the requested rooms and date.
			setBookViewAdapter(meetingroomPresentHises);

		}
	}

	private void setBookViewAdapter(
			List<MpMeetingroomPresentHis> meetingroomPresentHises) {
		if (adapter != null) {
			adapter.setRoomHis(meetingroomPresentHises);
		}
	}

	public void queryMeetingListCompleteSuccess(HashMap<String, Object> params) {
		hideMask();
		if (params != null && params.size() > 0) {
			// Emptying the lists first stops a repeated load from duplicating rooms.
			AllRoomsList.clear();
			roomsList.clear();
			childRoomsList.clear();
			// The field now points at the reply's own list, and the old list, already cleared, is
			// dropped.
			AllRoomsList = (List<MpMeetingroom>) params.get("rooms");
			removeChildRoom(AllRoomsList);
		}
	}

	public void queryMeetingListCompleteFail(RequestErrorEvent errorEvent) {
		hideMask();
		// A Volley NoConnectionError gets the no-network text, read through the application
		// context.
		if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
			errorEvent.errMsg = VPClient.getInstance().getApplicationContext()
					.getString(R.string.request_nonetwork);
		}
		// Any failure still without a message falls back to the generic request error.
		if (TextUtils.isEmpty(errorEvent.errMsg)) {
			errorEvent.errMsg = getString(R.string.request_error);
		}
		Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
	}

	private void removeChildRoom(List<MpMeetingroom> AllRoomsList) {
		// Walking from the end reverses the order: rooms [A:N, B:Y, C:N] give roomsList [C, A] and
		// childRoomsList [B].
		for (int i = AllRoomsList.size() - 1; i >= 0; i--) {
			MpMeetingroom room = AllRoomsList.get(i);
			// An isLeaf of "N" in any case marks an address; every other value, "Y" included,
			// counts as a child room.
			if (room.isLeaf.equalsIgnoreCase("N")) {
				roomsList.add(room);
			} else {
				childRoomsList.add(room);
			}
		}

	}

	private void getAddressRoom() {
		// Arguments are passed as alternating key and value entries.
		VPClient.sendRequest(641,
				new Object[] { "userId", VPClient.getUserId() });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.meeting_address_title:
			showTitle();
			break;

		default:
			break;
		}
	}

	private void showTitle() {
		// If no addresses are loaded, because the reply has not arrived or was empty, a toast is
		// shown instead of the popup.
		if (roomsList == null || roomsList.size() == 0) {
			toast(getString(R.string.meeting_address_is_empty_str));
			return;
		}
		// The popup helper is created once and reused, while its choice listener is set again on
		// every show.
		if (popWindow == null) {
			popWindow = new PopwindowTitleUtil();
		}
		popWindow.showRoomTitlePop(txtTitle, MeetingRoomManaActivity.this,
				roomsList, 0, 100);
		popWindow
				.setOnPopwindow(new PopwindowTitleUtil.OnPopwindowChoiceInterface() {

					@Override
					public void onMeetingAddressChoice(
							MpMeetingroom mpMeetingroom) {
						// The title becomes the address prefix plus the room name;
						// createCenterTitle only updates the existing view.
						createCenterTitle(getString(R.string.meeting_address_str)
								+ mpMeetingroom.roomName);
						clearRoom(mpMeetingroom.roomId);
					}
				});
	}

	private void clearRoom(long roomId) {
		// A fresh buffer replaces the previous address's ids.
		roomIds = new StringBuffer();
		List<MpMeetingroom> chlidChoiceRoom = new ArrayList<MpMeetingroom>();
		for (int i = 0; i < AllRoomsList.size(); i++) {
			MpMeetingroom room = AllRoomsList.get(i);
			// Children are matched by parentId against the chosen address. For example, address 7
			// with rooms 12 and 15 under it gives roomIds "12,15,".
			if (room.parentId == roomId) {
				chlidChoiceRoom.add(room);
				roomIds.append(room.roomId + ",");
			}
		}
		// The list is refreshed even when no children match, so an address with no rooms shows an
		// empty list and sends no query.
		setAdapterFresh(chlidChoiceRoom);
		// The usage query needs both a day and at least one id.
		if(choiceDate!=null && roomIds.length() != 0){
			getMeetingRoomUse(choiceDate, roomIds);
		}
	}

	private void setAdapterFresh(List<MpMeetingroom> chlidChoiceRoom) {
		if (adapter != null) {
			adapter.setChildRoomsList(chlidChoiceRoom);
		}
	}

	private void getMeetingRoomUse(Date date, StringBuffer roomIds) {
		// Drops the trailing comma, so "12,15," becomes "12,15". The buffer must be non-empty, and
		// both callers check this.
		String ids = roomIds.substring(0, roomIds.length() - 1);
		VPClient.sendRequest(
				768, new Object[] {
						"date", date, "roomIds", ids });
	}
	
	@SuppressLint("NewApi")
	private void checkCallPhonePermission(final String tel) {
		// From API 23, CALL_PHONE is granted at run time; below that it is granted at install, so
		// dialling goes straight through.
		if (Build.VERSION.SDK_INT >= 23) {
			// 拨打电话
			int callPhonePermission = checkSelfPermission(Manifest.permission.CALL_PHONE);
			final List<String> permissions = new ArrayList<>();
			if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CALL_PHONE);
			}

			if (!permissions.isEmpty()) {
				// An explanation dialog comes first. It cannot be cancelled, and only its confirm
				// button leads on to the system request.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.dialog_permission_title));
				builder.setMessage(R.string.permission_call_phone);
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The result arrives in onRequestPermissionsResult under
						// REQUEST_PERMISSION_CALL_PHONE, which dials telBean.userTel rather than
						// this method's tel argument.
						requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_PERMISSION_CALL_PHONE);
					}
				});
				Dialog dialog = builder.create();
				dialog.show();
			} else {
				CommUtil.dialPhone(MeetingRoomManaActivity.this, tel);
			}
		} else {
			CommUtil.dialPhone(MeetingRoomManaActivity.this,tel);
		}
	}

	@SuppressLint("NewApi")
	private void checkContactsPermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			// Saving a contact needs both READ_CONTACTS and WRITE_CONTACTS; only the missing ones
			// are requested, together in one request.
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

		// Nothing happens unless both a name and a number are present.
		if (telBean != null && !TextUtils.isEmpty(telBean.userName) && !TextUtils.isEmpty(telBean.userTel)) {
			// A matching contact that already exists is reported by toast instead of being added
			// again.
			if (CommUtil.isExistPhoneContacts(this,
					telBean.userName,
					telBean.userTel)) {
				Toast.makeText(
						MeetingRoomManaActivity.this,getString(R.string.user_exist_phone_contact, telBean.userName), Toast.LENGTH_SHORT)
						.show();
			} else {
				CommUtil.addContact(MeetingRoomManaActivity.this,
						telBean.userName,telBean.userTel);
			}
		}

	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_PERMISSION_CALL_PHONE:
				// An empty grantResults, as when the request is interrupted, does nothing.
				if (grantResults != null && grantResults.length > 0) {
					boolean hasGrant = true;
					// Every requested permission must be granted; a single denial skips the
					// action.
					for (int grant : grantResults) {
						if (grant == PackageManager.PERMISSION_DENIED) {
							hasGrant = false;
							break;
						}
					}
					if (hasGrant) {
						if (telBean != null && !TextUtils.isEmpty(telBean.userTel)) {
							CommUtil.dialPhone(MeetingRoomManaActivity.this,telBean.userTel);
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
