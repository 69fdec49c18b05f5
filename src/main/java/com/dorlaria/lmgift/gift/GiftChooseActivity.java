/*
 * Shows a grid of gifts that the current user can send in a single or group chat, along with the
 * current point balance. onCreate reads the target id and module type, then requests the gift
 * list; onResume refreshes the balance each time. Server replies arrive through the methods
 * registered per request code, and they fill mpGifts and point. The adapter tracks one highlighted
 * gift. The send button checks its price against point, then either sends it straight away for
 * SINGLE or, for GROUP, first picks a member whose result comes back in onActivityResult.
 */
package com.dorlaria.lmgift.gift;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGifts;
import com.dorlaria.beans.gen.MpGiftsSendHis;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.chat.activity.GroupMemberListActivity;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.AlertUtils;
import com.dorlaria.utils.CheckUtils;
import com.dorlaria.utils.DecimalUtils;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.IntentManager;
import com.dorlaria.utils.RequestNetChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftChooseActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "GiftChooseActivity";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_MODULE_TYPE = "module_type";
    public static final String EXTRA_GIFT_ID = "gift_id";
    /**
     * Sent with the member-list request and checked in onActivityResult.
     */
    public static final int REQUEST_CODE_CHOOSE_PERSON = 10006;
    TextView mChoosePersonTxt;
    private long targetId;// 目标id,同样一个变量,单聊的时候值为目标id,群聊的时候值为群id
    private String moduleType;// 当前聊天类型: SINGLE 单聊, GROUP 群聊
    GiftChooseAdapter mAdapter;
    RecyclerView recyclerView;
    TextView mPointBalanceTv;
    TextView mRechargeTxt;
    /**
     * Backing list for the adapter; it is created in onCreate before the first layout pass calls
     * getItemCount, and filled by queryGiftsSuccess.
     */
    private List<MpGifts> mpGifts;
    // 我拥有的礼物金额
    private double point;
    /**
     * Set in onCreate and cleared again in finish.
     */
    public static android.app.Activity staticActivity;
    private Controller controller;
    private String groupType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_choose);
        // Created before bindListener, whose GROUP branch calls controller.queryMembers.
        controller = new Controller();
        getIntentData();
        // Views must be found before initData and bindListener use them.
        findViews();
        initData();
        bindListener();
        mpGifts = new ArrayList<>();
        controller.switchComponentStatus();
        controller.queryGifts();
        staticActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume, so coming back from the recharge screen shows the new
        // balance.
        controller.queryPointBalance();
    }

    public void getIntentData() {
        Intent intent = getIntent();
        // A missing id gives 0.
        targetId = intent.getLongExtra(EXTRA_ID, 0);
        moduleType = intent.getStringExtra(EXTRA_MODULE_TYPE);
    }

    public void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRechargeTxt = (TextView) findViewById(R.id.txt_recharge);
        mChoosePersonTxt = (TextView) findViewById(R.id.txt_choose_person);
        mPointBalanceTv = (TextView) findViewById(R.id.txt_point_balance);
    }

    public void initData() {
        // Four gifts per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.addItemDecoration(new GiftDecoration());
        mAdapter = new GiftChooseAdapter(this);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * For SINGLE the send button gets its listener here; for GROUP queryMembers attaches it after
     * loading the group record; for any other type it gets no listener.
     */
    public void bindListener() {
        mRechargeTxt.setOnClickListener(this);
        if ("SINGLE".equals(moduleType)) {
            mChoosePersonTxt.setOnClickListener(this);
        } else if ("GROUP".equals(moduleType)) {
            controller.queryMembers();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_recharge) {
            controller.recharge();
        } else if (v.getId() == R.id.txt_choose_person) {
            // 赠送礼物
            if (!CheckUtils.checkIfListValid(mpGifts)) {
                Toast.makeText(this, R.string.alert_no_gift, Toast.LENGTH_SHORT).show();
                return;
            }
            // 校验金额
            final MpGifts gift = mpGifts.get(mAdapter.getOriginalPos());
            // The price is cast to int and compared with the parsed balance: price 30.0 against
            // balance 25.5 gives 30 > 25.5, so the dialog offers a recharge instead.
            int totalChoosedPoint = (int) gift.giftPrice;
            if (totalChoosedPoint > point) {
                AlertUtils.alertDialogWithYesAndNo(this, getString(R.string.alert_not_enough_money), getString(R.string.ok),
                        getString(R.string.get_money), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IntentManager.WalletManager.intentToRecharge(GiftChooseActivity.this);
                            }
                        });
            } else {
                // SINGLE asks for confirmation and sends; GROUP opens the member list, and sending
                // continues in onActivityResult.
                if ("SINGLE".equals(moduleType)) {
                    AlertUtils.alertDialogWithYesAndNo(this, getString(R.string.alert_gift_send), getString(R.string.shop_cancel_tip),
                            getString(R.string.shop_confirm_tip), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    controller.sendSingleGift(gift);
                                }
                            });
                } else if ("GROUP".equals(moduleType)) {
                    // 跳转到群联系人列表
                    toActivity(GroupMemberListActivity.class, REQUEST_CODE_CHOOSE_PERSON, "groupId", targetId, "isSelect", false, "isShowCurrentUser", false, "type", GroupMemberListActivity.TYPE_AT, "title", getString(R.string.group_numbers));
                }
            }
        }
    }

    @Override
    public void finish() {
        // Clears the static reference before the activity closes.
        staticActivity = null;
        super.finish();
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(521, "queryGiftsSuccess");
        requestErrorListener.put(521, "queryGiftsFail");
        requestCompleteListener.put(492, "accountBalanceSuccess");
        requestErrorListener.put(492, "accountBalanceFail");
        requestCompleteListener.put(522, "sendSingleGiftSuccess");
        requestErrorListener.put(522, "sendSingleGiftFail");
    }

    public void queryGiftsSuccess(HashMap<String, Object> result) {
        // Appends to mpGifts; the list is requested only once, from onCreate.
        List<MpGifts> mpGiftes = (List<MpGifts>) result.get("gifts");
        if (CheckUtils.checkIfListValid(mpGiftes)) {
            mpGifts.addAll(mpGiftes);
            mAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, R.string.alert_no_gift_can_send, Toast.LENGTH_SHORT).show();
        }
    }

    public void queryGiftsFail(RequestErrorEvent event) {
        RequestNetChecker.checkIsNetError(this, event);
    }

    public void accountBalanceSuccess(HashMap<String, Object> result) {
        // The raw amount is kept as text so setPoint can both parse it and display it unchanged.
        String availableAmount = result.get("availableAmount").toString();
        controller.setPoint(availableAmount);
    }

    public void accountBalanceFail(RequestErrorEvent event) {
        RequestNetChecker.checkLogNetError(this, event, 492);
    }

    public void sendSingleGiftSuccess(HashMap<String, Object> result) {
        // Hides the mask that either send method showed; the screen closes only when CheckUtils
        // accepts the response, otherwise it reports alert_gift_send_fail.
        hideMask();
        if (CheckUtils.checkRspIsSuccessAndHandleFail(this, result, R.string.alert_gift_send_fail, true)) {
            MpGiftsSendHis giftsSendHis = (MpGiftsSendHis) result.get("his");
            finish();
        }
    }

    public void sendSingleGiftFail(RequestErrorEvent event) {
        hideMask();
        RequestNetChecker.checkIsNetError(this, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null intent are checked; the chosen member arrives under
        // "member".
        if (REQUEST_CODE_CHOOSE_PERSON == requestCode && data != null) {
            final MpGroupMembers bean = (MpGroupMembers) data.getSerializableExtra("member");
            if (bean != null) {
                AlertUtils.alertDialogWithYesAndNo(this, getString(R.string.alert_gift_send), getString(R.string.shop_cancel_tip),
                        getString(R.string.shop_confirm_tip), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The gift is read when the user confirms, using whatever is
                                // highlighted at that moment.
                                MpGifts gift = mpGifts.get(mAdapter.getOriginalPos());
                                controller.sendGroupGift(gift, bean);
                            }
                        });
            }
        }

    }

    /**
     * Binds one grid cell: a thumbnail with a default icon, the gift name, and the price.
     */
    public class GiftChooseViewHolder extends RecyclerView.ViewHolder {
        TextView mGiftTv;
        ImageView mGiftIv;
        TextView mPriceTv;

        public GiftChooseViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        public void findViews(View itemView) {
            mGiftTv = (TextView) itemView.findViewById(R.id.txt_gift);
            mGiftIv = (ImageView) itemView.findViewById(R.id.img_gift);
            mPriceTv = (TextView) itemView.findViewById(R.id.txt_price);
        }

        public void bindData(MpGifts gifts) {
            ImageLoaderUtils.loadImageWithThumbnail(GiftChooseActivity.this, mGiftIv, gifts.giftThumbnail, R.drawable.icon_gift_default, 0, 0);
            mGiftTv.setText(gifts.giftName);
            String price = DecimalUtils.parsePrice(gifts.giftPrice);
            // The price is formatted by DecimalUtils and followed by the unit string.
            mPriceTv.setText(price + itemView.getResources().getString(R.string.base_unit));
        }
    }

    /**
     * Single-choice adapter over mpGifts; the highlighted row uses a rounded background, and every
     * other row gets the background saved from inflation.
     */
    public class GiftChooseAdapter extends RecyclerView.Adapter<GiftChooseViewHolder> {
        private LayoutInflater inflater;
        /**
         * Position of the highlighted gift, read by getOriginalPos; it starts at 0.
         */
        private int clickPosition = 0;
        private Drawable originalDrawable;

        public GiftChooseAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public GiftChooseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_gift_choose, parent, false);
            // Overwritten on each new row inflation and used to restore the look of rows that are
            // not highlighted.
            originalDrawable = view.getBackground();
            return new GiftChooseViewHolder(view);
        }

        public int getOriginalPos() {
            return clickPosition;
        }

        @Override
        public void onBindViewHolder(final GiftChooseViewHolder holder, final int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the tapped position and rebinds every row, so only that row keeps the
                    // highlight.
                    clickPosition = position;
                    notifyDataSetChanged();
                }
            });
            holder.bindData(mpGifts.get(position));
            if (clickPosition == position) {
                holder.itemView.setBackgroundResource(R.drawable.shape_rounded_gift_choosed);
            } else {
                holder.itemView.setBackgroundDrawable(originalDrawable);
            }
        }

        @Override
        public int getItemCount() {
            return mpGifts.size();
        }
    }

    /**
     * Builds and sends this screen's requests and updates the views from their results.
     */
    private class Controller {
        public void queryGifts() {
            // Exactly one of toUserId and groupId carries targetId, and the other stays 0: SINGLE
            // with target 42 sends toUserId 42 and groupId 0.
            long fromId = VPClient.getUserId();
            long toUserId = 0;
            long toGroup = 0;
            if ("SINGLE".equals(moduleType)) {
                toUserId = targetId;
            } else if ("GROUP".equals(moduleType)) {
                toGroup = targetId;
            } else {
                // An unknown module type shows a toast and sends no request.
                Toast.makeText(GiftChooseActivity.this, "未识别的module_Type:" + moduleType, Toast.LENGTH_SHORT).show();
                return;
            }
            VPClient.sendRequest(521, "fromUserId", fromId, "toUserId", toUserId, "groupId", toGroup);
        }

        public void queryPointBalance() {
            VPClient.sendRequest(492, "userId", VPClient.getUserId());
        }

        public void sendSingleGift(MpGifts gift) {
            // Shows the mask, which the 522 success or error handler hides; a single gift goes
            // with groupId 0.
            showMask();
            HashMap<String, Object> params = new HashMap<>();
            params.put("fromUserId", VPClient.getUserId());
            params.put("toUserId", targetId);
            params.put("groupId", 0);
            params.put("giftId", gift.giftId);
            params.put("moduleType", moduleType);
            params.put("clientType", "ALL");
            VPClient.sendRequest(522, params);
        }

        public void sendGroupGift(MpGifts gift, MpGroupMembers groupMembers) {
            showMask();
            HashMap<String, Object> params = new HashMap<>();
            params.put("fromUserId", VPClient.getUserId());
            // In a group the receiver is the member's sourceId, and the group id is targetId.
            params.put("toUserId", groupMembers.sourceId);
            params.put("groupId", targetId);
            params.put("giftId", gift.giftId);
            params.put("moduleType", moduleType);
            params.put("clientType", "ALL");
            VPClient.sendRequest(522, params);
        }


        /**
         * 根据不同类型的接口,切换不同的选择人文字
         */
        public void switchComponentStatus() {
            if ("SINGLE".equals(moduleType)) {
                mChoosePersonTxt.setText(R.string.send);
            } else if ("GROUP".equals(moduleType)) {
                mChoosePersonTxt.setText(R.string.choose_target_person);
            }
        }

        public void recharge() {
            IntentManager.WalletManager.intentToRecharge(GiftChooseActivity.this);
        }

        public void setPoint(String thePoint) {
            try {
                // When parsing fails, point keeps its old value (0 at first) while the text still
                // shows the raw string.
                point = Double.parseDouble(thePoint);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPointBalanceTv.setText(thePoint);
        }

        public void queryMembers() {
            // Loads the local group record for targetId and stores its type, then enables the send
            // button.
            MpGroups groups = DbOperationUtils.getGroupsByGroupId(targetId);
            groupType = groups.groupType;
            mChoosePersonTxt.setOnClickListener(GiftChooseActivity.this);
        }
    }
}
