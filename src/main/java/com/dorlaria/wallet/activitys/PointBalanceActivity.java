/*
 * Shows the wallet balance in a full-width header above a three-column grid of record entries. The
 * balance cached under the per-user SharedPreferences key is shown at once. On every resume,
 * request 492 asks the server again, and the result is formatted, cached again and redrawn. The
 * adapter puts the header at position 0 and the entries from getPointItems, shifted by one, in the
 * rest. Tapping an entry starts an activity named by a class string, with the entry's Integer
 * params passed as extras.
 */
package com.dorlaria.wallet.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.PointItem;
import com.dorlaria.lmgift.luckymoney.activity.LuckyMoneyRecordActivity;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.CheckUtils;
import com.dorlaria.utils.DecimalUtils;
import com.dorlaria.utils.IntentManager;
import com.dorlaria.utils.RequestNetChecker;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.wallet.WalletConstants;
import com.dorlaria.widget.CommonDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

//余额页面，网格布局
public class PointBalanceActivity extends BaseActivity {
    private PointItemAdapter mAdapter;
    public static final String TAG = "PointBalanceActivity";
    private RecyclerView recyclerView;
    private String appName;
    /**
     * Text shown in the header: first the cached value, then the server result.
     */
    private String price;
    private Controller controller;

    @Override
    protected void onCreate(Bundle arg0) {
        // Only reads appName from the launching intent; it becomes the title once the views exist.
        getIntentData();
        super.onCreate(arg0);
        setContentView(R.layout.activity_point_balance);
        controller = new Controller();
        // Loaded before initViews so the header's first bind already shows the cached balance.
        price =controller.queryPointBalanceLocal();
        initViews();
        txtTitle.setText(appName);
    }

    public void getIntentData() {
        Intent intent=getIntent();
        appName=intent.getStringExtra("appName");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Queried on every resume, so the balance is current after returning from recharge or
        // withdraw.
        controller.queryPointBalance();
    }

    public void initViews(){
        recyclerView= (RecyclerView) findViewById(R.id.recycler_view);
        // With four entries the grid shows the header row, then entries one to three in a row,
        // then entry four alone.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        //默认的样式是一个位置占一格，如果需要设置一个位置占多格子，
        // 比如第一个位置占3个格子，那么就必须设置为3
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    //index为0的item占3
                    return 3;
                } else {
                    //其他占1
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        int space = getResources().getDimensionPixelOffset(R.dimen.divider_dp);
        recyclerView.addItemDecoration(new CommonDecoration(space));
        mAdapter=new PointItemAdapter(this);
        recyclerView.setAdapter(mAdapter);


    }
    @Override
    protected void registerRequestHandler() {
        // Request 492 and these handler names are also used by PointBalanceSubActivity.
        requestCompleteListener.put(492, "accountPointBalanceResult");
        requestErrorListener.put(492, "accountPointBalanceError");
    }
    /**
     * 查询余额
     * @param map
     */
    public void accountPointBalanceResult(HashMap<String, Object> map) {
        // Only a response that this check accepts is read further.
        if (CheckUtils.checkRspIsSuccessAndHandleFail(this, map, R.string.error_alert_getuserbalance)) {
            if (map.containsKey("availableAmount")) {
                //可用余额
               String apprice=(String)map.get("availableAmount").toString();
                price= DecimalUtils.parsePrice(Double.parseDouble(apprice));
                // A redraw rebinds the header, which reads the new price.
                mAdapter.notifyDataSetChanged();
                //仅仅存到缓存中去，其实手机存储，并不是太安全
                SharedPreferencesUtils.setString(WalletConstants.getSpPrice(), price);
            } else {
                Toast.makeText(this, getString(R.string.error_alert_getuserbalance)+"- empty params", Toast.LENGTH_SHORT).show();
            }
        }
    }
    public void accountPointBalanceError(RequestErrorEvent event) {
        // Errors go only to the network check; the shown balance stays as it was.
        RequestNetChecker.checkIsNetError(this,event);
    }


    /**
     * Holds the balance request and the cache read; the cache gives "0" when nothing was stored
     * for this user.
     */
    private class Controller {
        public void queryPointBalance() {
            VPClient.sendRequest(492, new Object[] {"userId", VPClient.getUserId()});
        }
        public String queryPointBalanceLocal() {
            String price= SharedPreferencesUtils.getString(WalletConstants.getSpPrice(),"0");
            return price;
        }
    }

