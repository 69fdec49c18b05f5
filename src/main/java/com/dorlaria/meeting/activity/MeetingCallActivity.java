/*
 * Runs the caller's side of an outgoing meeting call, to one callee or to a group, while a
 * ringtone plays and a two-minute countdown closes the screen if the call is never settled.
 * Answers arrive through an EventBus subscriber as MsgCallBackEvent objects. For one callee, BUSY
 * or REJECT closes the screen and ACCEPT enters the room. For a group, each member's answer is
 * tallied, and the room is entered once everyone has answered with at least one accept, or from
 * the enter button after a first accept. Entering reports the response, places the call, and opens
 * MeetingVideoActivity 2000 ms later.
 */
package com.dorlaria.meeting.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.xiaoyu.bean.MeetingMessageType;
import com.android.xiaoyu.bean.MessageContent;
import com.android.xiaoyu.util.MeetingCountDownTimer;
import com.android.xiaoyu.util.TimerTaskUtil;
import com.j256.ormlite.dao.Dao;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.bean.MsgCallBackEvent;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.meeting.adapter.MeetingGridAdapter;
import com.dorlaria.meeting.util.MessageHandlerUtil;
import com.dorlaria.meeting.util.PermissionUtil;
import com.dorlaria.plugin.beans.gen.MpMeetingMember;
import com.dorlaria.plugin.beans.gen.MpMeetings;
import com.dorlaria.utils.DimensionUtils;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.widget.XCRoundRectImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MeetingCallActivity extends BaseActivity implements View.OnClickListener {

    private TextView handUpTv;
    private TextView rejustTv;
    private Button cancerBtn;
    private Button sureBtn;
    private MediaPlayer mediaPlayer;
    private MpMeetings mpMeetings;
    private XCRoundRectImageView imageView;
    /**
     * Only the exact string "GROUP" selects the group layout; any other value, null included,
     * takes the single-callee path.
     */
    private String moduleType;//判断是群组还是单聊
    private TextView agreeTv;
    private MpMeetingMember mMpMeetingMember;
    /**
     * Read from the "groupId" extra (0 when absent) and used as the MpUsers key when showing the
     * single callee.
     */
    private long groupId;
    /**
     * Copied from the latest matching answer; a value of 0 keeps it out of the video screen's
     * intent.
     */
    private long meetingId;
    private TextView user_name_tv;
    private ImageView meeting_img_avatar;
    private TextView user_state_tv;
    private LinearLayout meeting_ll_agree;
    private RecyclerView memberRecyclerView;
    private RelativeLayout single_rl_view;
    private RelativeLayout gridview_rl_view;
    private MeetingGridAdapter gridAdapter;
    private GridLayoutManager manager;
    private TextView gview_user_state_tv;
    private TextView user_title_tv;
    private List<MpContactsV> contacts;
    protected Dao<MpContactsV, Integer> contactDao;
    /**
     * Members passed in the "memberIds" extra; null in single mode or when the extra is missing,
     * which leaves contacts empty.
     */
    private List<MpGroupMembers> requestMemberList = null;
    /**
     * Latest answer message for this meeting; entering the room needs it, so the enter button and
     * the automatic entry checks do nothing while it is null.
     */
    private MpSvrMsgHis mpMsgHis = null;
    private String title = "";

    private MeetingCountDownTimer meetingCountDownTimer = null;
    /**
     * Counts of members whose current answer is N and Y. Each member's attribute1 holds its
     * current answer, so these are adjusted when an answer changes rather than only incremented.
     */
    private int rejeustCount = 0;
    private int accessCount = 0;
    /**
     * Meeting owner from the latest answer, passed on as "createdMeetingId" when nonzero.
     */
    private long createMeetingUserId = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1024);
        setContentView(R.layout.call_activity_layout);
        // getExtras() is dereferenced directly, so the intent must carry extras; a missing
        // "meeting" extra leaves mpMeetings null, which turns off the meeting-id filter in
        // onEventMainThread.
        mpMeetings = (MpMeetings) getIntent().getExtras().getSerializable("meeting");
        moduleType = getIntent().getStringExtra("moduleType");
        title = getIntent().getStringExtra("title");
        // 2 * 60 * 1000 = 120000 ms with 1000 ms ticks; the onFinish callback set in
        // playMediaPlayerFromLocalMp3 closes the screen when it runs out.
        meetingCountDownTimer = new MeetingCountDownTimer(2 * 60 * 1000, 1000);
        // initView must run first, because initGridview and the layout methods it calls use
        // agreeTv, rejustTv and the other views found there. moduleType and title must already be
        // read at this point.
        initView();
        initGridview();
        playMediaPlayerFromLocalMp3();
        PermissionUtil.requestPermission(this, this);
        TimerTaskUtil.startTimer(this, TimerTaskUtil.T_TIMEATMILLIS);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static and shared, so other code sees a call in progress while this screen
        // is in the foreground.
        MeetingMessageType.MEETING_MSG_CALL_STATE = MeetingMessageType.MEETING_MSG_CALL_STATE_CONNECTED;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reset on every stop, so the shared state is cleared when the screen leaves view even
        // without finish.
        MeetingMessageType.MEETING_MSG_CALL_STATE = MeetingMessageType.MEETING_MSG_CALL_STATE_DISCONNECTED;
    }

    private void initView() {
        imageView = (XCRoundRectImageView) findViewById(R.id.img_avatar);
        cancerBtn = (Button) findViewById(R.id.cancer_meeting_btn);
        sureBtn = (Button) findViewById(R.id.sure_meeting_btn);
        cancerBtn.setVisibility(View.INVISIBLE);
        sureBtn.setVisibility(View.INVISIBLE);
        //挂断
        rejustTv = (TextView) findViewById(R.id.meeting_rejust_tv);
        handUpTv = (TextView) findViewById(R.id.meeting_hand_up_tv);
        agreeTv = (TextView) findViewById(R.id.meeting_agree_tv);
        user_title_tv = (TextView) findViewById(R.id.user_title_tv);
        user_title_tv.setText("会议主题:" + title);
        rejustTv.setVisibility(View.INVISIBLE);
        agreeTv.setVisibility(View.INVISIBLE);
        user_name_tv = (TextView) findViewById(R.id.user_name_tv);
        meeting_img_avatar = (ImageView) findViewById(R.id.meeting_img_avatar);
        user_state_tv = (TextView) findViewById(R.id.user_state_tv);
        meeting_ll_agree = (LinearLayout) findViewById(R.id.meeting_ll_agree);
        //初始化状态
        meeting_ll_agree.setAlpha(0.5f);
        gview_user_state_tv = (TextView) findViewById(R.id.gview_user_state_tv);
        gview_user_state_tv.setText("等待接受...");
        rejustTv.setOnClickListener(this);
        handUpTv.setOnClickListener(this);
        cancerBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
    }

    private void initGridview() {
        memberRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        gridview_rl_view = (RelativeLayout) findViewById(R.id.gridview_rl_view);
        single_rl_view = (RelativeLayout) findViewById(R.id.single_rl_view);
        // Group mode leaves the enter button without a listener until a member accepts; single
        // mode reads the callee from the "member" extra.
        if ("GROUP".equals(moduleType)) {
            agreeTv.setOnClickListener(null);
            requestMemberList = (List<MpGroupMembers>) getIntent().getSerializableExtra("memberIds");
            initGroupMeetingView();
        } else {
            mMpMeetingMember = (MpMeetingMember) getIntent().getSerializableExtra("member");
            groupId = getIntent().getLongExtra("groupId", 0L);
            initSingleMeetingView();
        }
    }

    /**
     * Divides the screen width by a cell width of 120 dp for exactly two contacts, or 80 dp
     * otherwise, and clamps the result to 3 or 4 columns. For example, on a 1080 px screen at
     * density 3, 80 dp is 240 px and 1080 / 240 = 4 columns. With two contacts, 120 dp is 360 px,
     * giving 3. Requires contacts to be built.
     */
    private int getGridColumnCount() {
        int screenWidth = DimensionUtils.getScreenWidth(this);
        int perWidth;
        if (contacts.size() == 2) {
            perWidth = DimensionUtils.dip2Pixel(this, 120);
        } else {
            perWidth = DimensionUtils.dip2Pixel(this, 80);
        }
        int number = screenWidth / perWidth;
        if (number < 4) {
            number = 3;
        } else {
            number = 4;
        }
        return number;
    }

    private void initSingleMeetingView() {
        user_title_tv.setVisibility(View.VISIBLE);
        single_rl_view.setVisibility(View.VISIBLE);
        gridview_rl_view.setVisibility(View.GONE);
        //判断聊天界面的类型为聊天时
        rejustTv.setVisibility(View.INVISIBLE);
        agreeTv.setVisibility(View.INVISIBLE);
        handUpTv.setVisibility(View.VISIBLE);
        handUpTv.setText("取消");
        getSingleMeetingPersonInfo();
    }


    private void getSingleMeetingPersonInfo() {
        // The name and avatar are only filled when the "member" extra is present.
        if (mMpMeetingMember != null) {
            // The callee is looked up by the groupId extra. Only when no MpUsers row exists are
            // the memberName and memberAvatar extras used, and an empty avatar keeps the layout's
            // default image.
            MpUsers users = (MpUsers) DAOUtils.getEntity(MpUsers.class, groupId);
            if (users != null) {
                user_name_tv.setText(users.userName);
                if (!TextUtils.isEmpty(users.avatar)) {
                    ImageLoaderUtils.loadAvatar(this, meeting_img_avatar, users.avatar, R.drawable.default_avatar);
                }
            } else {
                String memberName = getIntent().getStringExtra("memberName");
                String memberAvatar = getIntent().getStringExtra("memberAvatar");
                if (!TextUtils.isEmpty(memberName)) {
                    user_name_tv.setText(memberName);
                }
                if (!TextUtils.isEmpty(memberAvatar)) {
                    ImageLoaderUtils.loadAvatar(this, meeting_img_avatar, memberAvatar, R.drawable.default_avatar);
                }
            }
            user_state_tv.setText(getString(R.string.meeting_you_are_waiting_now));

        }
    }

    /**
     * 多人会议 主叫人先进会议
     */
    private void initGroupMeetingView() {
        user_title_tv.setVisibility(View.GONE);
        single_rl_view.setVisibility(View.GONE);
        gridview_rl_view.setVisibility(View.VISIBLE);
        agreeTv.setText(getString(R.string.meeting_into_btn_str));
        //挂断
        handUpTv.setVisibility(View.INVISIBLE);
        rejustTv.setText(getString(R.string.cancel));
        agreeTv.setVisibility(View.VISIBLE);
        rejustTv.setVisibility(View.VISIBLE);
        setpeopleDatas();
        // Two or three members get extra left padding, given in raw pixels rather than dp.
        if (contacts.size() == 3) {
            memberRecyclerView.setPadding(120, 0, 0, 0);
        } else if (contacts.size() == 2) {
            memberRecyclerView.setPadding(150, 0, 0, 0);
        }
        gridAdapter = new MeetingGridAdapter(contacts, this);
        // getGridColumnCount reads contacts, so setpeopleDatas must have run before this.
        manager = new GridLayoutManager(MeetingCallActivity.this, getGridColumnCount());
        memberRecyclerView.setLayoutManager(manager);
        memberRecyclerView.setAdapter(gridAdapter);
    }

    /**
     * 构建成员列表
     */
    private void setpeopleDatas() {
        contacts = new ArrayList<>();
        if (requestMemberList != null) {
            for (int i = 0; i < requestMemberList.size(); i++) {
                MpGroupMembers members = requestMemberList.get(i);
                MpContactsV contact = new MpContactsV();
                // Both ids take the member's sourceId; a null or non-numeric sourceId makes
                // Long.parseLong throw NumberFormatException out of onCreate. attribute1 is left
                // unset, so every member starts unanswered.
                contact.contactSourceId = Long.parseLong(members.sourceId);
                contact.contactId = Long.parseLong(members.sourceId);
                contact.contactName = members.memberName;
                contact.remarkName = members.memberName;
                if (!TextUtils.isEmpty(members.memberAvatar)) {
                    contact.contactAvatar = members.memberAvatar;
                }
                contacts.add(contact);
            }
        }
    }


    @Override
    protected void registerRequestHandler() {
    }

    @Subscribe
    public void onEventMainThread(final MsgCallBackEvent event) {
        // Only events whose result is exactly "MS" and that carry a message are handled; all
        // others are ignored.
        if (event != null && !TextUtils.isEmpty(event.getCallBackResult()) && event.getCallBackResult().equals("MS") && event.getMsgHis() != null) {
            // This local shadows the field, which is only updated after the meeting-id check
            // passes.
            MpSvrMsgHis mpMsgHis = (MpSvrMsgHis) event.getMsgHis();
            // An answer to another call (an earlier one of the same members) is not this screen's.
            if (mpMeetings != null && !TextUtils.isEmpty(mpMsgHis.messageContent)
                    && MessageHandlerUtil.turnToMessageContent(mpMsgHis.messageContent).meetingId != mpMeetings.meetingId) {
                return;
            }
            this.mpMsgHis = mpMsgHis;
            String json = mpMsgHis.messageContent;
            if (!TextUtils.isEmpty(json)) {
                MessageContent messageContent = MessageHandlerUtil.turnToMessageContent(json);
                meetingId = messageContent.meetingId;
                createMeetingUserId = messageContent.meetingOwner;
                if (!"GROUP".equals(moduleType)) {
                    //单人会议状态
                    if (messageContent.response.equals("BUSY")) {
                        toast(getString(R.string.meeting_other_is_busy_now_call_later_str));
                        MessageHandlerUtil.setConversationIsRead(mpMsgHis);
                        finish();
                    } else if (messageContent.response.equalsIgnoreCase("ACCEPT")) {
                        MessageContent msg = MessageHandlerUtil.turnToMessageContent(mpMsgHis.messageContent);
                        enterMeetingRoom(mpMsgHis, msg);
                    } else if (messageContent.response.equalsIgnoreCase("REJECT")) {
                        toast(getString(R.string.meeting_other_is_reject_now_call_later_str));
                        MessageHandlerUtil.setConversationIsRead(mpMsgHis);
                        finish();
                    }
                } else {
                    if (messageContent.response.equalsIgnoreCase("ACCEPT")) {
                        // Both branches tally the answer; only an ACCEPT also brightens and
                        // enables the enter button.
                        accetMember(messageContent);
                        meeting_ll_agree.setAlpha(1);
                        agreeTv.setOnClickListener(this);
                    } else {
                        accetMember(messageContent);
                    }
                }
                // Every handled answer is marked read here, including on paths that already did
                // so.
                MessageHandlerUtil.setConversationIsRead(mpMsgHis);
            }
        }
    }

    private void enterMeetingRoom(MpSvrMsgHis mpMsgHis, MessageContent msg) {
        // The mask stays up until sRunnable hides it 2000 ms later.
        showMask(getString(R.string.meeting_notice_title_str), getString(R.string.meeting_into_ing_str));
        MessageHandlerUtil.setConversationIsRead(mpMsgHis);
        MessageHandlerUtil.HandlerCallRespond(MeetingCallActivity.this, mpMsgHis);
        MessageHandlerUtil.makeCallMeeting(msg.sourceMeetingId, msg.sourceMeetingPwd);
        // Cleared here so the shared state reads disconnected before the video screen opens.
        MeetingMessageType.MEETING_MSG_CALL_STATE = MeetingMessageType.MEETING_MSG_CALL_STATE_DISCONNECTED;
        // mhandler was created with the activity on the main thread, so the delayed runnable runs
        // there.
        mhandler.postDelayed(sRunnable, 2000);
        //更改会议号的状态
        VPClient.sendRequest(582, new Object[]{"meetingId", msg.meetingId, "userId", VPClient.getUserId()});

    }

    /**
     * Matches the responder to a member by comparing contactId as text. The responder id is
     * concatenated with "", so the string is never empty. An ACCEPT sets attribute1 to Y and swaps
     * that member to index 0, so accepters collect at the front of the grid. Any other response
     * sets N. A member's later response replaces the earlier one, so each member counts once.
     */
    private void accetMember(MessageContent messageContent) {
        if (messageContent != null) {
            String reponeId = messageContent.responeUserId + "";
            if (!TextUtils.isEmpty(reponeId)) {
                for (int i = 0; i < contacts.size(); i++) {
                    MpContactsV contactsV = contacts.get(i);
                    if (reponeId.equals(contactsV.contactId + "")) {
                        // Undo the member's previous answer before recording the new one. Example:
                        // a member who rejected holds N, with rejeustCount at 1. A later ACCEPT
                        // brings rejeustCount back to 0 and accessCount to 1.
                        accessCount -= "Y".equals(contactsV.attribute1) ? 1 : 0;
                        rejeustCount -= "N".equals(contactsV.attribute1) ? 1 : 0;
                        if (messageContent.response.equalsIgnoreCase("ACCEPT")) {
                            contactsV.attribute1 = "Y";
                            accessCount++;
                            // The element that was at index 0 moves to position i, and the loop
                            // continues from i + 1.
                            Collections.swap(contacts, i, 0);
                        } else {
                            contactsV.attribute1 = "N";
                            rejeustCount++;
                        }
                        // Example with three members: three rejections give rejeustCount 3 and
                        // close the screen. Two accepts and one rejection give 2 + 1 = 3 and enter
                        // the room through the mixed-case check below.
                        if (rejeustCount == contacts.size()) {
                            finish();
                            toast(getString(R.string.meeting_all_member_is_rejust_now));
                        }
                        // Entering uses the answer just received, so its sourceMeetingId and
                        // sourceMeetingPwd place the call.
                        if (accessCount == contacts.size()) {
                            relaseMyMedia();
                            if (mpMsgHis != null) {
                                enterMeetingRoom(mpMsgHis, messageContent);
                                return;
                            }
                        }
                        // Covers the mixed case where everyone has answered and at least one
                        // member accepted. When mpMsgHis is null, both checks fall through to the
                        // redraw.
                        if (accessCount > 0 && (rejeustCount + accessCount) == contacts.size()) {
                            relaseMyMedia();
                            if (mpMsgHis != null) {
                                enterMeetingRoom(mpMsgHis, messageContent);
                                return;
                            }
                        }
                        gridAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Releasing here and again in onDestroy only cancels the timer a second time, since the
        // player reference is already null.
        if (id == R.id.meeting_hand_up_tv) {//取消
            relaseMyMedia();
            finish();
        } else if (id == R.id.meeting_agree_tv) {//进入会议室
            // Only group mode enters from here. The listener is attached once an ACCEPT has
            // arrived, and the stored answer supplies the meeting number and password.
            if ("GROUP".equals(moduleType)) {
                relaseMyMedia();
                if (mpMsgHis != null) {
                    MessageContent msg = MessageHandlerUtil.turnToMessageContent(mpMsgHis.messageContent);
                    enterMeetingRoom(mpMsgHis, msg);
                }
            }
        } else if (id == R.id.meeting_rejust_tv) {//取消
            relaseMyMedia();
            finish();
        }
    }

    private void playMediaPlayerFromLocalMp3() {
        if (meetingCountDownTimer != null)
            meetingCountDownTimer.start();
        if (mediaPlayer == null)
            mediaPlayer = createLocalMp3();
        try {
            // MediaPlayer.create returns a prepared player, but createLocalMp3 stops it, so
            // prepare is needed again before start. An IOException is only printed, and the
            // countdown keeps running.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // onTick is unused; onFinish closes the screen when the two minutes run out.
        meetingCountDownTimer.setmCountDownTImerInterface(new MeetingCountDownTimer.CountDownTImerInterface() {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                MeetingCallActivity.this.finish();
            }
        });
    }

    public MediaPlayer createLocalMp3() {
        MediaPlayer mp = MediaPlayer.create(this, R.raw.meeting_wait_and_rp);
        mp.stop();
        return mp;
    }

    //用户离开时释放掉资源
    private void relaseMyMedia() {
        // Can run more than once, because the player is nulled after release and later calls skip
        // it.
        if (meetingCountDownTimer != null) {
            meetingCountDownTimer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        MeetingMessageType.MEETING_MSG_CALL_STATE = MeetingMessageType.MEETING_MSG_CALL_STATE_DISCONNECTED;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // Only pauses the ringtone; onResume does not restart it.
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing here covers every way the screen ends, including the countdown and entry into
        // the room.
        relaseMyMedia();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming both keys means the screen closes only through its buttons, the countdown, a
        // final answer, or room entry.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {//屏蔽掉返回键和菜单键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private MeetingCallHandler mhandler = new MeetingCallHandler(MeetingCallActivity.this);

    /**
     * Holds the activity weakly so a pending message does not keep it alive. handleMessage does
     * nothing, and the handler is only used to post sRunnable.
     */
    private static class MeetingCallHandler extends Handler {
        private final WeakReference<MeetingCallActivity> mActivity;

        public MeetingCallHandler(MeetingCallActivity activity) {
            mActivity = new WeakReference<MeetingCallActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MeetingCallActivity activity = mActivity.get();
        }
    }

    private Runnable sRunnable = new Runnable() {
        @Override
        public void run() {
            hideMask();
            Intent intent = new Intent(MeetingCallActivity.this, MeetingVideoActivity.class);
            // Zero and empty values mean no answer supplied them and are left out, so the video
            // screen sees missing extras instead. "createdMeetingId" carries the owner's user id.
            if(meetingId != 0){
                intent.putExtra("meetingId", meetingId);
            }
            if(createMeetingUserId != 0){
                intent.putExtra("createdMeetingId", createMeetingUserId);
            }
            if(!TextUtils.isEmpty(title)){
                intent.putExtra("title", title);
            }
            startActivity(intent);
            // Finishing leads to onDestroy, which releases the ringtone and the timer.
            finish();
        }
    };

}
