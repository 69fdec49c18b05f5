/*
 * Shows CARD messages as a contact avatar and name, on the right for cards the current user sent
 * and on the left otherwise. onBindViewHolder reads contactId, contactName and contactAvatar from
 * the messageContent JSON and loads the avatar with Glide. It attaches a CardOnclickListener to
 * both views to open that contact's detail screen. Tapping the state icon resends the message.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatCardView extends AbstractMsgChatItem {
	@Override
	public int getViewType(AbstractMsgHis bean) {
		// The right layout is used only when the sender type is USER in any letter case and fromId
		// equals the logged-in user id. A null fromType falls through to the left layout.
		if (bean.fromType != null && bean.fromType.equalsIgnoreCase("USER")
				&& bean.fromId == VPClient.getUserId()) {
			return R.layout.item_chat_card_right;
		} else {
			return R.layout.item_chat_card_left;
		}
	}

	@Override
	public void onBindViewHolder(Context con, final RecyclerView.ViewHolder viewHolder, int position,
			final AbstractMsgHis bean, final IMsgTypeCallBack msgTypeCallBack) {
		this.mContext = con;
		initBaseInfo(viewHolder, bean, position, msgTypeCallBack);
		initLayoutReadInfo(viewHolder, bean);
		initLongClickListener(mContext, "CARD", VPClient.getUserId(),
				viewHolder,
				viewHolder.itemView.findViewById(R.id.img_msg_item_chat_card_avatar), position,
				bean, msgTypeCallBack);
		initLongClickListener(mContext, "CARD", VPClient.getUserId(),
				viewHolder,
				viewHolder.itemView.findViewById(R.id.tv_msg_item_chat_card_name), position,
				bean, msgTypeCallBack);
		ImageView imgContent = (ImageView) viewHolder.itemView.findViewById(R.id.img_msg_item_chat_card_avatar);
    	TextView tvContent = (TextView) viewHolder.itemView.findViewById(R.id.tv_msg_item_chat_card_name);
		// Listeners are cleared first so a recycled holder keeps no card listener from an earlier
		// message if parsing below fails.
		imgContent.setOnClickListener(null);
		tvContent.setOnClickListener(null);
		JSONObject joSummary;
		try {
			joSummary = new JSONObject(bean.messageContent);
			// getLong throws when contactId is missing or not numeric. That skips the rest of the
			// block, so the name text and avatar keep whatever the holder showed before.
			long contactId = joSummary.getLong("contactId");
			String name = "";
			// A missing or JSON-null name or avatar becomes an empty string. The placeholder and
			// error drawable are both default_avatar.
			if(!joSummary.isNull("contactName"))
				name = (String)joSummary.get("contactName");
			tvContent.setText(name);
			String avatar = "";
			if(!joSummary.isNull("contactAvatar"))
				avatar = (String)joSummary.get("contactAvatar");
			Glide.with(mContext).load(avatar)
					.asBitmap()
					.placeholder(R.drawable.default_avatar)
					.error(R.drawable.default_avatar)
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.into(imgContent);
			// Each view gets its own listener instance holding the same captured values.
			viewHolder.itemView.findViewById(R.id.img_msg_item_chat_card_avatar).setOnClickListener(new CardOnclickListener(contactId,name,avatar));
			viewHolder.itemView.findViewById(R.id.tv_msg_item_chat_card_name).setOnClickListener(new CardOnclickListener(contactId,name,avatar));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Tapping the state icon first notifies the callback, then resends the same bean with its
		// clientId through the message request manager. The resend runs even when there is no
		// callback.
		viewHolder.itemView.findViewById(R.id.img_chat_item_state).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (msgTypeCallBack != null) {
					msgTypeCallBack.onReSendClickListener(bean);
				}
				VPIMClient.getInstance().getMsgRequestManager().sendMessage(bean, VPClient.getUserId(), bean.clientId);
			}
		});
	}

	@Override
	public boolean isSupport(AbstractMsgHis bean) {
		if (null != bean && !StringUtils.isNullOrEmpty(bean.msgType)) {
			if (bean.msgType.equals("CARD")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isSupport(int viewType) {
		return viewType == R.layout.item_chat_card_left || viewType == R.layout.item_chat_card_right;
	}

	/**
	 * Holds the contact values captured at bind time, so a tap opens the card it was bound with.
	 * It uses the outer mContext.
	 */
	class CardOnclickListener implements View.OnClickListener{
		long contactId;
		String contactName, contactAvatar;
		public CardOnclickListener(long contactId, String contactName, String contactAvatar){
			this.contactId = contactId;
			this.contactName = contactName;
			this.contactAvatar = contactAvatar;
		}
		@Override
		public void onClick(View arg0) {
			VPClient.getInstance().toUserDetailActivity(mContext, "targetUserId", contactId,
					"name", contactName, "avatar", contactAvatar);

		}
	}
}
