/*
 * Renders "LOCATION" messages as a map picture with a place label, right-aligned for the current
 * user's own messages. Binding reads longitude, latitude, locAddress, locName and imgClientId from
 * the JSON messageContent. It finds the picture in a local file for the sender's own stored
 * upload, or in the JSON otherwise, and loads it at the view's current layout size. Tapping the
 * label or the picture opens the location screen with the parsed coordinates and address, and
 * tapping the state icon re-queues the picture upload. Here clientId is a local variable, so no
 * parsed value carries over between binds.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.activity.LocationInfoActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.file.UploadQueueMgr;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.StringUtils;

import java.io.File;

import org.json.JSONObject;

public class ChatLocView extends AbstractMsgChatItem {

	@Override
	public boolean isSupport(AbstractMsgHis msgChatBean) {
		// Matches only when msgType is exactly "LOCATION"; a null bean or an empty type gives
		// false.
		return msgChatBean != null && !StringUtils.isNullOrEmpty(msgChatBean.msgType)
				? msgChatBean.msgType.equals("LOCATION") : false;
	}

	@Override
	public boolean isSupport(int viewType) {
		return viewType == R.layout.item_chat_location_left || viewType == R.layout.item_chat_location_right;
	}

	@Override
	public int getViewType(AbstractMsgHis msgChatBean) {
		int layoutId = -1;
		// The right-hand layout is used only for messages whose fromType is "USER" (in any case)
		// and whose fromId is the logged-in user.
		if (msgChatBean.fromType != null && msgChatBean.fromType.equalsIgnoreCase("USER")
				&& msgChatBean.fromId == VPClient.getUserId()) {
			layoutId = R.layout.item_chat_location_right;
		} else {
			layoutId = R.layout.item_chat_location_left;
		}
		return layoutId;
	}

	@Override
	public void onBindViewHolder(Context con, RecyclerView.ViewHolder viewHolder, int position, AbstractMsgHis bean,
			final IMsgTypeCallBack msgTypeCallBack) {
		this.mContext = con;
		final AbstractMsgHis msgChatBean = bean;
		// These defaults remain when a key is missing or parsing fails: coordinates of 0 and empty
		// texts.
		String clientId = null;
		double longitude = 0;
		double latitude = 0;
		String address = "";
		String locName = "";
		initBaseInfo(viewHolder, bean, position, msgTypeCallBack);
		initLayoutReadInfo(viewHolder, bean);
		initLongClickListener(mContext, "LOCATION", VPClient.getUserId(), viewHolder,
				viewHolder.itemView.findViewById(R.id.img_msg_item_chat_location), position, msgChatBean,
				msgTypeCallBack);
		ImageView imgContent = (ImageView) viewHolder.itemView.findViewById(R.id.img_msg_item_chat_location);
		boolean isLoctionImage = false;
		String path = "";
		try {
			// Content that fails to parse goes to the catch, which clears the label and leaves
			// path empty.
			JSONObject joSummary = new JSONObject(msgChatBean.messageContent);
			if (joSummary != null) {
				if (joSummary.has("longitude")) {
					longitude = joSummary.getDouble("longitude");
				}
				if (joSummary.has("latitude")) {
					latitude = joSummary.getDouble("latitude");
				}
				if (joSummary.has("locAddress")) {
					address = joSummary.getString("locAddress");
				}
				if (joSummary.has("locName")) {
					locName = joSummary.getString("locName");
				}
			}
			// If "imgClientId" is absent, clientId is empty and no stored file is looked up.
			clientId = joSummary.optString("imgClientId");
			MpPhysicalFiles file = null;
			if (!TextUtils.isEmpty(clientId)) {
				file = DbOperationUtils.getMpPhysicalFilesByClientId(clientId);
			}
			// For the sender's own stored upload, an existing localPath is read from disk;
			// otherwise webPath is used, and imagePath replaces it when webPath is absent.
			if (file != null && msgChatBean.fromType != null
					&& msgChatBean.fromType.equalsIgnoreCase("USER")
					&& msgChatBean.fromId == VPClient.getUserId()) {
				if (!TextUtils.isEmpty(file.localPath) && new File(file.localPath).exists()) {
					// 如果是本地发送的照片，直接从本地读取
					path = file.localPath;
					isLoctionImage = true;
				} else {
					path = joSummary.optString("webPath", joSummary.optString("imagePath"));
				}
			} else {
				// For other senders, getString throws when imagePath is missing, so the label is
				// cleared in the catch before it is ever set.
				path = joSummary.getString("imagePath");
			}

			TextView tvAddress = (TextView) viewHolder.itemView.findViewById(R.id.tv_msg_item_chat_location);

			// locName is shown in preference to address. If both are empty, the text is cleared.
			if (!StringUtils.isNullOrEmpty(locName))
				tvAddress.setText(locName);
			else if (!StringUtils.isNullOrEmpty(address)) {
				tvAddress.setText(address);
			} else {
				tvAddress.setText("");
			}
		} catch (Exception e) {
			((TextView) viewHolder.itemView.findViewById(R.id.tv_msg_item_chat_location)).setText("");
			e.printStackTrace();
		}
		// This item never resizes the view. A null params object falls back to the unsized
		// loaders; otherwise the picture loads at the width and height the layout already holds.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgContent.getLayoutParams();
		if (lp == null) {
			if (isLoctionImage) {
				ImageLoaderUtils.loadLocalImage(mContext, imgContent, path, R.drawable.public_no_pic_horizontal);
			} else {
				ImageLoaderUtils.loadImage(mContext, imgContent, path, R.drawable.public_no_pic_horizontal);
			}
		} else {
			if (isLoctionImage) {
				ImageLoaderUtils.loadLocalImage(mContext, imgContent, path, R.drawable.public_no_pic_horizontal, lp.width,
						lp.height);
			} else {
				ImageLoaderUtils.loadImageWithThumbnail(mContext, imgContent, path,
						R.drawable.public_no_pic_horizontal, lp.width, lp.height);
			}
		}

		// The handlers capture whatever was parsed before any failure, with 0 for coordinates that
		// were never read.
		final double latitude1 = latitude;
		final double longitude1 = longitude;
		final String address1 = address;
		// Both the label and the picture open LocationInfoActivity through
		// BaseActivity.toActivity, so mContext must be a BaseActivity; only the address is passed,
		// never locName.
		viewHolder.itemView.findViewById(R.id.tv_msg_item_chat_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((BaseActivity) mContext).toActivity(LocationInfoActivity.class, 0, "longitude", longitude1, "latitude",
						latitude1, "address", address1);
			}
		});
		viewHolder.itemView.findViewById(R.id.img_msg_item_chat_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((BaseActivity) mContext).toActivity(LocationInfoActivity.class, 0, "longitude", longitude1, "latitude",
						latitude1, "address", address1);
			}
		});

		final String fileClientId = clientId;
		View itemView = viewHolder.itemView.findViewById(R.id.img_chat_item_state);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Resend needs a non-empty imgClientId and a stored file row. The callback is
				// optional, but once the row exists the message is registered, marked pending and
				// its file queued for upload.
				if (!TextUtils.isEmpty(fileClientId)) {
					MpPhysicalFiles file = DbOperationUtils.getMpPhysicalFilesByClientId(fileClientId);
					if (file != null) {
						if (msgTypeCallBack != null) {
							msgTypeCallBack.onReSendClickListener(bean);
						}
						VPClient.getInstance().getUploadFileReceiveManager().addFileMsgInfo(fileClientId,
								msgChatBean, msgChatBean.moduleType);
						VPIMClient.getInstance().addPendingMsg(msgChatBean.clientId);
						UploadQueueMgr.getIntance().addPendingFile(file);
					}
				}
			}
		});

	}
}
