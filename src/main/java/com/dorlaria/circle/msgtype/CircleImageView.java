/*
 * Renders image messages. createView parses the message content as JSON to get a clientId, an
 * optional pixel size and a web path; it then sizes the image view and loads either the sender's
 * local copy or the remote image. Tapping the image starts ChatImageShowActivty with the chosen
 * path as the "url" extra. Tapping the error icon re-queues the stored file record for upload and
 * marks the message pending again, and a delete chosen from the long-press menu is routed back to
 * the callback through onClick.
 */
package com.dorlaria.circle.msgtype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.IWPTBean;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.activity.ChatImageShowActivty;
import com.dorlaria.chat.adapter.ViewHolder;
import com.dorlaria.chat.bean.ChatConfigParams;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.circle.interfaces.ICircleTypeCallBack;
import com.dorlaria.file.UploadQueueMgr;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

import org.json.JSONObject;

public class CircleImageView extends AbstractCircleItem {
    private List<ChatConfigParams> configParams;
    /**
     * Reset for each row built, so the click handlers below copy it into a final local instead of
     * reading this shared field later.
     */
    String clientId = null;

    @Override
    public int getLayouId(IWPTBean bean) {
        AbstractMsgHis msgChatBean = (AbstractMsgHis) bean;
        // Messages from others use the left layout and the user's own use the right one.
        // getPosition and getViewCount follow this two-way split.
        return msgChatBean.fromId != VPClient.getUserId() ? R.layout.item_chat_pic_left : R.layout.item_chat_pic_right;
    }

    @Override
    public View createView(final Context con, final int position, View convertView, ViewGroup parent, final IWPTBean bean, final ICircleTypeCallBack msgTypeCallBack) {
        mContext = con;
        final AbstractMsgHis msgChatBean = (AbstractMsgHis) bean;
        final ViewHolder viewHolder = ViewHolder.get(con, convertView, parent, getLayouId(bean), position);
        initBaseInfo(viewHolder, bean, position, msgTypeCallBack);
        // Index 1 is delete, which is the index checked in onClick.
        String[] items = new String[]{mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_delete)};
        initLongClick(items, con, viewHolder.getView(R.id.img_chat_item_content), position, msgChatBean, msgTypeCallBack);
        ImageView imgContent = (ImageView) viewHolder.getView(R.id.img_chat_item_content);
        String path = "";
        // Cleared so that a failed parse cannot leave the previous row's id behind.
        clientId = null;
        try {
            JSONObject joSummary = new JSONObject(msgChatBean.messageContent);
            // getString throws when clientId is absent. That skips sizing and path selection and
            // leaves path empty.
            clientId = joSummary.getString("clientId");

            int width;
            int height = 0;
            if (joSummary.has("width")) {
                int widthPic = joSummary.getInt("width");
                int widthScreen = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                // The width is capped at half the screen, and the height is scaled by the same
                // ratio. Example: on a 1080-wide screen, an 800x600 picture gets width 540 and
                // height 540*600/800 = 405, while a 300x200 picture keeps 300x200.
                width = widthPic > widthScreen / 2 ? widthScreen / 2 : widthPic;
                if (joSummary.has("height")) {
                    height = joSummary.getInt("height");
                    // A nonzero width implies widthPic is nonzero, so this check guards the
                    // division. With width 0 the raw height is kept, and without a height key the
                    // height stays 0.
                    if (width != 0) {
                        height = width * height / widthPic;
                    }

                }
                //设置图片的宽高
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgContent.getLayoutParams();
                lp.width = width;
                lp.height = height;
                imgContent.setLayoutParams(lp);
            }

            MpPhysicalFiles file = null;
            if (!TextUtils.isEmpty(clientId)) {
                file = DbOperationUtils.getMpPhysicalFilesByClientId(clientId);
            }

            if (file != null && msgChatBean.fromId == VPClient.getUserId()) {
                if (!TextUtils.isEmpty(file.localPath)) {
                    path = "file://" + file.localPath;
                } else if (!TextUtils.isEmpty(file.webPath)) {
                    path = file.webPath;
                } else {
                    path = joSummary.getString("webPath");
                }
            } else {
                path = joSummary.getString("webPath");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After a parse failure, path may still be empty and is passed on as it is.
        ImageLoaderUtils.loadImage(mContext, imgContent, path);
        // Copied into finals for the click handlers, since the clientId field is overwritten when
        // the next row is built.
        final String imgPath = path;
        final String itemClientId = clientId;


        imgContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(con, ChatImageShowActivty.class);
                intent.putExtra("url", imgPath);
                ((Activity) con).startActivity(intent);

            }
        });

        // Replaces the resend listener set in initBaseInfo. Nothing happens without a clientId or
        // a stored file record. Otherwise the callback is told first, then the message is
        // registered with the upload receiver and marked pending, so showState keeps it PENDING
        // instead of downgrading it to ERROR. Finally the file is queued for upload.
        viewHolder.getView(R.id.img_chat_item_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(itemClientId)) {
                    MpPhysicalFiles file = DbOperationUtils.getMpPhysicalFilesByClientId(itemClientId);
                    if (file != null) {
                        if (msgTypeCallBack != null) {
                            msgTypeCallBack.onReSendClickListener(position, bean);
                        }
                        VPClient.getInstance().getUploadFileReceiveManager().addFileMsgInfo(itemClientId, msgChatBean, msgChatBean.moduleType);
                        VPIMClient.getInstance().addPendingMsg(msgChatBean.clientId);
                        UploadQueueMgr.getIntance().addPendingFile(file);
                    }
                }

            }
        });

        return viewHolder.getConvertView();
    }

    @Override
    public void init(List<ChatConfigParams> configParams) {
        this.configParams = configParams;
    }

    @Override
    public int getViewCount() {
        return 2;
    }


    @Override
    public void onBindViewHolder(Context context, RecyclerView.ViewHolder holder, int position, AbstractMsgHis his, ICircleTypeCallBack typeCallBack) {

    }

    @Override
    public boolean isSupport(IWPTBean bean) {
        AbstractMsgHis msgChatBean = (AbstractMsgHis) bean;
        // A null msgType throws NullPointerException.
        return msgChatBean.msgType.equals("IMAGE");
    }

    @Override
    public int getPosition(IWPTBean bean) {
        AbstractMsgHis msgChatBean = (AbstractMsgHis) bean;
        // Index 0 serves rows from others and index 1 serves the user's own rows. Both entries
        // must be registered first, otherwise get throws IndexOutOfBoundsException.
        return msgChatBean.fromId != VPClient.getUserId() ? listPostition.get(0) : listPostition.get(1);
    }

    @Override
    public int getViewType(AbstractMsgHis his) {
        return 0;
    }

    @Override
    public void onClick(int posInClickList, int posInHisList, IWPTBean bean, ICircleTypeCallBack callback) {

        // Only the delete entry acts here. It passes the history position and bean to the
        // callback.
        if (posInClickList == 1) {//删除

            if (callback != null) {
                callback.onDeleteMsgHis(posInHisList, bean);
            }
        }
    }

}