    /**
     * 积分列表数据
     * @return
     */
    public List<PointItem> getPointItems(){
        // A new list is built on every call. The adapter calls it for the count and for each bind,
        // so the order here is the grid order.
        List<PointItem> list =new ArrayList<>();
        PointItem pointItem=new PointItem();
        pointItem.icon= R.drawable.icon_point_record;
        pointItem.activity= "com.dorlaria.wallet.activitys.PointRecordActivity";
        pointItem.name=R.string.point_record;
        PointItem rechargeItem=new PointItem();
        rechargeItem.icon= R.drawable.icon_recharge_record;
        rechargeItem.activity= "com.dorlaria.wallet.activitys.RechargeRecordActivity";
        rechargeItem.name=R.string.recharge_record;
        PointItem getLmList=new PointItem();
        getLmList.icon=R.drawable.icon_get_lm_list;
        getLmList.activity="com.dorlaria.lmgift.luckymoney.activity.LuckyMoneyRecordActivity";
        getLmList.name=R.string.get_lm_list;
        getLmList.params=new HashMap<>();
        getLmList.params = new HashMap<>();
        // Both lucky-money entries open the same activity and differ only in the extra_lm_type
        // value.
        getLmList.params.put("extra_lm_type", LuckyMoneyRecordActivity.TYPE_GET);
        PointItem sendLmList=new PointItem();
        sendLmList.icon=R.drawable.icon_lm_send_list;
        sendLmList.activity="com.dorlaria.lmgift.luckymoney.activity.LuckyMoneyRecordActivity";
        sendLmList.name=R.string.send_lm_list;
        sendLmList.params=new HashMap<>();
        sendLmList.params.put("extra_lm_type", 2);
        list.add(pointItem);
        list.add(rechargeItem);
        list.add(getLmList);
        list.add(sendLmList);
        return  list;
    }

    private class PointItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * 头布局的type
         */
        public static final int TYPE_HEADER = 1;
        /**
         * 普通布局的type
         */
        public static final int TYPE_NORMAL = 2;
        private LayoutInflater inflater;
        public PointItemAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }
        //加载布局时调用
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if(viewType==TYPE_HEADER){
                View view = inflater.inflate(R.layout.header_point_balance, parent, false);
                holder = new HeaderViewHolder(view);
            }else{
                View view = inflater.inflate(R.layout.item_grid, parent, false);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Item cells are 30 percent of the screen width tall; on a 1080 px wide screen
                // that is 324 px, close to square in a three-column grid.
                view.getLayoutParams().height= (int) (dm.widthPixels*0.30);
                holder = new PointItemViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof HeaderViewHolder){
                HeaderViewHolder pointHolder= (HeaderViewHolder) holder;
                pointHolder.bindData();
            }else{
                PointItemViewHolder pointItemViewHolder= (PointItemViewHolder) holder;
                // The header takes position 0, so position 1 shows entry 0. An index the list
                // check rejects leaves the holder unbound.
                int index=position-1;
                if(CheckUtils.checkIfPositionValidForList(index,getPointItems())) {
                    pointItemViewHolder.bindData(getPointItems().get(index));
                }
            }

        }
        @Override
        public int getItemViewType(int position) {
            if(position == 0)
                return TYPE_HEADER;
            else
                return TYPE_NORMAL;
        }

        @Override
        public int getItemCount() {
            // One extra slot for the header.
            return getPointItems().size()+1;
        }
    }
    private class HeaderViewHolder extends RecyclerView.ViewHolder{
        TextView mPriceTv;
        RelativeLayout mRechargeLayout,mPointLayout,mWithdrawLayout;
        HeaderViewHolder(View itemView) {
            super(itemView);
            findViews();
        }
        public void findViews(){
            mRechargeLayout= (RelativeLayout) itemView.findViewById(R.id.layout_recharge);
            mPointLayout=(RelativeLayout) itemView.findViewById(R.id.layout_point);
            mWithdrawLayout=(RelativeLayout)itemView.findViewById(R.id.layout_withdraw);
            mPriceTv=(TextView)itemView.findViewById(R.id.txt_price);
            itemView.setBackgroundColor(Color.parseColor("#f3f3f3"));

        }
        void bindData(){
            // Listeners are set again on each bind.
            mRechargeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.WalletManager.intentToRecharge(PointBalanceActivity.this);
                }
            });
            mWithdrawLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.WalletManager.intentToWithdraw(PointBalanceActivity.this);
                }
            });
            mPriceTv.setText(price);
        }
    }
    private class PointItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mPointIv,mRightIv;
        TextView mNameTv;
        PointItemViewHolder(View itemView) {
            super(itemView);
            findViews();
        }
        public void findViews(){
            mPointIv=(ImageView) itemView.findViewById(R.id.img_gift);
            mNameTv=(TextView) itemView.findViewById(R.id.txt_gift);
            mRightIv=(ImageView)itemView.findViewById(R.id.image_right_line);
            itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
         void bindData(final PointItem item){
            if(item!=null) {
                mNameTv.setText(item.name);
                mPointIv.setImageResource(item.icon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Map<String, Object> params = item.params;
                        // Only Integer values become extras; other types are skipped. For example,
                        // extra_lm_type goes in as an int extra.
                        if (params != null && !params.isEmpty()) {
                            Set<String> keySet = params.keySet();
                            Iterator<String> iterator = keySet.iterator();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                Object object = params.get(key);
                                if (object instanceof Integer) {
                                    intent.putExtra(key, ((Integer) object).intValue());
                                }
                            }
                        }
                        // The class is found by its full name in this app, so the strings in
                        // getPointItems must match real activity classes.
                        intent.setClassName(PointBalanceActivity.this, item.activity);
                        startActivity(intent);
                    }
                });
            }

        }

    }

}
