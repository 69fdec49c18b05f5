/*
 * Shows and edits the settings of one group chat: its name, notice, member grid, pin and mute
 * switches, the join-confirmation switch, and leaving or dissolving the group. The group id comes
 * from saved state or the "id" extra, and the cached MpGroups record in mpGroups is the shared
 * state that nearly every method reads. User actions send numbered requests through
 * VPClient.sendRequest, and registerRequestHandler binds each request code to a success and a
 * failure method of this class. Child screens for members, notice and ownership transfer report
 * back through onActivityResult. When the group manager reports a group change, the screen reloads
 * the record from the local database and redraws.
 */
package com.dorlaria.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpGroupPreference;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.adapter.GroupInfoMemberAdapter;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;
import com.dorlaria.chat.manager.GroupManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.contact.activity.OrgActivity;
import com.dorlaria.contact.activity.QRCodeCardActivity;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.utils.VAppConfigManager;
import com.dorlaria.widget.PublicDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天详情
 */
public class GroupChatInfoActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		GroupManager.GroupPrefChangelistener {
	protected RecyclerView recylcer;
	protected Switch switchTop;// 消息置顶开关
	protected Switch switchReceive;// 消息免打扰开关
	protected RelativeLayout layoutAllmemeber;
	protected RelativeLayout layouClearHis;
	protected RelativeLayout layoutQrCode;
    protected RelativeLayout layoutNotice;
	protected LinearLayout layoutMaster;
	protected RelativeLayout layoutGroupName;
	protected RelativeLayout layoutRight;
	/**
	 * Hint under the confirmation switch; checkMaster shows it only to the group master.
	 */
	private TextView text_chat_info_group_confirm_hint;
	protected Switch switchConfirm;
	protected TextView tvGroupName;// 群名称
    protected TextView tvNotice;// 群公告
	protected TextView tvAllMembers;// 所有成员
	protected TextView tvExit;// 退出群聊
	protected RelativeLayout mOriginLayout; //公告区域
    protected TextView tvChatFile;//聊天文件

	/**
	 * Backing list of the member grid. loadMemberListView trims it to showMemberCount cells and
	 * may append placeholder entries whose memberId is -1 (add) or -2 (remove).
	 */
	protected List<MpGroupMembers> memberList = null;
	/**
	 * Full member list from the last query, before trimming. It is handed as is to the contact
	 * selector when members are added.
	 */
	protected List<MpGroupMembers> requestMemberList = null;// 记录向网络请求的成员信息引用
	protected String groupName = "";
	protected MpGroups mpGroups = null;
	/**
	 * Maximum number of grid cells, placeholders included; with the 4-column grid, 16 cells give
	 * four rows.
	 */
	protected int showMemberCount = 16;// 默认显示的人数
	/**
	 * Page length for the member query, so one request returns up to 1000 members.
	 */
	protected int requestPageLength = 1000;// 向网络请求的群成员数量

	protected long userId;
	protected long groupId;
	protected GridLayoutManager gridLayoutManager;

	/**
	 * Result codes this screen sets for its caller; the RIGHT, NOTICE and REMOVE_MEMBER values are
	 * also the codes the child screens are expected to return.
	 */
	protected final int RESULT_CODE_CLEARHIS = 20001;// 清除聊天记录
	protected final int RESULT_CODE_RENAMEGROUP = 20002;// 重命名群
	protected final int RESULT_CODE_EXIT = 20003;// 退出群
	protected final int RESULT_CODE_RIGHT = 20004;// 转让权限回传
	protected final int RESULT_CODE_NOTICE = 20005;// 群公告
	protected final int RESULT_CODE_REMOVE_MEMBER = 20006;// 删除群成员(群主使用)
	/**
	 * Request codes for child screens; onActivityResult pairs each of them with the result code it
	 * expects back.
	 */
	protected final int REQUEST_CODE_REMOVE_MEMBER = 10001;// 请求删除群成员
	protected final int REQUEST_CODE_RIGHT = 10003;// 转让权限
	protected final int REQUEST_CODE_NOTICE = 10004;// 群公告
	protected final int REQUEST_CODE_ADD = 10005;// 添加成员
	protected String groupType;
	
