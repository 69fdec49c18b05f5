/*
 * Lets the user add friends to one local group, given as the "tagName" extra. onCreate loads the
 * candidates once into contacts and lists their display names in a multiple-choice list in that
 * same order. The menu's confirm item runs sureSelect, which writes tagName into each checked row.
 * Success posts a local-group update on EventBus, returns RESULT_OK and closes, while a failure
 * shows a toast and keeps the page open.
 */
package com.dorlaria.contact.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.contact.event.ContactEvent;
import com.dorlaria.contact.utils.Constant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 向本地群（标签 tagName）添加成员：列出尚不在该群的好友，多选后确定，把其 tagsName 设为该群
 */
public class SelectLocalGroupActivity extends BaseActivity {
    /**
     * May be null if the extra is missing; then loading excludes nobody and confirming saves
     * nothing.
     */
    private String tagName;
    private ListView listView;
    /**
     * Position i in the list view is contacts.get(i); sureSelect depends on that match.
     */
    private final List<MpContactsV> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_select_local_group);
        tagName = getIntent().getStringExtra("tagName");
        listView = (ListView) findViewById(R.id.list_contact);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        TextView tvNoData = (TextView) findViewById(R.id.tv_no_data);
        // A query failure leaves contacts empty, so the no-data text shows.
        loadContacts();
        List<String> names = new ArrayList<>();
        for (MpContactsV c : contacts) {
            names.add(!TextUtils.isEmpty(c.remarkName) ? c.remarkName : c.contactName);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        tvNoData.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 当前用户的有效好友中，不属于 tagName 的（每个用户一行）
     */
    private void loadContacts() {
        try {
            Dao<MpContactsV, Integer> dao = VPClient.getDao(MpContactsV.class);
            List<MpContactsV> list = dao.queryBuilder().where().eq("OWNER_ID", VPClient.getUserId())
                    .and().eq("CONTACT_TYPE", "USER").and().eq("CONTAT_STATUS", "A").query();
            // The first pass gathers the source ids already in the group; the second keeps each
            // other id once, since ids.add fails for ids seen before. With tagName "A", rows
            // (5,"A"), (5,"B"), (7,null) give ids {5}, so only 7 is kept.
            Set<Long> ids = new HashSet<>();
            for (MpContactsV c : list) {
                if (tagName != null && tagName.equals(c.tagsName)) {
                    ids.add(c.contactSourceId);
                }
            }
            for (MpContactsV c : list) {
                // Rows with a source id of 0 or less, or with no contact name, are dropped.
                if (c.contactSourceId > 0 && !TextUtils.isEmpty(c.contactName) && ids.add(c.contactSourceId)
                        && (tagName == null || !tagName.equals(c.tagsName))) {
                    contacts.add(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sureSelect() {
        if (TextUtils.isEmpty(tagName)) {
            finish();
            return;
        }
        try {
            Dao<MpContactsV, Integer> dao = VPClient.getDao(MpContactsV.class);
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < contacts.size(); i++) {
                // A null checked array saves nothing, yet the event and RESULT_OK still go out.
                if (checked != null && checked.get(i)) {
                    MpContactsV contact = contacts.get(i);
                    // Replaces the row's previous tag; rows are saved one by one, so those written
                    // before an exception stay written.
                    contact.tagsName = tagName;
                    dao.createOrUpdate(contact);
                }
            }
            EventBus.getDefault().post(new ContactEvent(Constant.EVENT_BUS_CODE_lOCAL_GROUP_UPDATE));
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            toast(getString(R.string.add_fail));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_selected, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super still runs afterwards for every item.
        if (item.getItemId() == R.id.action_image_selected) {
            sureSelect();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.select_contact));
    }

    @Override
    protected void registerRequestHandler() {
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        return false;
    }
}
