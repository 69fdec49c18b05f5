/*
 * Shows chat messages of msgType "WP_FILE" as a file card with a name, a formatted size and a type
 * icon. The current user's own messages use a right-hand layout and all others a left-hand one.
 * File details come from the JSON in messageContent, and a tap on the card or any of its child
 * views opens DocNetdicDownActivity with those details. Between onCreate and onDestroy the item
 * listens on the default EventBus. Chat-tagged file-power responses decide whether a file opens in
 * NetdicOnLineActivity, in the download screen, or only shows a no-permission toast, and
 * user-power responses refresh the orgPower and deptPower fields.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.DownloadActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.bean.MpRoleUserV;
import com.dorlaria.bean.WpFilePower;
import com.dorlaria.bean.WpFilesData;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.util.FolderContants;
import com.dorlaria.util.ToastUtils;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.view.ui.DocNetdicDownActivity;
import com.dorlaria.view.ui.NetdicOnLineActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WPFileView extends AbstractMsgChatItem {

	public static final String TAG = "ChatGiftView";

	@Override
	public void onCreate(Context con, Map<String, Object> config) {
		super.onCreate(con, config);
		// This registration must be undone in onDestroy. While registered, this instance receives
		// every posted event, which onEventMainThread then filters.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean isSupport(int layoutId) {
		return layoutId == R.layout.item_chat_wp_file_left || layoutId == R.layout.item_chat_wp_file_right;
	}

	@Override
	public boolean isSupport(AbstractMsgHis bean) {
		return bean != null && !StringUtils.isNullOrEmpty(bean.msgType) && bean.msgType.equals("WP_FILE");
	}

	@Override
	public int getViewType(AbstractMsgHis bean) {
		// The right-hand layout is used only when fromType is "USER" in any case and fromId equals
		// the current user id. For example, fromType "user" from another id, or a null fromType,
		// gives the left layout.
		if (bean.fromType != null && bean.fromType.equalsIgnoreCase("USER") && bean.fromId == VPClient
				.getUserId()) {
			return R.layout.item_chat_wp_file_right;
		}
		return R.layout.item_chat_wp_file_left;
	}

	@Override
	public void onBindViewHolder(Context mContext, RecyclerView.ViewHolder holder, int position, final AbstractMsgHis his, IMsgTypeCallBack msgTypeCallBack) {
		this.mContext = mContext;
		initBaseInfo(holder, his, position, msgTypeCallBack);
		initViewAndBindingView(holder.itemView, his);

		// Each of the four views gets the long-press handler. These children also get click
		// listeners below, which makes them clickable, and a clickable child consumes its own
		// touches, so the card's handler would not fire for them.
		initLongClickListener(mContext, "WP_FILE", VPClient.getUserId(), holder, holder.itemView
				.findViewById(com.dorlaria.netdisc.R.id
				.realayout_chat_item_file), position, his, msgTypeCallBack);
		initLongClickListener(mContext, "WP_FILE", VPClient.getUserId(), holder, holder.itemView
				.findViewById(com.dorlaria.netdisc.R.id
				.tv_msg_item_chat_file_size), position, his, msgTypeCallBack);
		initLongClickListener(mContext, "WP_FILE", VPClient.getUserId(), holder, holder.itemView
				.findViewById(com.dorlaria.netdisc.R.id
				.tv_msg_item_chat_file_name), position, his, msgTypeCallBack);
		initLongClickListener(mContext, "WP_FILE", VPClient.getUserId(), holder, holder.itemView
				.findViewById(com.dorlaria.netdisc.R.id
				.img_msg_item_chat_file_logo), position, his, msgTypeCallBack);

		// A new listener is made for each view on each bind and captures this message, so a
		// recycled holder opens the file it currently shows.
		holder.itemView.setOnClickListener(new OnItemClickListener(mContext, his));
		holder.itemView.findViewById(com.dorlaria.netdisc.R.id.realayout_chat_item_file).setOnClickListener(new OnItemClickListener
				(mContext, his));
		holder.itemView.findViewById(com.dorlaria.netdisc.R.id.tv_msg_item_chat_file_size).setOnClickListener(new OnItemClickListener
				(mContext, his));
		holder.itemView.findViewById(com.dorlaria.netdisc.R.id.tv_msg_item_chat_file_name).setOnClickListener(new OnItemClickListener
				(mContext, his));
		holder.itemView.findViewById(com.dorlaria.netdisc.R.id.img_msg_item_chat_file_logo).setOnClickListener(new OnItemClickListener
				(mContext, his));
	}

	private void initViewAndBindingView(View itemView, AbstractMsgHis bean) {
		ImageView imgLogo = (ImageView) itemView.findViewById(com.dorlaria.netdisc.R.id.img_msg_item_chat_file_logo);
		TextView tvName = (TextView) itemView.findViewById(com.dorlaria.netdisc.R.id.tv_msg_item_chat_file_name);
		TextView tvSize = (TextView) itemView.findViewById(com.dorlaria.netdisc.R.id.tv_msg_item_chat_file_size);
		TextView tvState = (TextView) itemView.findViewById(com.dorlaria.netdisc.R.id.tv_msg_item_chat_file_state);
		ProgressBar pb = (ProgressBar) itemView.findViewById(com.dorlaria.netdisc.R.id.pb_msg_item_chat_file);
		// A missing key keeps the default of size 0 and an empty name. Invalid JSON is only
		// printed, which leaves the views with whatever an earlier bind put there.
		try {
			JSONObject joSummary = new JSONObject(bean.messageContent);
			long fileSize = 0;
			if (joSummary.has("fileSize")) {
				fileSize = joSummary.getLong
				("fileSize");
			}
			String fileName = "";
			if (joSummary.has("fileName")) {
				fileName = joSummary.getString("fileName");
			}
			if (joSummary.has("clientId")) {
				joSummary.getString("clientId");
			}

			tvName.setText(fileName);
			// A size of 0 or less hides the size view, as with a message that has no "fileSize".
			// Any positive byte count is shown through StringUtils.formatFileSize.
			if (fileSize > 0) {
				tvSize.setVisibility(View.VISIBLE);
				tvSize.setText(StringUtils.formatFileSize(fileSize));
			} else {
				tvSize.setVisibility(View.GONE);
				tvSize.setText(StringUtils.formatFileSize(fileSize));
			}

			// The icon is a resource id chosen from the file name by DownloadActivity.getFileType
			// and loaded through ImageLoaderUtils.
			int defaultPic = DownloadActivity.getFileType(fileName);
			ImageLoaderUtils.loadImage(mContext, imgLogo, defaultPic);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * These fields are filled by REQ_DSWPFILEUPLOAD_QUERYPOWERBYUSER responses. The file-power
	 * branch of onEventMainThread reads the lists in its own response instead.
	 */
	protected List<MpRoleUserV> orgPower;
	protected List<MpRoleUserV> deptPower;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Object object) {

		if (object instanceof RequestCompleteEvent) {
			//主线程处理
			RequestCompleteEvent evt = (RequestCompleteEvent) object;
			if (evt.what == DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYFILEUSERPOWER) {

				HashMap<String, Object> map = (HashMap<String, Object>) evt.response;
				String requestFlag = (String) map.get("requestFlag");
				// Only responses whose requestFlag equals REQUESTFLAG_FILEPOWER_CHAT, ignoring
				// case, are handled, so file-power replies tagged for other screens are dropped.
				// An empty or missing flag is dropped too.
				if (TextUtils.isEmpty(requestFlag)) {
					return;
				}

				if (!requestFlag.equalsIgnoreCase(FolderContants.REQUESTFLAG_FILEPOWER_CHAT)) {
					return;
				}

				List<WpFilePower> powers = (List<WpFilePower>) map.get("power");
				List<MpRoleUserV> deptPower = (List<MpRoleUserV>) map.get("deptPower");
				List<MpRoleUserV> orgPower = (List<MpRoleUserV>) map.get("orgPower");
				WpFilesData wpFilesData = (WpFilesData) map.get("file");
				// The file's creator always opens it. Otherwise fileType "2" opens when this
				// response's deptPower is non-empty, and fileType "3" opens when its orgPower is
				// non-empty. Every other case falls back to the per-file powers; for example,
				// fileType "3" with an empty orgPower goes to checkePowerBy. The file is opened
				// with the mContext field set by the latest bind.
				if (wpFilesData != null) {
					if (wpFilesData.createdBy == VPClient.getUserId()) {
						toReadOnLineActivity(wpFilesData, mContext);
					} else if (wpFilesData.fileType.equalsIgnoreCase("2")) {
						if (deptPower != null && deptPower.size() > 0) {
							toReadOnLineActivity(wpFilesData, mContext);
						} else {
							this.checkePowerBy(powers, wpFilesData);
						}
					} else if (wpFilesData.fileType.equalsIgnoreCase("3")) {
						if (orgPower != null && orgPower.size() > 0) {
							toReadOnLineActivity(wpFilesData, mContext);
						} else {
							this.checkePowerBy(powers, wpFilesData);
						}
					} else {
						this.checkePowerBy(powers, wpFilesData);
					}
				}
			} else if (evt.what == DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYPOWERBYUSER) {
				//获取文件夹权限
				HashMap<String, Object> map = (HashMap<String, Object>) evt.response;
				// A null or empty map keeps the previous field values.
				if (map != null && map.size() > 0) {
					deptPower = (List<MpRoleUserV>) map.get("deptPower");
					orgPower = (List<MpRoleUserV>) map.get("orgPower");
				}
			}
		}
	}

	/**
	 * Opens the file when at least one non-null entry has powerType "1", ignoring case. An empty
	 * list, or a list with no such entry, shows the netdic_have_no_power_to_read toast instead.
	 */
	private void checkePowerBy(List<WpFilePower> powers, WpFilesData wpFilesData) {
		boolean hasRead = false;
		if (powers.size() > 0) {
			for (WpFilePower power : powers) {
				if (power != null && power.powerType.equalsIgnoreCase("1")) {
					hasRead = true;
				}
			}
			if (!hasRead) {
				ToastUtils.showShortToastCenter(mContext.getString(com.dorlaria.netdisc.R.string.netdic_have_no_power_to_read));
			} else {
				toReadOnLineActivity(wpFilesData, mContext);
			}
		} else {
			ToastUtils.showShortToastCenter(mContext.getString(com.dorlaria.netdisc.R.string.netdic_have_no_power_to_read));
		}
	}

	private void toReadOnLineActivity(WpFilesData wpFilesData, Context mContext) {
		// With an HTML path the file is viewed in NetdicOnLineActivity. Otherwise a DocNetdicBean
		// is built from the file record, with the id and size turned into strings, and passed to
		// DocNetdicDownActivity with isMessage set.
		if (!TextUtils.isEmpty(wpFilesData.fileHtmlPath)) {
			Intent intent = new Intent(mContext, NetdicOnLineActivity.class);
			intent.putExtra("fileHtmlPath", wpFilesData.fileHtmlPath);
			mContext.startActivity(intent);
		} else {
			DocNetdicBean bean = new DocNetdicBean();
			bean.fId = "" + wpFilesData.fileId;
			bean.filePath = wpFilesData.filePath;
			bean.fName = wpFilesData.fileName;
			bean.fileSize = "" + wpFilesData.fileSize;
			Intent intent = new Intent(mContext, DocNetdicDownActivity.class);
			intent.putExtra("isMessage", true);
			intent.putExtra("bean", bean);
			mContext.startActivity(intent);

			// This toast is shown together with starting the download screen and uses the
			// netdic_net_is_not_right_to_read string.
			ToastUtils.showShortToastCenter(mContext.getString(com.dorlaria.netdisc.R.string.netdic_net_is_not_right_to_read));
		}
	}

	/**
	 * Keeps its own context and message, so a click uses what was bound when the listener was
	 * made, not the item's current mContext field.
	 */
	private class OnItemClickListener implements View.OnClickListener {
		private AbstractMsgHis his;
		private Context mContext;

		public OnItemClickListener(Context context, AbstractMsgHis his) {
			mContext = context;
			this.his = his;
		}

		@Override
		public void onClick(View v) {
			try {
				JSONObject joSummary = new JSONObject(his.messageContent);
				DocNetdicBean bean = new DocNetdicBean();
				// optString gives an empty string for a missing key, and fileSize is copied as
				// text. The JSON key "webPath", not "filePath", fills bean.filePath.
				bean.fId = joSummary.optString("fileId");
				bean.filePath = joSummary.optString("webPath");
				bean.fName = joSummary.optString("fileName");
				bean.fileSize = joSummary.optString("fileSize");
				Intent intent = new Intent(mContext, DocNetdicDownActivity.class);
				intent.putExtra("isMessage", true);
				intent.putExtra("bean", bean);
				mContext.startActivity(intent);
			} catch (Exception e) {
				// Invalid JSON in messageContent is only printed, so the tap opens nothing.
				e.printStackTrace();
			}
		}
	}

}
