/*
 * Specializes the shared contact list screen: it builds a list with a header of shortcut rows and
 * a footer for the total count, hooks up pull-to-refresh and the letter side bar, then starts a
 * first refresh and shows the new-friend reminder. Header rows and adapter clicks come back to
 * onClick, which handles the "to myself" and search rows here and hands the rest to
 * ContactFragment. Fields such as data, tvTotal, contactAdapter, contactList and refreshListener
 * are inherited and shared with the parent class, and toOrg is pointed at a different organisation
 * screen.
 */
package com.dorlaria.sie.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUserBaseIinfo;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.activity.OrgActivity;
import com.dorlaria.contact.adapter.ContactAdapter;
import com.dorlaria.contact.fragment.BaseMainFragment;
import com.dorlaria.contact.fragment.ContactFragment;
import com.dorlaria.contact.utils.CharacterParser;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.contact.utils.PinyinComparator;
import com.dorlaria.contact.widget.SideBar;
import com.dorlaria.contact.widget.SwpipeListViewOnScrollListener;
import com.dorlaria.netdisc.R;
import com.dorlaria.sie.activity.FuHaiOrgActivity;

/**
 * 联系人fragment
 */
public class FuHaiContactFragment extends ContactFragment {

    /**
     * Returns a new instance, typed as BaseMainFragment like the other main tabs.
     */
    public static BaseMainFragment getInstance() {
        ContactFragment fragment = new FuHaiContactFragment();
        return fragment;
    }

    @Override
    protected void initUI(View parentView) {
        // 顶部视图
        View topView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_topview, null);
        // Each header row sends its click to this fragment's onClick, which tells the rows apart
        // by view id.
        topView.findViewById(R.id.rl_search).setOnClickListener(this);
        topView.findViewById(R.id.rl_contact_new_friend).setOnClickListener(this);
        topView.findViewById(R.id.rl_contact_group_chat).setOnClickListener(this);
        topView.findViewById(R.id.rl_contact_org).setOnClickListener(this);
        topView.findViewById(R.id.rl_contact_public_account).setOnClickListener(this);
        topView.findViewById(R.id.rl_contact_local_group).setOnClickListener(this);
        // This id comes from com.dorlaria.R, not the netdisc R, and onClick compares against the same
        // com.dorlaria.R id.
        topView.findViewById(com.dorlaria.R.id.rl_contact_to_myself).setOnClickListener(this);

        // 尾部视图
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_footview, null);
        // The footer count starts at zero until contact data is loaded.
        tvTotal = (TextView) footView.findViewById(R.id.tv_total);
        tvTotal.setText(getString(R.string.total_contacts, 0));

        contactSwipeRefresh = (SwipeRefreshLayout) parentView.findViewById(R.id.swiperefresh_contact);
        // 设置刷新样式的颜色
        contactSwipeRefresh.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
        contactSwipeRefresh.setOnRefreshListener(refreshListener);
        contactList = (ListView) parentView.findViewById(R.id.list_contact);
        // Header and footer are added before setAdapter; on older ListView versions, adding a
        // header after setting the adapter throws.
        contactList.addHeaderView(topView);
        contactList.addFooterView(footView);
        // The scroll listener gets the refresh layout so scrolling and pull-to-refresh can be
        // coordinated.
        contactList.setOnScrollListener(new SwpipeListViewOnScrollListener(contactSwipeRefresh));
        // The adapter is built on the inherited data list, so refreshing that list changes what
        // the adapter shows.
        contactAdapter = new ContactAdapter(getActivity(), data);
        contactAdapter.setOnClickListener(this);
        contactList.setAdapter(contactAdapter);
        contactList.setOnItemClickListener(this);

        contactLetter = (TextView) parentView.findViewById(R.id.tv_contact_letter);
        contactSideBar = (SideBar) parentView.findViewById(R.id.sidrbar_contact);
        contactSideBar.setTextView(contactLetter);
        contactSideBar.setmSwipeRefreshLayout(contactSwipeRefresh);
        contactSideBar
                .setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s, int touchCount) {
                        // The "↑" entry jumps to list position 0, which is the header view.
                        if(s.equals("↑")){
                            contactList.setSelection(0);
                        } else {
                            // Adapter positions do not count the header, so one is added to get
                            // the ListView position. For example, if the first "B" contact is
                            // adapter item 4, the list scrolls to row 5. When the adapter returns
                            // -1 there is no contact under that letter and the list stays put.
                            int position = contactAdapter.getPositionForSection(s.charAt(0));
                            if (position != -1) {
                                contactList.setSelection(position + 1);
                            }
                        }
                    }
                });
        // Both helpers are created before the first refresh is triggered on the next line.
        characterParser = new CharacterParser();
        pinyinComparator = new PinyinComparator();
        // Calls the listener directly to load contacts on start, without a pull gesture.
        refreshListener.onRefresh();
        showNewFriendRemind(CommUtil.getNewFriendState());
    }

    @Override
    public void onClick(View view) {
        // Builds a base-info record for the current user, stores it through the user info manager,
        // then opens the single-chat activity with the user's own id and name. This branch does
        // not return, so super.onClick still runs afterwards.
        if (view.getId() == com.dorlaria.R.id.rl_contact_to_myself) {
            MpUserBaseIinfo mpUserBaseIinfo = new MpUserBaseIinfo();
            mpUserBaseIinfo.userName = VPClient.getInstance().getCurrentUser().userName;
            mpUserBaseIinfo.userId = VPClient.getUserId();
            mpUserBaseIinfo.avatar = VPClient.getInstance().getCurrentUser().avatar;
            mpUserBaseIinfo.nickName = VPClient.getInstance().getCurrentUser().nickName;
            VPClient.getInstance().getUserInfoManager().updateUserBaseInfo(mpUserBaseIinfo);
            ((BaseActivity) getActivity()).toActivity(
                    VPIMClient.getInstance().getChatMouduleTypeManager().getActivity("SINGLE"),
                    0,
                    "id", VPClient.getUserId(),
                    "name", VPClient.getInstance().getCurrentUser().userName);
        } else if (view.getId() == R.id.rl_search) {
            // Search opens OrgActivity, and the return skips the parent's handling.
            Intent intent = new Intent(getActivity(), OrgActivity.class);
            startActivity(intent);
            return;
        }
        super.onClick(view);
    }

    @Override
    protected void toOrg() {
        // The organisation entry opens FuHaiOrgActivity instead of the parent's screen.
        Intent intent = new Intent(getActivity(), FuHaiOrgActivity.class);
        startActivity(intent);
    }
}
