package com.dorlaria.mail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpMails;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.mail.adapter.MailsAdapter;
import com.dorlaria.request.RequestErrorEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailsActivity extends BaseActivity {
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ListView lv;
    protected MailsAdapter adapter;
    protected List<MpMails> list = new ArrayList<>();
    protected long autoRefreshFinish = 10000;

    private Handler refreshHandler = null;
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mails_list);
        checkBind();
        bindView();
        loadLocalData();
        syncUnreadMail();
    }

    void loadLocalData() {
        try {
            Dao mailDao = VPClient.getDao(MpMails.class);
            List<MpMails> datas = mailDao.queryBuilder().where().eq("OWNER_ID", VPClient.getUserId()).query();
            if (datas.size() > 0) {
                adapter.addAll(datas);
                adapter.notifyDataSetChanged();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void bindView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_message);
        lv = (ListView) findViewById(R.id.list_mails);
        adapter = new MailsAdapter(this, list);
        lv.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                VPIMClient.getInstance().getPushMessageDispatcher().onReceiveMessage(null);
                if (refreshHandler == null) {
                    refreshHandler = new Handler();
                }
                //数据刷新
                syncUnreadMail();
                refreshHandler.postDelayed(refreshRunnable, autoRefreshFinish);
            }
        });

        this.refreshHandler = new Handler();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mails, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;
        switch (id) {
            case R.id.item_add:
                Intent it = new Intent(this, MailAddActivity.class);
                startActivity(it);
                break;
            case R.id.item_setting:
                it = new Intent(this, MailBindActivity.class);
                startActivity(it);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(301, "getUserMailSuccess");
        requestErrorListener.put(301, "getUserMailFail");
        requestCompleteListener.put(306, "syncUnreadMailSuccess");
        requestErrorListener.put(306, "syncUnreadMailFail");
    }

    public void syncUnreadMailSuccess(HashMap<String, Object> response) {
        hideMask();
        if (response != null) {
            List<MpMails> mails = (List<MpMails>) response.get("mails");
            if (mails != null && mails.size() > 0) {
                adapter.addAll(mails);
                adapter.notifyDataSetChanged();
            }
            if (mails != null) {
                System.out.print(mails.toString());
            }
        }
    }

    public void syncUnreadMailFail(RequestErrorEvent errorEvent) {
        hideMask();
    }

    public void getUserMailSuccess(HashMap<String, Object> response) {
        hideMask();
        // 301 is asked once, on create: later answers are the bind screen's own.
        requestCompleteListener.remove(Integer.valueOf(301));
        if (response != null) {
            String binded = (String) response.get("binded");
            if ("Y".equals(binded)) {
                syncUnreadMail();
            } else {
                Intent it = new Intent(this, MailBindActivity.class);
                startActivity(it);
            }
        }
    }

    public void getUserMailFail(RequestErrorEvent errorEvent) {
        hideMask();
        requestCompleteListener.remove(Integer.valueOf(301));
    }

    void checkBind() {
        VPClient.sendRequest(301, "userId", VPClient.getUserId());
    }

    void syncUnreadMail() {
        VPClient.sendRequest(306, "userId", VPClient.getUserId());
    }
}
