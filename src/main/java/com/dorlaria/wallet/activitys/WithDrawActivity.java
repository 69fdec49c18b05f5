/*
 * Runs a withdrawal of balance units to WeChat. On create it shows the cached balance, requests
 * the live balance (492), and refreshes a hint as the amount is typed. A confirmed amount must
 * pass the WeChat-installed check, the chargeScale minimum and the loaded-balance check. It then
 * goes through WeChat auth (onEventSend), a bind request (841) and the withdraw request (488),
 * each response reaching its handler by the names registered in registerRequestHandler.
 * needWithdrawPrice carries the amount across these asynchronous steps, and availableAmount gates
 * them until the balance arrives.
 */
package com.dorlaria.wallet.activitys;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.request.EntityBuilder;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.AlertUtils;
import com.dorlaria.utils.CheckUtils;
import com.dorlaria.utils.DecimalUtils;
import com.dorlaria.utils.RequestNetChecker;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.wallet.WalletConstants;
import com.dorlaria.wallet.activitys.base.PriceInputWithChargeActivity;
import com.dorlaria.wallet.utils.WeChatPayWrapper;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WithDrawActivity extends PriceInputWithChargeActivity {
    private TextView mWeChatAlertTv;
    private WeChatPayWrapper wrapper;
    /**
     * Amount confirmed in onPriceInputComplete, kept until the 488 request is built after WeChat
     * binding succeeds.
     */
    private double needWithdrawPrice;
    /**
     * -1 means the balance has not been parsed yet; authLogin refuses to continue while it stays
     * at or below -1.
     */
    private double availableAmount = -1;
    Controller controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The field is assigned before super.onCreate; getBalanceSuccess1 later updates the labels
        // through this field instance.
        controller = new Controller();
        super.onCreate(savedInstanceState);
        mInputedPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
        initWithdrawView();
        // Shows the last balance saved by getBalanceSuccess1 right away, or "0" on first run,
        // until the 492 response arrives.
        String sharePrice = SharedPreferencesUtils.getString(WalletConstants.getSpPrice(), "0");
        Controller controller = new Controller();
        controller.setPoint(sharePrice, sharePrice);
        controller.queryPoint();
        wrapper = new WeChatPayWrapper(this);
        // Passing an empty string shows the prompt text for no amount.
        computeAndSetAlertContent("");
        mInputedPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint is recomputed from the full field text after every edit.
                computeAndSetAlertContent(s.toString());
            }
        });
    }


    @Override
    public void findViews() {
        super.findViews();
        mWeChatAlertTv = findViewById(R.id.txt_alert_wechat);
        mWeChatAlertTv.setVisibility(View.VISIBLE);
        TextView mSymbol = findViewById(R.id.txt_symbol);
        // The currency symbol is hidden because the amount is in points, not money.
        mSymbol.setText("");
        mSymbol.setVisibility(View.INVISIBLE);
    }

    public void initWithdrawView() {
        mCompleteTv.setText(R.string.withdraw);
        mNumberAlertTv.setText(R.string.withdraw_ammount);

        mAlertLeftTv.setText(R.string.all_unit);
        mAlertLeft2Tv.setVisibility(View.VISIBLE);
        mAlertLeft2Tv.setText(R.string.can_withdraw_unit);
        mAlertRight2Tv.setVisibility(View.VISIBLE);

        mPlaceHolderIv.setVisibility(View.GONE);
        mPlaceHolder2Iv.setVisibility(View.VISIBLE);
    }

    /**
     * Converts typed points to the WeChat amount by dividing by chargeScale; e.g. with chargeScale
     * 100, "250" shows 250 and 2.5. A parse failure is caught and only leaves the previous text in
     * place.
     */
    public void computeAndSetAlertContent(String point) {
        try {
            if (point.length() <= 0) {
                String weChatPoint = getString(R.string.alert_wechat_point_null);
                mWeChatAlertTv.setText(weChatPoint);
            } else {
                double price = Double.parseDouble(point);
                double weChatPrice = price / chargeScale;
                String weChatPoint = getString(R.string.alert_wechat_point,
                        DecimalUtils.parsePrice(price), DecimalUtils.parsePrice(weChatPrice));
                mWeChatAlertTv.setText(weChatPoint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPriceInputComplete(double price) {
        // Without the WeChat client the auth step cannot run, so the flow stops at this dialog.
        if (!CheckUtils.isWeixinAvilible(this)) {
            AlertUtils.alertDialogWithConfirm(this, "对不起，你没有安装微信客户端", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }

            });
            return;
        }
        // The minimum is one chargeScale of points; with chargeScale 100, an entry of 99 triggers
        // a dialog naming 100 as the minimum.
        if (price < chargeScale) {
            AlertUtils.alertDialogWithConfirm(this,
                    "最少提现" + (int) chargeScale + getString(R.string.base_unit),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }

                    });
        } else {
            // Stored so the later withdraw() call, several callbacks away, knows the amount.
            needWithdrawPrice = price;
            authLogin();
        }
    }

    @Override
    protected void registerRequestHandler() {
        super.registerRequestHandler();
        // Responses are routed to these methods by name, so renaming a handler requires the string
        // to change with it. Bind errors share withdrawFail.
        requestCompleteListener.put(488, "withdrawSuccess");
        requestErrorListener.put(488, "withdrawFail");
        // Errors for 492 go to getBalanceFail, which overrides the base class method of the same
        // name.
        requestCompleteListener.put(492, "getBalanceSuccess1");
        requestErrorListener.put(492, "getBalanceFail");
        requestCompleteListener.put(841, "bindWeChatSuccess");
        requestErrorListener.put(841, "withdrawFail");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSend(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            // Pairs with showMask in authLogin; the mask is cleared for every auth result before
            // branching.
            hideMask();

            String result;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    String code = resp.code;
                    // A successful auth hands its one-time code to the bind request, which
                    // continues the withdrawal chain.
                    bindWeChat(code);
                    return;
                // A cancel by the user ends the flow with no message.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    return;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "errcode_deny";
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    result = "errcode_unsupported";
                    break;
                default:
                    result = "errcode_unknown";
                    break;
            }
            Toast.makeText(this, "微信验证异常," + result, Toast.LENGTH_SHORT).show();
        }
    }

    public void authLogin() {
        if (availableAmount <= -1) {
            Toast.makeText(this, "赛元余额加载失败,请稍后再试！", Toast.LENGTH_SHORT).show();
        } else {
            // The comparison is strict, so withdrawing the whole balance is refused: with
            // availableAmount 500, an entry of 500 shows the limit dialog.
            if (needWithdrawPrice < availableAmount) {
                showMask();
                wrapper.authLogin();
            } else {
                // The balance is appended only when it is positive, so a zero balance shows the
                // message with no number.
                AlertUtils.alertDialogWithConfirm(this, "提现赛元数不能大于可提现赛元" + (availableAmount > 0 ? DecimalUtils.parsePrice(
                        availableAmount) : ""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
            }


        }

    }


    public void bindWeChat(String code) {
        showMask();

        // Sends the WeChat auth code with the user id; bindWeChatSuccess continues to withdraw()
        // on success, and errors go to withdrawFail.
        VPClient.sendRequest(841, new Object[] {
                "code", code, "userId", VPClient.getUserId() });
    }


    public void withdraw() {
        showMask();
        // The 488 request carries the amount stored in needWithdrawPrice, built by EntityBuilder.
        VPClient.sendRequest(488, new Object[] {
                "userId", VPClient.getUserId(), "withdraw",
                EntityBuilder.buildWithdrawRequest(needWithdrawPrice) });
    }

    public void withdrawSuccess(HashMap<String, Object> map) {
        hideMask();
        // An unsuccessful response shows its errMsg as a toast, with the FAIL--NOTENOUGH marker
        // swapped for readable text; it returns silently if errMsg is empty.
        if (!CheckUtils.checkResponseIsSuccess(map)) {
            Object errMsg = map.get("errMsg");
            if (errMsg != null && !TextUtils.isEmpty(errMsg.toString())) {
                String text = errMsg.toString();
                if (text.contains("FAIL--NOTENOUGH")) {
                    text = text.replace("FAIL--NOTENOUGH", "微信提现");
                }
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Reached only when the first check passed.
        if (!CheckUtils.checkRspIsSuccessAndHandleFail(this, map, R.string.alert_withdraw_fail,
                false)) {
            return;
        }
        String successText = "提现成功!";
        AlertUtils.alertDialogWithConfirm(this, successText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The activity closes only after the user confirms the success dialog.
                finish();
            }
        });
    }

    public void withdrawFail(RequestErrorEvent errorEvent) {
        hideMask();
        RequestNetChecker.checkIsNetError(this, errorEvent);
    }

    public void getBalanceSuccess1(HashMap<String, Object> map) {
        if (!CheckUtils.checkRspIsSuccessAndHandleFail(this, map, R.string.error_alert_getuserbalance)) {
            return;
        }
        // The raw string is cached before parsing, so the next onCreate shows it even if parsing
        // below fails.
        String point = map.get("availableAmount").toString();
        SharedPreferencesUtils.setString(WalletConstants.getSpPrice(), point);
        try {
            availableAmount = Double.parseDouble(point);
            if (controller != null) {
                // Total and available labels both show the same formatted balance.
                controller.setPoint(DecimalUtils.parsePrice(availableAmount), DecimalUtils.parsePrice(availableAmount));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void getBalanceFail(RequestErrorEvent errorEvent) {
        RequestNetChecker.checkIsNetError(this, errorEvent);
    }

    public void bindWeChatSuccess(HashMap<String, Object> rsp) {
        hideMask();
        if (!CheckUtils.checkRspIsSuccessAndHandleFail(this, rsp, R.string.error_bind_wechat)) {
            return;
        }
        // The withdraw request is sent only after the account bind succeeds.
        withdraw();
    }


    // 逻辑处理
    private class Controller {
        public void setPoint(String totalPoint, String availablePoint) {
            mAlertRightTv.setText(totalPoint);
            mAlertRight2Tv.setText(availablePoint);
        }

        public void queryPoint() {
            VPClient.sendRequest(492, new Object[] {
                    "userId", VPClient.getUserId() });
        }

    }

}
