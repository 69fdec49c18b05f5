/*
 * Base for the rows of a message list. Subclasses pick a left or right layout for each message,
 * then call initBaseInfo to fill the shared parts: the date header, the avatar with its profile
 * link, and either the send-state icons or the sender name. They call initLongClick to attach an
 * item menu, and the chosen item comes back through the subclass's onClick. Positions registered
 * through addPosition are kept in listPostition for subclasses to look up. mContext is set when a
 * subclass builds a view and is cleared in onDestroy, so handlers that can run after teardown
 * check it first.
 */
package com.dorlaria.circle.msgtype;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.IWPTBean;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.adapter.ViewHolder;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.TimeUtil;
import com.dorlaria.circle.interfaces.ICircleItemDetail;
import com.dorlaria.circle.interfaces.ICircleTypeCallBack;
import com.dorlaria.circle.interfaces.IItemClickListener;
import com.dorlaria.contact.activity.UserDetailActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCircleItem implements ICircleItemDetail, IItemClickListener {
    /**
     * Filled by addPosition in call order. Both subclasses read index 0 for rows from others and
     * index 1 for the user's own rows, so entries must be added in that order.
     */
    protected List<Integer> listPostition = new ArrayList<>();
    /**
     * Must be set by the subclass before initBaseInfo runs, because setAvatar loads through it.
     */
    protected Context mContext;

    protected void setAvatar(ImageView img, String uri) {
        // The default avatar is used both while loading and when the load fails, so a null or
        // broken uri still shows an image. The disk cache keeps the transformed result.
        Glide.with(mContext).load(uri).asBitmap().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).diskCacheStrategy(DiskCacheStrategy.RESULT).into(img);
    }

    @Override
    public boolean isDefaultLayout() {
        return false;
    }

    /**
     * 显示时间
     *
     * @param bean
     * @param tvTime
     */
    public void showDate(AbstractMsgHis bean, TextView tvTime) {

        // Only the exact string "Y" shows the time. Null or any other value sets the view to GONE,
        // so a time shown earlier in this view does not remain.
        if (bean.isShowDate != null && bean.isShowDate.equals("Y")) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(TimeUtil.getChatItemDate(bean.sendDate));
        } else {
            tvTime.setVisibility(View.GONE);
        }
    }

    /**
     * 显示自己发送消息的发送中/失败状态
     */
    protected void showState(AbstractMsgHis bean, View imgSending, View imgError) {

        // Status icons apply only to messages sent by the current user. Every other path hides
        // both icons.
        if (bean != null && bean.fromId == VPClient.getUserId()) {

            if (bean.sendState != null) {
                if (bean.sendState.equals("PENDING")) {
                    // A message still marked PENDING that the IM client no longer tracks as
                    // pending is downgraded to ERROR on the bean itself. The row then shows the
                    // error icon, and the changed state stays on the object.
                    if (!VPIMClient.getInstance().isPendingMsg(bean.clientId)) {
                        bean.sendState = "ERROR";
                    }
                }

                if (bean.sendState.equals("PENDING")) {
                    imgSending.setVisibility(View.VISIBLE);
                    imgError.setVisibility(View.GONE);
                } else if (bean.sendState.equals("ERROR")) {
                    imgSending.setVisibility(View.GONE);
                    imgError.setVisibility(View.VISIBLE);
                } else if (bean.sendState.equals("NORMAL")) {
                    imgSending.setVisibility(View.GONE);
                    imgError.setVisibility(View.GONE);
                } else {
                    imgSending.setVisibility(View.GONE);
                    imgError.setVisibility(View.GONE);
                }
            } else {
                imgSending.setVisibility(View.GONE);
                imgError.setVisibility(View.GONE);
            }
        } else {
            imgSending.setVisibility(View.GONE);
            imgError.setVisibility(View.GONE);
        }
    }


    @Override
    public void addPosition(int position) {
        // Guards against a null list. Duplicates are not filtered, so repeated calls without
        // clearPositions change which values sit at index 0 and 1.
        if (listPostition == null) {
            listPostition = new ArrayList<>();
        }
        listPostition.add(position);
    }

    @Override
    public void clearPositions() {
        if (listPostition == null) {
            listPostition = new ArrayList<>();
        } else {
            listPostition.clear();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // After this, the avatar click handler sees the null context and does nothing.
        mContext = null;
    }

    @Override
    public String getDisplayTextPrefixStr() {
        return "";
    }


    /**
     * 显示弹出
     *
     * @param con
     * @param items
     * @param listener
     */
    protected void showLongClickDailog(Context con, String[] items, final IItemClickListener listener, final int posInHisList, final IWPTBean msgChatBean, final ICircleTypeCallBack callBack) {

        // A null or empty item list builds no dialog.
        if (items == null || items.length == 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setTitle("");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int pos) {
                if (listener != null) {
                    // pos is the index of the chosen entry within items. It is forwarded with the
                    // row's history position so the listener can map it to an action.
                    listener.onClick(pos, posInHisList, msgChatBean, callBack);
                }

            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Casts bean to AbstractMsgHis, so any other bean type throws ClassCastException. The state
     * views are looked up only for the user's own rows, and the name view only for rows from
     * others.
     */
    protected void initBaseInfo(ViewHolder viewHolder, final IWPTBean bean, final int position, final ICircleTypeCallBack msgTypeCallBack) {
        final AbstractMsgHis msgChatBean = (AbstractMsgHis) bean;
        TextView tvTime = (TextView) viewHolder.getView(R.id.text_circle_item_time);
        showDate(msgChatBean, tvTime);

        ImageView imgAvatar = (ImageView) viewHolder.getView(R.id.img_circle_item_avatar);

        // The user's own avatar comes from the current user object. Other avatars are resolved by
        // fromId through the user info manager.
        if (msgChatBean.fromId == VPClient.getUserId()) {
            setAvatar(imgAvatar, VPClient.getInstance().getCurrentUser().avatar);

        } else {
            setAvatar(imgAvatar, VPClient.getInstance().getUserInfoManager().getAvatar(msgChatBean.fromId));
        }

        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler can fire after onDestroy has cleared mContext. It also casts the
                // context to BaseActivity, so any other Context type throws ClassCastException.
                if (mContext != null) {
                    ((BaseActivity) mContext).toActivity(UserDetailActivity.class, 0, "targetUserId", msgChatBean.fromId,
                            "name", VPClient.getInstance().getUserInfoManager().getName(msgChatBean.fromId),
                            "avatar", VPClient.getInstance().getUserInfoManager().getAvatar(msgChatBean.fromId)
                    );
                }
            }
        });

        if (msgChatBean.fromId == VPClient.getUserId()) {
            showState(msgChatBean, viewHolder.getView(R.id.pb_chat_item_state), viewHolder.getView(R.id.img_chat_item_state));
            // Tapping the error icon only reports a resend to the callback here. Both subclasses
            // later set their own listener on this view, which replaces this one.
            viewHolder.getView(R.id.img_chat_item_state).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgTypeCallBack != null) {
                        msgTypeCallBack.onReSendClickListener(position, bean);
                    }
                }
            });
        } else {
            TextView tvName = (TextView) viewHolder.getView(R.id.tv_msg_item_chat_name);
            // Sender names appear for every moduleType except "SINGLE". A null moduleType throws
            // NullPointerException here.
            if (!msgChatBean.moduleType.equals("SINGLE")) {
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(VPClient.getInstance().getUserInfoManager().getName(msgChatBean.fromId));
            } else {
                tvName.setVisibility(View.GONE);
            }
        }

    }

    protected void initLongClick(final String[] items, final Context context, View contentView, final int position, final IWPTBean bean, final ICircleTypeCallBack msgTypeCallBack) {
        final AbstractMsgHis msgChatBean = (AbstractMsgHis) bean;

        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only messages in the NORMAL state get the menu. Pending, failed or stateless
                // messages ignore the long press.
                if (msgChatBean.sendState != null
                        && (msgChatBean.sendState.equals("NORMAL"))) {

                    showLongClickDailog(context, items, AbstractCircleItem.this, position, msgChatBean, msgTypeCallBack);
                }
                // Returns true in every case, so the long press is consumed even when no menu
                // opens.
                return true;
            }
        });
    }
}
