/*
 * Drives the points wallet for a signed-in user against the server the test base exposes. The
 * tests cover the balance, the recharge ratio, a withdrawal to WeChat answered by a hand-built
 * WeChat reply, the two record lists, the over-balance alert, and an offline second account that
 * must not see the first one's balance. Each test opens the wallet from the fourth main tab
 * through openWallet and waits on texts with waitShown. The withdraw taps are repeated inside the
 * polls whenever the balance-not-loaded toast appears, because a tap can come before the balance
 * arrives.
 */
package com.dorlaria.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.chinasie.vchatplus.project028.wxapi.WXEntryActivity;
import com.dorlaria.AppTestBase;
import com.dorlaria.app.VPClient;
import com.dorlaria.wallet.activitys.PointBalanceActivity;
import com.dorlaria.wallet.activitys.PointRecordActivity;
import com.dorlaria.wallet.activitys.RechargeRecordActivity;
import com.dorlaria.wallet.activitys.RechargeTempActivity;
import com.dorlaria.wallet.activitys.WithDrawActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTestBase {

    /** 我的钱包 (so titled) shows zhangsan's points; he withdraws 350 to WeChat (authorised in the WeChat app); the records show it, the gift lisi gave him, and his recharge. */
    @Test
    public void pointsAndWithdraw() throws Exception {
        // Before sign-in, lisi's account sends a gift to user 1, who is zhangsan, as the store
        // lookup at the end shows. Per the assertion below, the 820.00 balance is 800 plus 20 from
        // this gift.
        call(peer("lisi"), "com.dorlaria.gift.svr.sendGift.biz.ext", "{\"toUserId\":1,\"giftId\":4101,\"moduleType\":\"SINGLE\"}");
        Activity main = signIn("zhangsan", "123456");
        Activity wallet = openWallet(main);
        assertNotNull("titled as the mine tab's item", shown(wallet, wallet.findViewById(R.id.toolbae_center_container), "我的钱包"));
        RecyclerView grid = (RecyclerView) wallet.findViewById(R.id.recycler_view);
        // The balance is drawn inside the grid, so the search is limited to it.
        assertNotNull("800 + 20", waitShown(wallet, grid, "820.00", 10000));

        grid.findViewById(R.id.layout_recharge).performClick();
        Activity recharge = next(RechargeTempActivity.class);
        // The two spaces in the ratio text must match exactly.
        assertNotNull(waitShown(recharge, recharge.getWindow().getDecorView(), "兑换比例  1:100", 10000));

        // The grid still belongs to the wallet activity, which stays alive behind the recharge
        // screen.
        grid.findViewById(R.id.layout_withdraw).performClick();
        Activity withdraw = next(WithDrawActivity.class);
        assertNotNull(waitShown(withdraw, withdraw.findViewById(R.id.txt_alert_right2), "820.00", 10000));
        // Registering a package named com.tencent.mm with the shadow package manager makes lookups
        // of that package find it installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        ((EditText) withdraw.findViewById(R.id.edit_price_input)).setText("350");
        withdraw.findViewById(R.id.txt_price_complete).performClick();

        // the WeChat app: gets the request, the user agrees, it answers the app's WXEntryActivity
        Intent[] wx = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the loop drains the queue and
        // discards every started intent not aimed at the com.tencent.mm package. wx carries the
        // hit out of the lambda, which cannot assign a local. The assignment expression is always
        // true once i is non-null.
        assertTrue("WeChat is asked", waitFor(() -> {
            if ("赛元余额加载失败,请稍后再试！".equals(ShadowToast.getTextOfLatestToast())) { // tapped before the balance came: he taps again
                ShadowToast.reset();
                withdraw.findViewById(R.id.txt_price_complete).performClick();
            }
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && "com.tencent.mm".equals(i.getComponent().getPackageName())) return (wx[0] = i) != null;
            }
            return false;
        }, 10000));
        Intent asked = wx[0];
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        // The state is read back from the request's extras, so the reply carries the same state
        // the app sent.
        resp.state = new SendAuth.Req(asked.getExtras()).state;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        // content and version go into the extras and also into the call that produces the
        // _mmessage_checksum value, together with the package name, so the four must stay in step.
        String content = "weixin://sendresp";
        int version = 0x26000000;
        Intent back = new Intent().setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName()).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", version).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"));
        // Delivers the built reply to the app's WXEntryActivity as WeChat would.
        start(back);
        assertTrue("withdrawn", waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        assertEquals("提现成功!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        assertTrue(waitFor(withdraw::isFinishing, 5000));
        // Shows that the code from the reply reached the server: the store's wechatBinds entry for
        // user 1 holds wx-code-1.
        assertEquals("wx-code-1", server.store.find("wechatBinds", "userId", 1).get("code").getAsString());

        tap(grid, "赛元记录");
        Activity records = next(PointRecordActivity.class);
        // Worked number: 350 points at a ratio of 1:100 give 350 / 100 = 3.50 元.
        assertNotNull("350 points at 1:100 are 3.50 元", waitShown(records, records.getWindow().getDecorView(), "提现到微信 3.50 元", 10000));
        // The same withdrawal appears as a point change of minus 350.
        assertNotNull(shown(records, "-350"));
        assertNotNull(shown(records, "收到李四的礼物：鲜花"));
        tap(grid, "充值记录");
        Activity recharges = next(RechargeRecordActivity.class);
        assertNotNull(waitShown(recharges, recharges.getWindow().getDecorView(), "提现到微信 3.50 元", 10000));
        assertNotNull(shown(recharges, "微信充值 8 元"));
        // The recharge list holds the withdrawal and a WeChat recharge, but not the gift, which
        // appears only among the point records.
        assertNull("gifts are no recharge", shown(recharges, "收到李四的礼物：鲜花"));
    }

    /** Asking to withdraw more points than the loaded balance alerts that it may not exceed the withdrawable points, naming them as the screen shows them. */
    @Test
    public void withdrawOverBalanceNamesTheAvailableAmount() {
        Activity main = signIn("zhangsan", "123456");
        Activity wallet = openWallet(main);
        RecyclerView grid = (RecyclerView) wallet.findViewById(R.id.recycler_view);
        // No gift is sent in this test, so the expected balance is 800.00.
        assertNotNull(waitShown(wallet, grid, "800.00", 10000));
        grid.findViewById(R.id.layout_withdraw).performClick();
        Activity withdraw = next(WithDrawActivity.class);
        TextView available = (TextView) withdraw.findViewById(R.id.txt_alert_right2);
        assertNotNull(waitShown(withdraw, available, "800.00", 10000));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        ((EditText) withdraw.findViewById(R.id.edit_price_input)).setText("900");
        withdraw.findViewById(R.id.txt_price_complete).performClick();
        assertTrue("alerted", waitFor(() -> {
            if ("赛元余额加载失败,请稍后再试！".equals(ShadowToast.getTextOfLatestToast())) { // tapped before the balance came: he taps again
                ShadowToast.reset();
                withdraw.findViewById(R.id.txt_price_complete).performClick();
            }
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        }, 10000));
        // The expected message appends the available text exactly as displayed, so it follows the
        // screen's formatting, e.g. 800.00.
        assertEquals("提现赛元数不能大于可提现赛元" + available.getText(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** 张三 has seen his 800 points; he signs out and 赵六 (no points) signs in and opens 我的钱包 offline: it shows no points of 张三's. */
    @Test
    public void walletShowsNoBalanceKeptForTheUserBefore() {
        Activity main = signIn("zhangsan", "123456");
        Activity wallet = openWallet(main);
        assertNotNull(waitShown(wallet, wallet.findViewById(R.id.recycler_view), "800.00", 10000));

        // Logs out through the client directly rather than through the settings screens.
        VPClient.getInstance().getLoginManager().logout();
        launch();
        // The screen after the splash offers switching account, which leads to the login form.
        next(10000).findViewById(R.id.tv_login_switch_account).performClick();
        Activity login = next(5000);
        ((EditText) login.findViewById(R.id.et_login_account)).setText("zhaoliu");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("654321");
        login.findViewById(R.id.btn_login).performClick();
        Activity main2 = next(15000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the network as disconnected before the wallet opens, so any balance it shows
        // cannot come from a fresh server reply.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Activity wallet2 = openWallet(main2);
        RecyclerView grid = (RecyclerView) wallet2.findViewById(R.id.recycler_view);
        assertNull("张三's points", shown(wallet2, grid, "800.00"));
        // zhaoliu has no points, so 0 must be shown where 张三's 800.00 would have been.
        assertNotNull(shown(wallet2, grid, "0"));
    }

    /** Opens 我的钱包 from the mine tab of the main screen. */
    private static Activity openWallet(Activity main) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(3).performClick();
        // The wallet is reached from the mine tab, child 3 of the tab bar, by its wallet_view;
        // next waits for a PointBalanceActivity.
        main.findViewById(R.id.wallet_view).performClick();
        return next(PointBalanceActivity.class);
    }
}
