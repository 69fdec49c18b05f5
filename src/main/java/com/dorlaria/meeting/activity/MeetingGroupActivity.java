/*
 * Lets the user set up a video meeting for a group chat or a single contact, either at once or,
 * when meetingType is APPOINTMENT, at a chosen start time. onCreate reads the intent extras,
 * computes a default start, builds the form and seeds requestMemberList from the local database;
 * when that list starts empty, a posted runnable opens a member picker after one second. Picker
 * results come back through onActivityResult and update both requestMemberList, which is what gets
 * sent, and memberList, the capped grid shown on screen with add and remove tiles. Sending goes
 * through a confirmation dialog, a quota request (769) and then, if allowed, the create request
 * (581), whose success either closes an appointment or opens MeetingCallActivity.
 */
package com.dorlaria.meeting.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.xiaoyu.bean.TypeBean;
import com.android.xiaoyu.util.Util;
import com.android.xiaoyu.view.MeetingInputDialog;
import com.lvfq.pickerview.TimePickerView;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.adapter.GroupInfoMemberAdapter;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.contact.activity.OrgActivity;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.plugin.beans.gen.MpMeetingMember;
import com.dorlaria.plugin.beans.gen.MpMeetings;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.AlertUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.datetimepicker.datetimepicker.DateTimePicker;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 直接发起群聊会议
 */
