/*
 * Renders "APPCARD" chat messages. The message JSON is parsed into ResponseArguments, and
 * attribute10 is split into a title and body lines. Both views are coloured by the read flag in
 * attribute16. Tapping the body marks the card read, in memory and by CLIENT_ID in the database,
 * then calls launcherApp with the package name and the collected attribute parameters.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.netdisc.R;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用卡片类
 */

public class AppCardView extends ChatAppForwardView {

	@Override
	public boolean isSupport(int layoutType) {
		// The layout id doubles as the RecyclerView view type, pairing with getViewType.
		return layoutType == R.layout.item_app_card;
	}

	@Override
	public boolean isSupport(AbstractMsgHis bean) {
		if (bean != null) {
			// The match is case-sensitive, so only the exact msgType "APPCARD" is handled here.
			if (!StringUtils.isNullOrEmpty(bean.msgType) && bean.msgType.equals("APPCARD"))
				return true;
		}
		return false;
	}

	@Override
	public int getViewType(AbstractMsgHis t) {
		// Every APPCARD message returns the same type, so they all share one row layout.
		return R.layout.item_app_card;
	}

	@Override
	public void onBindViewHolder(final Context mContext, final RecyclerView.ViewHolder holder, int position, final AbstractMsgHis bean, final IMsgTypeCallBack msgTypeCallBack) {
		final AbstractMsgHis msgChatBean = bean;
		View view = holder.itemView;
		TextView tvTime = (TextView) view.findViewById(com.dorlaria.R.id.text_chat_item_time);
		showDate(msgChatBean, tvTime);

		// The date format affects only Date-typed fields that Gson maps.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		String packageName = "";
		final HashMap<String, String> params = new HashMap<String, String>();
		try {
			if (!StringUtils.isNullOrEmpty(msgChatBean.messageContent)) {
				// Expects {"responseContent":[{"arguments":{...}}, ...]}. Each element rebinds the
				// same two views and overwrites packageName and the same params keys, so with
				// several elements the last one decides what is shown and launched.
				JSONArray joArray = new JSONObject(msgChatBean.messageContent).getJSONArray("responseContent");
				for (int i = 0; i < joArray.length(); i++) {
					JSONObject joSummary = joArray.getJSONObject(i);
					if (joSummary.has("title")) {
						String title = joSummary.getString("title");
					}

					// A missing "arguments" key throws JSONException and ends the loop at the
					// catch below, leaving later elements unprocessed.
					ResponseArguments arguments = gson.fromJson(joSummary.get("arguments").toString(), ResponseArguments.class);
					if (arguments != null) {
						packageName = arguments.packageName;
						String appUrl = arguments.appUrl;
						params.put("appUrl", arguments.appUrl);
						params.put("attribute1", arguments.attribute1);
						params.put("attribute2", arguments.attribute2);
						params.put("attribute3", arguments.attribute3);
						params.put("attribute4", arguments.attribute4);
						params.put("attribute5", arguments.attribute5);
						params.put("attribute6", arguments.attribute6);
						params.put("attribute7", arguments.attribute7);
						params.put("attribute8", arguments.attribute8);
						params.put("attribute9", arguments.attribute9);
						params.put("attribute10", arguments.attribute10);
					}
					initViewAndBindingView(holder.itemView, bean, arguments);
				}
			}
		} catch (Exception e) {
			// On any parse failure, packageName may still be empty, which makes the tap below do
			// nothing.
			e.printStackTrace();
			LogUtils.e(e.getLocalizedMessage());

		}

		// A final copy is taken so the click listener can capture the last value parsed.
		final String packageNameFinal = packageName;

		// Only the body view is clickable. With no package name the tap is ignored and the card
		// stays unread.
		holder.itemView.findViewById(com.dorlaria.R.id.tvContent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isNullOrEmpty(packageNameFinal)) {
					// mark the card as read before launching the app
					msgChatBean.attribute16 = "YES";
					// The backgrounds are redrawn at once, and the flag is then written to storage
					// by CLIENT_ID so the card stays read when it is reloaded.
					resetView(holder.itemView, bean);
					DAOUtils.uploadColoumns(msgChatBean.getClass(), "CLIENT_ID", msgChatBean.clientId, "ATTRIBUTE16", "YES");
					launcherApp(mContext, packageNameFinal, params);
				}
			}
		});

	}

	private void resetView(View itemView, AbstractMsgHis bean) {
		TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) itemView.findViewById(R.id.tvContent);

		// attribute16 equal to "YES" in any case means read; null or any other value means unread.
		if ("YES".equalsIgnoreCase(bean.attribute16)) {
			tvTitle.setBackgroundResource(R.drawable.ic_bg_read_top);
			tvContent.setBackgroundResource(R.drawable.ic_bg_read_bottom);
		} else {
			tvTitle.setBackgroundResource(R.drawable.ic_bg_unread_top);
			tvContent.setBackgroundResource(R.drawable.ic_bg_unread_bottom);
		}
	}

	private void initViewAndBindingView(View itemView, AbstractMsgHis bean, ResponseArguments arguments) {
		TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) itemView.findViewById(R.id.tvContent);
		// attribute10 holds "title|line|line..."
		String title = arguments == null || arguments.attribute10 == null ? "" : arguments.attribute10;
		// A missing attribute10 is treated as empty. A value with no "|" is shown whole as the title.
		if (title.indexOf("|") >= 0) {
			// For example, "Order|Item A|Item B" gives the title "Order" and the body "Item
			// A\nItem B", with each later "|" turned into a line break.
			tvTitle.setText(title.substring(0, title.indexOf("|")));
			tvContent.setText(title.substring(title.indexOf("|") + 1).replace("|", "\n"));
			// This is the same read or unread choice resetView makes.
			if ("YES".equalsIgnoreCase(bean.attribute16)) {
				tvTitle.setBackgroundResource(R.drawable.ic_bg_read_top);
				tvContent.setBackgroundResource(R.drawable.ic_bg_read_bottom);
			} else {
				tvTitle.setBackgroundResource(R.drawable.ic_bg_unread_top);
				tvContent.setBackgroundResource(R.drawable.ic_bg_unread_bottom);
			}
		} else {
			tvTitle.setText(title);
			tvContent.setText("");
			resetView(itemView, bean);
		}
	}
}
