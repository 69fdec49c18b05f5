/*
 * Shows the chat file list. It sets the title from the sendType extra, then places a
 * NetDicListFragment in the content container and gives it all of the launching Intent's extras as
 * arguments.
 */
package com.dorlaria.view.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;

/**
 * 聊天网盘列表
 */
public class NetDicListActivity extends BaseActivity {
    private Fragment netDicFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_dic);
        /*判断是单聊网盘通过群组而来*/
        String sendType = getIntent().getStringExtra("sendType");
        // "1" gets the group-chat title; any other value, or no extra at all, gets the chat title.
        if ("1".equals(sendType))
            createCenterTitle(getString(R.string.group_chat_file));
        else
            createCenterTitle(getString(R.string.chat_file));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        netDicFragment = new NetDicListFragment();
        // The fragment reads fromId, toId, sendType and keyword from these arguments.
        netDicFragment.setArguments(getIntent().getExtras());
        transaction.replace(R.id.content, netDicFragment);
        transaction.commit();
    }


    @Override
    protected void registerRequestHandler() {

    }

}
