/*
 * Lets the user look up other users by account and open a chosen user's detail screen. Submitting
 * the search widget calls searchUser, which shows a mask, asks ContactRequestUtil for matches and,
 * in its callback, refills the shared users list. UserAdapter reads that same list, so every
 * change to it is followed by notifyDataSetChanged. The no-data text appears only after a search
 * ends with nothing to show, and is hidden again when the search box is cleared.
 */
package com.dorlaria.contact.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.contact.utils.ContactRequestUtil;
import com.dorlaria.contact.widget.PublicSearch;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 添加好友：按账号查找用户（ContactRequestUtil.getUserByAccount），点击结果进入用户详情加好友
 */
public class AddNewFriendActivity extends BaseActivity {
    /**
     * Backing list shared by the adapter and the click handler; a row position in the ListView is
     * an index into this list.
     */
    private final List<MpUsers> users = new ArrayList<>();
    private UserAdapter adapter;
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_add_new_friend);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        ListView listView = (ListView) findViewById(R.id.list_user);
        adapter = new UserAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter draws users in list order and no header view is added here, so
                // position indexes users directly.
                MpUsers user = users.get(position);
                VPClient.getInstance().toUserDetailActivity(AddNewFriendActivity.this, "targetUserId", user.userId,
                        "name", user.userName, "avatar", user.avatar);
            }
        });
        PublicSearch publicSearch = (PublicSearch) findViewById(R.id.public_search);
        publicSearch.setSearchTip(getString(R.string.input_account));
        publicSearch.setOnPubicSearchListener(new PublicSearch.OnPubicSearchListener() {
            @Override
            public void onSearch(String key) {
                // Empty or null keys are ignored, so the keyboard stays up and the previous
                // results stay on screen.
                if (!TextUtils.isEmpty(key)) {
                    CommUtil.hideSoftInputFromWindow(AddNewFriendActivity.this);
                    searchUser(key);
                }
            }

            @Override
            public void onClear() {
                // Clearing returns the screen to its starting state: no rows and no no-data hint.
                users.clear();
                adapter.notifyDataSetChanged();
                tvNoData.setVisibility(View.GONE);
            }
        });
    }

    private void searchUser(String account) {
        // The mask is hidden in both onSuccess and onFail, so it stays up until the request
        // reports one of them.
        showMask();
        ContactRequestUtil.getUserByAccount(this, account, new ContactRequestUtil.RequestListener() {
            @Override
            public void onSuccess(Map result) {
                hideMask();
                users.clear();
                // Matches come under the "users" key; a missing key gives null, which is treated
                // as no matches.
                List<MpUsers> list = (List<MpUsers>) result.get("users");
                if (list != null) {
                    for (MpUsers user : list) {
                        // Null entries and users with a non-positive userId are dropped, so each
                        // row has an id the detail screen can use; for ids [5, 0] only 5 is kept.
                        if (user != null && user.userId > 0) {
                            users.add(user);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // The hint follows the filtered list, so a reply made only of invalid users still
                // shows it.
                tvNoData.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(String errMsg) {
                hideMask();
                // Failure also clears old results and shows the hint with a toast; a blank error
                // message falls back to the generic search-failure string.
                users.clear();
                adapter.notifyDataSetChanged();
                tvNoData.setVisibility(View.VISIBLE);
                toast(TextUtils.isEmpty(errMsg) ? getString(R.string.search_user_fail) : errMsg);
            }
        });
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.add_friend));
    }

    @Override
    protected void registerRequestHandler() {
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        return false;
    }

    /**
     * Adapter over users that keeps no state of its own; recycled rows are rebound on every
     * getView call.
     */
    private class UserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, not the user's id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses the group list row layout; only its avatar and name views are bound here.
                convertView = LayoutInflater.from(AddNewFriendActivity.this).inflate(R.layout.contact_local_group_list_item, null);
            }
            MpUsers user = users.get(position);
            ImageView imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvName.setText(TextUtils.isEmpty(user.userName) ? "" : user.userName);
            // A blank avatar skips the loader and sets the default image directly, which also
            // replaces any picture left on a recycled row.
            if (!TextUtils.isEmpty(user.avatar)) {
                ImageLoaderUtils.loadImage(AddNewFriendActivity.this, imgAvatar, user.avatar, R.drawable.default_avatar);
            } else {
                imgAvatar.setImageResource(R.drawable.default_avatar);
            }
            return convertView;
        }
    }
}
