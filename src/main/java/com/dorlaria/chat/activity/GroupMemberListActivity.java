package com.dorlaria.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 群成员列表。Extras: groupId、isSelect（多选）、isShowCurrentUser、title、type：
 * 0 查看；1 删除成员（返回 20006 + userIds、deptIds）；2 移交群主（返回 20004 + group）；3 选一个成员（@ 或送礼，返回 20007 + member）。
 */
public class GroupMemberListActivity extends BaseActivity {

    public static final int TYPE_ALLMEMBER = 0;
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_RIGHT = 2;
    public static final int TYPE_AT = 3;

    public static final int RESULT_CODE_RIGHT = 20004;
    public static final int RESULT_CODE_REMOVE_MEMBER = 20006;
    public static final int RESULT_CODE_AT = 20007;

    /** 查询群成员：groupId, userId, page -> members[] */
    public static final int REQUEST_QUERY_MEMBERS = 287;
    /** 移交群主：groupId, userId, newMasterId -> errCode, group */
    public static final int REQUEST_TRANSFER_MASTER = 412;

    protected long groupId;
    protected long userId;
    protected boolean isSelect;
    protected boolean isShowCurrentUser;
    protected int type;
    protected List<MpGroupMembers> members = new ArrayList<>();
    protected Set<MpGroupMembers> selected = new HashSet<>();
    protected BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_list);
        Intent intent = getIntent();
        groupId = intent.getLongExtra("groupId", 0);
        isSelect = intent.getBooleanExtra("isSelect", false);
        isShowCurrentUser = intent.getBooleanExtra("isShowCurrentUser", true);
        type = intent.getIntExtra("type", TYPE_ALLMEMBER);
        String title = intent.getStringExtra("title");
        createCenterTitle(title == null ? getString(R.string.group_member_list_title) : title);
        userId = VPClient.getUserId();

        ListView listView = (ListView) findViewById(R.id.list_group_member);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return members.size();
            }

            @Override
            public Object getItem(int position) {
                return members.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(GroupMemberListActivity.this).inflate(R.layout.item_group_member, parent, false);
                }
                MpGroupMembers m = members.get(position);
                ((TextView) convertView.findViewById(R.id.tv_group_member_name)).setText(m.memberName);
                ImageLoaderUtils.loadAvatar(GroupMemberListActivity.this, (ImageView) convertView.findViewById(R.id.img_group_member_avatar), m.memberAvatar);
                CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_group_member);
                cb.setVisibility(isSelect ? View.VISIBLE : View.GONE);
                cb.setChecked(selected.contains(m));
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMemberClick(members.get(position));
            }
        });
        loadMembers();
    }

    protected void loadMembers() {
        showMask(null, getString(R.string.dialog_chat_info_query_member));
        Page page = new Page();
        page.setLength(1000);
        page.setCount(false);
        VPClient.sendRequest(REQUEST_QUERY_MEMBERS, new Object[]{"groupId", groupId, "userId", userId, "page", page});
    }

    protected boolean isCurrentUser(MpGroupMembers m) {
        return "USER".equalsIgnoreCase(m.sourceCode) && String.valueOf(userId).equals(m.sourceId);
    }

    protected void onMemberClick(MpGroupMembers m) {
        if (isSelect) {
            if (!selected.remove(m)) {
                selected.add(m);
            }
            adapter.notifyDataSetChanged();
        } else if (type == TYPE_AT) {
            Intent data = new Intent();
            data.putExtra("member", m);
            setResult(RESULT_CODE_AT, data);
            finish();
        } else if (type == TYPE_RIGHT) {
            if (!"USER".equalsIgnoreCase(m.sourceCode) || m.sourceId == null) {
                return;
            }
            showMask(null, getString(R.string.group_member_transfering));
            VPClient.sendRequest(REQUEST_TRANSFER_MASTER, new Object[]{"groupId", groupId, "userId", userId, "newMasterId", Long.valueOf(m.sourceId)});
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isSelect) {
            getMenuInflater().inflate(R.menu.menu_group_member_list, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_group_member_confirm) {
            // 选中的成员按来源分成用户 id 和部门 id
            List<Long> users = new ArrayList<>();
            List<Long> depts = new ArrayList<>();
            for (MpGroupMembers m : selected) {
                try {
                    if ("USER".equalsIgnoreCase(m.sourceCode)) {
                        users.add(Long.valueOf(m.sourceId));
                    } else {
                        depts.add(Long.valueOf(m.sourceId));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            Intent data = new Intent();
            data.putExtra("userIds", toArray(users));
            data.putExtra("deptIds", toArray(depts));
            setResult(RESULT_CODE_REMOVE_MEMBER, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected long[] toArray(List<Long> list) {
        long[] array = new long[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(REQUEST_QUERY_MEMBERS, "queryGroupMembersSuccess");
        requestErrorListener.put(REQUEST_QUERY_MEMBERS, "requestFail");
        requestCompleteListener.put(REQUEST_TRANSFER_MASTER, "transferMasterSuccess");
        requestErrorListener.put(REQUEST_TRANSFER_MASTER, "requestFail");
    }

    public void queryGroupMembersSuccess(HashMap<String, Object> params) {
        hideMask();
        members.clear();
        List<MpGroupMembers> list = params == null ? null : (List<MpGroupMembers>) params.get("members");
        if (list != null) {
            for (MpGroupMembers m : list) {
                if (isShowCurrentUser || !isCurrentUser(m)) {
                    members.add(m);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void transferMasterSuccess(HashMap<String, Object> params) {
        hideMask();
        MpGroups group = params == null ? null : (MpGroups) params.get("group");
        if (group == null) {
            Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("group", group);
        setResult(RESULT_CODE_RIGHT, data);
        finish();
    }

    public void requestFail(RequestErrorEvent event) {
        hideMask();
        String msg = event == null || event.errMsg == null ? getString(R.string.request_error) : event.errMsg;
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
