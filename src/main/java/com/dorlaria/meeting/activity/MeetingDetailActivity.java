/*
 * Shows one meeting's details and lets the user join it or ask for leave, and lets its creator
 * edit or cancel it. Each onResume sends three requests keyed by meetingId (601 for details and
 * members, 621 for status, 771 for files), and registerRequestHandler pairs each request code with
 * the names of this class's success and failure callbacks. The 601 callback stores the meeting,
 * splits its members into those marked ASK4LEAVE and the rest, saves each member, fills the text
 * views, and sets button and menu visibility from meetingStatus and from whether the current user
 * created the meeting. Joining sends request 582; on success it starts a timer, requests
 * permissions, dials the call and, two seconds later through mhandler, opens the video screen.
 */
package com.dorlaria.meeting.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.xiaoyu.util.TimerTaskUtil;
import com.android.xiaoyu.view.MeetingInputDialog;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.chat.bean.MsgCallBackEvent;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.chat.util.TimeUtil;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.meeting.adapter.MeetingMemberAdapter;
import com.dorlaria.meeting.util.MessageHandlerUtil;
import com.dorlaria.meeting.util.PermissionUtil;
import com.dorlaria.meeting.util.PopwindowTitleUtil;
import com.dorlaria.plugin.beans.gen.MpMeetingFiles;
import com.dorlaria.plugin.beans.gen.MpMeetingMember;
import com.dorlaria.plugin.beans.gen.MpMeetingroom;
import com.dorlaria.plugin.beans.gen.MpMeetings;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.AlertUtils;
import com.dorlaria.utils.DimensionUtils;
import com.dorlaria.utils.FileHandleUtil;
import com.dorlaria.utils.NetworkUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives clicks from the detail views and the toolbar. Fields below are filled by the 601
 * callback and read by the click handlers, so most actions are ignored or depend on data until
 * that first response arrives.
 */
