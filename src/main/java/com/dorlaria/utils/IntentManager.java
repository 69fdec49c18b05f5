/*
 * Starts wallet and lucky-money screens. Some targets are named by class string, so they need no
 * compile-time reference here. Every start goes through start, which picks a for-result launch
 * when a request code and an Activity are given. A missing activity becomes a toast instead of a
 * crash.
 */
package com.dorlaria.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dorlaria.wallet.activitys.WithDrawActivity;

/**
 * 钱包、红包页面的跳转
 */
public class IntentManager {

    /**
     * Lucky-money screens are built from this prefix with setClassName. If such a class is absent,
     * the resulting ActivityNotFoundException is caught in start.
     */
    private static final String LM_PKG = "com.dorlaria.lmgift.luckymoney.activity.";

    private static void start(Context context, Intent intent, int requestCode) {
        try {
            // A request code of 0 or more with an Activity starts for a result. Passing -1, as
            // most callers here do, or a non-Activity context starts normally.
            if (requestCode >= 0 && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                if (!(context instanceof Activity)) {
                    // A non-Activity context has no task to join, so a new one is requested.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // Shows the exception text instead of letting the app crash.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public static class WalletManager {

        public static void intentToRecharge(Activity act) {
            // The recharge screen is referenced only by name, so it is found at run time.
            start(act, new Intent().setClassName(act, "com.dorlaria.wallet.activitys.RechargeTempActivity"), -1);
        }

        public static void intentToWithdraw(Activity act) {
            // The withdraw screen is referenced by class, so it must be present at compile time.
            start(act, new Intent(act, WithDrawActivity.class), -1);
        }
    }

    public static class LuckyMoneyManager {

        /** 红包详情（自己在单聊发的红包） */
        public static void intentToLuckyMoneyDetailActivity(Context context, long lmId, long fromId, String messageContent) {
            Intent intent = new Intent().setClassName(context, LM_PKG + "LuckyMoneyDetailActivity");
            // These extra names must match what the detail screen reads.
            intent.putExtra("lmId", lmId);
            intent.putExtra("fromId", fromId);
            intent.putExtra("messageContent", messageContent);
            start(context, intent, -1);
        }

        /** 领取红包 */
        public static void intentToLuckyMoneyGetActivity(Context context, long lmId, String moduleType, String fromName,
                                                         String messageContent, long fromId) {
            // The sender's id and name travel with the message text so the screen can show who
            // sent it.
            Intent intent = new Intent().setClassName(context, LM_PKG + "LuckyMoneyGetActivity");
            intent.putExtra("lmId", lmId);
            intent.putExtra("moduleType", moduleType);
            intent.putExtra("fromName", fromName);
            intent.putExtra("messageContent", messageContent);
            intent.putExtra("fromId", fromId);
            start(context, intent, -1);
        }

        /** 发红包，type：1 单聊，2 群聊 */
        public static void intentToLuckyMoneySendActivity(Activity act, long targetId, int type, int requestCode) {
            // type 1 is a one-to-one chat and 2 is a group. requestCode is passed on, so the
            // result comes back to act.
            Intent intent = new Intent().setClassName(act, LM_PKG + "LuckyMoneySendActivity");
            intent.putExtra("targetId", targetId);
            intent.putExtra("type", type);
            start(act, intent, requestCode);
        }
    }
}
