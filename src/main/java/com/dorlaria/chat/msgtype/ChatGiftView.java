/*
 * Renders GIFT messages as a gift thumbnail and name, on the right when the current user sent
 * them. onBindViewHolder sets the shared header and read info, then initViewsAndBindData resets
 * the gift views. It looks the gift up in the gift cache by the id in attribute1. When found, it
 * loads the thumbnail and wires one listener that opens GiftShowActivity with the gift's gifUrl
 * and the message clientId. Tapping the state icon resends the message.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpGifts;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.lmgift.gift.GiftShowActivity;
import com.dorlaria.lmgift.utils.DataUtils;
import com.dorlaria.utils.CheckUtils;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;

public class ChatGiftView extends AbstractMsgChatItem {
    public static final String TAG = "ChatGiftView";


    @Override
    public boolean isSupport(int viewType) {
        return viewType == R.layout.item_chat_gift_left ||
                viewType == R.layout.item_chat_gift_right;
    }

    @Override
    public boolean isSupport(AbstractMsgHis bean) {
        if (bean != null && !StringUtils.isNullOrEmpty(bean.msgType)) {
            if (bean.msgType.equals("GIFT")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getViewType(AbstractMsgHis msgChatBean) {
        // The right layout is used only for a USER sender type in any case whose fromId equals the
        // logged-in user id.
        if (msgChatBean.fromType != null && msgChatBean.fromType.equalsIgnoreCase("USER") &&
                msgChatBean.fromId == VPClient.getUserId()) {
            return R.layout.item_chat_gift_right;
        } else {
            return R.layout.item_chat_gift_left;
        }
    }

    @Override
    public void onBindViewHolder(Context mContext, final RecyclerView.ViewHolder holder, int position,
                                 final AbstractMsgHis his, final IMsgTypeCallBack msgTypeCallBack) {
        // The parameter shadows the field, so the field is set explicitly; the gift listener's
        // toast reads the field.
        this.mContext = mContext;
        initBaseInfo(holder, his, position, msgTypeCallBack);
        initLayoutReadInfo(holder, his);

        initViewsAndBindData(holder.itemView, his);

        // Notifies the callback if present, then always resends the same bean with its clientId.
        holder.itemView.findViewById(R.id.img_chat_item_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (msgTypeCallBack != null) {
                    msgTypeCallBack.onReSendClickListener(his);
                }
                VPIMClient.getInstance().getMsgRequestManager().sendMessage(his, VPClient.getUserId(), his.clientId);
            }
        });
    }

    public void initViewsAndBindData(final View itemView, final AbstractMsgHis his) {
        // With no gift cache manager, nothing is reset or bound, so a recycled holder keeps
        // showing its previous gift.
        if (VPClient.getInstance().getGiftCacheManager() != null) {
            final RelativeLayout mGiftContentLayout = (RelativeLayout) itemView.findViewById(R.id.relative_gift_content);
            final ImageView mGiftIv = (ImageView) itemView.findViewById(R.id.img_gift);
            final TextView mGiftNameTv = (TextView) itemView.findViewById(R.id.txt_gift_target) == null ? null : (TextView) itemView.findViewById(R.id.txt_gift_name);
            final TextView mGiftTargetTv = (TextView) itemView.findViewById(R.id.txt_gift_target);
            // Views are reset before the lookup so a recycled holder never shows an earlier gift
            // when the lookup fails or finds nothing.
            mGiftTargetTv.setText("");
            mGiftIv.setImageResource(R.drawable.icon_gift_default);
            mGiftNameTv.setText("");
            mGiftContentLayout.setOnClickListener(null);
            mGiftIv.setOnClickListener(null);
            mGiftNameTv.setOnClickListener(null);

            try {

                if (CheckUtils.isLong(his.tagId)) {
                    long targetUserId = Long.parseLong(his.tagId);

                    // 查找目标用户的昵称
                    String targetNickName = DataUtils.getNameById(targetUserId);
                }

                // attribute1 holds the gift id. If it is null or non-numeric, parseLong throws.
                // The catch below then leaves the default image, an empty name and no click listeners.
                final MpGifts gifts = VPClient.getInstance().getGiftCacheManager().queryGiftById(Long.parseLong(his.attribute1));
                // A null result, meaning the id is not in the cache, keeps the default image, an
                // empty name and no listeners.
                if (gifts != null) {
                    ImageLoaderUtils.loadImageWithThumbnail(itemView.getContext(), mGiftIv, gifts.giftThumbnail, R.drawable.icon_gift_default, 0, 0);
                    // The name text comes from the message's displayText, not from the gift
                    // record.
                    mGiftNameTv.setText(his.displayText);

                    // One listener is shared by the layout, image and name, so tapping any of the
                    // three opens the gift display.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Connectivity is checked at tap time; when offline a toast is shown
                            // instead of opening the activity.
                            boolean isNetworkConnected = NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext());
                            if (!isNetworkConnected) {
                                Toast.makeText(mContext, VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork), Toast.LENGTH_SHORT).show();
                            } else {
                                // GiftShowActivity receives single-element lists: extra_url holds
                                // the gift's gifUrl and client_ids holds the message clientId.
                                Intent intent = new Intent(itemView.getContext(), GiftShowActivity.class);
                                ArrayList<String> urls = new ArrayList<>();
                                ArrayList<String> clientIds = new ArrayList<>();
                                urls.add(gifts.gifUrl);
                                clientIds.add(his.clientId);
                                intent.putExtra("extra_url", urls);
                                intent.putExtra("client_ids", clientIds);
                                itemView.getContext().startActivity(intent);
                            }
                        }
                    };

                    mGiftContentLayout.setOnClickListener(onClickListener);
                    mGiftIv.setOnClickListener(onClickListener);
                    mGiftNameTv.setOnClickListener(onClickListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens GiftShowActivity without the extras the tap listener adds. It relies on mContext
     * having been set by an earlier bind.
     */
    public void getGift() {
        Intent intent = new Intent(mContext, GiftShowActivity.class);
        mContext.startActivity(intent);
    }

}
