/*
 * Displays ACTIVITYSIGN check-in messages with a title, address and sign-in time window, and opens
 * a CheckInDialog with the details on tap. onBindViewHolder delegates to setContent, which parses
 * the responseContent array of messageContent. It maps each entry's arguments into
 * CheckInArguments and fills the views, so the last entry parsed wins. onCreate reads an optional
 * appId into contactId.
 */
package com.dorlaria.chat.msgtype;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.bean.CheckInArguments;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.util.TimeUtil;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.CheckInDialog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatCheckInView extends AbstractMsgChatItem {
	/**
	 * Set from the appId map entry in onCreate and stays 0 when the map lacks it. A non-numeric
	 * appId makes Long.valueOf throw from onCreate.
	 */
	public long contactId = 0;
	private String dateFormat = "yyyy-MM-dd HH:mm:ss";

	@Override
	public void onCreate(Context con, Map<String, Object> map) {
		super.onCreate(con, map);
		if (null != map && !map.isEmpty() && map.containsKey("appId")) {
			contactId = Long.valueOf(map.get("appId").toString());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean isSupport(AbstractMsgHis bean) {
		if (null != bean && !StringUtils.isNullOrEmpty(bean.msgType)) {
			if (bean.msgType.equals("ACTIVITYSIGN")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getViewType(AbstractMsgHis msgChatBean) {
		// Every check-in uses the same layout regardless of who sent it.
		return R.layout.check_in_layout;
	}

	@Override
	public boolean isSupport(int viewType) {
		return viewType == R.layout.check_in_layout;
	}

	@Override
	public void onBindViewHolder(Context con, final RecyclerView.ViewHolder viewHolder, int position,
			AbstractMsgHis msgChatBean, IMsgTypeCallBack msgTypeCallBack) {
		this.mContext = con;
		setContent(viewHolder, msgChatBean, position, msgTypeCallBack);
		// Long-press handling is attached to the whole item view, with MEETINGCALL as the type
		// string passed to the helper.
		initLongClickListener(mContext, "MEETINGCALL", VPClient.getUserId(), viewHolder, viewHolder.itemView, position, msgChatBean, msgTypeCallBack);
	}

	protected void setContent(final RecyclerView.ViewHolder viewHolder, AbstractMsgHis msgChatBean, int position, IMsgTypeCallBack msgTypeCallBack) {

		final TextView timeTv = (TextView) viewHolder.itemView.findViewById(R.id.check_time_tv);
		final TextView addressTv = (TextView) viewHolder.itemView.findViewById(R.id.check_address_tv);
		final TextView meeting_detail_title_first = (TextView) viewHolder.itemView.findViewById(R.id.meeting_detail_title_first);
		final TextView find_check_in_detail = (TextView) viewHolder.itemView.findViewById(R.id.check_in_detail);
		String title = "";
		// Declared outside the try so the dialog receives whatever was parsed before any
		// exception. It stays null when no entry had arguments.
		CheckInArguments arguments = null;
		try {
			JSONObject js = new JSONObject(msgChatBean.messageContent);
			JSONArray joArray = js.getJSONArray("responseContent");
			for (int i = 0; i < joArray.length(); i++) {
				JSONObject joSummary = joArray.getJSONObject(i);
				if (joSummary.has("distributeDate") && !joSummary.isNull("distributeDate")) {
					String distributeDate = joSummary.getString("distributeDate");
				}
				// A missing or JSON-null title gives an empty title, written into the view on
				// every pass.
				if (joSummary.has("title") && !joSummary.isNull("title")) {
					title = joSummary.getString("title");
				} else {
					title = "";
				}
				meeting_detail_title_first.setText(title);

				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				// A JSON-null arguments value still reaches Gson as the text null. Gson returns
				// null, which replaces any earlier arguments and skips the view updates.
				if (joSummary.has("arguments") && joSummary.get("arguments") != null) {
					arguments = gson.fromJson(joSummary.get("arguments").toString(), CheckInArguments.class);
					if (arguments != null) {
						addressTv.setText(arguments.addressName);
						// signStart and signEnd are converted from date strings to milliseconds,
						// reformatted, and joined by the literal " 至 " separator.
						timeTv.setText(TimeUtil.parseTimeNormal(TimeUtil.dateStringToLong(arguments.signStart)) + " 至 " + TimeUtil.parseTimeNormal(TimeUtil.dateStringToLong(arguments.signEnd)));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		final String titleDialog = title;
		final CheckInArguments arg = arguments;
		// The listener captures the parsed title and arguments as finals, so the dialog may
		// receive null arguments.
		find_check_in_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckInDialog dialog = new CheckInDialog(mContext, arg, titleDialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
				setDialogWindowAttr(dialog);
			}
		});
	}

	/**
	 * Replaces the dialog window's default background with a transparent one.
	 */
	public void setDialogWindowAttr(Dialog dlg) {
		dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
}