public class MeetingDetailActivity extends BaseActivity implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

	private TextView meeting_detail_title_first;							//会议主题
	private TextView meeting_detail_title;									//会议标题
	private TextView meeting_detail_time;					 				//会议时间
	private TextView meeting_detail_dur_time;								//会议持续时间
	private TextView meeting_detail_send_time;								//发送时间
	private TextView meeting_detail_create_person; 	 						//会议创建者
	private TextView meeting_detail_meeting_person_name;					//参会人员数
	private TextView meeting_detail_meeting_info;							//会议短信息
	private LinearLayout meeting_remark_ll;
	private TextView meeting_detail_address;								//会议地点
	private ImageView meeting_detail_address_img;
	private TextView meeting_detail_enter_meeting;							//进入会议按钮
	private TextView meeting_detail_meet_status;							//会议通知状态
	private LinearLayout apportment_in_or_left_ll;
	private TextView tv_apporment_member_in;								//已进入会议人数
	private TextView tv_apporment_member_left;								//预约会议未进入会议人数
	private TextView tv_member_title;										//会议
	private TextView meeting_filse_tv;
	private TextView meeting_detail_meeting_num_tv;							//会议号码
	private ImageView meeting_detail_meeting_num_img;

	private ImageView img_meeting_group;

	private RecyclerView memberRecyclerView;						//人员显示布局
	private MeetingMemberAdapter gridAdapter;								//人员显示适配器
	private GridLayoutManager manager;										//人员显示gridview管理

	/**
	 * Backing list handed to gridAdapter once in initGridview; setAdapterInfo replaces its
	 * contents instead of the reference, so the adapter keeps seeing this same object.
	 */
	private List<MpMeetingMember> meetingMembers=new ArrayList<>();			//参会人员显示的gridview中数据
	private String meetingId;												//会议id
	private MpMeetings mpMeetings;											//会议基本信息
	private MpMeetingroom meetingroom;										//会议地点基本信息
	private String meetingStatus;											//会议状态
	/**
	 * Set to ASK4LEAVE when a leave request succeeds or when the current user's member entry
	 * already carries that status.
	 */
	private String acceptStatus;
	private String ownerName="";											//会议创建者名称
	private List<MpMeetingMember> notifyMembers;							//会议参会人信息
	private List<MpMeetingFiles> files;										//会议文件数据

	/**
	 * Count of members marked ASK4LEAVE in the latest 601 response; reset to 0 before each recount
	 * so repeated refreshes do not add up.
	 */
	private int leftCount=0;
	private List<MpMeetingMember> leaveMeetingMembers=new ArrayList<>();		//会议已离开成员
	private List<MpMeetingMember> inMeetingMembers=new ArrayList<>(); 		//会议进入成员

	private LinearLayout meeting_leave_feed_back_ll;						//会议不在通知

	private LinearLayout ll_detail_dis;  //屏蔽参会信息
	private TextView not_in_tv;
	private TextView meeting_feed_back_tv;

	/**
	 * Copied from mpMeetings.createdBy and 0 until the first meeting response; compared with
	 * VPClient.getUserId() to decide which controls only the creator sees.
	 */
	private long createMeetingUserId=0;

	/**
	 * Once true, taps on not_in_tv are ignored, so the leave screen cannot be opened again for
	 * this meeting while the page lives.
	 */
	private boolean isAskForLeave=false;

	private PopwindowTitleUtil popWindow;
	/**
	 * Remembers which member tab was chosen so a refresh in queryMeetingListCompleteSuccess
	 * reselects the same tab.
	 */
	private boolean isLeaveShow = false;
	/**
	 * True between onResume and onStop; accessMeetingSuccess only dials and schedules the video
	 * screen while it is true.
	 */
	private boolean isActive = false;		//当前页面是否显示

	/**
	 * Used here to post sRunnable with a delay and to remove it again in onDestroy.
	 */
	private MeetingCallHandler mhandler = new MeetingCallHandler(this);
	/**
	 * Opens the video screen after the join delay and hides the join mask first. meetingId is
	 * parsed to a long, so it must be numeric when present; the creator id is passed under the
	 * createdMeetingId key and left out while it is still 0.
	 */
	private Runnable sRunnable = new Runnable() {
		@Override
		public void run() {
			hideMask();
			Intent intent = new Intent(MeetingDetailActivity.this, MeetingVideoActivity.class);
			if (!TextUtils.isEmpty(meetingId)) {
				intent.putExtra("meetingId", Long.parseLong(meetingId));
			}
			if (createMeetingUserId != 0) {
				intent.putExtra("createdMeetingId", createMeetingUserId);
			}
			intent.putExtra("title", mpMeetings.meetingSubject);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.meeting_detail_layout);
		// A missing meetingId extra makes getMeetingInfo send nothing, so the page stays empty.
		meetingId=getIntent().getStringExtra("meetingId");
		ownerName=getIntent().getStringExtra("ownerName");
		// Reset on each creation; setAsk4Leave turns it on when the current user has asked for
		// leave.
		isAskForLeave=false;
		initView();
		initGridview();
		createCenterTitle(getString(R.string.meeting_detail_title_str));
		FileHandleUtil.handleDb(this);
	}

	@Override
	protected void onResume(){
		super.onResume();
		isActive = true;
		// Refetching on every resume means edits made on the update, time or member screens show
		// up when the user comes back.
		getMeetingInfo();
	}

	private void initView(){

		meeting_detail_title_first=(TextView) findViewById(R.id.meeting_detail_title_first);
		meeting_detail_title=(TextView) findViewById(R.id.meeting_detail_title);
		meeting_detail_time=(TextView) findViewById(R.id.meeting_detail_time);
		meeting_detail_dur_time=(TextView) findViewById(R.id.meeting_detail_dur_time);
		meeting_detail_send_time=(TextView) findViewById(R.id.meeting_detail_send_time);
		meeting_detail_create_person=(TextView) findViewById(R.id.meeting_detail_create_person);
		meeting_detail_meeting_person_name=(TextView) findViewById(R.id.meeting_detail_meeting_person_name);
		meeting_detail_meeting_info=(TextView) findViewById(R.id.meeting_detail_meeting_info);
		meeting_remark_ll = (LinearLayout) findViewById(R.id.meeting_remark_ll);
		meeting_detail_address=(TextView) findViewById(R.id.meeting_detail_address);
		meeting_detail_address_img=(ImageView) findViewById(R.id.meeting_detail_address_img);
		meeting_detail_address_img.setOnClickListener(this);
		meeting_detail_enter_meeting=(TextView) findViewById(R.id.meeting_detail_enter_meeting);
		meeting_detail_enter_meeting.setOnClickListener(this);
		meeting_detail_meet_status=(TextView) findViewById(R.id.meeting_detail_meet_status);
		apportment_in_or_left_ll=(LinearLayout) findViewById(R.id.apportment_in_or_left_ll);
		tv_apporment_member_in=(TextView) findViewById(R.id.tv_apporment_member_in);
		tv_apporment_member_left=(TextView) findViewById(R.id.tv_apporment_member_left);
		tv_member_title=(TextView) findViewById(R.id.tv_member_title);
		meeting_filse_tv=(TextView) findViewById(R.id.meeting_filse_tv);
		meeting_detail_meeting_num_tv=(TextView) findViewById(R.id.meeting_detail_meeting_num_tv);
		meeting_detail_meeting_num_img=(ImageView) findViewById(R.id.meeting_detail_meeting_num_img);

		img_meeting_group = (ImageView) findViewById(R.id.img_meeting_group);

		meeting_leave_feed_back_ll=(LinearLayout) findViewById(R.id.meeting_leave_feed_back_ll);
		not_in_tv=(TextView) findViewById(R.id.not_in_tv);
		meeting_feed_back_tv=(TextView) findViewById(R.id.meeting_feed_back_tv);

		ll_detail_dis=(LinearLayout) findViewById(R.id.ll_detail_dis);

		not_in_tv.setOnClickListener(this);
		meeting_feed_back_tv.setOnClickListener(this);

		img_meeting_group.setVisibility(View.VISIBLE);

		tv_apporment_member_in.setOnClickListener(this);
		tv_apporment_member_left.setOnClickListener(this);
		meeting_filse_tv.setOnClickListener(this);
		meeting_detail_meeting_num_img.setOnClickListener(this);
		img_meeting_group.setOnClickListener(this);

	}

	private void initGridview(){
		memberRecyclerView=(RecyclerView) findViewById(R.id.recycler_view);
		gridAdapter=new MeetingMemberAdapter(meetingMembers, this);
		manager=new GridLayoutManager(this, getGridColumnCount());
		memberRecyclerView.setLayoutManager(manager);
		memberRecyclerView.setAdapter(gridAdapter);
	}

	/**
	 * Uses 4 columns when the screen fits at least four 80dp cells, else 3. For example, a width
	 * of 1080 with 80dp converting to 280 gives 1080/280 = 3, which is under 4, so 3 columns.
	 */
	private int getGridColumnCount(){
		// 根据宽度计算列数
		int width = DimensionUtils.getScreenWidth(this);
		int perWidth = DimensionUtils.dip2Pixel(this, 80);
		return width/perWidth < 4? 3:4;
	}

	@Override
	protected void registerRequestHandler() {
		requestCompleteListener.put(601, "queryMeetingListCompleteSuccess");
		requestErrorListener.put(601,"queryMeetingListCompleteFail");

		requestCompleteListener.put(621, "queryMeetingStatusSuccess");
		requestErrorListener.put(621,"queryMeetingStatusFail");

		requestCompleteListener.put(582, "accessMeetingSuccess");
		requestErrorListener.put(582,"accessMeetingFail");

		requestCompleteListener.put(761, "ancelMeetingSuccess");
		requestErrorListener.put(761,	  	"accessMeetingFail");

		requestCompleteListener.put(771, "queryMeetingFileSuccess");
		requestErrorListener.put(771, "accessMeetingFail");

		requestCompleteListener.put(764, "rejectMeetingAppointmentSuccess");
		requestErrorListener.put(764, "accessMeetingFail");

	}


	/**
	 * The server message is shown and acceptStatus is set before the result code is checked. Only
	 * an errCode of s, in any case, saves a local member row marked ASK4LEAVE with entity type 8.
	 */
	public void rejectMeetingAppointmentSuccess(HashMap<String, Object> parms){
		hideMask();
		if(parms==null || parms.size()<=0){
			return;
		}
		String errCode=(String) parms.get("errCode");
		String errMsg=(String) parms.get("errMsg");
		toast(errMsg);
		acceptStatus="ASK4LEAVE";
		if(TextUtils.isEmpty(errCode) || !"s".equalsIgnoreCase(errCode)){
			return;
		}
		MpMeetingMember member=new MpMeetingMember();
		member.memberId=VPClient.getUserId();
		member.meetingId=Long.parseLong(meetingId);
		member.acceptStatus="ASK4LEAVE";
		// parseLong fails on a non-numeric meetingId; a parsed id of 0 skips the save.
		if(member.meetingId != 0){
			DAOUtils.saveEntity(member, 8);
		}
	}


	/**
	 * Shows the file count, for example 3 files become 3个, or 无 when the list is empty; the list
	 * is kept for later use.
	 */
	public void queryMeetingFileSuccess(HashMap<String, Object> parms){
		hideMask();
		if(parms==null || parms.size()<=0){
			return;
		}
		files=(List<MpMeetingFiles>) parms.get("files");
		if(files.size()>0){
			meeting_filse_tv.setText(files.size()+"个");
		}else{
			meeting_filse_tv.setText("无");
		}
	}

	/**
	 * Only shows the server message; the page is not redrawn here, so the cancelled status appears
	 * after the next fetch.
	 */
	public void ancelMeetingSuccess(HashMap<String, Object> parms){
		hideMask();
		if(parms==null || parms.size()<=0){
			return;
		}
		String s=(String) parms.get("errCode");
		String errMsg=(String) parms.get("errMsg");
		toast(errMsg);

	}

	/**
	 * On success the mask is left showing; sRunnable hides it when it opens the video screen two
	 * seconds later. Any other errCode only shows errMsg.
	 */
	public void accessMeetingSuccess(HashMap<String, Object> parms){
		if(parms==null || parms.size()<=0){
			return;
		}
		String errCode=(String) parms.get("errCode");
		String errMsg=(String) parms.get("errMsg");
		if(!TextUtils.isEmpty(errCode) && errCode.equalsIgnoreCase("S")){
			// 判断权限
			TimerTaskUtil.startTimer(this, TimerTaskUtil.T_TIMEATMILLIS);
			PermissionUtil.requestPermission(this, this);
			if (null != mpMeetings && isActive) {
				MessageHandlerUtil.makeCallMeeting(mpMeetings.sourceMeetingId, mpMeetings.sourceMeetingPwd);
				// The delay gives the dialled call time to start before the video screen opens;
				// onDestroy removes this post if the page closes first.
				mhandler.postDelayed(sRunnable, 2 * 1000);
			}
		}else{
			toast(errMsg);
		}
	}

	/**
	 * A NoConnectionError gets the no-network text, and an empty message falls back to the generic
	 * request error text before the toast.
	 */
	public void accessMeetingFail(RequestErrorEvent event){
		hideMask();
		if(event!=null && event.exception!=null ){
			if (event.exception instanceof NoConnectionError) {
				event.errMsg=VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
			}
		}
		if(TextUtils.isEmpty(event.errMsg)){
			event.errMsg=getString(R.string.request_error);
		}
		Toast.makeText(this, event.errMsg, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Only stores the status; nothing is redrawn here. The 601 response also sets meetingStatus,
	 * so whichever of the two callbacks runs last decides the stored value.
	 */
	public void queryMeetingStatusSuccess(HashMap<String, Object> parms){
		hideMask();
		if(parms==null || parms.size()<=0){
			return;
		}
		meetingStatus=(String) parms.get("meetingStatus");
		if(TextUtils.isEmpty(meetingStatus)){
			return;
		}
	}


	/**
	 * @see：根据会议id获取会议信息
	 */
	private void getMeetingInfo(){
		// Without an id nothing is sent, and the page keeps whatever it showed before.
		if (TextUtils.isEmpty(meetingId)) {
			return;
		}
		// 根据会议id查询会议相关信息
		VPClient.sendRequest(601, new Object[]{"meetingId",meetingId,"userId",VPClient.getUserId()});
		// 根据会议id查询会议状态
		VPClient.sendRequest(621, new Object[]{"meetingId",meetingId});
		// 根据会议id查询会议文件
		VPClient.sendRequest(771, new Object[]{"meetingId",meetingId});
	}

	@Override
	public void onClick(View v) {
		// Each branch is chosen by view id; the views without data guards depend on mpMeetings
		// having been loaded by the 601 callback.
		if(v.getId()==R.id.meeting_detail_enter_meeting){
			//进入会议
			enterMeeting();
		}else if(v.getId()==R.id.meeting_detail_address_img){
			//会议地点
			if(meetingroom==null){
				return;
			}
			Intent in=new Intent(this, MeetingAddressActivity.class);
			in.putExtra("room", meetingroom);
			startActivity(in);
		}else if(v.getId()==R.id.tv_apporment_member_left){
			//未进入会议人
			clickForLeave();
		}else if(v.getId()==R.id.tv_apporment_member_in){
			//已进入会议人
			clickForIn();
		}else if(v.getId()==R.id.meeting_filse_tv){
			//会议文件
			Intent intent=new Intent(this, MeetingFileActivity.class);
			intent.putExtra("meetingId", meetingId);
			intent.putExtra("createdMeetingId", createMeetingUserId);
			startActivity(intent);
		}else if (v.getId() == R.id.meeting_detail_meeting_num_img) {
			// 复制会议号码
			String meetingNo = meeting_detail_meeting_num_tv.getText().toString();
			if (!TextUtils.isEmpty(meetingNo)) {
				// Both the clip label and its text are the meeting number shown on screen, so
				// nothing is copied while that view is empty.
				ClipboardManager cm = (ClipboardManager) getSystemService(MeetingDetailActivity.CLIPBOARD_SERVICE);
				ClipData mClipData = ClipData.newPlainText(meetingNo, meetingNo);
				cm.setPrimaryClip(mClipData);
				toast(getString(R.string.meeting_detail_has_copy_str));
			}

		}else if(v.getId() == R.id.img_meeting_group){
			// A groupId of 0 means the meeting has no linked chat group, so the tap does nothing.
			if(mpMeetings == null || mpMeetings.groupId == 0){
				return;
			}
			MpGroups mpGroups = DbOperationUtils.getGroupsByGroupId(mpMeetings.groupId);
			if (mpGroups == null) {
				return;
			}
			String name =mpGroups.groupName;
			// The chat screen class is looked up by the GROUP module type and opened with the
			// group id and name.
			Class clz = VPIMClient.getInstance().getChatMouduleTypeManager().getActivity("GROUP");
			toActivity(clz, 0, "id", mpMeetings.groupId, "name", name, "noticeMsgId", 0);


		}else if(v.getId() == R.id.not_in_tv){
			// Blocks a second leave request after the current user is already marked ASK4LEAVE.
			if (mpMeetings == null || isAskForLeave) {
				return;
			}
			Intent intent=new Intent(this, MeetingAskForLeaveActivity.class);
			intent.putExtra("meetingId", mpMeetings.meetingId);
			startActivity(intent);
		}else if(v.getId() == R.id.meeting_feed_back_tv){
			if (mpMeetings == null) {
				return;
			}
			// The feedback button joins the meeting the same way as the enter button.
			enterMeeting();
		}
	}

	/**
	 * Shows the members who asked for leave and greys out the other tab; clickForIn is its mirror.
	 */
	private void clickForLeave(){
		isLeaveShow = true;
		setChoiceTvStates(tv_apporment_member_left);
		setNoChoiceTvStates(tv_apporment_member_in);
		setAdapterInfo(leaveMeetingMembers);
	}

	private void clickForIn(){
		isLeaveShow = false;
		setChoiceTvStates(tv_apporment_member_in);
		setNoChoiceTvStates(tv_apporment_member_left);
		setAdapterInfo(inMeetingMembers);
	}

	private void setChoiceTvStates(TextView tv){
		tv.setBackgroundColor(Color.parseColor("#4da9fc"));
		tv.setTextColor(Color.WHITE);
	}


	private void setNoChoiceTvStates(TextView tv){
		tv.setBackgroundColor(Color.GRAY);
		tv.setTextColor(Color.WHITE);
	}

	/**
	 * @see：显示会议基本信息的回调
	 * @param parms
	 * @void
	 */
	public void queryMeetingListCompleteSuccess(HashMap<String, Object> parms) {
		// Replies for a meeting other than meetingId are ignored; the id is compared as text, so
		// meetingId 1024 matches a meeting whose meetingId is 1024.
		hideMask();
		if(parms == null || parms.size() <= 0) {
			return;
		}
		String errCode = (String) parms.get("errCode");
		// An E result shows the server message in a dialog that closes the page on confirm, but
		// the method keeps going and still renders the meeting below if the ids match.
		if(!TextUtils.isEmpty(errCode) && errCode.equalsIgnoreCase("E")){
			String errMsg = (String) parms.get("errMsg");
			MpMeetings meetings = (MpMeetings) parms.get("meeting");
			if(!meetingId.equalsIgnoreCase(meetings.meetingId + "")){
				return;
			}
			ll_detail_dis.setVisibility(View.GONE);
			AlertUtils.alertDialogWithYesAndNo(MeetingDetailActivity.this, errMsg, getString(R.string.shop_cancel_tip), getString(R.string.shop_confirm_tip), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					MeetingDetailActivity.this.finish();
				}
			});
		}
		MpMeetings meeting = (MpMeetings) parms.get("meeting");
		if(meetingId.equalsIgnoreCase(meeting.meetingId + "")){
			mpMeetings = meeting;
			List<MpMeetingMember> members=(List<MpMeetingMember>) parms.get("members");
			meetingroom=(MpMeetingroom) parms.get("roomInfo");
			meetingStatus=(String) parms.get("meetingStatus");
			notifyMembers=members;

			// All derived lists and the leave count are cleared first, otherwise each resume would
			// append the same members again.
			meetingMembers.clear();
			leaveMeetingMembers.clear();
			inMeetingMembers.clear();
			leftCount=0;

			//会议创建者id
			createMeetingUserId=mpMeetings.createdBy;

			// setAsk4Leave removes ASK4LEAVE entries from members in place, and notifyMembers
			// points to that same list.
			setAsk4Leave(members);

			setText();

			setLeaveAndInInfo();

			setMenuStatus();

			// Tells other screens that meeting data was refreshed each time details load.
			MsgCallBackEvent event = new MsgCallBackEvent();
			event.setCallBackResult("MEETING");
			EventBus.getDefault().post(event);

			// Reselects the tab the user had open, which also reloads the grid from the rebuilt
			// lists.
			if(isLeaveShow){
				clickForLeave();
			}else{
				clickForIn();
			}
		}
	}

	/**
	 * Shows a message dialog that closes the page whether it is confirmed or dismissed.
	 */
	private void notyNoData(String str){
		MeetingInputDialog meetingInputDialog=new MeetingInputDialog(this, "", str, false, true);
		meetingInputDialog.show();
		meetingInputDialog.setmOnMeetingInputDialogListner(new MeetingInputDialog.OnMeetingInputDialogListner() {
			@Override
			public void onSureClick(String str) {
				MeetingDetailActivity.this.finish();
			}
			@Override
			public void dismissClick() {
				MeetingDetailActivity.this.finish();
			}
		});
	}

	/**
	 * @see:设置参会人员信息
	 * @void
	 */
	private void setLeaveAndInInfo(){

		// Both branches give the same format, for example a leftCount of 2 gives the leave label
		// followed by （2）.
		if(leftCount > 0){
			tv_apporment_member_left.setText(getString(R.string.meeting_leave_man_str)+"（"+leftCount+"）");
		}else{
			tv_apporment_member_left.setText(getString(R.string.meeting_leave_man_str)+"（"+0+"）");
		}

		tv_apporment_member_in.setText(getString(R.string.meeting_in_man_str)+"（"+inMeetingMembers.size()+"）");

		// The grid starts on the joined members; the caller then reselects the tab the user had
		// chosen.
		setAdapterInfo(inMeetingMembers);

	}

	/**
	 * Copies into the adapter's own list rather than swapping references, then redraws the whole
	 * grid.
	 */
	private void setAdapterInfo(List<MpMeetingMember> members){
		meetingMembers.clear();
		meetingMembers.addAll(members);
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * @see:是否离开会议
	 * @param members
	 * @return
	 * @List<MpMeetingMember>
	 */
	private List<MpMeetingMember> setAsk4Leave(List<MpMeetingMember> members){
		//已进入成员
		inMeetingMembers.addAll(members);
		// Walks backwards so that members.remove(i) does not shift the entries not yet visited.
		for (int i = members.size()-1; i >-1; i--) {
			MpMeetingMember mpMeetingMember=members.get(i);
			if("ASK4LEAVE".equalsIgnoreCase(mpMeetingMember.acceptStatus)){
				//未进入
				leftCount++;
				leaveMeetingMembers.add(mpMeetingMember);
				members.remove(i);

				// The current user is matched by memberSourceId, and their button and leave label
				// switch to the already-left look.
				if (mpMeetingMember.memberSourceId == VPClient.getUserId()) {
					acceptStatus=mpMeetingMember.acceptStatus;
					meeting_detail_enter_meeting.setBackgroundColor(Color.parseColor("#fd8222"));
					meeting_detail_enter_meeting.setText(getString(R.string.meeting_aready_leave_str));
					not_in_tv.setText(getString(R.string.meeting_aready_leave_str));
					not_in_tv.setBackgroundColor(Color.parseColor("#eeb174"));
					isAskForLeave=true;
					meeting_detail_enter_meeting.setVisibility(View.VISIBLE);
				}

			 }else{
				// For APPOINTMENT meetings a non-creator gets the feedback row instead of the
				// enter button; this runs once per remaining member with the same result.
				if("MEETING".equalsIgnoreCase(meetingStatus)){
					meeting_detail_enter_meeting.setVisibility(View.VISIBLE);
				}
				if(!TextUtils.isEmpty(mpMeetings.meetingRemark) && "APPOINTMENT".equalsIgnoreCase(mpMeetings.meetingRemark)){
					if(VPClient.getUserId() != createMeetingUserId){ // 不是创建人的场合
						meeting_detail_enter_meeting.setVisibility(View.GONE);
						meeting_leave_feed_back_ll.setVisibility(View.VISIBLE);
					}
				}
			 }
			// Every member, leave or not, is saved with entity type 8.
			DAOUtils.saveEntity(mpMeetingMember, 8);
		}
		// A tab with no members is hidden instead of showing a count of zero.
		if(leaveMeetingMembers.size()==0){
			tv_apporment_member_left.setVisibility(View.GONE);
		}else{
			tv_apporment_member_left.setVisibility(View.VISIBLE);
		}
		if(inMeetingMembers.size()==0){
			tv_apporment_member_in.setVisibility(View.GONE);
		}else{
			tv_apporment_member_in.setVisibility(View.VISIBLE);
		}

		return members;
	}

	public void queryMeetingListCompleteFail(RequestErrorEvent event) {
		hideMask();
		if (event != null && event.exception != null) {
			if (event.exception instanceof NoConnectionError) {
				event.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
			}
		}
		if (TextUtils.isEmpty(event.errMsg)) {
			event.errMsg = getString(R.string.request_error);
		}
		Toast.makeText(this, event.errMsg, Toast.LENGTH_SHORT).show();
	}


	/**
	 * @see:设置创建者以及会议联系信息
	 * @void
	 */
	private void setText(){

		// ownerName comes only from the launching intent, so the creator view keeps its layout
		// text when that extra is empty.
		if(mpMeetings!=null){
			meeting_detail_title_first.setText(mpMeetings.meetingSubject);
			meeting_detail_time.setText(TimeUtil.parseTimeNormal(mpMeetings.beginDate));
			meeting_detail_dur_time.setText(TimeUtil.turnToHour(mpMeetings.duration));
			meeting_detail_send_time.setText(TimeUtil.parseTimeNormal(mpMeetings.creationDate.getTime()));
			meeting_detail_meeting_num_tv.setText(mpMeetings.sourceMeetingId);
			if(!TextUtils.isEmpty(ownerName)){
				meeting_detail_create_person.setText(ownerName);
			}
			meeting_detail_meeting_info.setText(mpMeetings.meetingRemark);
		}

		if(!TextUtils.isEmpty(mpMeetings.meetingAddress)){
			meeting_detail_address.setText(mpMeetings.meetingAddress);
		}else{
			meeting_detail_address.setText("无");
		}

		// meetingRemark also acts as the meeting type; for APPOINTMENT meetings the info view
		// shows memo instead, and the remark row hides when memo is empty.
		if(!TextUtils.isEmpty(mpMeetings.meetingRemark) &&  "APPOINTMENT".equalsIgnoreCase(mpMeetings.meetingRemark)){
			if(TextUtils.isEmpty(mpMeetings.memo)) {
				meeting_remark_ll.setVisibility(View.GONE);
			} else {
				meeting_remark_ll.setVisibility(View.VISIBLE);
			}
			meeting_detail_meeting_info.setText(mpMeetings.memo);
		}else{
			meeting_remark_ll.setVisibility(View.GONE);
		}
	}

	/**
	 * @see:设置按钮显示状态
	 * @void
	 */
	private void setMenuStatus(){
		// Later blocks override visibility set by earlier ones, so their order matters. Traced
		// through, the menu stays visible only for the creator of a PENDING meeting that is not
		// REALTIME; a non-creator, a REALTIME meeting or a MEETING status all end with it hidden.
		if(!meetingId.equalsIgnoreCase(mpMeetings.meetingId + "")){
			return;
		}
		Menu menu=headerToolbar.getMenu();
		if(menu==null){
			return;
		}
		for (int i = 0; i < menu.size(); i++) {
			if("MEETING".equalsIgnoreCase(meetingStatus)){
				menu.getItem(i).setVisible(true);
			}else if("PENDING".equalsIgnoreCase(meetingStatus)){
				menu.getItem(i).setVisible(true);
			}else {
				menu.getItem(i).setVisible(false);
				meeting_detail_enter_meeting.setVisibility(View.GONE);
			}

		}

		// Any status other than MEETING, PENDING or COMPLETE is shown as cancelled.
		if("MEETING".equalsIgnoreCase(meetingStatus)){
			meeting_detail_enter_meeting.setVisibility(View.VISIBLE);
			meeting_detail_meet_status.setText(getString(R.string.meeting_not_ing_str));
			meeting_detail_meet_status.setTextColor(Color.parseColor("#86C67C"));
		}else if("PENDING".equalsIgnoreCase(meetingStatus)){
			meeting_detail_enter_meeting.setVisibility(View.GONE);
			meeting_detail_meet_status.setText(getString(R.string.meeting_not_begin_str));
		}else if("COMPLETE".equalsIgnoreCase(meetingStatus)){
			meeting_detail_meet_status.setText(getString(R.string.meeting_not_aready_gone_str));
			meeting_detail_meet_status.setTextColor(Color.RED);
			meeting_detail_enter_meeting.setVisibility(View.GONE);
		}else{
			meeting_detail_enter_meeting.setVisibility(View.GONE);
			meeting_detail_meet_status.setTextColor(Color.RED);
			meeting_detail_meet_status.setText(getString(R.string.meeting_not_aready_cancel_str));
		}
		//当是创建者的时候，显示右上角按钮
		if(createMeetingUserId != VPClient.getUserId()){
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(false);
			}
		}

		// For PENDING meetings a non-creator gets the leave and feedback row, while the creator
		// gets the enter button instead.
		if(createMeetingUserId != VPClient.getUserId() && "PENDING".equalsIgnoreCase(meetingStatus)){
			meeting_leave_feed_back_ll.setVisibility(View.VISIBLE);
			meeting_detail_enter_meeting.setVisibility(View.GONE);
		// 创建者的时候 不显示离开和反馈状态
		}else if(createMeetingUserId == VPClient.getUserId() && "PENDING".equalsIgnoreCase(meetingStatus)){
			meeting_leave_feed_back_ll.setVisibility(View.GONE);
			meeting_detail_enter_meeting.setVisibility(View.VISIBLE);
		}else{
			meeting_leave_feed_back_ll.setVisibility(View.GONE);
		}
		// 即时会议不显示右侧按钮
		boolean bFlg = mpMeetings != null;
		bFlg &= !TextUtils.isEmpty(mpMeetings.meetingRemark);
		if (bFlg && "REALTIME".equalsIgnoreCase(mpMeetings.meetingRemark)) {
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(false);
			}
		}
		if("MEETING".equalsIgnoreCase(meetingStatus)){
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(false);
			}
		}
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Every inflated item gets the same more icon; setMenuStatus then decides which items
		// show.
		getMenuInflater().inflate(R.menu.menu_time_menu, menu);
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setIcon(R.drawable.meeting_detail_right_more_bg);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only meeting_time_item is handled; it opens the popup of creator actions.
		if(item.getItemId()==R.id.meeting_time_item){
			showUpdateInfoDialog();
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * The popup sits below the toolbar, offset by its height plus 50. Choices arrive as
	 * MpMeetingroom entries whose roomId is an action code: 0 edits time, 1 edits details, 2 edits
	 * members, 3 cancels after a confirm dialog.
	 */
	private void showUpdateInfoDialog() {
		toMakeMeetingRoom();
		if(popWindow==null){
			popWindow=new PopwindowTitleUtil();
		}
		popWindow.showTitlePop(txtTitle, this, roomsList, 0, headerToolbar.getHeight()+50);
		popWindow.setOnPopwindow(new PopwindowTitleUtil.OnPopwindowChoiceInterface() {
			@Override
			public void onMeetingAddressChoice(MpMeetingroom meetingroom) {
				if(meetingroom.roomId==1){
					toUpdateMeetingInfo();
				}else if(meetingroom.roomId==2){
					notyfyMemberActivity();
				}else if(meetingroom.roomId==3){
					AlertUtils.alertDialogWithYesAndNo(MeetingDetailActivity.this, getString(R.string.meeting_cancer_meeting_or_not), getString(R.string.shop_cancel_tip), getString(R.string.shop_confirm_tip), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelMeeting();
						}
					});
				}else if(meetingroom.roomId==0){
					Intent st=new Intent(MeetingDetailActivity.this, MeetingUpdateTimeActivity.class);
					st.putExtra("meetings", mpMeetings);
					startActivity(st);

				}
			}
		});
	}


	/**
	 * Cancels the meeting on confirm; dismissing the dialog does nothing.
	 */
	private void notyCancelMeeting(String str) {
		MeetingInputDialog meetingInputDialog=new MeetingInputDialog(this, "", str, false, true);
		meetingInputDialog.show();
		meetingInputDialog.setmOnMeetingInputDialogListner(new MeetingInputDialog.OnMeetingInputDialogListner() {

			@Override
			public void onSureClick(String str) {

				cancelMeeting();

			}

			@Override
			public void dismissClick() {


			}
		});
	}

	/**
	 * The member list is passed as Serializable, which holds for the ArrayList used here, together
	 * with the meeting id and a bundle holding id 100 and module type SINGLE.
	 */
	private void notyfyMemberActivity() {
		Intent intent=new Intent(this, MeetingNotifyMemberActivity.class);
		Bundle bundle=new Bundle();
		long id=100;
		bundle.putLong("id", id);
		bundle.putString("moduleType", "SINGLE");
		intent.putExtra("notify_member", (Serializable)inMeetingMembers);
		intent.putExtra("meetingId", meetingId);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * Rebuilt on every popup so its order, 0 to 3, matches the roomId codes handled in
	 * showUpdateInfoDialog.
	 */
	private List<MpMeetingroom> roomsList=new ArrayList<MpMeetingroom>();
	private void toMakeMeetingRoom(){
		roomsList.clear();
		MpMeetingroom room0=new MpMeetingroom();
		room0.roomId=0;
		room0.roomName=getResources().getString(R.string.meeting_detail_dialog_update_meeting_time_info);
		roomsList.add(room0);
		MpMeetingroom room=new MpMeetingroom();
		room.roomId=1;
		room.roomName=getResources().getString(R.string.meeting_detail_dialog_update_meeting_info);
		roomsList.add(room);

		MpMeetingroom room1=new MpMeetingroom();
		room1.roomId=2;
		room1.roomName=getResources().getString(R.string.meeting_detail_dialog_update_meeting_member);
		roomsList.add(room1);

		MpMeetingroom room2=new MpMeetingroom();
		room2.roomId=3;
		room2.roomName=getResources().getString(R.string.meeting_detail_dialog_cacel_meeting);
		roomsList.add(room2);

	}


	/**
	 * @see：编辑会议
	 * @void
	 */
	private void toUpdateMeetingInfo(){
		Intent intent=new Intent(this, UpdateMeetingInfoActivity.class);
		intent.putExtra("meetingId", meetingId);
		intent.putExtra("meeting", mpMeetings);
		startActivity(intent);
	}

	/**
	 * @see:取消会议
	 * @void
	 */
	private void cancelMeeting(){
		// Without a network nothing is sent; otherwise a mask shows until ancelMeetingSuccess or
		// accessMeetingFail hides it.
		if (NetworkUtils.checkNetAndTip(VPClient.getInstance().getApplicationContext(), "")) {
			showMask(getString(R.string.meeting_notice_title_str), getString(R.string.meeting_cancer_meeting_str));
			VPClient.sendRequest(761, new Object[]{"meetingId",mpMeetings.meetingId,"userId",VPClient.getUserId()});
		}
	}

	private void bindToolbarMenu() {
		Menu menu = headerToolbar.getMenu();
		menu.clear();
		if(menu == null){
			headerToolbar.inflateMenu(R.menu.h5_menu);
			headerToolbar.setOnMenuItemClickListener(this);
			menu = headerToolbar.getMenu();
		}
	}

	/**
	 * Returns false so the toolbar does not treat any item click as handled here.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem arg0) {
		return false;
	}

	/*
	 * 进入会议
	 */
	private void enterMeeting() {
		// Sends request 582 with the loaded meeting's id; the result comes back in
		// accessMeetingSuccess or accessMeetingFail.
		if (NetworkUtils.checkNetAndTip(VPClient.getInstance().getApplicationContext(), "")) {
			// 进入视频会议
			showMask(getString(R.string.meeting_notice_title_str), getString(R.string.meeting_into_ing_str));
			VPClient.sendRequest(582, new Object[]{"meetingId",mpMeetings.meetingId,"userId",VPClient.getUserId()});

		}
	}


	/**
	 * Keeps only a weak reference so a delayed post does not keep a finished activity in memory.
	 */
	private static class MeetingCallHandler extends Handler {
		private final WeakReference<MeetingDetailActivity> mActivity;

		public MeetingCallHandler(MeetingDetailActivity activity) {
			mActivity = new WeakReference<MeetingDetailActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			MeetingDetailActivity activity = mActivity.get();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops a later join success from dialling while the page is not shown.
		isActive = false;
	}

	@Override
	protected void onDestroy() {
		// Removes a pending sRunnable so the video screen cannot open after this page is gone.
		mhandler.removeCallbacks(sRunnable);
		super.onDestroy();
	}

}
