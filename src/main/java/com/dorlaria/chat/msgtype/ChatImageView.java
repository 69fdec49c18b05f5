/*
 * Renders chat messages whose msgType is "IMAGE" as a picture bubble, using the right-hand layout
 * when the current user sent the message and the left-hand one otherwise. onCreate sets the size
 * bounds minWidth and minPicWidth, and onBindViewHolder uses them to fit the picture's reported
 * width and height into the bubble; both bounds are 0 until onCreate runs. Binding parses
 * messageContent as JSON and takes a local file stored under its clientId for the user's own
 * messages, or webPath otherwise. It then loads the picture, opens a full-screen viewer on tap,
 * and re-queues the upload when the state icon is tapped.
 */
package com.dorlaria.chat.msgtype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlaria.R;
import com.dorlaria.activity.ChatMultipleImageShowActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.keyboard.util.ITBUtils;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.file.UploadQueueMgr;
import com.dorlaria.utils.DimensionUtils;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.StringUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class ChatImageView extends AbstractMsgChatItem {

	@Override
	public boolean isSupport(AbstractMsgHis msgChatBean) {
		// A null bean or an empty msgType yields false; otherwise the type must equal "IMAGE"
		// exactly, with case counted.
		return msgChatBean != null && !StringUtils.isNullOrEmpty(msgChatBean.msgType)
				? msgChatBean.msgType.equals("IMAGE") : false;
	}

	@Override
	public boolean isSupport(int viewType) {
		return viewType == R.layout.item_chat_pic_left || viewType == R.layout.item_chat_pic_right;
	}

	@Override
	public int getViewType(AbstractMsgHis his) {
		int viewType = -1;
		// The right-hand layout is used only when fromType is "USER" (in any case) and fromId
		// equals the logged-in user; a null fromType or any other sender gets the left-hand
		// layout.
		if (his.fromType != null && his.fromType.equalsIgnoreCase("USER")
				&& his.fromId == VPClient.getUserId()) {
			viewType = R.layout.item_chat_pic_right;
		} else {
			viewType = R.layout.item_chat_pic_left;
		}
		return viewType;
	}

	@Override
	public void onBindViewHolder(Context con, RecyclerView.ViewHolder holder, int position, AbstractMsgHis bean,
			final IMsgTypeCallBack msgTypeCallBack) {
		this.mContext = con;
		// The base class sets up the shared header, the read state and the long-press handling
		// before the image-specific work.
		initBaseInfo(holder, bean, position, msgTypeCallBack);
		initLayoutReadInfo(holder, bean);
		initLongClickListener(mContext, "IMAGE", VPClient.getUserId(), holder,
				holder.itemView.findViewById(R.id.img_chat_item_content), position, bean, msgTypeCallBack);
		ImageView imgContent = (ImageView) holder.itemView.findViewById(R.id.img_chat_item_content);
		JSONObject joSummary = null;
		boolean isLoctionImage = false;
		String path = "";
		// The shared field is reset so a recycled holder never keeps the previous message's
		// clientId; it stays null when the content is missing or has no clientId.
		clientId = null;
		if (bean.messageContent != null) {
			try {
				joSummary = new JSONObject(bean.messageContent);
				clientId = joSummary.has("clientId") ? joSummary.getString("clientId") : null;
				// Without a "width" key in the JSON, the bubble is a square with sides of
				// minPicWidth.
				int width = minPicWidth;
				int height = minPicWidth;
				if (joSummary.has("width")) {
					int widthPic = joSummary.getInt("width");
					int heightPic = joSummary.getInt("height");

					// Landscape: the width is clamped into minWidth..minPicWidth, the height is
					// scaled by the aspect ratio, and then the height is raised to at least
					// minWidth. With minPicWidth 360 and minWidth 240, a 1200x600 picture gives
					// width 360 and height 360*600/1200 = 180, which is raised to 240.
					if (widthPic > heightPic) {
						if (widthPic > minPicWidth) {
							width = minPicWidth;
						} else if (widthPic < minWidth) {
							width = minWidth;
						} else {
							width = widthPic;
						}
						height = width * heightPic / widthPic;
						if (height < minWidth) {
							height = minWidth;
						}
					} else if (widthPic <= heightPic) {
						if (heightPic > minPicWidth) {
							height = minPicWidth;
						} else if (heightPic < minWidth) {
							height = minWidth;
						} else {
							height = heightPic;
						}
						width = height * widthPic / heightPic;
						if (width < minWidth) {
							width = minWidth;
						}
					}
				}
				// The size goes into the layout params before loading, so the loader and the click
				// handler below read the same dimensions.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgContent.getLayoutParams();
				lp.width = width;
				lp.height = height;
				imgContent.setLayoutParams(lp);
				MpPhysicalFiles file = null;
				if (!TextUtils.isEmpty(clientId)) {
					file = DbOperationUtils.getMpPhysicalFilesByClientId(clientId);
				}
				// Only the sender's own message can load from disk: a stored file row must exist
				// for the clientId, and its localPath must still exist as a file; otherwise
				// webPath from the JSON is used.
				if (file != null && bean.fromType != null && bean.fromType.equalsIgnoreCase("USER")
						&& bean.fromId == VPClient.getUserId()) {
					if (!TextUtils.isEmpty(file.localPath) && new File(file.localPath).exists()) {
						// 如果是本地发送的照片，直接从本地读取
						path = file.localPath;
						isLoctionImage = true;
					} else {
						path = joSummary.getString("webPath");
					}
				} else {
					path = joSummary.getString("webPath");
				}

			} catch (Exception e) {
				// Any JSON or lookup failure is only logged; path may stay empty, and the view
				// keeps whatever size was last applied to it.
				e.printStackTrace();
			}
		}

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgContent.getLayoutParams();
		// Orientation picks the placeholder, horizontal when width is at least height and vertical
		// otherwise. Remote images in GROUP or SINGLE modules load at the bubble size; other
		// modules pass 0 x 0.
		if (lp.width >= lp.height) {
			if (isLoctionImage) {
				ImageLoaderUtils.loadChatLocalImage(mContext, imgContent, path,
						R.drawable.public_no_pic_horizontal, lp.width, lp.height);
			} else {
				if (bean.moduleType.equals("GROUP") || bean.moduleType.equals("SINGLE")) {
					ImageLoaderUtils.loadChatImageWithThumbnail(mContext, imgContent, path,
							R.drawable.public_no_pic_horizontal, lp.width, lp.height);
				} else {
					ImageLoaderUtils.loadChatImageWithThumbnail(mContext, imgContent, path,
							R.drawable.public_no_pic_horizontal, 0, 0);
				}
			}
		} else {
			if (isLoctionImage) {
				ImageLoaderUtils.loadChatLocalImage(mContext, imgContent, path,
						R.drawable.public_no_pic_vertical, lp.width, lp.height);
			} else {
				if (bean.moduleType.equals("GROUP") || bean.moduleType.equals("SINGLE")) {
					ImageLoaderUtils.loadChatImageWithThumbnail(mContext, imgContent, path,
							R.drawable.public_no_pic_vertical, lp.width, lp.height);
				} else {
					ImageLoaderUtils.loadChatImageWithThumbnail(mContext, imgContent, path,
							R.drawable.public_no_pic_vertical, 0, 0);
				}
			}
		}

		final String picPath = path;
		imgContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The viewer receives the message, the resolved path and the bubble size, read
				// from lp when the tap happens.
				Intent intent = new Intent(mContext, ChatMultipleImageShowActivity.class);
				intent.putExtra("his", bean);
				intent.putExtra("picPath", picPath);
				intent.putExtra("picWidth", lp.width);
				intent.putExtra("picHeigh", lp.height);
				mContext.startActivity(intent);
			}
		});

		// The handler captures its own copy because the shared clientId field is overwritten by
		// the next bind.
		final String fileClientId = clientId;
		View itemView = holder.itemView.findViewById(R.id.img_chat_item_state);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Resend needs a stored file row and a callback: the callback is notified, the
				// message is registered with the upload receive manager and marked pending, and
				// the file is queued for upload again.
				if (!TextUtils.isEmpty(fileClientId)) {
					MpPhysicalFiles file = DbOperationUtils.getMpPhysicalFilesByClientId(fileClientId);
					if (file != null && msgTypeCallBack != null) {
						msgTypeCallBack.onReSendClickListener(bean);
						VPClient.getInstance().getUploadFileReceiveManager().addFileMsgInfo(fileClientId, bean,
								bean.moduleType);
						VPIMClient.getInstance().addPendingMsg(bean.clientId);
						UploadQueueMgr.getIntance().addPendingFile(file);
					}
				}
			}
		});
	}

	/**
	 * Holds the clientId parsed by the latest bind; it is reset at the start of each bind.
	 */
	String clientId = null;
	/**
	 * Smallest bubble side, 80dp converted to pixels; set in onCreate.
	 */
	int minWidth = 0;
	/**
	 * Largest bubble side, a third of screen[0]; it is also the square size used when the message
	 * gives no dimensions.
	 */
	int minPicWidth = 0;

	@Override
	public void onCreate(Context con, Map<String, Object> configMap) {
		super.onCreate(con, configMap);
		// The screen lookup casts mContext to Activity, so any other kind of context fails here.
		int[] screen = ITBUtils.getScreenWidthAndSizeInPx((Activity) mContext);
		minWidth = DimensionUtils.dip2Pixel(mContext, 80);
		minPicWidth = screen[0] / 3;
	}
}
