/*
 * Builds the long-press menu and runs its actions for chat messages of type WP_FILE. getClickMenu
 * offers two localized entries, download and view online. onClick lets the superclass handle the
 * chosen menu text first, then passes WP_FILE choices to onWpFileLongClickLisetener. That method
 * matches the text against the same string resources. Download builds a DocNetdicBean from the
 * message's JSON content and opens DocNetdicDownActivity; view online sends a file-permission
 * query for the file and the current user.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.manager.ChatMsgLongClickManager;
import com.dorlaria.netdisc.R;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.util.FolderContants;
import com.dorlaria.util.ToastUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.view.ui.DocNetdicDownActivity;

import java.util.Date;

import org.json.JSONObject;

public class ChatWPFileMsgLongClickManager extends ChatMsgLongClickManager {
    public ChatWPFileMsgLongClickManager() {
        super();
    }

    @Override
    protected String[] getClickMenu(String msgType, AbstractMsgHis msgChatBean) {
        // A permission query for the current user goes out each time the menu is built, before any
        // of the input checks below.
        VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYPOWERBYUSER, new Object[]{"userId", VPClient.getUserId()});
        String[] menus = null;
        long userId = VPClient.getUserId();
        // Returns a null menu when the type is empty, the bean is null, the user id is 0 or the
        // send state is unset, so callers must accept null.
        if (StringUtils.isNullOrEmpty(msgType) || msgChatBean == null || userId == 0 || msgChatBean.sendState == null) {
            return menus;
        }

        Date now = new Date();
        long distance = now.getTime() - msgChatBean.sendDate.getTime() - diffTime; //判断是否超过10分钟
        boolean isEdit = distance < 0;
        // The menu order is download, then view online. The action is chosen by comparing menu
        // text, so these resource strings must match the ones compared in
        // onWpFileLongClickLisetener. Any other message type gets a null menu.
        if (msgType.equalsIgnoreCase("WP_FILE")) {
            menus = new String[]{mContext.getString(R.string.netdic_bottom_pop_donw) , //下载
                    mContext.getString(R.string.netdic_bottom_pop_read_on_line)}; //在线查看
        }
        return menus;
    }

    @Override
    public void onClick(Context con, String msgType, RecyclerView.ViewHolder viewHolder, String menu, AbstractMsgHis msgChatBean, IMsgTypeCallBack iMsgTypeCallBack) {
        super.onClick(con, msgType, viewHolder, menu, msgChatBean, iMsgTypeCallBack);
        if (msgType.equalsIgnoreCase("WP_FILE")) {
            onWpFileLongClickLisetener(con, viewHolder, menu, msgChatBean, iMsgTypeCallBack);
        }
    }

    protected void onWpFileLongClickLisetener(Context con, RecyclerView.ViewHolder viewHolder, String menu, AbstractMsgHis msgChatBean,
                                              final IMsgTypeCallBack iMsgTypeCallBack) {
        if (menu.equalsIgnoreCase(con.getResources().getString(R.string.netdic_bottom_pop_donw))) {  //下载
            // Download only proceeds when a callback is supplied; the callback itself is not
            // invoked on this path.
            if (iMsgTypeCallBack != null) {
                try {
                    // messageContent must be a JSON object. A parse failure is caught below and
                    // only printed, so no activity opens. optString gives "" for any missing key.
                    JSONObject messageContent = new JSONObject(msgChatBean.messageContent);
                    DocNetdicBean bean = new DocNetdicBean();
                    bean.fId = messageContent.optString("fileId");
                    bean.filePath = messageContent.optString("webPath");
                    bean.fName = messageContent.optString("fileName");
                    bean.fileSize = messageContent.optString("fileSize");
                    Intent intent = new Intent(mContext, DocNetdicDownActivity.class);
                    // The activity receives the bean built from the message fields plus an
                    // isMessage flag set to true.
                    intent.putExtra("isMessage", true);
                    intent.putExtra("bean", bean);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (menu.equalsIgnoreCase(con.getResources().getString(R.string.netdic_bottom_pop_read_on_line))) {  //在线查看
            try {
                // A toast is shown when no network is detected; execution continues to the request
                // below either way.
                if (!NetworkUtils.checkNet(con)) {
                    ToastUtils.showShortToastCenter(con.getResources().getString(R.string.netdic_netdic_is_not_good));
                }
                JSONObject messageContent = new JSONObject(msgChatBean.messageContent);
                // Request arguments alternate key and value: the fileId from the message content,
                // the current user id, and an empty fileType.
                VPClient.sendRequest(FolderContants.REQUESTFLAG_FILEPOWER_CHAT, DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYFILEUSERPOWER, new Object[]{"fileId", messageContent.optString("fileId"), "userId", VPClient.getUserId(), "fileType", ""});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
