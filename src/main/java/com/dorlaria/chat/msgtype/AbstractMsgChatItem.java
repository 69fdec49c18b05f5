/*
 * Renders the parts that every chat message row shares: the date header, the sender avatar and its
 * click actions, the send-progress and error indicators, and the single-chat read label. init runs
 * first and may create a long-click handler by reflection from the config entries. onCreate and
 * onNotifyData store the context and the config map, and pull the read threshold out of that map.
 * Subclasses call initBaseInfo from their bind code; it shows the date and then branches on the
 * bean's moduleType to the single, group or public-account binder. mContext is shared by every
 * click listener and is cleared in onDestroy, so each listener checks it for null before acting.
 */
package com.dorlaria.chat.msgtype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.IWPTBean;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.chat.activity.ServiceNoChatInfoActivity;
import com.dorlaria.chat.bean.ChatConfigParams;
import com.dorlaria.chat.interfaces.IChatItemDetail;
import com.dorlaria.chat.interfaces.IChatMsgLongClick;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.chat.util.TimeUtil;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.StringUtils;

import java.util.List;
import java.util.Map;

public abstract class AbstractMsgChatItem implements IChatItemDetail {

    protected Context mContext;
    /**
     * Entries exactly as passed to init; initManager scans them for the long-click handler entry.
     */
    protected List<ChatConfigParams> configParams;
    protected IChatMsgLongClick iChatMsgLongClick = null;
    /**
     * Map supplied by onCreate or onNotifyData; initConfig reads only its "readMsgStamp" key.
     */
    protected Map<String, Object> config = null;


    /**
     * Read-receipt threshold: an own single-chat message whose msgStamp is at or below this value
     * is labelled read. It stays 0 until a config carrying the key arrives.
     */
    protected long readMsgStamp = 0;


    @Override
    public void init(List<ChatConfigParams> configParams) {
        // The list is stored before initManager runs, so it is available even when no handler gets
        // created.
        this.configParams = configParams;
        initManager(configParams);
    }

    @Override
    public void onCreate(Context context, Map<String, Object> config) {
        // onCreate and onNotifyData do the same work: they replace the context and config, then
        // re-read the threshold so later binds use the new value.
        this.mContext = context;
        this.config = config;

        initConfig();
    }


    @Override
    public void onNotifyData(Context context, Map<String, Object> config) {
        this.mContext = context;
        this.config = config;

        initConfig();
    }


    protected void initConfig() {
        // A null or empty map keeps the previous readMsgStamp. A non-empty map without the key
        // resets it to 0. The (long) cast unboxes the stored Object and needs a Long; any other
        // type, such as an Integer, throws ClassCastException.
        if (config != null && config.size() != 0) {
            readMsgStamp=config.containsKey("readMsgStamp")?(long)config.get("readMsgStamp"):0;

        }
    }


    /**
     * Only entries named "ChatMsgLongClickManager" (case-insensitive) with a non-blank trimmed
     * value create a handler; if several match, the last one wins. Each entry needs a non-null
     * name, and a matching entry needs a non-null value, because getName() and getValue().trim()
     * are called directly.
     */
    protected void initManager(List<ChatConfigParams> configParams) {
        if (configParams != null && configParams.size() != 0) {
            for (int i = 0; i < configParams.size(); i++) {
                ChatConfigParams params = configParams.get(i);
                if (configParams.get(i).getName().equalsIgnoreCase("ChatMsgLongClickManager")) {
                    String value = configParams.get(i).getValue().trim();
                    if (!StringUtils.isNullOrEmpty(value)) {
                        iChatMsgLongClick = initIChatMsgLongClick(params);
                        continue;
                    }
                }

            }
        }
    }


