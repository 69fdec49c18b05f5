package com.dorlaria.wallet;

import com.dorlaria.app.VPClient;

/**
 * SP_PRICE appends the user id once, when the class loads. The cache key stays tied to the user id
 * from that moment.
 */
public class WalletConstants {
    //充值后的数值
    public static final String SP_PRICE = "sp_price_"+ VPClient.getUserId();


    //充值来源
    public static final String WALLET_RECHARGE_TYPE_WX = "WX";
    public static final String WALLET_RECHARGE_TYPE_ALI = "ALI";


    //充值回调状态
    public static final String WALLET_RECHARGE_STATUS_PENDING = "PENDING"; //下订单
    public static final String WALLET_RECHAEGE_STATUS_COMPLETE = "COMPLETE";
    public static final String WALLET_RECHAEGE_STATUS_ERROR = "ERROR";
}
