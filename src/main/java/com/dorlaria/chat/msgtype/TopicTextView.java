/*
 * Renders "TOPIC" chat messages in the dedicated item_chat_topic layout as a time stamp, a title
 * naming who started the topic, and the topic text. The text comes from the "topic" key of the
 * JSON messageContent. It goes through changeAtNameStr and is then converted to emoji spans. Rows
 * whose sendState is not "NORMAL" are hidden instead of drawn.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.keyboard.util.EmojiUtil;
import com.dorlaria.utils.StringUtils;

import org.json.JSONObject;

public class TopicTextView extends ChatTextView {
	@Override
	public boolean isSupport(AbstractMsgHis bean) {
		return bean != null && !StringUtils.isNullOrEmpty(bean.msgType) && bean.msgType.equals("TOPIC");
	}


	@Override
	public void showDate(AbstractMsgHis bean, TextView tvTime) {
		super.showDate(bean, tvTime);
	}


	@Override
	public int getViewType(AbstractMsgHis msgChatBean) {
		return R.layout.item_chat_topic;
	}

	/**
	 * Pairs with getViewType, so the single layout id returned there is the only one this item
	 * claims.
	 */
	@Override
	public boolean isSupport(int layoutId) {
		return layoutId == R.layout.item_chat_topic;
	}

	@Override
	public void onBindViewHolder(Context con, RecyclerView.ViewHolder holder, int position, AbstractMsgHis msgChatBean, IMsgTypeCallBack msgTypeCallBack) {
		// The state is compared ignoring case, so "normal" also shows. VISIBLE is set again
		// because a recycled holder may have been set GONE for an earlier message in another
		// state.
		if (msgChatBean.sendState.equalsIgnoreCase("NORMAL")) {
			holder.itemView.setVisibility(View.VISIBLE);
			mContext = con;
			TextView tvTime = (TextView) holder.itemView.findViewById(R.id.text_chat_item_time);
			showDate(msgChatBean, tvTime);
			TextView tvTitle = (TextView) holder.itemView.findViewById(R.id.tvTitle);
			TextView tvContent = (TextView) holder.itemView.findViewById(R.id.tvContent);

			if (msgChatBean.fromId == VPClient.getInstance().getCurrentUser().userId) {
				tvTitle.setText("你发起了话题:");
			} else {
				String name = VPClient.getInstance().getUserInfoManager().getName(msgChatBean.fromId);
				tvTitle.setText(name + "发起了话题:");

			}
			// Starts empty so that invalid JSON or a missing "topic" key falls through with an
			// empty string instead of failing the bind.
			String str = "";
			try {
				JSONObject json = new JSONObject(msgChatBean.messageContent);
				str = json.getString("topic");
			} catch (Exception e) {

			}
			str = VPClient.getInstance().getUserInfoManager().changeAtNameStr(str);

			// The else branch clears the view, so a recycled row does not keep the previous topic.
			if (!StringUtils.isNullOrEmpty(str) && null != tvContent) {
				CharSequence c = EmojiUtil.getEmojiText(str.toString(), tvContent.getPaint());
				tvContent.setText(c);
			} else if (null != tvContent) {
				tvContent.setText("");
			}
		} else
			holder.itemView.setVisibility(View.GONE);


	}
}
