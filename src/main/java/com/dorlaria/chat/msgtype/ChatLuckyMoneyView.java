/*
 * Renders "LUCKYMONEY" messages as a tappable card, right-aligned for the current user's own
 * messages. Binding shows the raw messageContent as the leave-message text and routes taps on the
 * container, text, icon and check label to one listener. That listener throttles clicks through
 * the ClickControl flag and calls getLuckyMoney, which checks the network, parses sourceId as the
 * id and opens either the detail or the receive screen. Tapping the state icon sends the message
 * again through the message request manager.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.lmgift.utils.DataUtils;
import com.dorlaria.utils.ClickControl;
import com.dorlaria.utils.IntentManager;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.StringUtils;

/**
 * 红包
 */

public class ChatLuckyMoneyView extends AbstractMsgChatItem{

	@Override
	public boolean isSupport(int viewType) {
		return viewType == R.layout.item_chat_luckymoney_left || viewType == R.layout.item_chat_luckymoney_right;

	}

	@Override
	public boolean isSupport(AbstractMsgHis bean) {
		// Only an exact "LUCKYMONEY" type matches; a null bean or an empty type gives false.
		return bean != null && !StringUtils.isNullOrEmpty(bean.msgType)
				? bean.msgType.equals("LUCKYMONEY") : false;
	}

	@Override
	public int getViewType(AbstractMsgHis msgChatBean) {
		int layoutId = -1;
		// Same sender rule as the other items: "USER" (in any case) plus the logged-in fromId
		// selects the right-hand layout.
		if (msgChatBean.fromType != null && msgChatBean.fromType.equalsIgnoreCase("USER")
				&& msgChatBean.fromId == VPClient.getUserId()) {
			layoutId = R.layout.item_chat_luckymoney_right;
		} else {
			layoutId = R.layout.item_chat_luckymoney_left;
		}
		return layoutId;
	}

	@Override
	public void onBindViewHolder(Context mContext, final RecyclerView.ViewHolder holder, int position,
			final AbstractMsgHis his, final IMsgTypeCallBack msgTypeCallBack) {
		this.mContext = mContext;
		initBaseInfo(holder, his, position, msgTypeCallBack);

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ClickControl is a single shared instance. The first tap clears its flag, so
				// later taps that check it are ignored until the Handler sets it back 300 ms
				// later.
				if (ClickControl.getInstance().isClickable()) {
					ClickControl.getInstance().setClickable(false);
					getLuckyMoney(his);

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							ClickControl.getInstance().setClickable(true);
						}
					}, 300);
				}

			}
		};

		// The container gets the same listener that initViewsAndBindData gives the inner views, so
		// every part of the card reacts the same way.
		initViewsAndBindData(holder.itemView, his.messageContent, onClickListener);
		RelativeLayout mLmLayout = (RelativeLayout) holder.itemView.findViewById(R.id.relative_lucky_money_container);
		mLmLayout.setOnClickListener(onClickListener);

		holder.itemView.findViewById(R.id.img_chat_item_state).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (msgTypeCallBack != null) {
					msgTypeCallBack.onReSendClickListener(his);
				}
				// A resend sends the message again under its own clientId; no file is queued,
				// unlike the picture items.
				VPIMClient.getInstance().getMsgRequestManager().sendMessage(his, VPClient.getUserId(), his.clientId);
			}
		});
	}
	
	/** 初始化view并绑定消息内容 **/
	public void initViewsAndBindData(View itemView, final String jsonContent, View.OnClickListener onClickListener) {
		TextView mLeaveMsg = (TextView) itemView.findViewById(R.id.txt_leave_msg);
		mLeaveMsg.setOnClickListener(onClickListener);
		ImageView mLmIv = (ImageView) itemView.findViewById(R.id.img_lucky_money);
		mLmIv.setOnClickListener(onClickListener);
		TextView mCheckLmTv = (TextView) itemView.findViewById(R.id.txt_check_lm);
		mCheckLmTv.setOnClickListener(onClickListener);

		// Null or empty content leaves a recycled view's old text in place; other content is shown
		// as is, without parsing.
		if (!TextUtils.isEmpty(jsonContent)) {
			try {
				mLeaveMsg.setText(jsonContent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void getLuckyMoney(AbstractMsgHis his) {
		// Without a network, only a toast is shown and no screen opens.
		if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
			 Toast.makeText(mContext,
			 VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork),Toast.LENGTH_SHORT).show();
		} else {
			try {
				// sourceId must parse as a long; a parse failure or any other exception here
				// appears as a toast with the exception message.
				long lmId = Long.parseLong(his.sourceId);
				String fromName = DataUtils.getNameById(his.fromId);
				// The sender of a SINGLE-module packet goes to the detail screen; everyone else,
				// including the sender in any other module, goes to the receive screen with the
				// sender's name.
				if(his.fromId == VPClient.getUserId() && "SINGLE".equals(his.moduleType)) {
					IntentManager.LuckyMoneyManager.intentToLuckyMoneyDetailActivity(mContext, lmId, his.fromId, his.messageContent);
				} else {
					IntentManager.LuckyMoneyManager.intentToLuckyMoneyGetActivity(mContext, lmId, his.moduleType, fromName, his.messageContent, his.fromId);
				}
				
			} catch (Exception e) {
				Toast.makeText(mContext, "解析异常:" + e.getMessage(),Toast.LENGTH_SHORT).show();
			}			
		}


	}
}
