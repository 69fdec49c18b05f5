/*
 * Customizes the message tab: a vertical RecyclerView shows the conversation history list from the
 * conversation manager. A click reads that list again at the clicked position and works out a
 * display name. It then opens the chat activity registered for the conversation's module type. For
 * groups whose attribute2 is "CUST_PROBEM", it opens FuHaiCustomerChatActivity instead.
 */
package com.dorlaria.sie.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.chat.adapter.MessageListRecyclerAdapter;
import com.dorlaria.chat.fragment.MessageFragment;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.contact.fragment.BaseMainFragment;
import com.dorlaria.sie.activity.FuHaiCustomerChatActivity;

import java.util.List;

public class FuHaiMessageFragment extends MessageFragment {

    public static BaseMainFragment getInstance() {
        MessageFragment fragment = new FuHaiMessageFragment();
        return fragment;
    }

    @Override
    protected void initRecycleView() {
        // act is the inherited host activity.
        LinearLayoutManager layoutManager = new LinearLayoutManager(act);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        // The manager is set a second time after its orientation and reverse flag are configured.
        recyclerView.setLayoutManager(layoutManager);
        recycleAdapter = new MessageListRecyclerAdapter(act,
                VPIMClient.getInstance().getConversationManager().getAllConversationHisList(), listener);
        recyclerView.setAdapter(recycleAdapter);
    }

    IRecycleItemClickListener listener = new IRecycleItemClickListener() {
        @Override
        public void onItemLongClick(View view, int position, Object object) {
            showLongClickDialog(position);
        }

        @Override
        public void onItemClick(View view, int position, Object object) {
            // The list is fetched again on each click, and the position is used as an index into
            // it.
            List<MpConversationHis> list = VPIMClient.getInstance().getConversationManager().getAllConversationHisList();
            Class clz = VPIMClient.getInstance().getChatMouduleTypeManager().getActivity(list.get(position).moduleType);
            MpConversationHis bean = list.get(position);
            String name;
            // USER conversations use the current user's own name for self-chats and the user info
            // manager's name otherwise. Other contact types use the stored contactName.
            if(bean.contactType.equals("USER")) {
                if(bean.contactId == VPClient.getUserId()) {
                    name = VPClient.getInstance().getCurrentUser().userName;
                } else {
                    name = VPClient.getInstance().getUserInfoManager().getName(bean.contactId);
                }
            } else {
                name = bean.contactName;

                //---- 客户投诉项目
                MpGroups group = DbOperationUtils.getGroupsByGroupId(bean.contactId);
                // Putting the literal first keeps a null attribute2 from throwing.
                if(group != null && "CUST_PROBEM".equals(group.attribute2)) {
                    boolean showBtn = true;
                    // The group master gets showEndBtn false; every other member gets true.
                    if(group.groupMaster == VPClient.getUserId()) {
                        showBtn = false;
                    }
                    ((BaseActivity) act).toActivity(FuHaiCustomerChatActivity.class,0,
                            "id", bean.contactId,
                            "name", name,
                            "noticeMsgId", bean.noticeMsgId,
                            "readMsgStamp", bean.readMsgStamp,
                            "showEndBtn", showBtn);
                    // Returning here keeps the generic chat activity below from opening as well.
                    return;
                }
            }
            ((BaseActivity) act).toActivity(clz, 0,
                    "id", bean.contactId, "name", name, "noticeMsgId", bean.noticeMsgId, "readMsgStamp", bean.readMsgStamp);
        }
    };
}
