/*
 * Holds the intent action strings used to open screens by action, with helpers that check, start
 * or look up the activity behind an action. Each field starts as a bare suffix. initAction
 * rewrites every field with the running package name as a prefix, so it must run before these
 * actions are used to launch anything, or the intents carry only the suffix. isActionSupport and
 * getClassByAction ask the PackageManager for activities that accept the action in the default
 * category. forwardActivityByAction starts the action without checking it first. The fields are
 * public, static and not final, so any caller can overwrite them.
 */
package com.dorlaria.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.dorlaria.app.VPClient;

import java.util.List;

public class ActionConstans {
    /**
     * 登录页面action
     */
    public static String ACTION_LOGIN = ".action.LOGIN";
    /**
     * 登录用户页面action
     */
    public static String ACTION_LOGIN_USER = ".action.LOGIN_USER";
    /**
     * 服务号聊天页面action
     */
    public static String ACTION_SERVICENO = ".action.SERVICENO";
    /**
     * 服务号搜索列表页面action
     */
    public static String ACTION_SERVICENOLIST = ".shop.servicenolist";
    /**
     * 应用列表页面action
     */
    public static String ACTION_APPLIST = ".shop.applist";
    /**
     * webview页面action
     */
    public static String ACTION_WEBVIEW = ".webview.view";
    /**
     * 定制webview页面action
     */
    public static String ACTION_WEBVIEW_CVTE = ".webview.view.cvte";
    /**
     * 音视频聊天页面action
     */
    public static String ACTION_VIDEO_AUDIO_CHAT = ".video.audio.chat";
    /**
     * 通话应答页面action
     */
    public static String ACTION_PHONE_CALL_RESPOND = ".phone.call.respond";
    /**
     * 群组通话应答页面action
     */
    public static String ACTION_PHONE_CALL_RESPOND_GROUP = ".phone.call.respond.group";
    /**
     * 朋友搜索界面
     */
    public static String ACTION_SEARCH_NEW_FRIEND_ACTIVITY = ".SearchNewFriendActivity";
    /**
     * 搜索聊天记录
     */
    public static String ACTION_SEARCH_MSG = ".search.msg";
    /**
     * 网盘列表页面
     */
    public static String ACTION_NETDIC_LIST = ".netdic.netdiclist";
    /**
     * 单独聊天界面
     */
    public static String ACTION_SINGLE_CHAT = ".single.chat";
    /**
     * 群聊天界面
     */
    public static String ACTION_GROUP_CHAT = ".group.chat";


    /**
     * 初始化actions，以当前包名为前缀
     */
    public static void initAction() {
        // For a package named a.b, ACTION_LOGIN becomes a.b.action.LOGIN. Each suffix is written
        // again here as a literal, so a suffix change must be made both in the field default and
        // in this method. Calling the method twice gives the same values, because it rebuilds each
        // value from the literals instead of appending to the current value.
        ACTION_LOGIN = VPClient.getInstance().getApplicationContext()
                .getApplicationContext().getPackageName() + ".action.LOGIN";
        ACTION_LOGIN_USER = VPClient.getInstance().getApplicationContext().getPackageName()
                + ".action.LOGIN_USER";
        ACTION_SERVICENO = VPClient.getInstance().getApplicationContext().getPackageName()
                + ".action.SERVICENO";
        ACTION_SERVICENOLIST = VPClient.getInstance().getApplicationContext().getPackageName()
                + ".shop.servicenolist";
        ACTION_APPLIST = VPClient.getInstance().getApplicationContext().getPackageName()
                + ".shop.applist";
        ACTION_WEBVIEW = VPClient.getInstance().getApplicationContext().getPackageName()
                + ".webview.view";
        ACTION_WEBVIEW_CVTE = VPClient.getInstance().getApplicationContext().getPackageName()
                + ".webview.view.cvte";
        ACTION_VIDEO_AUDIO_CHAT = VPClient.getInstance().getApplicationContext().getPackageName()
                + ".video.audio.chat";
        ACTION_SEARCH_NEW_FRIEND_ACTIVITY = VPClient.getInstance().getApplicationContext().getPackageName()
                + ".SearchNewFriendActivity";
        ACTION_SEARCH_MSG = VPClient.getInstance().getApplicationContext().getPackageName()
                + ".search.msg";
        ACTION_PHONE_CALL_RESPOND = VPClient.getInstance().getApplicationContext().getPackageName()
                + ".phone.call.respond";
        ACTION_PHONE_CALL_RESPOND_GROUP = VPClient.getInstance().getApplicationContext().getPackageName()
                + ".phone.call.respond.group";
        ACTION_NETDIC_LIST = VPClient.getInstance().getApplicationContext().getPackageName()
                + ".netdic.netdiclist";
        ACTION_SINGLE_CHAT = VPClient.getInstance().getApplicationContext().getPackageName()
                + ".single.chat";
        ACTION_GROUP_CHAT = VPClient.getInstance().getApplicationContext().getPackageName()
                + ".group.chat";
    }


    /**
     * 判断是否支持此Action意图，如果支持返回true,否则返回false
     *
     * @param context
     * @param action
     * @return
     */
    public static boolean isActionSupport(Context context, String action) {
        // A null context or an empty action returns false without querying the PackageManager.
        boolean isSupport = false;
        if (context != null && !TextUtils.isEmpty(action)) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(action);
            // MATCH_DEFAULT_ONLY keeps only activities whose filters include the default category,
            // which is what an implicit startActivity needs in order to resolve.
            List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolves.size() > 0) {
                isSupport = true;
            }
        }
        return isSupport;
    }

    /**
     * 根据action跳转对应的activity
     *
     * @param context
     * @param action
     */
    public static void forwardActivityByAction(Activity context, String action) {
        if (context != null && !TextUtils.isEmpty(action)) {
            // Builds an implicit intent from the action alone. startActivity throws
            // ActivityNotFoundException when nothing matches, so callers can check isActionSupport
            // first.
            Intent intent = new Intent(action);
            context.startActivity(intent);
        }
    }

    /**
     * Returns the class of the first activity that resolves for the action. It returns null when
     * the context or action is empty, when nothing resolves, or when the class cannot be loaded.
     */
    public static Class getClassByAction(Context context, String action) {
        try {
            if (context != null && !TextUtils.isEmpty(action)) {
                PackageManager packageManager = context.getPackageManager();
                Intent intent = new Intent(action);
                List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolves != null && resolves.size() > 0) {
                    // When several activities match, only the first entry in the PackageManager's
                    // list is used.
                    ResolveInfo resolveInfo = resolves.get(0);
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    if (activityInfo != null

                            && !TextUtils.isEmpty(activityInfo.name)) {
                        // Class.forName loads through this class's own class loader. Only activity
                        // classes reachable from this app's code load; any other name falls into
                        // the catch and yields null.
                        return Class.forName(activityInfo.name);
                    }
                }
            }
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

}
