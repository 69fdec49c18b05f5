/*
 * Shows the settings screen for a one-to-one chat with the contact whose id arrives in the "id"
 * extra or in the saved state. onCreate registers a group-creation listener, binds the views, and
 * then initData fills a non-scrolling four-column grid with the contact and an add tile. initData
 * also loads the top and receive switches and wires the clear-history and chat-file taps. Tapping
 * the add tile opens contact selection. The picked contacts, with this contact put first, go to
 * the group manager, whose callback either opens the new group chat and finishes this screen or
 * shows the error in a toast.
 */
package com.dorlaria.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.chat.adapter.SingleMemberListAdapter;
import com.dorlaria.chat.bean.MemberBean;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;
import com.dorlaria.chat.manager.GroupManager;
import com.dorlaria.chat.manager.UserBaseInfoManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.widget.PublicDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊的群详情
 */
public class SingleChatInfoActivity extends BaseActivity implements  CompoundButton.OnCheckedChangeListener{
	/**
	 * Id of the contact this screen is about. It is 0 when none was given, and in that case it is
	 * not written into the state bundle.
	 */
	protected long chatInfoActivityId;

	private RecyclerView recylcer;
	protected Switch switchTop;
	protected Switch switchReceive;
	private RelativeLayout layouClearHis;
    private TextView tvChatFile;