public class MeetingGroupActivity extends BaseActivity implements View.OnClickListener,
		DateTimePicker.OnDateTimeSetListener {

	/**
	 * Request code shared by the group-member picker and the contact selector; onActivityResult
	 * expects a "contact" extra holding a list of SelectedModel for it.
	 */
	protected static final int REQUEST_CODE_ADD = 10005;
	/**
	 * The result for this code carries "roomId" and "roomName", which getMeetingBean copies into
	 * the meeting when the name is non-empty.
	 */
	protected static final int REQUEST_CODE_CHOICE_ADDRESS = 10505;// 选择地址

	protected LinearLayout group_linear_wrap;
	private EditText meeting_group_title;// 会议标题
	
	/**
	 * Clickable and pre-filled only in APPOINTMENT mode; otherwise the meeting starts immediately
	 * and this field is left as laid out.
	 */
	protected TextView meeting_gropu_date;//  会议时间
	protected TextView meeting_gropu_dur_time;// 会议时长
	protected TextView meeting_group_choice_person;
	protected TextView call_group_meeting_tv;
	protected TextView meeting_group_address;// 会议地址

	private RecyclerView mRecyclerView;
	protected LinearLayout h5_footers;
	private DateTimePicker mDateTimePicker;
	private LinearLayout remark_info_ll;// 会议备注布局（当会议类型为：预约会议时显示）
	private EditText tv_remark_info;// 会议备注信息（只有预约会议时才输入）

	private GroupInfoMemberAdapter adapter;
	private GridLayoutManager gridLayoutManager;
	private long groupId;// 群组ID，IF）模块MODULE==GROUP时，该属性为群组ID，ELSE）该属性为联系人ID(或SOURCEID)

	private String moduleType; // 标识符，GROUP(群聊模块业务)，SINGLE（单聊模块业务）
	/**
	 * "APPOINTMENT", compared ignoring case, turns on the date picker, the remark field and a real
	 * beginDate; any other value, including null, sends an immediate meeting with beginDate -1.
	 */
	protected String meetingType;
	/**
	 * Page length used by loadMemberList for request 287, which asks for no total count.
	 */
	private int requestPageLength = 1000;
	/**
	 * Members that will be invited; it is replaced whole by queryGroupMembersSuccess and
	 * getMemberSingleInfo, appended to by addToRequestList, and read by getMembers when the
	 * meeting is sent.
	 */
	protected List<MpGroupMembers> requestMemberList = null; // 群成员列表
	/**
	 * Display copy of requestMemberList, cut to showMemberCount entries, plus placeholder tiles
	 * whose memberId is -1 (add) or -2 (remove); the adapter holds this same list.
	 */
	private List<MpGroupMembers> memberList = null; // 显示群成员列表
	/**
	 * Cap on grid entries; loadMemberListView keeps the grid at or below this many cells once the
	 * two tiles are added.
	 */
	private int showMemberCount = 16;//显示姓名个数
	/**
	 * Group row from the local database; when it is null, the item-click listener and
	 * loadMemberListView treat the screen as single-chat.
	 */
	protected MpGroups mpGroups = null;// 群基本信息
	/**
	 * Sent with RemoveMeetingGroupMemberListActivity; onActivityResult acts on it only when the
	 * result code is RESULT_CODE_REMOVE_MEMBER rather than RESULT_OK.
	 */
	protected final int REQUEST_CODE_REMOVE_MEMBER = 10001;

	protected int TYPE_ALLMEMBER = 0;
	protected int TYPE_DELETE = 1;
	protected int TYPE_RIGHT = 2;
	protected final int RESULT_CODE_REMOVE_MEMBER = 20006;

	protected String roomName;// 会议室名称
	protected long roomId;// 会议室id
	/**
	 * Rebuilt from scratch on every getMembers call with the sourceId of each invited member.
	 */
	protected ArrayList<String> memberIds = new ArrayList<String>();
	/**
	 * Used only to post sRunnable with a one-second delay.
	 */
	protected GroupHandler mHandler = new GroupHandler(this);
	/**
	 * Start time in epoch milliseconds; 0 means no time chosen, which blocks sending in
	 * APPOINTMENT mode. onCreate fills it from tureBeginTime and choiceDateTime overwrites it.
	 */
	protected long beginTimeApportMent = 0;

	/**
	 * Minute step for the default start time; both rounding methods work in multiples of it.
	 */
	private int meetingMin = 5;// 此时时间定在5分钟整数倍
	/**
	 * Rebuilt by getMembers with one MpUsers per invited member holding only userId, and sent as
	 * "users" in request 581.
	 */
	protected List<MpUsers> users = new ArrayList<MpUsers>();

	/**
	 * Holds the activity through a WeakReference, so a message waiting in the queue does not keep
	 * the activity reachable. Runnables posted with postDelayed are run directly by the Handler,
	 * not through handleMessage.
	 */
	private static class GroupHandler extends Handler {
		private final WeakReference<MeetingGroupActivity> mActivity;

		public GroupHandler(MeetingGroupActivity activity) {
			mActivity = new WeakReference<MeetingGroupActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MeetingGroupActivity activity = mActivity.get();
		}
	}

	private long userId;// 当前用户ID
	/**
	 * Loaded by the same database lookup as mpGroups; its groupType decides how the add tile and
	 * sRunnable open pickers.
	 */
	protected MpGroups group;// 群信息

	/**
	 * Opens a member picker automatically once the screen is shown. In GROUP mode it first checks
	 * that the group status is still "A" and shows a toast if not; in any other mode it opens the
	 * contact selector with a limit of 100.
	 */
	private Runnable sRunnable = new Runnable() {
		@Override
		public void run() {
			if ("GROUP".equals(moduleType)) {
				if (checkIsInGroup()) {
					// 群聊天时候,检测我是否还在群里,
					if (group != null) {
						// The PERSONAL branch and the other branch open the same activity with the
						// same extras; nothing happens when group is null.
						if (!group.groupType.equals("PERSONAL")) {
							toActivity(AddMeetingGroupMemberListActivity.class, REQUEST_CODE_ADD,
									requestMemberList,
									new Object[] { "groupId", groupId, "isSelect", true, "isShowCurrentUser", false,
											"type", TYPE_DELETE });
						} else {
							toActivity(AddMeetingGroupMemberListActivity.class, REQUEST_CODE_ADD,
									requestMemberList,
									new Object[] { "groupId", groupId, "isSelect", true, "isShowCurrentUser", false,
											"type", TYPE_DELETE });
						}

					}
				} else
					Toast.makeText(MeetingGroupActivity.this,
							getString(R.string.toast_group_chat_isnot_member), Toast.LENGTH_SHORT).show();
			} else {
				// 单聊天的时候
				VPClient.getInstance().getSelectContactManager()
						.addMembers(MeetingGroupActivity.this,
								"MEETING", REQUEST_CODE_ADD,
								requestMemberList, 100);
			}
		}
	};

	/**
	 * Order matters: the extras must be read before initView, which checks meetingType, and
	 * initView must run before initData, which sets the RecyclerView adapter.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); //软键盘不自动弹出
		setContentView(R.layout.meeting_group_layout);

		Bundle bundle = getIntent().getExtras();
		// Without an extras bundle only the id is read, and moduleType and meetingType stay null,
		// so the screen behaves as an immediate single-chat meeting.
		if (bundle != null) {
			moduleType = bundle.getString("moduleType");
			groupId = bundle.getLong("id");
			meetingType = bundle.getString("meetingType");
		} else {
			groupId = getIntent().getLongExtra("id", 0L);
		}

		userId = VPClient.getUserId();
		// tureBeginTime also writes beginTimeApportMent as a scratch value; this assignment
		// replaces it with the rounded result.
		beginTimeApportMent = tureBeginTime();
		createCenterTitle("视频会议");
		initView();
		initData();
	}

	/**
	 * Binds the form views and their click handlers. The date row is wired only for appointments,
	 * while duration, address and the send button are always active.
	 */
	private void initView() {
		group_linear_wrap = (LinearLayout) findViewById(R.id.group_linear_wrap);
		meeting_group_title = (EditText) findViewById(R.id.meeting_group_title);
		meeting_gropu_date = (TextView) findViewById(R.id.meeting_gropu_date);
		meeting_gropu_dur_time = (TextView) findViewById(R.id.meeting_gropu_dur_time);
		meeting_group_choice_person = (TextView) findViewById(R.id.meeting_group_choice_person);
		call_group_meeting_tv = (TextView) findViewById(R.id.call_group_meeting_tv);
		meeting_group_address = (TextView) findViewById(R.id.meeting_group_address);
		h5_footers = (LinearLayout) findViewById(R.id.h5_footers);
		tv_remark_info = (EditText) findViewById(R.id.tv_remark_info);
		remark_info_ll = (LinearLayout) findViewById(R.id.remark_info_ll);

		call_group_meeting_tv.setOnClickListener(this);
		// The label text comes from getMeetingBeginTime and the stored millis from tureBeginTime;
		// both apply the same rounding to now plus 20 minutes.
		if (!TextUtils.isEmpty(meetingType) && "APPOINTMENT".equalsIgnoreCase(meetingType)) {
			meeting_gropu_date.setOnClickListener(this);
			meeting_gropu_date.setText(getMeetingBeginTime());
			remark_info_ll.setVisibility(View.VISIBLE);
		}
		meeting_gropu_dur_time.setOnClickListener(this);
		meeting_group_address.setOnClickListener(this);

		mRecyclerView = (RecyclerView) findViewById(R.id.recyviewchat_info_group_memeber);
		// Four columns with vertical scrolling turned off, so the grid lays out its full height
		// and scrolling is left to the enclosing layout.
		gridLayoutManager = new GridLayoutManager(MeetingGroupActivity.this, 4) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};

		// Runs after meetingType is known, because the title prefix depends on it.
		setDefaultText();
		mRecyclerView.setLayoutManager(gridLayoutManager);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setNestedScrollingEnabled(false);
		// The toolbar back arrow goes through the same discard confirmation as the hardware back
		// key.
		headerToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backOutInfo();
			}
		});

		// Returning true for an Enter key event consumes it, so pressing Enter in the single-line
		// title does nothing; every other editor action falls through.
		meeting_group_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					return true;
				else
					return false;
			}
		});

	}

	// 判断表情
	public boolean isEmojiCharacter(char codePoint) {
		// Because && binds tighter than ||, this reads as (not NUL, tab, LF or CR, and below 0x20
		// or above 0xD7FF) or in 0xE000–0xFFFD or in the last range. For example 'a' (0x61) gives
		// false, and a surrogate such as 0xD83D gives true.
		return (codePoint != 0x0) && (codePoint != 0x9) && (codePoint != 0xA) && (codePoint != 0xD)

				&& ((codePoint < 0x20) || (codePoint > 0xD7FF))

				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))

				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}
	
	/**
	 * Builds the "yyyy-MM-dd HH:mm" label for the default appointment start; only the text is
	 * produced, and the stored millis come from tureBeginTime.
	 */
	private String getMeetingBeginTime(){
		int configTime = meetingMin;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int mins = c.get(Calendar.MINUTE);
		
		// Same rounding as tureBeginTime, but applied to the current minute. At 14:07 it gives 27,
		// then 25 + 10 = 35, shown as "14:35". At 14:40 it gives 60, then 65, shown as "15:05".
		// The carry into hour, day, month and year is done by the lenient Calendar.
		mins += 20;
		if (mins % configTime == 0) {
			mins += configTime;
		} else {
			mins = (mins - (mins % configTime)) + 10;
		}

		c.set(year, month, day, hours, mins);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hours = c.get(Calendar.HOUR_OF_DAY);
		mins = c.get(Calendar.MINUTE);
		
		// Calendar.MONTH is zero-based, so one is added before padding to two digits.
		month += 1;
		return new StringBuilder().append(year).append("-")
				.append(month < 10 ? "0" + month : month).append("-")
				.append(day < 10 ? "0" + day : day).append(" ")
				.append(hours < 10 ? "0" + hours : hours).append(":")
				.append(mins < 10 ? "0" + mins : mins).toString();
		
	}

	/**
	 * Asks before leaving; finish is called only from the listener passed here, so dismissing the
	 * dialog keeps the unsaved form.
	 */
	protected void backOutInfo() {
		AlertUtils.alertDialogWithYesAndNo(this, getString(R.string.meeting_system_not_save), getString(R.string.shop_cancel_tip), getString(R.string.shop_confirm_tip), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}

	/**
	 * The first back press (repeat count 0) shows the discard dialog; every key returns false
	 * without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backOutInfo();
		}
		return false;
	}
	
	/**
	 * Appends a compact local timestamp (year, then two-digit month, day, hour and minute) to the
	 * localized title prefix; for example, at 9:05 the hour and minute parts become "09" and "05".
	 * Appointments and immediate meetings use different prefixes.
	 */
	private void setDefaultText(){
		Calendar c = Calendar.getInstance();  
        String year = ""+c.get(Calendar.YEAR);  
        String mouths = ""+(c.get(Calendar.MONTH)+1);  
        String days = ""+c.get(Calendar.DAY_OF_MONTH);  
        String hour = ""+c.get(Calendar.HOUR_OF_DAY);  
        String minute = ""+c.get(Calendar.MINUTE);  
        if(Integer.parseInt(mouths)<10){  
            mouths = "0"+mouths;  
        }  
        if(Integer.parseInt(days)<10){  
            days = "0"+days;  
        }  
        if(Integer.parseInt(minute)<10){  
            minute = "0"+minute;  
        }  
        if(Integer.parseInt(hour)<10){  
            hour = "0"+hour;  
        }   
        String defalue = year+mouths+days+hour+minute;  
        if(!TextUtils.isEmpty(meetingType) && "APPOINTMENT".equalsIgnoreCase(meetingType)){
        	meeting_group_title.setText(getString(R.string.meeting_title_yy) + defalue);
        }else {
        	 meeting_group_title.setText(getString(R.string.meeting_title_linshi) + defalue);
		}
	}

	/**
	 * In GROUP mode the grid starts with an empty member list, showing only the tiles, and
	 * sRunnable opens the picker a second later. In any other mode the single contact is loaded
	 * and the count label is refreshed.
	 */
	protected void initData() {
		if ("GROUP".equals(moduleType)) {
			// 群组会议信息显示
			mpGroups = DbOperationUtils.getGroupsByGroupId(groupId);
			requestMemberList = new ArrayList<>();
			loadMemberListView(requestMemberList);
			group = DbOperationUtils.getGroupsByGroupId(groupId);
			mHandler.postDelayed(sRunnable, 1000);
		} else {
			// 处理单聊的情况
			// 单个会议信息显示
			getMemberSingleInfo();
			setMembereCount();
		}
	}

	/**
	 * In single mode groupId holds the contact's user id. A found user becomes the one member with
	 * sourceCode "USER"; if none is found the list is empty and the picker opens after one second.
	 * The returned object is the new member, whose fields stay unset when no user was found.
	 */
	protected MpGroupMembers getMemberSingleInfo() {
		MpGroupMembers mp = new MpGroupMembers();
		MpUsers user = (MpUsers) DAOUtils.getEntity(MpUsers.class, groupId);
		if (user != null) {
			mp.memberId = user.userId;
			mp.memberName = user.userName;
			mp.sourceId = user.userId + "";
			mp.memberAvatar = user.avatar;
			mp.sourceCode = "USER";
			requestMemberList = new ArrayList<>();
			requestMemberList.add(mp);
		} else {
			requestMemberList = new ArrayList<>();
		}
		loadMemberListView(requestMemberList);
		if (requestMemberList.size() == 0) {
			mHandler.postDelayed(sRunnable, 1000);
		}
		return mp;
	}
	
	/**
	 * Shows the member count in full-width parentheses; an empty list shows the plain label, and a
	 * null list shows a count of 0.
	 */
	protected void setMembereCount(){
		if (requestMemberList != null && requestMemberList.size() == 0) {
			meeting_group_choice_person.setText(getString(R.string.meeting_choice_member_str));
		}else {
			meeting_group_choice_person.setText(getString(R.string.meeting_choice_member_str) + "（" + ((requestMemberList == null ? 0 : requestMemberList.size())+ "）"));
		}
	}

	// 群组会议部分
	@SuppressWarnings("unchecked")
	private void loadMemberList(boolean isShowLoading) {
		if (isShowLoading)
			showMask(null, getString(R.string.dialog_chat_info_query_member));
		Page page = new Page();
		page.setLength(requestPageLength);
		page.setCount(false);
		VPClient.sendRequest(287, new Object[] { "groupId", groupId, "userId", userId, "page", page });
	}

	/**
	 * Maps request ids to handler methods by name, so each named method must keep that exact
	 * public name. Errors for the quota check (769) share sendMeetingFail with the create request
	 * (581).
	 */
	@Override
	protected void registerRequestHandler() {
		requestCompleteListener.put(287, "queryGroupMembersSuccess");
		requestErrorListener.put(287, "queryGroupMembersFail");

		requestCompleteListener.put(581, "sendMeetingSuccess");
		requestErrorListener.put(581, "sendMeetingFail");

		requestCompleteListener.put(769, "queryMeetingTimeSuccess");
		requestErrorListener.put(769, "sendMeetingFail");

	}

	/**
	 * Decides whether sending may go ahead: isInfinite "Y" sends; otherwise isOver "N" sends;
	 * otherwise a limit-reached toast is shown. If either value is missing, nothing further
	 * happens after the mask is hidden.
	 */
	@SuppressWarnings("unchecked")
	public void queryMeetingTimeSuccess(HashMap<String, Object> params) {
		hideMask();
		if (params != null && params.size() > 0) {
			String isInfinite = (String) params.get("isInfinite");
			String isOver = (String) params.get("isOver");
			if (!TextUtils.isEmpty(isInfinite) && !TextUtils.isEmpty(isOver)) {
				if (isInfinite.equalsIgnoreCase("Y")) {
					// 代表无限时长
					sendMeeting();
				} else if (isOver.equalsIgnoreCase("N")) {
					sendMeeting();
				} else {
					//已经达到当前可以发送会议的极限点了
					toast(getString(R.string.meeting_has_no_point_send_meeting_str));
				}
			}
		}
	}

	/**
	 * An appointment only shows a toast and closes. An immediate meeting opens
	 * MeetingCallActivity: more than one invited member gives GROUP mode with groupId; exactly one
	 * gives SINGLE mode with that member's name and avatar, the first returned MpMeetingMember as
	 * "member", and its memberSourceId as "groupId".
	 */
	@SuppressWarnings("unchecked")
	public void sendMeetingSuccess(HashMap<String, Object> params) {
		hideMask();
		if (params != null && params.size() > 0) {
			if(!TextUtils.isEmpty(meetingType) && "APPOINTMENT".equalsIgnoreCase(meetingType)){
				toast(getString(R.string.meeting_appointment_str));
				finish();
			}else {
				String title = meeting_group_title.getText().toString();
				List<MpMeetingMember> mp = (List<MpMeetingMember>) params.get("members");
				MpMeetings mpMeetings = (MpMeetings) params.get("meeting");
				Bundle bundle = new Bundle();
				bundle.putSerializable("meeting", mpMeetings);
				Intent intent = new Intent(this, MeetingCallActivity.class);
				// By this point getMembers has already rejected an empty list, so the else branch
				// always has a first element in requestMemberList.
				if (requestMemberList.size() > 1) {
					intent.putExtra("moduleType", "GROUP");
					intent.putExtra("groupId", groupId);
				} else {
					intent.putExtra("moduleType", "SINGLE");
					intent.putExtra("memberName", requestMemberList.get(0).memberName);
					intent.putExtra("memberAvatar", requestMemberList.get(0).memberAvatar);
					bundle.putSerializable("member", mp.get(0));
					intent.putExtra("groupId", mp.get(0).memberSourceId);
				}
				intent.putExtra("memberIds", (Serializable) requestMemberList);
				intent.putExtra("title", title);
				intent.putExtras(bundle);
				this.startActivity(intent);
				this.finish();
			}
		} else {
			Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A NoConnectionError is turned into the no-network message, and an empty message into the
	 * generic request error, before the toast is shown.
	 */
	public void sendMeetingFail(RequestErrorEvent errorEvent) {
		hideMask();
		if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError)
			errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
		if (TextUtils.isEmpty(errorEvent.errMsg)) {
			errorEvent.errMsg = getString(R.string.request_error);
		}
		Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * getMeetingBean and getMembers both run before the check and each shows its own toast when it
	 * fails, so two toasts can appear at once. Request 581 is sent only with a meeting, at least
	 * one member and a working network; orgId is 0 when there is no current user.
	 */
	private void sendMeeting() {
		MpMeetings mp = getMeetingBean();
		List<MpMeetingMember> list = getMembers();
		MpUsers users = VPClient.getInstance().getCurrentUser();
		long orgId = 0;
		if (users != null) {
			orgId = users.orgId;
		}

		if (mp != null && list.size() > 0 && NetworkUtils.checkNetAndTip(VPClient.getInstance().getApplicationContext(), "")) {
			showMask(getString(R.string.meeting_notice_title_str), getString(R.string.meeting_send_star_str));
			VPClient.sendRequest(581, new Object[] { "meeting", mp, "members", list, "userId", VPClient.getUserId(), "orgId", orgId, "users", this.users });
		}

	}

	/**
	 * Returns null, after a toast, when the title is blank or an appointment has no start time.
	 * Otherwise it fills subject, start (-1 for immediate), optional room, duration in minutes,
	 * end time, owner and, for appointments only, the remark as memo; meetingType itself goes into
	 * meetingRemark.
	 */
	private MpMeetings getMeetingBean() {
		MpMeetings mp = null;
		String title = meeting_group_title.getText().toString();
		if (TextUtils.isEmpty(title.trim())) {
			Toast.makeText(this, getString(R.string.meeting_input_meeting_title_str), Toast.LENGTH_LONG).show();
		}else if(!TextUtils.isEmpty(meetingType) && "APPOINTMENT".equalsIgnoreCase(meetingType) && beginTimeApportMent == 0){
			Toast.makeText(this, getString(R.string.meeting_choice_meeting_time_str), Toast.LENGTH_LONG).show();
		}else {
			mp = new MpMeetings();
			mp.meetingSubject = meeting_group_title.getText().toString();
			Date dt = new Date();
			if(!TextUtils.isEmpty(meetingType) && "APPOINTMENT".equalsIgnoreCase(meetingType)){
				mp.beginDate = beginTimeApportMent;
			}else {
				mp.beginDate = -1;
			}

			if (!TextUtils.isEmpty(roomName)) {
				mp.meetingAddress = roomName;
				mp.roomId = roomId;
			}
			// With a picked duration the minutes are durMinute times (index + 1); for example,
			// index 2 gives 30 × 3 = 90. Without a pick the default minute value of 120 is used.
			if (hasChecked) {
				mp.duration = durMinute * (dateIndex + 1);
			}else {
				mp.duration = minute;
			}
			// End time is counted from beginDate for appointments, otherwise from now. The 60L
			// keeps the product in long arithmetic.
			mp.endDate = (mp.beginDate > 0 ? mp.beginDate : dt.getTime()) + mp.duration * 60L * 1000L;
			mp.meetingRemark = meetingType;
			mp.meetingOwner = VPClient.getUserId();
			mp.ownerName = VPClient.getInstance().getCurrentUser().userName;
			if(!TextUtils.isEmpty(meetingType) && "APPOINTMENT".equalsIgnoreCase(meetingType)){
				mp.memo = tv_remark_info.getText().toString();
			}

		}
		return mp;
	}

	/**
	 * Rebuilds memberIds and users with the request list. Over 100 members, or none, gives a toast
	 * and an empty list. Entries whose memberId is 0 are skipped, and a sourceId that is not a
	 * decimal long makes Long.parseLong throw NumberFormatException.
	 */
	private List<MpMeetingMember> getMembers() {
		memberIds.clear();
		users.clear();
		List<MpMeetingMember> mList = new ArrayList<MpMeetingMember>();
		if (requestMemberList == null || requestMemberList.size() == 0) {
			Toast.makeText(this, getString(R.string.meeting_add_person_str), Toast.LENGTH_LONG).show();
		} else if (requestMemberList.size() > 100) {
			Toast.makeText(this, R.string.meeting_num_max_str, Toast.LENGTH_LONG).show();
		} else {
			for (MpGroupMembers mp : requestMemberList) {
				MpMeetingMember member = new MpMeetingMember();
				MpUsers user = new MpUsers();
				if (mp.memberId != 0) {
					member.memberSourceId = Long.parseLong(mp.sourceId);
					member.memberType = mp.sourceCode;
					mList.add(member);
					memberIds.add(mp.sourceId);
					user.userId = Long.parseLong(mp.sourceId);
					users.add(user);
				}
			}
		}
		return mList;
	}

	/**
	 * Routes grid taps to group handling when a group row is loaded and to single-chat handling
	 * otherwise; long presses do nothing.
	 */
	IRecycleItemClickListener listener = new IRecycleItemClickListener() {
		@Override
		public void onItemClick(View v, int pos, Object object) {
			if (mpGroups != null) {
				setOnItemClick(v, pos, object);
			} else {
				setOnSingleItemClick(v, pos, object);
			}

		}

		@Override
		public void onItemLongClick(View v, int pos, Object object) {

		}
	};

	/**
	 * Replaces requestMemberList with the server's "members" list and redraws the grid; an empty
	 * or null reply only shows an error toast.
	 */
	public void queryGroupMembersSuccess(HashMap<String, Object> params) {
		hideMask();
		if (params != null && params.size() > 0) {
			requestMemberList = (List<MpGroupMembers>) params.get("members");
			loadMemberListView(requestMemberList);
		} else {
			Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
		}
	}

	public void queryGroupMembersFail(RequestErrorEvent errorEvent) {
		hideMask();
		if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError)
			errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
		if (TextUtils.isEmpty(errorEvent.errMsg)) {
			errorEvent.errMsg = getString(R.string.request_error);
		}
		Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Copies the list into memberList, cuts it to 16, then appends the add tile (-1) and the
	 * remove tile (-2), dropping real members to stay within the cap. With 16 members: drop the
	 * last one (15), add -1 (16), drop index 14 (15), add -2 (16). With 3 members the grid ends at
	 * 5 cells. For a group, tiles appear only when groupType is set and is not DEPT, and
	 * memberPolicy is ALL, or MASTER with the current user as groupMaster.
	 */
	protected void loadMemberListView(List<MpGroupMembers> list) {
		if (memberList == null) {
			memberList = new ArrayList<>();
		}
		memberList.clear();
		memberList.addAll(list);
		if (memberList.size() > showMemberCount) {
			// subList returns a view backed by the list above, so later adds and removes on
			// memberList go through to that list.
			memberList = memberList.subList(0, showMemberCount);
		}
		if (mpGroups != null) {
			if (!TextUtils.isEmpty(mpGroups.groupType) && !mpGroups.groupType.equals("DEPT")) {
				if (!TextUtils.isEmpty(mpGroups.memberPolicy) && (mpGroups.memberPolicy.equals("ALL") || (mpGroups.memberPolicy.equals("MASTER") && mpGroups.groupMaster == userId))) {
					if (memberList != null && memberList.size() >= showMemberCount) {
						memberList.remove(memberList.size() - 1);
					}
					MpGroupMembers m = new MpGroupMembers();
					m.memberId = -1l;
					memberList.add(m);
					if (memberList != null && memberList.size() >= showMemberCount) {
						memberList.remove(memberList.size() - 2);
					}
					MpGroupMembers m1 = new MpGroupMembers();
					m1.memberId = -2;
					memberList.add(m1);
				}
			}

		} else {
			if (memberList != null && memberList.size() >= showMemberCount) {
				memberList.remove(memberList.size() - 1);
			}
			MpGroupMembers m = new MpGroupMembers();
			m.memberId = -1l;
			memberList.add(m);
			if (memberList != null && memberList.size() >= showMemberCount) {
				memberList.remove(memberList.size() - 2);
			}
			MpGroupMembers m1 = new MpGroupMembers();
			m1.memberId = -2;
			memberList.add(m1);
		}
		// A new adapter is built on every call; groupMaster is passed as 0 when no group is
		// loaded.
		adapter = new GroupInfoMemberAdapter(this, memberList, listener, mpGroups == null ? 0 : mpGroups.groupMaster);
		mRecyclerView.setAdapter(adapter);
	}

	/**
	 * Offers two choices on a bottom wheel: position 0 picks from the group through
	 * AddMeetingGroupMemberListActivity, and any other position opens the contact selector limited
	 * to 100. It is reached from setOnItemClick only after mpGroups has been checked non-null.
	 */
	private void sendMeetingChoice() {
		ArrayList<TypeBean> choiceMemberTypeList = new ArrayList<TypeBean>();
		TypeBean bean = new TypeBean(0, getString(R.string.meeting_choice_from_group_str));
		TypeBean bean2 = new TypeBean(1, getString(R.string.meeting_choice_from_contact_str));
		choiceMemberTypeList.add(bean);
		choiceMemberTypeList.add(bean2);
		Util.alertBottomWheelOption(this, choiceMemberTypeList, 0, new Util.OnWheelViewClick() {

			@Override
			public void onClick(View view, int postion) {
				if (postion == 0) {
					// 从群组中选择
					toActivity(AddMeetingGroupMemberListActivity.class, REQUEST_CODE_ADD,
							requestMemberList,
							new Object[] { "groupId", groupId, "isSelect", true, "isShowCurrentUser", false,
									"type", TYPE_DELETE });
				} else {
					if (requestMemberList == null) {
						requestMemberList = new ArrayList<>();
					}
					String groupType = "";
					if (!TextUtils.isEmpty(mpGroups.groupType)) {
						groupType = mpGroups.groupType;
					}
					VPClient.getInstance().getSelectContactManager()
							.addMembers(MeetingGroupActivity.this,
									"MEETING", REQUEST_CODE_ADD,
									requestMemberList, 100);
				}
			}
		});

	}

	/**
	 * In single-chat mode the add tile opens the contact selector and the remove tile opens the
	 * removal screen when at least one member exists; otherwise a toast is shown.
	 */
	private void setOnSingleItemClick(View v, int pos, Object object) {
		if (memberList != null) {
			MpGroupMembers bean = memberList.get(pos);
			if (bean.memberId == -1) {
				//单聊的时候从通讯录中选择
				VPClient.getInstance().getSelectContactManager()
						.addMembers(MeetingGroupActivity.this,
								"MEETING", REQUEST_CODE_ADD,
								requestMemberList, 100);
			} else if (bean.memberId == -2) {
				// 删除
				if (requestMemberList != null && requestMemberList.size() >= 1) {
					toActivity(RemoveMeetingGroupMemberListActivity.class, REQUEST_CODE_REMOVE_MEMBER,
							requestMemberList,
							new Object[] { "groupId", groupId, "isSelect", true, "isShowCurrentUser", false,
									"type", TYPE_DELETE });
				} else {
					Toast.makeText(this, getString(R.string.meeting_has_not_person_can_delete_str), Toast.LENGTH_SHORT).show();
				}
			} else {
				if (bean != null && bean.memberId != 0 && bean.sourceId != null) {
					long id = Long.valueOf(bean.sourceId);
				}
			}
		}
	}

	/**
	 * The add and remove tiles work only while the group status is "A". Adding goes straight to
	 * the contact selector unless the group is PERSONAL, which first offers group or contacts. A
	 * tapped DEPT member whose includeChild is set and not "N" and whose sourceId is positive
	 * opens OrgActivity for that department.
	 */
	private void setOnItemClick(View v, int pos, Object object) {
		if (memberList != null) {
			MpGroupMembers bean = memberList.get(pos);
			if (mpGroups != null && !StringUtils.isNullOrEmpty(mpGroups.groupStatus) && mpGroups.groupStatus.equalsIgnoreCase("A")) {
				// 依然在群内
				if (bean.memberId == -1) {
					// add
					if (!group.groupType.equals("PERSONAL")) {
						VPClient.getInstance().getSelectContactManager()
								.addMembers(MeetingGroupActivity.this,
										"MEETING", REQUEST_CODE_ADD,
										requestMemberList, 100);
					} else {
						sendMeetingChoice();
					}
					return;
				} else if (bean.memberId == -2) {
					// 删除
					if (requestMemberList != null && requestMemberList.size() >= 1) {
						toActivity(RemoveMeetingGroupMemberListActivity.class, REQUEST_CODE_REMOVE_MEMBER,
								requestMemberList,
								new Object[] { "groupId", groupId, "isSelect", true, "isShowCurrentUser", false,
										"type", TYPE_DELETE });
					} else {
						Toast.makeText(this, getString(R.string.meeting_no_member_do_not_delete_str), Toast.LENGTH_SHORT).show();
					}
					return;
				}

			}
			if (bean != null && bean.memberId != 0 && (bean.sourceCode == null || !bean.sourceCode.equals("USER"))) {
				// 点击的是部门且允许包含子部门时跳转到部门
				if (bean.sourceCode != null && bean.sourceCode.equals("DEPT")) {
					if (!TextUtils.isEmpty(bean.includeChild) && !bean.includeChild.equalsIgnoreCase("N")) {
						if (!TextUtils.isEmpty(bean.sourceId)) {
							long id = Long.valueOf(bean.sourceId);
							if (id > 0) {
								MpDepartments dep = new MpDepartments();
								dep.deptId = id;
								dep.deptName = bean.memberName;
								Intent intent=new Intent(this,OrgActivity.class);
								intent.putExtra("dep", dep);
								intent.putExtra("orgId", mpGroups.orgId);
								startActivity(intent);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Loads the group row on demand and returns true only when its status equals "A", ignoring
	 * case; a missing row counts as not in the group.
	 */
	protected boolean checkIsInGroup() {
		if (mpGroups == null) {
			mpGroups = DbOperationUtils.getGroupsByGroupId(groupId);
		}
		return (mpGroups != null && !StringUtils.isNullOrEmpty(mpGroups.groupStatus) && mpGroups.groupStatus.equalsIgnoreCase("A")) ? true : false;

	}

	/**
	 * Uses the current groupId as the default, so the id from the intent survives when the saved
	 * state has no "id" key.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		groupId = savedInstanceState.getLong("id", groupId);
		userId = VPClient.getUserId();
	}

	/**
	 * The send button checks, in order, title, members and, for appointments, start time, stopping
	 * at the first failure with a toast. Only the confirm button of the dialog starts the quota
	 * check.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.call_group_meeting_tv) {
			String title = meeting_group_title.getText().toString();
			if (TextUtils.isEmpty(title.trim())) {
				toast(getString(R.string.meeting_input_meeting_title_str));
			} else if (requestMemberList == null || requestMemberList.size() == 0) {
				toast(getString(R.string.meeting_add_person_str));
			}else if(!TextUtils.isEmpty(meetingType) && "APPOINTMENT".equalsIgnoreCase(meetingType) && beginTimeApportMent == 0){
				toast(getString(R.string.meeting_choice_meeting_time_str));
			}else {
				AlertUtils.alertDialogWithYesAndNo(this, getString(R.string.meeting_send_before_sure_str), getString(R.string.shop_cancel_tip), getString(R.string.shop_confirm_tip), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkIsCanSend();
					}
				});
			}
		} else if (v.getId() == R.id.meeting_gropu_date) {
			choiceDateTime();
		} else if (v.getId() == R.id.meeting_gropu_dur_time) {
			choiceMeetingDur();
		} else if (v.getId() == R.id.meeting_group_address) {
			Intent intent = new Intent(this, AddressActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CHOICE_ADDRESS);
		}
	}
	
	/**
	 * The dialog's confirm button leads to the same quota check as the send confirmation.
	 */
	@SuppressWarnings("unused")
	private void notyNoData(String str){
		MeetingInputDialog dialog = new MeetingInputDialog(this, "", str, false, true);
		dialog.show();
		dialog.setmOnMeetingInputDialogListner(new MeetingInputDialog.OnMeetingInputDialogListner() {
			
			@Override
			public void onSureClick(String reson) {
				checkIsCanSend();
			}
			
			@Override
			public void dismissClick() {
			}
		});
	}
	
	/**
	 * Sends quota request 769; its reply goes to queryMeetingTimeSuccess, which calls sendMeeting
	 * when sending is allowed.
	 */
	private void checkIsCanSend(){
		VPClient.sendRequest(769, new Object[] {  "userId", VPClient.getUserId() });
	}
	
	/**
	 * The picker opens at the current beginTimeApportMent, and one pick sets both the stored
	 * millis and the label, keeping them in step.
	 */
	private void choiceDateTime(){
		Util.alertTimerPicker(MeetingGroupActivity.this, TimePickerView.Type.MONTH_DAY_HOUR_MIN, "yyyy-MM-dd HH:mm", new Util.TimerPickerCallBack() {
			
			@Override
			public void onTimeSelect(String date,long beginTime) {
				beginTimeApportMent = beginTime;
				meeting_gropu_date.setText(date);
			}
		},true,beginTimeApportMent);
	}
	
	/**
	 * Adds 20 minutes to now, then moves the minute to the next step: a multiple of 5 gets 5 more,
	 * anything else is floored to a multiple of 5 and gets 10. For example, now 14:03 gives 14:23
	 * and then 14:30; now 14:37 gives 14:57, then 65, which becomes 15:05. Seconds and
	 * milliseconds from now are kept, because this set call leaves them unchanged.
	 */
	private long tureBeginTime(){
		int configTime = meetingMin;
		beginTimeApportMent = System.currentTimeMillis() + (20 * 60 * 1000);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(beginTimeApportMent);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		
		if (minute % configTime == 0) {
			minute += configTime;
		} else {
			minute = (minute - (minute % configTime)) + (configTime * 2);
		}

		// The minute can reach at most 65 (55 + 10), so a single carry of one hour is enough; hour
		// 24 is rolled into the next day by the lenient Calendar.
		if((minute > 60) || (minute == 60)) {
			hours += 1;
			minute -= 60;
		}
		
		c.set(year, month, day, hours, minute);
		return c.getTimeInMillis();
		
	}

	/**
	 * Pattern matches the "…:00" strings written by onDateTimeSet, so those can be parsed back
	 * here.
	 */
	private SimpleDateFormat timeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Creates the picker once, anchored to h5_footers, then moves it to the given time or to now
	 * when the token is null. A token that fails to parse leaves d null, and cal.setTime then
	 * fails with it.
	 */
	private void pickupDateTime(String dateToken, DateTimePicker.OnDateTimeSetListener listener) {
		if (mDateTimePicker == null) {
			mDateTimePicker = DateTimePicker.newInstance(this, listener, h5_footers);
		}
		mDateTimePicker.setOnDateTiemSetListener(listener);
		Date d = null;
		if (dateToken != null) {
			try {
				d = timeFmt.parse(dateToken);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			d = new Date();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		mDateTimePicker.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH));
		mDateTimePicker.setTime(d.getHours(), d.getMinutes());
		mDateTimePicker.show();
	}

	/**
	 * Every selected model is added to requestMemberList first; groupType then decides which ones
	 * also go to the grid. PERSONAL and MEETING show only USER or EMP, ORG also shows DEPT and
	 * null types, and any other value shows all. Shown entries are inserted at the front, ahead of
	 * the tiles, and the count cap is not applied here.
	 */
	protected void addDeptAndUserMembers(List<SelectedModel> list, String groupType) {
		if (memberList == null)
			memberList = new ArrayList<MpGroupMembers>();
		addMembersModel(list);
		if (list != null && list.size() > 0) {

			List<MpUsers> listUsers = new ArrayList<MpUsers>();
			List<MpDepartments> listDept = new ArrayList<MpDepartments>();
			for (int i = 0; i < list.size(); i++) {
				SelectedModel model = list.get(i);
				addToRequestList(model);
				//权限处理
				if (groupType.equals("PERSONAL")) {
					if (model.getType() != null && (model.getType().equalsIgnoreCase("USER") || model.getType().equalsIgnoreCase("EMP"))) {
						MpUsers mpUsers = new MpUsers();
						mpUsers.userId = model.getContactId();
						listUsers.add(mpUsers);
					} else {
						// continue only skips the grid entry; the model is already in
						// requestMemberList.
						continue;
					}
				}
				if (groupType.equals("MEETING")) {
					if (model.getType() != null && (model.getType().equalsIgnoreCase("USER") || model.getType().equalsIgnoreCase("EMP"))) {
						MpUsers mpUsers = new MpUsers();
						mpUsers.userId = model.getContactId();
						listUsers.add(mpUsers);
					} else {
						continue;
					}
				}
				if (groupType.equals("ORG")) {
					if (model.getType() == null || (model.getType().equalsIgnoreCase("USER") || model.getType().equalsIgnoreCase("EMP") || model.getType().equalsIgnoreCase("DEPT"))) {
						if (model.getType() != null && (model.getType().equalsIgnoreCase("USER") || model.getType().equalsIgnoreCase("EMP"))) {
							MpUsers mpUsers = new MpUsers();
							mpUsers.userId = model.getContactId();
							listUsers.add(mpUsers);
						} else {
							if (model.getType() != null && model.getType().equalsIgnoreCase("DEPT")) {
								MpDepartments mpDepartments = new MpDepartments();
								mpDepartments.deptId = model.getModelId();
								listDept.add(mpDepartments);
							}
						}
					} else {
						continue;
					}
				}

				MpGroupMembers m = new MpGroupMembers();
				m.memberId = model.getModelId();
				m.memberName = model.getName();
				m.sourceId = model.getContactId() + "";
				m.memberAvatar = model.getAvatar();
				memberList.add(0, m);
			}
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies the model, including its type as sourceCode, which getMembers later sends as
	 * memberType. Nothing is added when requestMemberList is null, and a model already in the list
	 * is appended again.
	 */
	private void addToRequestList(SelectedModel model) {
		MpGroupMembers m = new MpGroupMembers();
		m.memberId = model.getModelId();
		m.memberName = model.getName();
		m.sourceId = model.getContactId() + "";
		m.memberAvatar = model.getAvatar();
		m.sourceCode = model.getType();
		if (requestMemberList != null)
			requestMemberList.add(m);
	}

	/**
	 * Returns false here, so the "at least 2 people" dialog in onActivityResult appears only if a
	 * subclass overrides this.
	 */
	protected boolean checkIsBigSie(long[] users, long[] depts) {
		return false;
	}

	/**
	 * Picker results over 100 contacts show a toast and return before the count label is
	 * refreshed. Removal results with both id arrays empty also return early. Every other path,
	 * including cancelled results, ends with setMembereCount.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE_ADD == requestCode && resultCode == RESULT_OK) {
			List<SelectedModel> list = (List<SelectedModel>) data.getSerializableExtra("contact");
			if (list != null && list.size() > 100) {
				Toast.makeText(this, R.string.meeting_num_max_str, Toast.LENGTH_LONG).show();
				return;
			}
			if (mpGroups != null && !TextUtils.isEmpty(mpGroups.groupType)) {
				addDeptAndUserMembers(list, mpGroups.groupType);
			} else {
				addDeptAndUserMembers(list, "");
			}
		} else if (REQUEST_CODE_REMOVE_MEMBER == requestCode && resultCode == RESULT_CODE_REMOVE_MEMBER) {
			// User and department ids arrive as separate arrays; either may be null.
			long[] users = data.getLongArrayExtra("userIds");
			long[] depts = data.getLongArrayExtra("deptIds");
			if ((users == null || users.length == 0) && (depts == null || depts.length == 0)) {
				return;
			}
			// 判断是否少于，两个人
			if (checkIsBigSie(users, depts)) {
				AlertUtils.alertDialogWithYesAndNo(this, "会议至少需要2人", getString(R.string.shop_cancel_tip), getString(R.string.shop_confirm_tip), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				return;
			}

			// Each id is passed to the removeMember hook before removeMemberList does the list
			// changes.
			List<Long> userIds = new ArrayList<>();
			for (int i = 0; users != null && i < users.length; i++) {
				userIds.add(users[i]);
				removeMember(users[i]);
			}
			List<Long> deptIds = new ArrayList<>();
			for (int i = 0; depts != null && i < depts.length; i++) {
				deptIds.add(depts[i]);
				removeMember(depts[i]);
			}
			removeMemberList(userIds, deptIds);
		} else if (REQUEST_CODE_CHOICE_ADDRESS == requestCode && resultCode == RESULT_OK) {
			// roomId defaults to 0 when absent; the label changes only when a non-empty name is
			// returned.
			roomId = data.getLongExtra("roomId", 0);
			roomName = data.getStringExtra("roomName");
			if (!TextUtils.isEmpty(roomName)) {
				meeting_group_address.setText(roomName);
			}
		}
		setMembereCount();
	}

	/**
	 * Empty hook for subclasses; onActivityResult calls it once per removed user id and department
	 * id.
	 */
	protected void removeMember(long memberId) {

	}

	protected void addMembers(List<MpGroupMembers> memberList) {

	}

	/**
	 * Empty hook; addDeptAndUserMembers calls it with the raw selection before any filtering.
	 */
	protected void addMembersModel(List<SelectedModel> list) {

	}

	protected void addMember(long memberId, MpGroupMembers member) {
	}

	/**
	 * 群会议删除人员
	 * @param userIds 人员id集合
	 * @param deptIds 部门id集合
	 */
	protected void removerMeetingMember(List<Long> userIds, List<Long> deptIds) {

	}

	/**
	 * Only user ids are matched here, so a removal with department ids alone returns early, and
	 * then the removerMeetingMember hook is not called. For each id, the first entry whose
	 * sourceId equals the id's decimal text is removed from both the grid list and the request
	 * list; the grid is then rebuilt with a new adapter.
	 */
	protected void removeMemberList(List<Long> userIds, List<Long> deptIds) {
		if (userIds.size() == 0 || memberList == null || memberList.size() == 0 || requestMemberList == null || requestMemberList.size() == 0) {
			return;
		}
		for (int i = 0; i < userIds.size(); i++) {
			Long userId = userIds.get(i);
			for (int j = 0; j < memberList.size(); j++) {
				MpGroupMembers member = memberList.get(j);
				if (member.sourceId.equals(userId + "")) {
					memberList.remove(j);
					break;
				}
			}
			for (int j = 0; j < requestMemberList.size(); j++) {
				MpGroupMembers member = requestMemberList.get(j);
				if (member.sourceId.equals(userId + "")) {
					requestMemberList.remove(j);
					break;
				}
			}
		}
		adapter = null;
		adapter = new GroupInfoMemberAdapter(this, memberList, listener, mpGroups == null ? 0 : mpGroups.groupMaster);
		mRecyclerView.setAdapter(adapter);
		removerMeetingMember(userIds, deptIds);
	}

	/**
	 * The listener's month is treated as zero-based, so one is added. Only the label changes;
	 * beginTimeApportMent keeps its previous value.
	 */
	@Override
	public
	void onDateTimeSet(int year, int month, int day, int week, String str_week, int hour, int min) {
		String dateTime = String.format("%d-%02d-%02d %02d:%02d:00", year, month + 1, day, hour, min);
		meeting_gropu_date.setText(dateTime);
	}

	private ArrayList<TypeBean> durDateList = new ArrayList<>();
	/**
	 * Last picked duration position; it preselects the wheel and also serves as the multiplier in
	 * getMeetingBean.
	 */
	private int dateIndex = 0;
	/* 会议时间  */
	private int minute = 60*2;
	/* 会议时间  */
	private int durMinute = 30;
	private boolean hasChecked = false;// 判断用户是否选择了会议时长时间
	/**
	 * Rebuilds the options from the string array each time, with ids equal to their index. A pick
	 * sets hasChecked and dateIndex, so the duration becomes 30 × (index + 1) minutes; for
	 * example, index 3 gives 120.
	 */
	private void choiceMeetingDur(){
		String []items = getResources().getStringArray(R.array.meeting_dete_dur_arr);
		durDateList.clear();
		for (int i = 0; i < items.length; i++) {
			TypeBean bean = new TypeBean(i, items[i]);
			durDateList.add(bean);
		}
		
		Util.alertBottomWheelOption(this, durDateList, dateIndex, new Util.OnWheelViewClick() {  //dateIndex 表示记住上次选择的index
			@Override
			public void onClick(View view, int postion) {
				hasChecked = true;
				dateIndex = postion;
				meeting_gropu_dur_time.setText(durDateList.get(postion).getPickerViewText());
			}
		});
	}
	
}
