/*
 * Application class that also receives offline push text and, for any non-empty text containing
 * "id=", posts a new-message notice that opens WelcomeActivity.
 */
package com.dorlaria.sie.app;

import android.text.TextUtils;

import com.dorlaria.app.BaseApp;
import com.dorlaria.interfaces.PushMessageOffLine;
import com.dorlaria.manager.MsgNoticeUtil;
import com.dorlaria.sie.activity.WelcomeActivity;

public class FuHaiApplication extends BaseApp implements PushMessageOffLine {

	@Override
	public void onCreate(){
		super.onCreate();

	}

	@Override
	public void hasNewMessage(String str) {
		// Null, empty or marker-less text posts nothing.
		if(!TextUtils.isEmpty(str) && str.indexOf("id=") != -1) {
			MsgNoticeUtil.getInstance(getApplicationContext()).hasNewMessage(getApplicationContext(), WelcomeActivity.class, "示例应用", "收到新的消息，请查看");
		}

	}

}