	private GridLayoutManager gridLayoutManager; // 网格状布局 一排4个
    protected long userId; //当前用户ID
	/**
	 * Holds the two entries built by getMemberList: the contact at position 0 and the add tile (id
	 * -1) at position 1. The click listener looks entries up by adapter position.
	 */
	protected List<MemberBean> memberList = null;
	/**
	 * Request code for the contact picker that the add tile launches; onActivityResult matches on
	 * it.
	 */
	private final int REQUEST_CODE_SELECT = 123;
	/**
	 * Result handed back to the caller when a group has been created from this screen, just before
	 * this screen finishes.
	 */
	private final int RESULT_CODE_FINISH = 124;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Skipping 0 does not change a restore, because getLong returns 0 for a missing key
        // anyway.
        if(chatInfoActivityId != 0){
            savedInstanceState.putLong("id", chatInfoActivityId);
        }
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Re-reads the id that onCreate already took from the same bundle, and fills userId from
        // the logged-in user.
        chatInfoActivityId =  savedInstanceState.getLong("id");
        userId = VPClient.getUserId();

        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_chat_info);
        // A recreated activity takes the id from the saved state; otherwise it comes from the
        // launching intent, with 0 as the default.
        if(savedInstanceState != null){
            chatInfoActivityId = savedInstanceState.getLong("id");
        }else{
            chatInfoActivityId = getIntent().getLongExtra("id", 0);
        }
        // Registered before any group can be created from here, so the success or failure callback
        // reaches this screen; onDestroy undoes it.
        VPIMClient.getInstance().getGroupManager().registerGroupCreateLsitener(this.groupCreateListsner);
        bindView();
        initData();
    }

    private void bindView() {
        recylcer = (RecyclerView) findViewById(R.id.recyviewchat_info_single_memeber);
        switchTop = (Switch) findViewById(R.id.switch_chat_info_top);
        switchReceive = (Switch) findViewById(R.id.switch_chat_info_receive);
        layouClearHis = (RelativeLayout)findViewById(R.id.reallayout_chat_info_clearhis);
        tvChatFile = (TextView)findViewById(R.id.tvChatFile);

        // The chat-file entry is shown only when the app-wide switch is on.
        tvChatFile.setVisibility(AppConfigConstance.switchChatFile ? View.VISIBLE : View.GONE);
    }


    private void initData() {
	    // 设置标题
	    createCenterTitle(getString(R.string.chat_info_title));
	    // Vertical scrolling is turned off, so the grid lays out its rows without scrolling on its
	    // own.
	    gridLayoutManager = new GridLayoutManager(this,4) {
		    @Override
		    public boolean canScrollVertically() {
			    return false;
		    }
	    };
	    recylcer.setLayoutManager(gridLayoutManager);
        memberList = getMemberList() ;
	    final SingleMemberListAdapter adapter = new SingleMemberListAdapter(this,memberList, listener);
	    recylcer.setAdapter(adapter);

	    // Both switches get their stored state before the listener is attached. Because of this
	    // order, setting them here does not fire onCheckedChanged and write the same values back.
	    switchReceive.setChecked(VPIMClient.getInstance().getMsgBanNotice(chatInfoActivityId, "USER"));
        switchTop.setChecked(VPIMClient.getInstance().getMsgConfigManager().getIsTop(chatInfoActivityId, "USER"));
        switchTop.setOnCheckedChangeListener(SingleChatInfoActivity.this);
        switchReceive.setOnCheckedChangeListener(SingleChatInfoActivity.this);
	    layouClearHis.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    showClearAllHisDialog();
		    }
	    });

        tvChatFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the file list through an implicit action. The ids are passed as strings:
                // the current user as fromId and this contact as toId, with sendType "2" and an
                // empty keyword.
                Intent intent = new Intent();
                intent.setAction(ActionConstans.ACTION_NETDIC_LIST);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                Bundle bundle = new Bundle();
                bundle.putString("fromId", ""+VPClient.getUserId());
                bundle.putString("toId", ""+ chatInfoActivityId);
                bundle.putString("sendType", "2");
                bundle.putString("keyword", "");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
    private void showClearAllHisDialog() {
	    PublicDialog dialog = new PublicDialog(this);
	    dialog.setTitle(getString(R.string.dialog_title));
	    dialog.setContent(getString(R.string.dialog_clearhis_content));
	    dialog.setLeftButton(getString(R.string.dialog_sure));
	    dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    showMask(null, getString(R.string.dialog_clearhising));
			    // Messages are deleted first, then the conversation preview is blanked and pushed,
			    // then the list is refreshed so it shows no stale last message. The preview part only
			    // happens when a conversation row for this contact exists. RESULT_OK tells the caller
			    // the history was cleared.
			    DbOperationUtils.deleteSingleMsgHisById(chatInfoActivityId);
			    MpConversationHis bean1 = DbOperationUtils.
				    getMpConversationHisByCId("USER", chatInfoActivityId);
			    if(bean1 != null) {
				    bean1.displayText = "";
				    DBSyncHandler.push(8,bean1);
				    VPIMClient.getInstance().refreshMessageList();
			    }
			    hideMask();
			    Toast.makeText(SingleChatInfoActivity.this,
				    getString(R.string.chat_info_clearhis_success_toast), Toast.LENGTH_SHORT).show();
			    setResult(RESULT_OK);

		    }
	    });
	    dialog.setRightButton(getString(R.string.dialog_cancel));
	    // The cancel button has no action of its own.
	    dialog.setRightButtonClick(new PublicDialog.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    }
	    });
	    dialog.showDialog();
    }


    /**
     * Tapping the tile with id -1 opens contact selection with this contact's id under
     * REQUEST_CODE_SELECT. Tapping a USER entry opens that user's detail page with their id, name
     * and avatar. Long clicks do nothing.
     */
    IRecycleItemClickListener listener = new IRecycleItemClickListener(){
		@Override
		public void onItemClick(View view, int postion, Object o) {
			if(memberList != null){
				MemberBean bean = memberList.get(postion);
				if(bean.getId() == -1){
                    VPClient.getInstance().getSelectContactManager().addFriends(SingleChatInfoActivity.this, chatInfoActivityId, REQUEST_CODE_SELECT);
				}else{
					if(bean != null && bean.getType() != null && bean.getType().equals("USER")){
                        VPClient.getInstance().toUserDetailActivity(SingleChatInfoActivity.this,"targetUserId",bean.getId(), "name", bean.getName(), "avatar", bean.getAvatar());
					}
				}
			}
		}

		@Override
		public void onItemLongClick(View view, int postion, Object o) {

		}
	};

	@Override
	protected void registerRequestHandler() {
	}


	/**
	 * Builds the grid data anew on each call from the user-info manager. For example, contact id
	 * 42 yields [MemberBean(42, "USER", name, avatar), MemberBean(-1, "", "", "")].
	 */
	public List<MemberBean> getMemberList() {
    	List<MemberBean> list = new ArrayList<MemberBean>();
		MemberBean bean = null;
		UserBaseInfoManager manager = VPClient.getInstance().getUserInfoManager();
		bean = new MemberBean(chatInfoActivityId, "USER",
				manager.getName(chatInfoActivityId), manager.getAvatar(chatInfoActivityId));
		list.add(bean);
		//创建群聊的按钮
		bean = new MemberBean(-1, "", "", "");
		list.add(bean);
		return  list;
    }

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// Each switch stores its new value for this USER contact, and then the message list is
		// refreshed so the change shows there.
		if(view.getId() == R.id.switch_chat_info_top){
            VPIMClient.getInstance().updateContactTop(chatInfoActivityId, "USER", isChecked);
            VPIMClient.getInstance().refreshMessageList();
		}else if(view.getId() == R.id.switch_chat_info_receive){
            VPIMClient.getInstance().updateContactReceive(chatInfoActivityId, "USER", isChecked);
			VPIMClient.getInstance().refreshMessageList();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick from the contact selector is handled here; other results go only
		// to the base class.
		if(requestCode == REQUEST_CODE_SELECT && resultCode == this.RESULT_OK){
			List<SelectedModel> list = (List<SelectedModel>)data.getSerializableExtra("contact");
			UserBaseInfoManager manager = VPClient.getInstance().getUserInfoManager();
			SelectedModel model = new SelectedModel();
			model.setContactId(chatInfoActivityId);
			model.setType("USER");
			model.setName(manager.getName(chatInfoActivityId));
			model.setAvatar(manager.getAvatar(chatInfoActivityId));
			// Puts this contact at index 0, so the new group holds the person of this chat ahead
			// of the picked contacts. The list read from the intent is changed in place.
			list.add(0, model);
            VPIMClient.getInstance().getGroupManager().createGroupWithUsers(list, "PERSONAL", VPClient.getInstance().getCurrentUser().orgId);
			// The mask goes up after the request is issued, and each listener callback hides it.
			showMask(null, getString(R.string.dialog_create_group));
		}
	}

    public GroupManager.GroupCreateListener groupCreateListsner = new GroupManager.GroupCreateListener() {
        @Override
        public boolean onGroupCreateSuccess(MpGroups group, List<MpGroupMembers> members) {
	        hideMask();
	        setResult(RESULT_CODE_FINISH);
            Class classTemp  =  VPIMClient.getInstance().getChatMouduleTypeManager().getActivity(
                    "GROUP");
            toActivity(classTemp, 0, "id", group.groupId, "name", group.groupName);
	        finish();
	        return true;
        }

        @Override
        public boolean onGroupCreateFail(String error) {
            hideMask();
            // A null error only hides the mask and shows no toast.
            if(error != null){
                Toast.makeText(SingleChatInfoActivity.this, error, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

	@Override
	protected void onDestroy() {
        // Undoes the registration made in onCreate.
        VPIMClient.getInstance().getGroupManager().unregisterGroupCreateListener(groupCreateListsner);
		super.onDestroy();
	}

}
