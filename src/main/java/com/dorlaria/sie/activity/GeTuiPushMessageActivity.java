/*
 * Receives a push payload in the "stringType" intent extra, parses it with Gson and, for a
 * "new_message" action, opens WelcomeActivity; every path finishes the activity, so it never stays
 * on screen.
 */
package com.dorlaria.sie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dorlaria.sie.bean.GuTuiPushMessageBean;

/**
 * description : 个推推送消息接收
 */
public class GeTuiPushMessageActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String playload = getIntent().getStringExtra("stringType");
        Log.d("GeTuiPushMessage","1");
        if (TextUtils.isEmpty(playload)) {
            Log.d("GeTuiPushMessage","空");
            finish();
        } else {
            Log.d("GeTuiPushMessage",playload);
            try {
                Gson gson = new Gson();
                // Malformed JSON throws here and a null bean throws at getAction below; both land
                // in the catch, which still finishes.
                GuTuiPushMessageBean bean = gson.fromJson(playload, GuTuiPushMessageBean.class);
                //区分不同的消息类型，进行界面跳转
                if ("new_message".equals(bean.getAction())) {
                   Intent intent = new Intent(this,WelcomeActivity.class);
                   startActivity(intent);
                }
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }

    }


}
