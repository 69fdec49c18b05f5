/*
 * Opens the WeChat authorization screen through the open SDK. The constructor registers the app id
 * with an IWXAPI, and authLogin sends a SendAuth request for user-info scope.
 */
package com.dorlaria.wallet.utils;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权：authLogin 拉起微信授权页，结果（SendAuth.Resp）由微信回调页经 EventBus 发给订阅者
 */
public class WeChatPayWrapper {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI api;

    public WeChatPayWrapper(Activity act) {
        // The API object is created with signature checking disabled and registered before any
        // request is sent.
        api = WXAPIFactory.createWXAPI(act, APP_ID, false);
        api.registerApp(APP_ID);
    }

    public void authLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is "withdraw_" followed by the current milliseconds. The response carries it
        // back so it can be matched to this request.
        req.state = "withdraw_" + System.currentTimeMillis();
        api.sendReq(req);
    }
}
