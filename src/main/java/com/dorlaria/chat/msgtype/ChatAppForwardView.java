/*
 * Renders APPFORWARD chat messages as a text item showing a title, where a tap can open another
 * app. onBindViewHolder parses the responseContent array in messageContent. It keeps the title and
 * package name of the last entry and merges every entry's argument fields into one parameter map.
 * The tap listener passes that package and map to launcherApp. launcherApp looks the package up in
 * the local app table before asking AppLauncher to start it.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatAppForwardView extends ChatTextView {

	@Override
	public void onBindViewHolder(Context con, RecyclerView.ViewHolder viewHolder, int position, AbstractMsgHis msgChatBean,
			IMsgTypeCallBack msgTypeCallBack) {
		// The click listener and launcherApp both read the mContext field later, so it is
		// refreshed on every bind.
		this.mContext = con;
		initBaseInfo(viewHolder, msgChatBean, position, msgTypeCallBack);
		initLongClickListener(mContext, "APPFORWARD", VPClient.getUserId(),
				viewHolder,
				viewHolder.itemView.findViewById(R.id.text_chat_item_content), position,
				msgChatBean, msgTypeCallBack);

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

		String packageName = "";
		String title = "";
		// Final so the click listener can capture it. It collects arguments across all
		// responseContent entries, so a key from a later entry replaces the same key from an
		// earlier one.
		final HashMap<String, String> params = new HashMap<String, String>();
		try {
			// A null or empty messageContent skips parsing and leaves an empty title and no click
			// listener. A JSON error, such as a missing responseContent or arguments key, goes to
			// the outer catch, and values parsed before the failure are kept.
			if (!StringUtils.isNullOrEmpty(msgChatBean.messageContent)) {
				JSONObject jo = new JSONObject(msgChatBean.messageContent);
				JSONArray joArray = jo.getJSONArray("responseContent");
				for (int i = 0; i < joArray.length(); i++) {
					JSONObject joSummary = joArray.getJSONObject(i);
					// Title and package name are overwritten for each entry, so with two entries
					// the second entry's title is shown.
					if (joSummary.has("title")) {
						title = joSummary.getString("title");
					} else {
						title = "";
					}
					// Gson fills only the fields declared in ResponseArguments and ignores any
					// other keys.
					ResponseArguments arguments = gson.fromJson(joSummary.get("arguments").toString(),
							ResponseArguments.class);
					if (arguments != null) {
						packageName = arguments.packageName;
						String appUrl = arguments.appUrl;
						// The fixed fields go in first and may be null when absent from the JSON.
						// The loop below then copies every raw key as its string form, replacing
						// these and adding any extra keys.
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
						try {
							JSONObject obj = new JSONObject(joSummary.get("arguments").toString());
							Iterator it = obj.keys();// 获得所有keys
							while (it.hasNext()) {
								String key = (String) it.next();
								params.put(key, obj.get(key).toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.getLocalizedMessage());
		}

		// Copied into a final local so the anonymous listener can capture it.
		final String pn = packageName;
		((TextView) viewHolder.itemView.findViewById(R.id.text_chat_item_content)).setText(title);
		// Without a package name the listener is removed, so a reused holder does not keep a
		// listener bound for an earlier message.
		if (!StringUtils.isNullOrEmpty(pn)) {
			viewHolder.itemView.findViewById(R.id.text_chat_item_content).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launcherApp(mContext, pn, params);
				}
			});
		} else {
			viewHolder.itemView.findViewById(R.id.text_chat_item_content).setOnClickListener(null);
		}
	}

	@Override
	public boolean isSupport(AbstractMsgHis bean) {
		if (null != bean && !StringUtils.isNullOrEmpty(bean.msgType)) {
			if (bean.msgType.equals("APPFORWARD")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gson target for an entry's arguments object; fields are matched to JSON keys by name.
	 */
	public class ResponseArguments {
		public String packageName;
		public String appUrl;
		public String attribute1;
		public String attribute2;
		public String attribute3;
		public String attribute4;
		public String attribute5;
		public String attribute6;
		public String attribute7;
		public String attribute8;
		public String attribute9;
		public String attribute10;
	}

	/**
	 * Shows a toast when the package name is empty or no MpAppHisV row has that PACKAGE_NAME. Only
	 * otherwise does it call AppLauncher with the parameter map.
	 */
	protected void launcherApp(Context con, String packageName, HashMap<String, String> params) {
		if ((StringUtils.isNullOrEmpty(packageName))) {
			Toast.makeText(con, con.getString(R.string.app_launch_error_packagename), Toast.LENGTH_SHORT).show();
		} else {
			MpAppHisV app = (MpAppHisV) DAOUtils.queryDataSimple4First(MpAppHisV.class, "PACKAGE_NAME",
					packageName);
			if (app == null) {
				Toast.makeText(con, con.getString(R.string.app_launch_error_app), Toast.LENGTH_SHORT).show();
			} else {
				AppLauncher.getInstance().callApp(mContext, packageName, params);
			}
		}
	}
}
