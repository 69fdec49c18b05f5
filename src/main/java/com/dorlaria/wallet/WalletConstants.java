package com.dorlaria.wallet;

import com.dorlaria.app.VPClient;

/**
 * getSpPrice appends the user id at each call, so the cache key follows the user signed in now.
 */
public class WalletConstants {
    //充值后的数值
    public static String getSpPrice() {
        return "sp_price_"+ VPClient.getUserId();
    }


    //充值来源
    public static final String WALLET_RECHARGE_TYPE_WX = "WX";
    public static final String WALLET_RECHARGE_TYPE_ALI = "ALI";


    //充值回调状态
    public static final String WALLET_RECHARGE_STATUS_PENDING = "PENDING"; //下订单
    public static final String WALLET_RECHAEGE_STATUS_COMPLETE = "COMPLETE";
    public static final String WALLET_RECHAEGE_STATUS_ERROR = "ERROR";
}