    /**
     * Creates the handler by reflection. The named class must exist, have a public no-argument
     * constructor and implement IChatMsgLongClick. Any failure is printed and null is returned, so
     * long clicks stay unhandled rather than crashing.
     */
    private IChatMsgLongClick initIChatMsgLongClick(ChatConfigParams params) {

        IChatMsgLongClick iBase = null;

        if (params != null && !StringUtils.isNullOrEmpty(params.getName()) && !StringUtils.isNullOrEmpty(params.getValue())) {
            try {
                // the configured value is the implementing class name
                Class c = Class.forName(params.getValue().trim());
                iBase = (IChatMsgLongClick) c.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return iBase;
    }


    /**
     * Passes the row's data on to the configured handler. It does nothing when init found no
     * usable entry.
     */
    public void initLongClickListener(Context context, String chatType, long itemId, RecyclerView.ViewHolder view, View anchorView, int position, AbstractMsgHis bean, IMsgTypeCallBack iMsgTypeCallBack) {
        if (iChatMsgLongClick != null) {
            iChatMsgLongClick.init(context, chatType, itemId, view, anchorView, position, bean, iMsgTypeCallBack);
        }
    }


    protected void setAvatar(ImageView myAvatar, String url) {

        ImageLoaderUtils.loadAvatar(mContext, myAvatar, url);
    }

    @Override
    public boolean isDefaultLayout() {
        return false;
    }


    /**
     * The date shows only for the exact, case-sensitive value "Y"; any other value or null hides
     * the TextView.
     */
    public void showDate(AbstractMsgHis bean, TextView tvTime) {
        if (bean.isShowDate != null && bean.isShowDate.equals("Y")) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(TimeUtil.getChatItemDate(bean.sendDate));
        } else {
            tvTime.setVisibility(View.GONE);
        }

    }

    /**
     * Only messages the current user sent show state. Every other row, and every null or unknown
     * state, hides both views so a recycled row does not keep stale indicators. PENDING shows the
     * progress view, ERROR shows the error icon and NORMAL shows neither.
     */
    protected void showState(AbstractMsgHis bean, View pbSendingView, View imgSendingErrorView) {

        if (bean != null && bean.fromType != null && bean.fromType.equalsIgnoreCase("USER") && bean.fromId == VPClient.getUserId()) {
            // bubble state
            if (bean.sendState != null) {
                // a pending message that is no longer queued for sending has failed
                if (bean.sendState.equals("PENDING")
                        && !VPIMClient.getInstance().isPendingMsg(bean.clientId)) {
                    // This change is made on the bean itself, so later binds of the same object
                    // see ERROR without asking the client again.
                    bean.sendState = "ERROR";

                }

                if (bean.sendState.equals("PENDING")) {
                    pbSendingView.setVisibility(View.VISIBLE);
                    imgSendingErrorView.setVisibility(View.GONE);
                } else if (bean.sendState.equals("ERROR")) {
                    pbSendingView.setVisibility(View.GONE);
                    imgSendingErrorView.setVisibility(View.VISIBLE);
                } else if (bean.sendState.equals("NORMAL")) {
                    pbSendingView.setVisibility(View.GONE);
                    imgSendingErrorView.setVisibility(View.GONE);
                } else {
                    pbSendingView.setVisibility(View.GONE);
                    imgSendingErrorView.setVisibility(View.GONE);
                }

            } else {
                pbSendingView.setVisibility(View.GONE);
                imgSendingErrorView.setVisibility(View.GONE);
            }
        } else {
            pbSendingView.setVisibility(View.GONE);
            imgSendingErrorView.setVisibility(View.GONE);
        }
    }


    /**
     * bean must be an AbstractMsgHis or the cast throws ClassCastException. The row layout must
     * contain text_chat_item_time.
     */
    protected void initBaseInfo(RecyclerView.ViewHolder viewHolder, IWPTBean bean, int type, IMsgTypeCallBack iMsgTypeCallBack) {
        final AbstractMsgHis msgChatBean = (AbstractMsgHis) bean;
        View view = viewHolder.itemView;
        TextView tvTime = (TextView) view.findViewById(R.id.text_chat_item_time);

        showDate(msgChatBean, tvTime);

        initModuleBaseInfo(viewHolder, msgChatBean.moduleType, msgChatBean, type, iMsgTypeCallBack);

    }

    /**
     * The match ignores case. A null, empty or unrecognised moduleType leaves only the date bound.
     */
    private void initModuleBaseInfo(RecyclerView.ViewHolder viewHolder, String moduleType, AbstractMsgHis msgChatBean, int type, IMsgTypeCallBack iMsgTypeCallBack) {

        if (!StringUtils.isNullOrEmpty(moduleType)) {
            if (moduleType.equalsIgnoreCase("SINGLE")) {
                initSingleBaseType(viewHolder, moduleType, msgChatBean, type, iMsgTypeCallBack);
            } else if (moduleType.equalsIgnoreCase("GROUP")) {
                initGroupBaseType(viewHolder, moduleType, msgChatBean, type, iMsgTypeCallBack);
            } else if (moduleType.equalsIgnoreCase("PUBLICNO")) {
                initPublicNoBaseType(viewHolder, moduleType, msgChatBean, type, iMsgTypeCallBack);
            }

        }
    }


    /**
     * The user's own messages use the current user's avatar; others look up the sender's avatar by
     * fromId. Only own messages bind the state views, and tapping the error icon asks the callback
     * to resend this bean.
     */
    protected void initSingleBaseType(final RecyclerView.ViewHolder viewHolder, String moduleType, final AbstractMsgHis msgChatBean, int type, final IMsgTypeCallBack iMsgTypeCallBack) {
        View view = viewHolder.itemView;

        ImageView imgAvatar = (ImageView) view.findViewById(R.id.img_chat_item_avatar);


        if (msgChatBean.fromType != null && msgChatBean.fromType.equalsIgnoreCase("USER") && msgChatBean.fromId == VPClient.getUserId()) {
            setAvatar(imgAvatar, VPClient.getInstance().getCurrentUser().avatar);
        } else {
            setAvatar(imgAvatar, VPClient.getInstance().getUserInfoManager().getAvatar(msgChatBean.fromId));
        }

        imgAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mContext is null after onDestroy, so a tap that arrives after teardown is
                // ignored.
                if (mContext != null) {
                    VPClient.getInstance().toUserDetailActivity(mContext, "targetUserId", msgChatBean.fromId, "name", VPClient.getInstance().getUserInfoManager().getName(msgChatBean.fromId), "avatar",
                            VPClient.getInstance().getUserInfoManager().getAvatar(msgChatBean.fromId));
                }

            }
        });


        if (msgChatBean.fromType != null && msgChatBean.fromType.equalsIgnoreCase("USER") && msgChatBean.fromId == VPClient.getUserId()) {
            // bubble state
            showState(msgChatBean, view.findViewById(R.id.pb_chat_item_state), view.findViewById(R.id.img_chat_item_state));
            view.findViewById(R.id.img_chat_item_state).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (iMsgTypeCallBack != null) {
                        iMsgTypeCallBack.onReSendClickListener(msgChatBean);
                    }
                }
            });
        }
    }


    /**
     * Works like the single-chat binder, but rows from other senders also show the sender's name
     * and react to a long press on the avatar.
     */
    protected void initGroupBaseType(RecyclerView.ViewHolder viewHolder, String moduleType, final AbstractMsgHis msgChatBean, int type, final IMsgTypeCallBack iMsgTypeCallBack) {
        View view = viewHolder.itemView;
        ImageView imgAvatar = (ImageView) view.findViewById(R.id.img_chat_item_avatar);


        if (msgChatBean.fromType != null && msgChatBean.fromType.equalsIgnoreCase("USER") && msgChatBean.fromId == VPClient.getUserId()) {
            setAvatar(imgAvatar, VPClient.getInstance().getCurrentUser().avatar);
        } else {
            setAvatar(imgAvatar, VPClient.getInstance().getUserInfoManager().getAvatar(msgChatBean.fromId));
        }

        imgAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mContext != null) {
                    VPClient.getInstance().toUserDetailActivity(mContext, "targetUserId", msgChatBean.fromId, "name", VPClient.getInstance().getUserInfoManager().getName(msgChatBean.fromId), "avatar",
                            VPClient.getInstance().getUserInfoManager().getAvatar(msgChatBean.fromId));
                }

            }
        });


        if (msgChatBean.fromType != null && msgChatBean.fromType.equalsIgnoreCase("USER") && msgChatBean.fromId == VPClient.getUserId()) {
            // bubble state
            showState(msgChatBean, view.findViewById(R.id.pb_chat_item_state), view.findViewById(R.id.img_chat_item_state));
            view.findViewById(R.id.img_chat_item_state).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (iMsgTypeCallBack != null) {
                        iMsgTypeCallBack.onReSendClickListener(msgChatBean);
                    }
                }
            });
        } else {
            TextView tvName = (TextView) view.findViewById(R.id.tv_msg_item_chat_name);

            // This check is case-sensitive, unlike the dispatch in initModuleBaseInfo. A
            // moduleType of "GROUP" always reaches the name branch; only an exact "SINGLE" from
            // another caller hides it.
            if (!msgChatBean.moduleType.equals("SINGLE")) {
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(VPClient.getInstance().getUserInfoManager().getName(msgChatBean.fromId));
            } else {
                tvName.setVisibility(View.GONE);
            }
            imgAvatar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (iMsgTypeCallBack != null)
                        iMsgTypeCallBack.onAvatarLongClickListener(msgChatBean);
                    // Returning true marks the long press as handled, even when there is no
                    // callback, so Android does not also fire the avatar's click.
                    return true;
                }
            });
        }
    }


    protected void initPublicNoBaseType(RecyclerView.ViewHolder viewHolder, String moduleType, final AbstractMsgHis msgChatBean, int type, final IMsgTypeCallBack iMsgTypeCallBack) {


        // The public account is the other party: for an outgoing message it is toId, and for an
        // incoming one it is fromId. For example, the user sending to account 55 gives appId 55.
        long appId = 0;
        if (msgChatBean.fromType != null && msgChatBean.fromType.equalsIgnoreCase("USER") && msgChatBean.fromId == VPClient.getUserId()) {
            appId = msgChatBean.toId;
        } else {
            appId = msgChatBean.fromId;
        }
        MpAppHisV app = DbOperationUtils.getMpAppHisV(appId);
        View view = viewHolder.itemView;

        ImageView imgAvatar = (ImageView) view.findViewById(R.id.img_chat_item_avatar);


        if (msgChatBean.fromType != null && msgChatBean.fromType.equalsIgnoreCase("USER") && msgChatBean.fromId == VPClient.getUserId()) {
            setAvatar(imgAvatar, VPClient.getInstance().getCurrentUser().avatar);
        } else {
            // The default public-account drawable is passed to loadAvatar. The load is attempted
            // only when a DbOperationUtils record exists for appId.
            if (app != null) {
                ImageLoaderUtils.loadAvatar(mContext, imgAvatar, app.appLogo, R.drawable.default_avatar_publicno);
            }

        }

        // A final copy is needed because the anonymous listener below can capture only final
        // locals.
        final long appIdCopy = appId;
        imgAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mContext != null) {

                    if (msgChatBean.fromType != null && msgChatBean.fromType.equalsIgnoreCase("USER") && msgChatBean.fromId == VPClient.getUserId()) {

                        VPClient.getInstance().toUserDetailActivity(mContext, "targetUserId", msgChatBean.fromId, "name", VPClient.getInstance().getUserInfoManager().getName(msgChatBean.fromId), "avatar",
                                VPClient.getInstance().getUserInfoManager().getAvatar(msgChatBean.fromId));

                    } else {
                        // Opens the public account's info screen for appIdCopy with request code
                        // 103. The cast requires mContext to be an Activity.
                        Intent intent = new Intent(mContext, ServiceNoChatInfoActivity.class);
                        intent.putExtra("id",appIdCopy);
                        ((Activity)mContext).startActivityForResult(intent,103);
                    }

                }

            }
        });


        if (msgChatBean.fromType != null && msgChatBean.fromType.equalsIgnoreCase("USER") && msgChatBean.fromId == VPClient.getUserId()) {

            // bubble state
            showState(msgChatBean, view.findViewById(R.id.pb_chat_item_state), view.findViewById(R.id.img_chat_item_state));
            view.findViewById(R.id.img_chat_item_state).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (iMsgTypeCallBack != null) {
                        iMsgTypeCallBack.onReSendClickListener(msgChatBean);
                    }

                }
            });
        }
    }


    @Override
    public void onStop() {

    }

    /**
     * The context is cleared here, which is why every listener checks mContext before using it.
     */
    @Override
    public void onDestroy() {
        mContext = null;
    }

    @Override
    public void onResume() {

    }

    /**
     * Binds the label only when read receipts are enabled, the message is the user's own,
     * moduleType is set and the layout has text_chat_item_read. Only SINGLE rows change. The label
     * reads read when readMsgStamp >= msgStamp: with a threshold of 120, msgStamp 118 reads as
     * read and 125 as unread.
     */
    public void initLayoutReadInfo(RecyclerView.ViewHolder viewHolder, AbstractMsgHis msgChatBean) {

        if(viewHolder!=null&&msgChatBean!=null&&msgChatBean.moduleType!=null&& AppConfigConstance.isSingleChatMsgRead&&msgChatBean.fromType!=null && msgChatBean.fromType.equalsIgnoreCase("USER")
                && msgChatBean.fromId == VPClient.getUserId()&&viewHolder.itemView.findViewById(R.id.text_chat_item_read)!=null) {

            TextView tvRead = (TextView) viewHolder.itemView.findViewById(R.id.text_chat_item_read);

            if (msgChatBean.moduleType.equalsIgnoreCase("SINGLE")) {
                if (!msgChatBean.sendState.equalsIgnoreCase("NORMAL")) {
                    // INVISIBLE rather than GONE keeps the label's space in the layout until the
                    // message reaches NORMAL.
                    tvRead.setVisibility(View.INVISIBLE);
                } else {
                    tvRead.setVisibility(View.VISIBLE);
                }
                tvRead.setTextColor(mContext.getResources().getColor(R.color.white));
                if (readMsgStamp >= msgChatBean.msgStamp) {
                    tvRead.setBackgroundResource(R.drawable.shape_msg_read_single_chat);
                    tvRead.setText(mContext.getString(R.string.msg_read_single_chat));
                } else {
                    tvRead.setBackgroundResource(R.drawable.shape_msg_unread_single_chat);
                    tvRead.setText(mContext.getString(R.string.msg_unread_single_chat));
                }
            }
        }
    }


}
