/*
 * Shows the conversation list and keeps it current by asking VPIMClient to refresh, then reacting
 * to ConversationManager's refresh callback. The fragment registers as that listener when its view
 * is created and unregisters when the view is destroyed, so callbacks arrive only while a view
 * exists.
 */
package com.dorlaria.chat.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.chat.adapter.MessageListRecyclerAdapter;
import com.dorlaria.chat.manager.ConversationManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.fragment.BaseMainFragment;

import java.util.List;

/**
 * Messages tab: the conversation list (MpConversationHis) kept by ConversationManager. The list is
 * reloaded when the tab is created or resumed and redrawn whenever the manager finishes a load;
 * a long press offers pin / unpin and delete.
 */
public class MessageFragment extends BaseMainFragment implements ConversationManager.MsgRefreshListener {
    protected Activity act;
    protected RecyclerView recyclerView;
    protected MessageListRecyclerAdapter recycleAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because showLongClickDialog needs an Activity to build its dialog and returns early
        // while this is null.
        act = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        initRecycleView();
        VPIMClient.getInstance().getConversationManager().registerMsgRefreshListener(this);
        return view;
    }

    protected void initRecycleView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(act));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the list is reloaded each time the tab
        // comes back into view.
        VPIMClient.getInstance().refreshMessageList();
    }

    @Override
    public void onRefreshFinish() {
        // Skipped while no adapter is set; when one is set, the whole list is redrawn, since the
        // callback does not say which rows changed.
        if (recycleAdapter != null) {
            recycleAdapter.notifyDataSetChanged();
        }
    }

    protected void showLongClickDialog(final int position) {
        // The list is read fresh at call time and the position is checked against its current
        // size, so a stale or -1 position is rejected.
        List<MpConversationHis> list = VPIMClient.getInstance().getConversationManager().getAllConversationHisList();
        if (act == null || position < 0 || position >= list.size()) {
            return;
        }
        final MpConversationHis his = list.get(position);
        // Menu item 0 flips the pin state: a pinned conversation offers unpin and passes false, an
        // unpinned one offers pin and passes true; item 1 deletes.
        final boolean isTop = "Y".equalsIgnoreCase(his.isTop);
        String[] items = {getString(isTop ? R.string.message_cancel_top : R.string.message_set_top),
                getString(R.string.message_delete_conversation)};
        new AlertDialog.Builder(act).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    VPIMClient.getInstance().updateContactTop(his.contactId, his.contactType, !isTop, his);
                } else {
                    VPIMClient.getInstance().getConversationManager().deleteConversation(his);
                }
                // Refreshes after either action so the list reflects the change.
                VPIMClient.getInstance().refreshMessageList();
            }
        }).show();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView, so no refresh callback arrives after the
        // view is gone.
        VPIMClient.getInstance().getConversationManager().unregisterMsgRefreshListener(this);
        super.onDestroyView();
    }
}
