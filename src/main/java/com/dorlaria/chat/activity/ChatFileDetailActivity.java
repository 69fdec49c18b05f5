package com.dorlaria.chat.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dorlaria.activity.DownloadActivity;

/**
 * 聊天 / 会议文件详情：extras webPath、fileName 交给 DownloadActivity 下载并打开
 */
public class ChatFileDetailActivity extends DownloadActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("path", intent.getStringExtra("webPath"));
        intent.putExtra("file_name", intent.getStringExtra("fileName"));
        super.onCreate(savedInstanceState);
    }
}
