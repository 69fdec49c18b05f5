/*
 * Binds chat rows whose msgType is exactly "SERVFORWARD", reusing the text-message layout and
 * content rendering inherited from ChatTextView. Long-press and tap both go on the same content
 * TextView, so a press on the text either opens the shared long-press menu or starts
 * GroupInvitationActivity.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.activity.GroupInvitationActivity;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.utils.StringUtils;

public class ServForwardView extends ChatTextView {
	@Override
	public void onBindViewHolder(Context con, RecyclerView.ViewHolder holder, final int position, final AbstractMsgHis msgChatBean, IMsgTypeCallBack msgTypeCallBack) {
		mContext = con;
		initBaseInfo(holder, msgChatBean, position, msgTypeCallBack);
		//长按事件增加
		initLongClickListener(mContext, "SERVFORWARD", VPClient.getUserId(), holder, holder.itemView.findViewById(R.id.text_chat_item_content), position, msgChatBean, msgTypeCallBack);
		setContent(msgChatBean, (TextView) holder.itemView.findViewById(R.id.text_chat_item_content));
		holder.itemView.findViewById(R.id.text_chat_item_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent carries no extras, so the invitation screen receives nothing from
				// this message.
				Intent intent = new Intent(mContext, GroupInvitationActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public boolean isSupport(AbstractMsgHis bean) {
		// A null bean or an empty msgType returns false before equals is reached, and the match is
		// case-sensitive.
		return bean != null && !StringUtils.isNullOrEmpty(bean.msgType) && bean.msgType.equals("SERVFORWARD");
	}
}