	/**
	 * Values passed as "type" to GroupMemberListActivity to choose view, delete or transfer mode.
	 */
	protected int TYPE_ALLMEMBER = 0;// 群成员显示/查看
	protected int TYPE_DELETE = 1;// 群成员删除
	protected int TYPE_RIGHT = 2;// 移交权限

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (groupId != 0) {
			outState.putLong("id", groupId);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		groupId = savedInstanceState.getLong("id");
		userId = VPClient.getUserId();
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat_info);
		if (savedInstanceState != null) {
			groupId = savedInstanceState.getLong("id");
		} else {
			groupId = getIntent().getLongExtra("id", 0);
		}
		userId = VPClient.getUserId();
		bindView();
		initData();
		// 刷新数据
		VPIMClient.getInstance().getGroupManager().updateGroupList();
		VPIMClient.getInstance().getGroupManager()
				.registerGroupChangeListener(groupChangeListener);
		VPIMClient.getInstance().getGroupManager()
				.queryUserGroupPreferences(userId, groupId, "IS_SILENCE");
		VPIMClient.getInstance().getGroupManager().registerGroupPrefChangeLsitener(this);

	}

	protected void bindView() {
		recylcer = (RecyclerView) findViewById(R.id.recyviewchat_info_group_memeber);
		switchTop = (Switch) findViewById(R.id.switch_chat_info_group_top);
		switchReceive = (Switch) findViewById(R.id.switch_chat_info_group_receive);
		layoutAllmemeber = (RelativeLayout) findViewById(R.id.reallayout_chat_info_group_all_memeber);
		layouClearHis = (RelativeLayout) findViewById(R.id.reallayout_chat_info_group_clearhis);
		layoutQrCode = (RelativeLayout) findViewById(R.id.reallayout_chat_info_group_qrcode);
        layoutNotice = (RelativeLayout) findViewById(R.id.reallayout_chat_info_group_notice);
		layoutMaster = (LinearLayout) findViewById(R.id.linlayout_chat_info_group_master_layout);
		layoutGroupName = (RelativeLayout) findViewById(R.id.reallayout_chat_info_group_name);
		layoutRight = (RelativeLayout) findViewById(R.id.reallayout_chat_info_group_transfer_rights);
		switchConfirm = (Switch) findViewById(R.id.switch_chat_info_group_confirm);
		tvExit = (TextView) findViewById(R.id.text_chat_info_group_exit);
		tvGroupName = (TextView) findViewById(R.id.text_chat_info_group_name);
        tvNotice = (TextView) findViewById(R.id.text_chat_info_group_notice_content);
		tvAllMembers = (TextView) findViewById(R.id.text_chat_info_group_all_memeber);
        mOriginLayout = (RelativeLayout) findViewById(R.id.origin_notice_content);
		tvChatFile = (TextView) findViewById(R.id.tvChatFile);
		// The chat-file entry is shown only when the AppConfigConstance.switchChatFile flag is on.
		tvChatFile.setVisibility(AppConfigConstance.switchChatFile ? View.VISIBLE : View.GONE);
        text_chat_info_group_confirm_hint = (TextView) findViewById(R.id.text_chat_info_group_confirm_hint);
	}

	protected void initData() {

		mpGroups = DbOperationUtils.getGroupsByGroupId(groupId);
		initGroupData(true);
		createCenterTitle(getString(R.string.chat_info_title));
		// Four columns, with vertical scrolling turned off in the layout manager itself.
		gridLayoutManager = new GridLayoutManager(this, 4) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};
		recylcer.setLayoutManager(gridLayoutManager);
		// Listeners are attached only after initGroupData has set the switches' first values, so
		// that first setup does not run onCheckedChanged.
		switchTop.setOnCheckedChangeListener(this);
		switchReceive.setOnCheckedChangeListener(this);
		switchConfirm.setOnCheckedChangeListener(this);
		tvAllMembers.setText(this.getString(R.string.chat_info_group_all_member));
		tvExit.setOnClickListener(this);
		tvChatFile.setOnClickListener(this);
		layouClearHis.setOnClickListener(this);
		layoutQrCode.setOnClickListener(this);
        layoutNotice.setOnClickListener(this);
		layoutGroupName.setOnClickListener(this);
		layoutAllmemeber.setOnClickListener(this);
		layoutRight.setOnClickListener(this);
        mOriginLayout.setOnClickListener(this);
		checkMaster(mpGroups);
	}

	protected void initGroupData(boolean isShowLoading) {
		// Copies the cached group into the views. isShowLoading true also starts a member query
		// with the loading mask. onGroupChange passes false, which skips the network query. When
		// called from onGroupChange the switch listeners are already attached, so any switch value
		// changed here runs onCheckedChanged and its requests.
		if (mpGroups != null) {
			groupName = mpGroups.groupName != null ? mpGroups.groupName : "";
            // The notice text comes from attribute15; when it is empty, both the notice text and
            // its surrounding area are hidden.
            if(TextUtils.isEmpty(mpGroups.attribute15)) {
                tvNotice.setVisibility(View.GONE);
                mOriginLayout.setVisibility(View.GONE);
            }else {
                tvNotice.setVisibility(View.VISIBLE);
                mOriginLayout.setVisibility(View.VISIBLE);
                tvNotice.setText(mpGroups.attribute15 != null ? mpGroups.attribute15 : "");
            }

		}
		tvGroupName.setText(groupName);
		if (isShowLoading) {
			loadMemberList(isShowLoading);
		}
		// 初始化数据
		switchReceive
				.setChecked(VPIMClient.getInstance().getMsgBanNotice(groupId, "GROUP"));
		switchTop.setChecked(VPIMClient.getInstance().getMsgConfigManager()
				.getIsTop(groupId, "GROUP"));
		this.tvAllMembers.setText(this.getString(R.string.chat_info_group_all_member));
		if (mpGroups != null) {
			String needConfirm = "";
			// An empty needConfirm is read as "N". A value other than "N" or "Y" leaves the switch
			// unchanged.
			if (StringUtils.isNullOrEmpty(mpGroups.needConfirm)) {
				needConfirm = "N";
			} else {
				needConfirm = mpGroups.needConfirm;
			}
			if (needConfirm
					.equalsIgnoreCase("N")) {
				this.switchConfirm.setChecked(false);
			} else if (needConfirm
					.equalsIgnoreCase("Y")) {
				this.switchConfirm.setChecked(true);
			}
		} else {
			this.switchConfirm.setChecked(false);
		}
		checkMaster(mpGroups);
	}

	protected void showClearAllHisDialog() {
		// Clearing history is purely local: no request is sent, and the caller learns of it
		// through RESULT_CODE_CLEARHIS.
		final PublicDialog dialog = new PublicDialog(this);
		dialog.setTitle(getString(R.string.dialog_title));
		dialog.setContent(getString(R.string.dialog_clearhis_content));
		dialog.setLeftButton(getString(R.string.dialog_sure));
		dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMask(null, getString(R.string.dialog_clearhising));
				// Deletes the stored messages first, then blanks the conversation list entry's
				// displayText so the list no longer shows the last message. It pushes that entry
				// through DBSyncHandler and refreshes the message list.
				DbOperationUtils.deleteGroupMsgHisById(groupId);
				// ---- 删除消息列表中该条数据最后显示内容 ----
				MpConversationHis bean = DbOperationUtils.getMpConversationHisByCId("GROUP", groupId);
				if (bean != null) {
					bean.displayText = "";
					DBSyncHandler.push(8, bean);
					VPIMClient.getInstance().refreshMessageList();// 通知刷新消息界面
				}
				// ----- end -----
				hideMask();
				Toast.makeText(GroupChatInfoActivity.this, getString(R.string.chat_info_clearhis_success_toast), Toast.LENGTH_SHORT).show();
				setResult(RESULT_CODE_CLEARHIS);
			}
		});
		dialog.setRightButton(getString(R.string.dialog_cancel));
		dialog.setRightButtonClick(new PublicDialog.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		dialog.showDialog();
	}

	public void loadMemberList(boolean isShowLoading) {
		// Requests a single page of up to requestPageLength members. The reply goes to
		// queryGroupMembersSuccess or queryGroupMembersFail through the mapping in
		// registerRequestHandler.
		if (isShowLoading) {
			showMask(null, getString(R.string.dialog_chat_info_query_member));
		}
		Page page = new Page();
		page.setLength(requestPageLength);
		page.setCount(false);
		VPClient.sendRequest(GroupMemberListActivity.REQUEST_QUERY_MEMBERS, new Object[] {
				"groupId", groupId, "userId", userId, "page", page });
	}

	@Override
	protected void registerRequestHandler() {
		// 287:查询群成员
		requestCompleteListener.put(GroupMemberListActivity.REQUEST_QUERY_MEMBERS,
				"queryGroupMembersSuccess");
		requestErrorListener.put(GroupMemberListActivity.REQUEST_QUERY_MEMBERS, "queryGroupMembersFail");

		// 226:重命名群
		requestCompleteListener.put(226, "renameGroupSuccess");
		requestErrorListener.put(226, "renameGroupFail");

		// 289:删除群成员
		requestCompleteListener.put(289,
				"removeFromGroupBatchSuccess");
		requestErrorListener.put(289, "removeFromGroupBatchFail");

		// 146:退出群
		requestCompleteListener.put(146, "exitGroupSuccess");
		requestErrorListener.put(146, "exitGroupFail");

		// 244:添加群成员(单人|批量)
		requestCompleteListener.put(244,
				"addDeptAndUserMembersSuccess");
		requestErrorListener.put(244,
				"addDeptAndUserMembersFail");

		// 304:解散群
		requestCompleteListener.put(304, "disbandGroupSuccess");
		requestErrorListener.put(304, "disbandGroupFail");

		// 324:更新群配置项
		requestCompleteListener.put(324,
				"updateGroupConfigSuccess");
		requestErrorListener.put(324, "updateGroupConfigFail");

		// 417:修改群成员偏好
		requestCompleteListener.put(417,
				"updateUserPreferencesSuccess");
		requestErrorListener.put(417,
				"updateUserPreferencesFail");
	}

	public void queryGroupMembersSuccess(HashMap<String, Object> params) {
		// Keeps the full result in requestMemberList and hands it to loadMemberListView, which
		// works on its own trimmed copy. A null or empty result map only shows the generic error
		// toast.
		hideMask();
		if (params != null && params.size() > 0) {
			requestMemberList = (List<MpGroupMembers>) params.get("members");
			loadMemberListView(requestMemberList);
		} else {
			Toast.makeText(this, getString(R.string.request_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void queryGroupMembersFail(RequestErrorEvent errorEvent) {
		// A NoConnectionError is replaced with the no-network text, and a blank message falls back
		// to the generic error text. The other failure handlers below follow the same pattern.
		hideMask();
		if (errorEvent != null && errorEvent.exception != null
				&& errorEvent.exception instanceof NoConnectionError) {
			errorEvent.errMsg = VPClient
					.getInstance()
					.getApplicationContext()
					.getString(R.string.request_nonetwork);
		}
		if (TextUtils.isEmpty(errorEvent.errMsg)) {
			errorEvent.errMsg = getString(R.string.request_error);
		}
		Toast.makeText(this, errorEvent.errMsg,
				Toast.LENGTH_SHORT).show();
	}

	public void renameGroupSuccess(HashMap<String, Object> params) {
		// The server's errCode decides the outcome: "S" is success and "E" is an error with an
		// optional errMsg. A missing code becomes the string "null" through String.valueOf, which
		// matches neither branch, so nothing is shown.
		hideMask();
		if (params != null && params.size() > 0) {
			String code = String.valueOf(params.get("errCode"));
			if (!TextUtils.isEmpty(code)
					&& "S".equalsIgnoreCase(code)) {
				// groupName already holds the trimmed new name, set by the edit dialog before the
				// request was sent. It is also returned to the caller in the "groupName" extra.
				updateGroupName(groupName);
				// 更新群列表
				VPIMClient.getInstance().getGroupManager().broadcastGroupChange();
				Toast.makeText(this,
						this.getString(R.string.dialog_group_update_group_name_success),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("groupName", groupName);
				setResult(RESULT_CODE_RENAMEGROUP, intent);
			} else if (!TextUtils.isEmpty(code)
					&& "E".equalsIgnoreCase(code)) {
				String errMsg = (String) params.get("errMsg");
				if (TextUtils.isEmpty(errMsg)) {
					errMsg = getString(R.string.request_error);
				}
				Toast.makeText(this, errMsg, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, getString(R.string.request_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void renameGroupFail(RequestErrorEvent errorEvent) {
		hideMask();
		if (errorEvent != null && errorEvent.exception != null
				&& errorEvent.exception instanceof NoConnectionError) {
			errorEvent.errMsg = VPClient
					.getInstance()
					.getApplicationContext()
					.getString(R.string.request_nonetwork);
		}
		if (TextUtils.isEmpty(errorEvent.errMsg)) {
			errorEvent.errMsg = getString(R.string.request_error);
		}
		Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
	}

	public void removeFromGroupBatchSuccess(HashMap<String, Object> params) {
		hideMask();
		if (params != null && params.size() > 0) {
			String code = String.valueOf(params.get("errCode"));
			if (!TextUtils.isEmpty(code)
					&& "S".equalsIgnoreCase(code)) {
				// After a successful removal the member list is fetched again, with the loading
				// mask shown.
				loadMemberList(true);
				Toast.makeText(this,
						this.getString(R.string.dialog_group_delete_member_success),
						Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.isEmpty(code)
					&& "E".equalsIgnoreCase(code)) {
				String errMsg = (String) params.get("errMsg");
				if (TextUtils.isEmpty(errMsg)) {
					errMsg = getString(R.string.request_error);
				}
				Toast.makeText(this, errMsg, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, getString(R.string.request_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void removeFromGroupBatchFail(RequestErrorEvent errorEvent) {
		hideMask();
		if (errorEvent != null && errorEvent.exception != null
				&& errorEvent.exception instanceof NoConnectionError) {
			errorEvent.errMsg = VPClient
					.getInstance()
					.getApplicationContext()
					.getString(R.string.request_nonetwork);
		}
		if (TextUtils.isEmpty(errorEvent.errMsg)) {
			errorEvent.errMsg = getString(R.string.request_error);
		}
		Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
	}

	public void exitGroupSuccess(HashMap<String, Object> params) {
		hideMask();
		if (params != null && params.size() > 0) {
			String code = String.valueOf(params.get("errCode"));
			if (!TextUtils.isEmpty(code)
					&& "S".equalsIgnoreCase(code)) {
				// Leaving the group runs the same local cleanup as dissolving it, with the disband
				// flag off.
				afterExitGroup(false);
			} else if (!TextUtils.isEmpty(code)
					&& "E".equalsIgnoreCase(code)) {
				String errMsg = (String) params.get("errMsg");
				if (TextUtils.isEmpty(errMsg)) {
					errMsg = getString(R.string.request_error);
				}
				Toast.makeText(this, errMsg, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, getString(R.string.request_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void exitGroupFail(RequestErrorEvent errorEvent) {
		hideMask();
		if (errorEvent != null && errorEvent.exception != null
				&& errorEvent.exception instanceof NoConnectionError) {
			errorEvent.errMsg = VPClient
					.getInstance()
					.getApplicationContext()
					.getString(R.string.request_nonetwork);
		}
		if (TextUtils.isEmpty(errorEvent.errMsg)) {
			errorEvent.errMsg = getString(R.string.request_error);
		}
		Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
	}

	public void disbandGroupSuccess(HashMap<String, Object> params) {
		hideMask();
		if (params != null && params.size() > 0) {
			String code = String.valueOf(params.get("errCode"));
			if (!TextUtils.isEmpty(code)
					&& "S".equalsIgnoreCase(code)) {
				Toast.makeText(this,
						this.getString(R.string.toast_group_chat_disband_success),
						Toast.LENGTH_SHORT).show();
				// 本地业务
				afterExitGroup(true);
			} else if (!TextUtils.isEmpty(code)
					&& "E".equalsIgnoreCase(code)) {
				String errMsg = (String) params.get("errMsg");
				if (TextUtils.isEmpty(errMsg)) {
					errMsg = getString(R.string.request_error);
				}
				Toast.makeText(this, errMsg, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, getString(R.string.request_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void disbandGroupFail(RequestErrorEvent errorEvent) {
		hideMask();
		if (errorEvent != null && errorEvent.exception != null
				&& errorEvent.exception instanceof NoConnectionError) {
			errorEvent.errMsg = VPClient
					.getInstance()
					.getApplicationContext()
					.getString(R.string.request_nonetwork);
		}
		if (TextUtils.isEmpty(errorEvent.errMsg)) {
			errorEvent.errMsg = getString(R.string.request_error);
		}
		Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
	}

	public void addDeptAndUserMembersSuccess(HashMap<String, Object> params) {
		hideMask();
		if (params != null && params.size() > 0) {
			String code = String.valueOf(params.get("errCode"));
			if (!TextUtils.isEmpty(code)
					&& "S".equalsIgnoreCase(code)) {
				// Members count as added when a group exists and either the user is the master,
				// needConfirm is empty, or needConfirm is "N". Example: a non-master with
				// needConfirm "Y" fails all of these and gets the "apply sent" toast. A master
				// with "Y" gets the "added" toast.
				if (mpGroups != null
						&& (mpGroups.groupMaster == userId || StringUtils
								.isNullOrEmpty(mpGroups.needConfirm))
						|| (mpGroups != null && "N"
								.equalsIgnoreCase(mpGroups.needConfirm))) {
					// memberList includes placeholder cells. A full grid of 16 skips the reload;
					// fewer cells reload so the new members can appear.
					if (memberList.size() < showMemberCount) {// 加人后，小于显示数才查询
						loadMemberList(true);
					}
					Toast.makeText(
							this,
							this.getString(R.string.toast_group_add_member_success),
							Toast.LENGTH_SHORT).show();
				} else if (mpGroups != null
						&& "Y".equalsIgnoreCase(mpGroups.needConfirm)) {
					Toast.makeText(
							this,
							this.getString(R.string.toast_group_add_member_apply_success),
							Toast.LENGTH_SHORT).show();
				}
			} else if (!TextUtils.isEmpty(code)
					&& "E".equalsIgnoreCase(code)) {
				String errMsg = (String) params.get("errMsg");
				if (TextUtils.isEmpty(errMsg)) {
					errMsg = getString(R.string.request_error);
				}
				Toast.makeText(this, errMsg, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, getString(R.string.request_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void addDeptAndUserMembersFail(RequestErrorEvent errorEvent) {
		hideMask();
		if (errorEvent != null && errorEvent.exception != null
				&& errorEvent.exception instanceof NoConnectionError) {
			errorEvent.errMsg = VPClient
					.getInstance()
					.getApplicationContext()
					.getString(R.string.request_nonetwork);
		}
		if (TextUtils.isEmpty(errorEvent.errMsg)) {
			errorEvent.errMsg = getString(R.string.request_error);
		}
		Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
	}

	public void updateGroupConfigSuccess(HashMap<String, Object> params) {
		hideMask();
		if (params != null && params.size() > 0) {
			String code = String.valueOf(params.get("errCode"));
			if (!TextUtils.isEmpty(code)
					&& "S".equalsIgnoreCase(code)) {
				// 本地業務
				mpGroups = (MpGroups) params.get("group");
			} else if (!TextUtils.isEmpty(code)
					&& "E".equalsIgnoreCase(code)) {
				String errMsg = (String) params.get("errMsg");
				if (TextUtils.isEmpty(errMsg)) {
					errMsg = getString(R.string.toast_group_info_save_confirm_fail);
				}
				Toast.makeText(this, errMsg, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, getString(R.string.toast_group_info_save_confirm_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void updateGroupConfigFail(RequestErrorEvent errorEvent) {
		hideMask();
		if (errorEvent.requestFlag != this) return; // another screen's 324 (the notice's) is not the switch's
		// Flips the switch back with its listener removed, so the revert does not send another
		// 324. Example: the user turned confirmation on, the request failed, and the switch
		// returns to off without a new request.
		this.switchConfirm.setOnCheckedChangeListener(null);
		this.switchConfirm.setChecked(!this.switchConfirm.isChecked());
		this.switchConfirm.setOnCheckedChangeListener(this);
		if (errorEvent != null && errorEvent.exception != null
				&& errorEvent.exception instanceof NoConnectionError) {
			errorEvent.errMsg = VPClient
					.getInstance()
					.getApplicationContext()
					.getString(R.string.request_nonetwork);
		}
		if (TextUtils.isEmpty(errorEvent.errMsg)) {
			errorEvent.errMsg = getString(R.string.toast_group_info_save_confirm_fail);
		}
		Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示成员图标
	 * 
	 * @param list
	 *            成员列表
	 */
	protected void loadMemberListView(List<MpGroupMembers> list) {
		// Copies the list first and updates exit visibility while memberList still holds every
		// member, because the check for ORG groups searches this list. Only after that is the copy
		// trimmed to showMemberCount.
		if (memberList == null) {
			memberList = new ArrayList<MpGroupMembers>();
		}
		memberList.clear();
		memberList.addAll(list);
		checkExitEnble();
		if (memberList.size() > showMemberCount) {
			memberList = memberList.subList(0, showMemberCount);
		}
		if (mpGroups != null) {
			// Placeholder cells are added only for groups whose type is set and not "DEPT", and
			// whose memberPolicy is "ALL", or "MASTER" with the current user as master.
			if (!TextUtils.isEmpty(mpGroups.groupType)
					&& !mpGroups.groupType.equals("DEPT")) {
				if (!TextUtils.isEmpty(mpGroups.memberPolicy)
						&& (mpGroups.memberPolicy
								.equals("ALL") ||
								(mpGroups.memberPolicy
								.equals("MASTER") && mpGroups.groupMaster == userId))) { // 添加加减图标
					// When the grid is full, a member cell gives way to each placeholder. Example:
					// 20 members, the master viewing. Trimming leaves 16, dropping the last leaves
					// 15, adding -1 makes 16, removing index 14 leaves 15, and adding -2 makes 16.
					// The result is 14 members plus add and remove. With 5 members the grid shows
					// 5 + 2 = 7 cells.
					if (memberList != null
							&& memberList.size() >= showMemberCount) {
						memberList.remove(memberList.size() - 1);
					}
					MpGroupMembers m = new MpGroupMembers();
					m.memberId = (long) (-1);
					memberList.add(m);
					if (mpGroups.groupMaster == userId) {
						if (memberList != null
								&& memberList.size() >= showMemberCount) {
							memberList.remove(memberList.size() - 2);
						}
						MpGroupMembers m1 = new MpGroupMembers();
						m1.memberId = (long) (-2);
						memberList.add(m1);
					}
				}
			}
			// The adapter gets the master's id so it can mark that member; it is created only when
			// a group record exists.
			GroupInfoMemberAdapter adapter = new GroupInfoMemberAdapter(this,
					memberList, listener, mpGroups == null ? 0 : mpGroups.groupMaster);

			recylcer.setAdapter(adapter);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Pinning is stored locally and only refreshes the message list; no request is sent.
		if (buttonView.getId() == R.id.switch_chat_info_group_top) {
			VPIMClient.getInstance().updateContactTop(groupId, "GROUP",
					isChecked);
			VPIMClient.getInstance().refreshMessageList();
		} else if (buttonView.getId() == R.id.switch_chat_info_group_receive) {
			// 消息免打扰
			// 修改消息缓存
			VPIMClient.getInstance().updateContactReceive(groupId, "GROUP",
					isChecked);
			VPIMClient.getInstance().refreshMessageList();
			if (checkIsInGroup() && mpGroups != null) {
				MpGroupPreference preference = saveUserPreferences(isChecked, userId, groupId);
				updateUserPreferences(userId, groupId, preference);
			} else {
				Toast.makeText(this, getString(R.string.toast_group_chat_isnot_member),
						Toast.LENGTH_SHORT).show();
			}
		} else if (buttonView.getId() == switchConfirm.getId()) {
			// Sends 324 with the group's current allowApplyJoin and memberPolicy unchanged and
			// only needConfirm switched to "Y" or "N".
			if (checkIsInGroup() && mpGroups != null) {
				updateGroupConfig(
						userId,
						groupId,
						mpGroups.allowApplyJoin,
						mpGroups.memberPolicy,
						isChecked ? "Y"
								: "N");
			} else {
				Toast.makeText(this, getString(R.string.toast_group_chat_isnot_member),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch requires both the request code and the matching result code, so a child
		// closed without a result does nothing.
		if (REQUEST_CODE_ADD == requestCode
				&& resultCode == RESULT_OK) {
			List<SelectedModel> list = (List<SelectedModel>) data
					.getSerializableExtra("contact");
			addDeptAndUserMembers(list, mpGroups.groupType);
		} else if (REQUEST_CODE_RIGHT == requestCode
				&& resultCode == RESULT_CODE_RIGHT) {
			// 群权限移交
			mpGroups = (MpGroups) data.getSerializableExtra("group");
			updateView(mpGroups);
		} else if (REQUEST_CODE_NOTICE == requestCode
				&& resultCode == RESULT_CODE_NOTICE) {
			// 群公告回调
			String notice = data.getStringExtra("notice");
			// A non-empty notice shows the text and its area; an empty one hides the text view.
			if (!TextUtils.isEmpty(notice)) {
				tvNotice.setVisibility(View.VISIBLE);
				mOriginLayout.setVisibility(View.VISIBLE);
				tvNotice.setText(notice);
			} else {
				tvNotice.setVisibility(View.GONE);
			}
		} else if (REQUEST_CODE_REMOVE_MEMBER == requestCode
				&& resultCode == RESULT_CODE_REMOVE_MEMBER) {
			// 批量删除群成员回调
			long[] users = data.getLongArrayExtra("userIds");
			long[] depts = data.getLongArrayExtra("deptIds");
			// When both arrays are null or empty, nothing is sent. Otherwise the arrays are copied
			// into Long lists and sent as one 289 request.
			if ((users == null || users.length == 0)
					&& (depts == null || depts.length == 0)) {
			} else {
				List<Long> userIds = new ArrayList<Long>();
				int i = 0;
				for (i = 0; users != null && i < users.length; i++) {
					userIds.add(users[i]);
				}
				List<Long> deptIds = new ArrayList<Long>();
				for (i = 0; depts != null && i < depts.length; i++) {
					deptIds.add(depts[i]);
				}
				removeFromGroupBatch(userId, groupId, userIds, deptIds);
			}
		}
	}

	protected void updateView(MpGroups group) {
		// A null group is ignored.
		if (group != null) {
			loadMemberList(true);
			checkMaster(group);
		}
	}

	protected void checkMaster(MpGroups group) {
		// The group argument only decides whether anything runs; the master test reads the
		// mpGroups field. The master sees the master section, the confirmation hint and the
		// dissolve text on the exit button. Other members see the regular exit text.
		if (group != null) {
			checkExitEnble();
			if (mpGroups != null) {
				if (mpGroups.groupMaster == userId) {
					this.layoutMaster.setVisibility(View.VISIBLE);
					layoutMaster.setOnClickListener(this);
					this.text_chat_info_group_confirm_hint.setVisibility(View.VISIBLE);
					this.tvExit.setText(getString(R.string.chat_info_group_exit_master));
				} else {
					this.layoutMaster.setVisibility(View.GONE);
					this.tvExit.setText(getString(R.string.chat_info_group_exit));
					this.text_chat_info_group_confirm_hint.setVisibility(View.GONE);
				}
			} else {
				this.text_chat_info_group_confirm_hint.setVisibility(View.GONE);
				this.layoutMaster.setVisibility(View.GONE);
			}
		}
	}

	public void checkExitEnble() {
		// DEPT groups never show the exit button. ORG groups show it only when the user appears as
		// a USER member in memberList, so it stays hidden until the first member query fills that
		// list. Any other type shows it, and no cached group hides it.
		if (mpGroups != null) {
			if ("DEPT".equals(mpGroups.groupType)) {
				tvExit.setVisibility(View.GONE);
			} else if ("ORG".equals(mpGroups.groupType)) {
				if (isInGroupMemberList(userId, memberList)) {
					tvExit.setVisibility(View.VISIBLE);
				} else {
					tvExit.setVisibility(View.GONE);
				}
			} else {
				tvExit.setVisibility(View.VISIBLE);
			}
		} else {
			tvExit.setVisibility(View.GONE);
		}
	}

	/**
	 * Grid clicks index into memberList, which is the same list the adapter was built from, so
	 * positions match.
	 */
	IRecycleItemClickListener listener = new IRecycleItemClickListener() {

		@Override
		public void onItemClick(View v, int pos, Object obj) {
			if (memberList != null) {
				MpGroupMembers bean = memberList.get(pos);
				// The add and remove placeholders act only while the group status is "A". In any
				// other status only member details can be opened.
				if (mpGroups != null
						&& !StringUtils.isNullOrEmpty(mpGroups.groupStatus)
						&& mpGroups.groupStatus
								.equalsIgnoreCase("A")) {
					if (bean.memberId == -1) {// 加
						if (checkIsInGroup()) {
							// The isSelectParent setting chooses which addMembers overload is
							// called. The selection comes back under REQUEST_CODE_ADD.
							if (VAppConfigManager.getInstance()
									.isSelectParent()) {
								VPClient.getInstance()
										.getSelectContactManager()
										.addMembers(GroupChatInfoActivity.this,
												mpGroups.groupType,
												REQUEST_CODE_ADD,
												requestMemberList,
												mpGroups.orgId);
							} else {
								VPClient.getInstance()
										.getSelectContactManager()
										.addMembers(GroupChatInfoActivity.this,
												mpGroups.groupType,
												REQUEST_CODE_ADD,
												requestMemberList,
												mpGroups.orgId, false);
							}

						} else {
							Toast.makeText(
									GroupChatInfoActivity.this,
									GroupChatInfoActivity.this
											.getString(R.string.toast_group_chat_isnot_member),
									Toast.LENGTH_SHORT).show();
						}
					} else if (bean.memberId == -2) {// 删
						// Opens the member list in selection mode without the current user. The
						// chosen ids return through the REQUEST_CODE_REMOVE_MEMBER branch of
						// onActivityResult.
						toActivity(GroupMemberListActivity.class,
								REQUEST_CODE_REMOVE_MEMBER, "groupId", groupId,
								"isSelect", true, "isShowCurrentUser", false,
								"type", TYPE_DELETE);
					} else if (bean != null && bean.memberId != 0) {
                        // USER members open the user detail screen; sourceId must be numeric text
                        // for Long.valueOf.
                        if(bean.sourceCode != null && bean.sourceCode.equals("USER")) {
                            if (bean.sourceId != null) {
                                long id = Long.valueOf(bean.sourceId);
                                VPClient.getInstance().toUserDetailActivity(GroupChatInfoActivity.this,
                                        "targetUserId", id, "name",
                                        bean.memberName,
                                        "avatar", bean.memberAvatar);
                            }
                        } else if(bean.sourceCode != null && bean.sourceCode.equals("DEPT")) {
							// DEPT members open the organisation screen only when includeChild is
							// set and not "N", and the parsed id is above 0.
							if ( !TextUtils.isEmpty(bean.includeChild) && !bean.includeChild.equalsIgnoreCase("N")) {
								if (!TextUtils.isEmpty(bean.sourceId)) {
									long longSourceId = Long.valueOf(bean.sourceId);
									if (longSourceId > 0) {
										MpDepartments dep = new MpDepartments();
										dep.deptId = longSourceId;
										dep.deptName = bean.memberName;
										Intent intent = new Intent(
												GroupChatInfoActivity.this,
												OrgActivity.class);
										intent.putExtra("dep", dep);
										intent.putExtra("orgId", mpGroups.orgId);
										startActivity(intent);
									}
								}
							}
						}

					}
				} else {
					// The same member navigation as the active-group branch, without the add and
					// remove actions.
					if (bean != null && bean.memberId != 0) {
                        if (bean.sourceCode != null && bean.sourceCode.equals("USER")) {
                            if (bean.sourceId != null) {
                                long id = Long.valueOf(bean.sourceId);
                                VPClient.getInstance().toUserDetailActivity(GroupChatInfoActivity.this,
                                        "targetUserId", id, "name",
                                        bean.memberName,
                                        "avatar", bean.memberAvatar);
                            }
                        } else if (bean.sourceCode != null && bean.sourceCode.equals("DEPT")) {
							if (!TextUtils.isEmpty(bean.includeChild) && !bean.includeChild.equalsIgnoreCase("N")) {
								if (!TextUtils.isEmpty(bean.sourceId)) {
									long longSourceId = Long.valueOf(bean.sourceId);
									if (longSourceId > 0) {
										MpDepartments dep = new MpDepartments();
										dep.deptId = longSourceId;
										dep.deptName = bean.memberName;
										Intent intent = new Intent(
												GroupChatInfoActivity.this,
												OrgActivity.class);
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
		}

		@Override
		public void onItemLongClick(View v, int pos, Object obj) {}
	};

    @Override
    public void onClick(View view) {
        // Renaming requires active membership; otherwise nothing happens on the tap.
        if (view.getId() == layoutGroupName.getId()) {
            if (checkIsInGroup()) {
                showEditGroupNameDialog(mpGroups == null ? "" : mpGroups.groupName);
            }
        } else if (view.getId() == layoutQrCode.getId()) {
            toActivity(QRCodeCardActivity.class,0,"groupId",groupId,"isGroupQRCode",true);
        } else if (view.getId() == layoutNotice.getId()
                || view.getId() == mOriginLayout.getId()) {
            // A non-master opening an empty notice gets an error dialog instead. The master can
            // always open the notice screen.
            if (TextUtils.isEmpty(tvNotice.getText().toString())
                    && (mpGroups == null || mpGroups.groupMaster != userId)) {// 空 并且不是群主
                showNoticeEnterErrorDialog();
            } else {
                toActivity(GroupNoticeActivity.class, REQUEST_CODE_NOTICE, "groupId", groupId);
            }
        } else if (view.getId() == layoutRight.getId()) {
            toActivity(GroupMemberListActivity.class, REQUEST_CODE_RIGHT,
                    "groupId", groupId, "isSelect", false,
                    "isShowCurrentUser", false, "type", TYPE_RIGHT, "title",
                    this.getString(R.string.select_new_group_owner));
        } else if (view.getId() == layouClearHis.getId()) {
            showClearAllHisDialog();
        } else if (view.getId() == layoutAllmemeber.getId()) {
            toActivity(GroupMemberListActivity.class, 0, "groupId",
                    groupId, "isSelect", false, "type", TYPE_ALLMEMBER,
                    "title", this.getString(R.string.group_numbers));
        } else if (view.getId() == tvExit.getId()) {
            // The master dissolves the group; anyone else leaves it.
            if (mpGroups != null && mpGroups.groupMaster == userId) {
                showDissolutionGroupDialog(this.groupName);
            } else {
                showExitGroupDialog();
            }
        } else if(view.getId() == tvChatFile.getId()) {
            // Opens the chat-file list through an implicit intent action, passing the group id as
            // a string in "toId".
            Intent intent = new Intent();
            intent.setAction(ActionConstans.ACTION_NETDIC_LIST);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Bundle bundle = new Bundle();
            bundle.putString("toId", groupId + "");
            bundle.putString("sendType", "1");
            bundle.putString("keyword", "");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    protected void showEditGroupNameDialog(String groupName) {
		final PublicDialog dialog = new PublicDialog(this);
		dialog.setTitle(getString(R.string.dialog_group_update_group_name));
		final EditText editText = new EditText(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		editText.setLayoutParams(lp);
		// Names are limited to 20 characters.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
		editText.setBackgroundResource(R.drawable.bg_edittext_normal);
		editText.setMinLines(3);
		dialog.setContent(editText);
		if (groupName != null) {
			editText.setText(groupName);
			editText.setSelection(editText.getText().toString().length());
		}
		dialog.setLeftButton(getString(R.string.dialog_sure));
		dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A name made only of whitespace is rejected. Otherwise the trimmed text is stored
				// in groupName before the request is sent, which renameGroupSuccess relies on.
				// Example: "  Team A  " is sent as "Team A".
				if (editText != null
						&& editText.getText().toString().trim().length() == 0) {
					Toast.makeText(
							GroupChatInfoActivity.this,
							GroupChatInfoActivity.this
									.getString(R.string.toast_group_update_group_name_error),
							Toast.LENGTH_SHORT).show();
				} else {
					GroupChatInfoActivity.this.groupName = editText.getText().toString()
							.trim();
					showMask(null,
							getString(R.string.dialog_group_updating_group_name));
					renameGroup(userId, groupId, GroupChatInfoActivity.this.groupName);
				}
			}
		});
		dialog.setRightButton(getString(R.string.dialog_cancel));
		dialog.setRightButtonClick(new PublicDialog.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		dialog.showDialog();
	}

	protected void exitGroup() {
		// Same branching as the exit button in onClick.
		if (mpGroups != null && mpGroups.groupMaster == userId) {
			showDissolutionGroupDialog(this.groupName);
		} else {
			showExitGroupDialog();
		}
	}

	protected void showExitGroupDialog() {
		final PublicDialog dialog = new PublicDialog(this);
		dialog.setTitle(getString(R.string.dialog_group_info_exit_title));
		dialog.setContent(getString(R.string.dialog_group_info_exit_content));
		dialog.setLeftButton(getString(R.string.dialog_sure));
		dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMask(null, getString(R.string.dialog_group_info_exiting));
				exitGroup(userId, groupId);
			}
		});
		dialog.setRightButton(getString(R.string.dialog_cancel));
		dialog.setRightButtonClick(new PublicDialog.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		dialog.showDialog();
	}

	protected void showDissolutionGroupDialog(String groupName) {
		final PublicDialog dialog = new PublicDialog(this);
		dialog.setTitle(getString(R.string.dialog_group_info_group_dissolution_title));
		String content = getString(R.string.dialog_group_info_group_dissolution_content);
		// The group name is put into the message only when it is non-empty; otherwise the generic
		// text is used.
		if (!TextUtils.isEmpty(groupName)) {
			content = String.format(
					getString(R.string.dialog_group_info_group_dissolution_content_group_name),
					groupName);
		}
		dialog.setContent(content);
		dialog.setLeftButton(getString(R.string.dialog_sure));
		dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMask(null, getString(R.string.dialog_group_dissolutioning));
				disbandGroup(userId, groupId);
			}
		});
		dialog.setRightButton(getString(R.string.dialog_cancel));
		dialog.setRightButtonClick(new PublicDialog.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		dialog.showDialog();
	}

    protected void showNoticeEnterErrorDialog() {
        final PublicDialog dialog = new PublicDialog(this);
        dialog.setTitle(getString(R.string.dialog_title));
        dialog.setContent(getString(R.string.dialog_group_notice_enter_error));
        dialog.setLeftButton(getString(R.string.dialog_sure));
        // The only button has no action beyond what the dialog does by default.
        dialog.setLeftButtonClick(null);
        dialog.showDialog();
    }

    protected void addDeptAndUserMembers(List<SelectedModel> list, String groupType) {
		// For PERSONAL groups only USER or EMP entries are kept, by contact id. For ORG groups,
		// users are added by contact id and DEPT entries by model id. A null type passes the outer
		// ORG check but matches no inner branch, so it is skipped. Example: ORG with [USER a, DEPT
		// b, type null c] gives users [a] and depts [b]. A non-empty selection always sends 244,
		// even when no entry matched.
		if (list != null && list.size() > 0) {
			List<MpUsers> listUsers = new ArrayList<MpUsers>();
			List<MpDepartments> listDept = new ArrayList<MpDepartments>();
			for (int i = 0; i < list.size(); i++) {
				SelectedModel model = list.get(i);
				if (groupType.equals("PERSONAL")) {// 增加真实用户
					if (model.getType() != null
							&& (model.getType().equalsIgnoreCase("USER") || model
									.getType().equalsIgnoreCase("EMP"))) {
						MpUsers mpUsers = new MpUsers();
						mpUsers.userId = model.getContactId();
						listUsers.add(mpUsers);
					}
				}
				if (groupType.equals("ORG")) {// 增加真实用户和部门
					if (model.getType() == null
							|| model.getType().equalsIgnoreCase("USER")
							|| model.getType().equalsIgnoreCase("EMP")
							|| model.getType().equalsIgnoreCase("DEPT")) {
						if (model.getType() != null
								&& (model.getType().equalsIgnoreCase("USER") || model
										.getType().equalsIgnoreCase("EMP"))) {
							MpUsers mpUsers = new MpUsers();
							mpUsers.userId = model.getContactId();
							listUsers.add(mpUsers);
						} else if (model.getType() != null
								&& model.getType().equalsIgnoreCase("DEPT")) {
							MpDepartments mpDepartments = new MpDepartments();
							mpDepartments.deptId = model
									.getModelId();
							listDept.add(mpDepartments);
						}
					}
				}
			}
			showMask(null, getString(R.string.dialog_group_adding_member));
			addDeptAndUserMembers(userId, groupId, listUsers, listDept);
		}

	}

	/**
	 * Shows the loading mask itself, unlike exitGroup, renameGroup and disbandGroup, whose masks
	 * are shown by the dialogs that call them.
	 */
	protected void removeFromGroupBatch(long userId, long groupId,
			List<Long> userIds, List<Long> deptIds) {
		showMask(null, getString(R.string.dialog_chat_info_query_member));
		VPClient.sendRequest(289, new Object[] {
				"userIds", userIds, "deptIds", deptIds, "groupId", groupId,
				"userId", userId });
	}

	protected void exitGroup(long userId, long groupId) {
		VPClient.sendRequest(146, new Object[] {
				"userId", userId, "groupId", groupId });
	}

	protected void renameGroup(long userId, long groupId, String newName) {
		VPClient.sendRequest(226, new Object[] {
				"userId", userId, "groupId", groupId, "newName", newName });
	}

	protected void addDeptAndUserMembers(long userId, long groupId,
			List<MpUsers> users, List<MpDepartments> depts) {
		VPClient.sendRequest(244, new Object[] {
				"userId", userId, "groupId", groupId, "users", users, "depts",
				depts });
	}

	protected void disbandGroup(long userId, long groupId) {
		VPClient.sendRequest(304, new Object[] {
				"userId", userId, "groupId", groupId });
	}

	/**
	 * Passes this activity as the request's owner, which updateGroupConfigFail compares with
	 * errorEvent.requestFlag.
	 */
	protected void updateGroupConfig(long userId, long groupId,
			String allowJion, String memberPolicy, String needConfirm) {
		showMask(null, getString(R.string.dialog_group_info_save_confirm));
		VPClient.sendRequest(this, 324, new Object[] {
				"userId", userId, "groupId", groupId, "allowJion", allowJion,
				"memberPolicy", memberPolicy, "needConfirm", needConfirm });
	}

	/**
	 * 更新群名称
	 * 
	 * @param groupName
	 *            更新后的群名称
	 */
	protected void updateGroupName(String groupName) {
		// An empty name is ignored. Otherwise it updates the label and the cached group, pushes
		// the group through DBSyncHandler and renames the group's conversation list entry.
		if (!TextUtils.isEmpty(groupName)) {
			tvGroupName.setText(groupName);
			if (mpGroups != null) {
				mpGroups.groupName = groupName;
				DBSyncHandler.push(8, mpGroups);
				VPIMClient
						.getInstance()
						.getGroupManager()
						.updateGroupsName4ConversationList(mpGroups);
			}
		} 
	}

	protected void afterExitGroup(boolean isDisbandGroup) {
		// Does nothing when no group is cached, so the screen stays open. Otherwise it drops the
		// 417 entries from both handler maps, deletes the group locally, returns RESULT_CODE_EXIT
		// and closes.
		if (mpGroups != null) {
			requestCompleteListener.remove(Integer.valueOf(417));
			requestErrorListener.remove(Integer.valueOf(417));
			VPIMClient.getInstance().deleteGroup(groupId, userId, isDisbandGroup);
			setResult(RESULT_CODE_EXIT);
			finish();
		}
	}

	protected GroupManager.GroupChangeListener groupChangeListener = new GroupManager.GroupChangeListener() {

		@Override
		public boolean onGroupExit(MpGroups mpGroups) {
			return false;
		}

		@Override
		public boolean onGroupChange() {
			mpGroups = DbOperationUtils.getGroupsByGroupId(groupId);
			initGroupData(false);
			if (mpGroups == null
					|| StringUtils.isNullOrEmpty(mpGroups.groupStatus)
					|| !mpGroups.groupStatus
							.equalsIgnoreCase("A")) {
				Toast.makeText(
						GroupChatInfoActivity.this,
						GroupChatInfoActivity.this
								.getString(R.string.toast_group_chat_isnot_member),
						Toast.LENGTH_SHORT).show();
			}
			return false;

		}

		@Override
		public void onGroupMemberCountCallBack(int count) {
			// A positive count is shown in the label; zero or a negative count falls back to the
			// plain label.
			if (count > 0) {
				tvAllMembers.setText(String.format(getString(R.string.chat_info_group_all_member_numeber),count));
			} else {
				tvAllMembers.setText(getString(R.string.chat_info_group_all_member));
			}
		}
	};

	@Override
	protected void onDestroy() {
		VPIMClient.getInstance().getGroupManager()
				.unregisterGroupChangeListener(groupChangeListener);
		VPIMClient.getInstance().getGroupManager().unregisterGroupPrefChangeListener(this);
		super.onDestroy();
	}

	/**
	 * 当前用户是否仍在群中(群状态有效)
	 * 
	 * @return
	 */
	protected boolean checkIsInGroup() {
		// Loads the group from the database when none is cached. Membership means the status is
		// "A", compared case-insensitively.
		if (mpGroups == null) {
			mpGroups = DbOperationUtils.getGroupsByGroupId(groupId);
		}
		return mpGroups != null
				&& !StringUtils.isNullOrEmpty(mpGroups.groupStatus)
				&& mpGroups.groupStatus
						.equalsIgnoreCase("A");
	}

	/**
	 * 修改群偏好
	 * 
	 * @param isSilence
	 * @return
	 */
	protected MpGroupPreference saveUserPreferences(boolean isSilence, long userId, long groupId) {
		// Builds the IS_SILENCE preference without saving it; the database is written only in
		// updateUserPreferencesSuccess. It returns null when either id is 0. An existing row is
		// reused, and a client id is generated only when the row has none.
		MpGroupPreference preference = null;

		if (groupId == 0 || userId == 0) {
			return preference;
		}

		preference = DbOperationUtils.getMpGroupPreference(groupId, "IS_SILENCE", userId);
		if (preference == null) {
			preference = new MpGroupPreference();
		}
		if (StringUtils
				.isNullOrEmpty(preference.clientId)) {
			preference.clientId = ClientIdGen
					.genIdByUserAndPrefix(VPClient.getUserId());
		}
		preference.preferenceItem = "IS_SILENCE";
		preference.preferenceValue = isSilence ? "Y"
				: "N";
		preference.groupId = groupId;
		preference.ownerUserId = userId;

		return preference;
	}

	/**
	 * 更新用户偏好
	 * @param userId
	 * @param preference
	 */
	protected void updateUserPreferences(long userId, long groupId, MpGroupPreference preference) {
		// A null preference, or a zero user or group id, sends nothing and shows no mask.
		if (userId == 0 || groupId == 0 || preference == null) {
			return;
		}

        showMask(null, getString(R.string.dialog_group_info_save_preferences));
		VPClient.sendRequest(417, new Object[]{
                "userId", userId,
                "groupId", groupId,
                "preferences", preference,
                "clientType", "MOBILE"
        });
	}

	// 417:修改群偏好的返回
	public void updateUserPreferencesSuccess(HashMap<String, Object> params) {
        // Returned preferences without a client id get one before they are saved to the database.
        // The receive cache is then set from the switch's current state. A reply without
        // "preferences" only shows the failure toast.
        hideMask();
		if (params != null && params.size() > 0 && params.containsKey("preferences") && params.get("preferences") != null) {
			List<MpGroupPreference> list = (List<MpGroupPreference>) params.get("preferences");
			//本地业务
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    MpGroupPreference preference = list.get(i);
                    if (preference != null) {
                        if (StringUtils.isNullOrEmpty(preference.clientId)) {
                            preference.clientId = ClientIdGen
                                    .genIdByUserAndPrefix(VPClient.getUserId());
                        }
                    }
                }
                DbOperationUtils.saveListData2DataBase(list);
            }
            VPIMClient.getInstance().updateContactReceive(groupId, "GROUP", switchReceive.isChecked());
		} else {
			Toast.makeText(this, getString(R.string.toast_group_info_save_confirm_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void updateUserPreferencesFail(RequestErrorEvent errorEvent) {
        // The fallback message here is the receive-setting failure text rather than the generic
        // error.
        hideMask();

        // This flips the switch back to its state before the tap without sending a new 417
        // request. The local receive cache written in onCheckedChanged is reverted to match.
        switchReceive.setOnCheckedChangeListener(null);
        switchReceive.setChecked(!switchReceive.isChecked());
        switchReceive.setOnCheckedChangeListener(this);
        VPIMClient.getInstance().updateContactReceive(groupId, "GROUP", switchReceive.isChecked());
        VPIMClient.getInstance().refreshMessageList();

		if (errorEvent != null && errorEvent.exception != null
				&& errorEvent.exception instanceof NoConnectionError) {
			errorEvent.errMsg = VPClient.getInstance()
					.getApplicationContext()
					.getString(R.string.request_nonetwork);
		}
		if (TextUtils.isEmpty(errorEvent.errMsg)) {
			errorEvent.errMsg = getString(R.string.toast_group_info_save_receive_fail);
		}
		Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
	}


	/**
	 * 初始化群相关偏好
	 */
	public void initGroupPreferenceData() {
		// Sets the mute switch from the stored IS_SILENCE row with the listener removed, so no 417
		// is sent. A missing row, or any value but "Y", turns it off. The local receive cache is
		// not changed here.
		MpGroupPreference mpGroupPreference = DbOperationUtils.getMpGroupPreference(groupId,
				"IS_SILENCE", userId);

		if (mpGroupPreference != null && !StringUtils.isNullOrEmpty(mpGroupPreference.preferenceValue) &&
				mpGroupPreference.preferenceValue.equalsIgnoreCase("Y")) {
			switchReceive.setOnCheckedChangeListener(null);
			switchReceive
					.setChecked(true);
			switchReceive.setOnCheckedChangeListener(this);
		} else {
			switchReceive.setOnCheckedChangeListener(null);
			switchReceive
					.setChecked(false);
			switchReceive.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public boolean onGroupPrefChange() {
		initGroupPreferenceData();
		return false;
	}

	/**
	 * 当前用户是否在群成员列表中(只用于组织群)
	 */
	public boolean isInGroupMemberList(long userId, List<MpGroupMembers> list) {
		// Only USER entries count; sourceId must be numeric text. The loop stops at the first
		// match, and a null or empty list gives false.
		boolean isIn = false;
		if (list != null && list.size() != 0) {
			for (MpGroupMembers bean : list) {
				if (bean.sourceCode != null && bean.sourceCode.equalsIgnoreCase("USER")) {
					if (!TextUtils.isEmpty(bean.sourceId) && Long.valueOf(bean.sourceId) == userId) {
						isIn = true;
						break;
					}
				}
			}
		}
		return isIn;
	}
}
