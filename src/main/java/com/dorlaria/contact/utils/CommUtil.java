/*
 * Static helpers that start system screens for calls, SMS, mail and new contacts, and that search
 * the phone's contacts. They also copy text, hide or toggle the soft keyboard, throttle repeated
 * clicks, and keep a per-user new-friend flag in shared preferences. Intents go through
 * startActivity, which adds NEW_TASK for non-Activity contexts and logs rather than throws when
 * launching fails. Most methods do nothing when given a null context or an empty number or
 * address.
 */
package com.dorlaria.contact.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorlaria.app.VPClient;
import com.dorlaria.utils.ClipboardManagerUtil;
import com.dorlaria.utils.SharedPreferencesUtils;

/**
 * 联系人模块常用操作：电话、短信、邮件、通讯录、剪贴板、软键盘
 */
public class CommUtil {
    /**
     * The user id is appended, so each account has its own flag; user 42 uses
     * "contact.newFriendState_42".
     */
    private static final String NEW_FRIEND_STATE = "contact.newFriendState_";
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * One timestamp shared by every caller in the process; it starts at 0, so the first call is
     * never fast.
     */
    private static long lastClickTime;

    /**
     * 拨打电话：有 CALL_PHONE 权限时直接呼叫，否则打开拨号盘
     */
    public static void dialPhone(Context context, String tel) {
        if (context == null || TextUtils.isEmpty(tel)) {
            return;
        }
        // ACTION_CALL dials immediately and needs CALL_PHONE; without it, ACTION_DIAL only opens
        // the dial pad.
        if (context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
        } else {
            call(context, tel);
        }
    }

    /**
     * 打开拨号盘并填入号码
     */
    public static void call(Context context, String tel) {
        if (context == null || TextUtils.isEmpty(tel)) {
            return;
        }
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    public static void copy(Context context, String text) {
        // Null becomes ""; the context is not used.
        ClipboardManagerUtil.setText(text == null ? "" : text);
    }

    public static void sendSms(Context context, String tel) {
        if (context == null || TextUtils.isEmpty(tel)) {
            return;
        }
        startActivity(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tel)));
    }

    public static void sendEmail(Context context, String email) {
        if (context == null || TextUtils.isEmpty(email)) {
            return;
        }
        startActivity(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    /**
     * 打开系统通讯录的新建联系人界面，预填姓名和电话
     */
    public static void addContact(Context context, String name, String tel) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        // Null name or number is sent as "", so both extras are always present.
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name == null ? "" : name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, tel == null ? "" : tel);
        startActivity(context, intent);
    }

    /**
     * 手机通讯录中是否已有该姓名且号码相同的联系人
     */
    public static boolean isExistPhoneContacts(Context context, String name, String tel) {
        if (context == null || TextUtils.isEmpty(tel)) {
            return false;
        }
        Cursor cursor = null;
        try {
            // No selection is given, so every phone row is read and scanned here. Cost grows with
            // the address book's size, and any query exception ends in false.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            if (cursor != null) {
                // Spaces and hyphens are stripped from both sides, so "12-34 56" matches "123456".
                String number = tel.replaceAll("[\\s-]", "");
                while (cursor.moveToNext()) {
                    String n = cursor.getString(0);
                    String t = cursor.getString(1);
                    if (t != null && number.equals(t.replaceAll("[\\s-]", ""))
                            && (TextUtils.isEmpty(name) || name.equals(n))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor even when the loop returns true early.
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public static void hideSoftInputFromWindow(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Falls back to the decor view so a window token exists when nothing has focus.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 两次点击间隔小于 500ms 视为重复点击
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Calls at 1000 and 1400 ms are 400 apart, so the second is fast. The time updates on
        // every call, so steady rapid tapping keeps returning true.
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /**
     * 是否有未查看的好友请求（当前用户）
     */
    public static boolean getNewFriendState() {
        // Returns false when nothing has been saved for this user.
        return SharedPreferencesUtils.getBoolean(NEW_FRIEND_STATE + VPClient.getUserId(), false);
    }

    public static void saveNewFriendState(boolean state) {
        SharedPreferencesUtils.setBoolean(NEW_FRIEND_STATE + VPClient.getUserId(), state);
    }

    private static void startActivity(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
