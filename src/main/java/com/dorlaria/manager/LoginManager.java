/*
 * Sets up and tears down the user session. After a successful login reply it binds per-user
 * database access and queues user, organization and employee records for storage. It then picks
 * the current organization and starts push, the group list update and crash reporting.
 * loginSuccess leads into initLoginData(map); initDefaultLoginData sets only the user and push,
 * and logout clears the session. Records are written through DBSyncHandler.push with numeric codes
 * 8 and 32.
 */
package com.dorlaria.manager;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.bean.LogoutEvent;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.msg.GetuiPushService;
import com.dorlaria.msg.MyPushMessageService;
import com.dorlaria.utils.CtxUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.utils.VAppConfigManager;
import com.dorlaria.utils.VAppManager;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录管理器
 */

public class LoginManager {

    /**
     * 注销操作
     */
    public void logout() {
        LogoutEvent logoutEvent = new LogoutEvent();
        // Subscribers are notified before the user and IM state are cleared.
        EventBus.getDefault().post(logoutEvent);
        //清除用户信息
        VPClient.getInstance().setCurrentUser(null);
        //清空IM相关内容
        VPIMClient.getInstance().clear();

        //解绑个推
        PushManager.getInstance().turnOffPush(VPClient.getInstance().getApplicationContext());

        NotificationManager manager = (NotificationManager) VPClient.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification the app has posted.
        manager.cancelAll();

        // The saved password is blanked on every logout.
        SharedPreferencesUtils.setString("userPwd", "");
    }

    /**
     * Logs out through the client's LoginManager instance, then opens user login with
     * isCheckUpdate false. If no screen handles that action, a toast is shown instead.
     */
    public void logoutToLogin(Activity act) {
        VPClient.getInstance().getLoginManager().logout();
        if (CtxUtils.isIntentExisting(act, ActionConstans.ACTION_LOGIN_USER)) {
            Intent intent = new Intent();
            intent.setAction(ActionConstans.ACTION_LOGIN_USER);
            intent.putExtra("isCheckUpdate", false);
            act.startActivity(intent);
        } else {
            Toast.makeText(act, ActionConstans.ACTION_LOGIN_USER + "is not exist", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化登录数据
     */
    @Deprecated
    public void initLoginData(MpUsers mpUsers, long clientIdPrefix) {
        // Takes clientIdPrefix as an argument. Unlike initLoginData(map), it stores no
        // organization or employee records, makes no organization choice and sets no crash-report
        // user.
        if (mpUsers != null) {
            //初始化数据库操作对象管理器
            VPClient.getInstance().initDAOManager(mpUsers.userId);

            //获取存放用户信息
            VPClient.getInstance().setCurrentUser(mpUsers);
            if (VAppConfigManager.getInstance().isWalletEnable() && VAppManager.getInstance().getGiftCacheManager() != null) {
                VAppManager.getInstance().getGiftCacheManager().queryGiftList(); //获取礼物接口
            }
            //让push线程存储用户信息
            DBSyncHandler.push(8, mpUsers);

            // 初始化所需的id生成器信息
            ClientIdGen.saveIdPrefix(clientIdPrefix);

            //初始化各种目录路径
            VPClient.getInstance().initFilePath(mpUsers.userCode);

            // 注册个推
            PushManager.getInstance().initialize(VPClient.getInstance().getApplicationContext(), GetuiPushService.class); // 注册 SDK 服务
            PushManager.getInstance().registerPushIntentService(VPClient.getInstance().getApplicationContext(), MyPushMessageService.class);
            PushManager.getInstance().turnOnPush(VPClient.getInstance().getApplicationContext());

            //更新用户所在所有群
            VPIMClient.getInstance().getGroupManager().updateGroupList();
        }
    }

    /**
     * 默认登录数据
     *
     * @param mpUsers
     */
    public void initDefaultLoginData(MpUsers mpUsers) {
        if (mpUsers != null) {
            //获取存放用户信息
            VPClient.getInstance().setCurrentUser(mpUsers);

            // 注册个推
            PushManager.getInstance().initialize(VPClient.getInstance().getApplicationContext(), GetuiPushService.class); // 注册 SDK 服务
            PushManager.getInstance().registerPushIntentService(VPClient.getInstance().getApplicationContext(), MyPushMessageService.class);
            PushManager.getInstance().turnOnPush(VPClient.getInstance().getApplicationContext());
        }
    }

    /**
     * 登录成功
     *
     * @param map
     */
    public boolean loginSuccess(HashMap<String, Object> map) {
        boolean result = false;
        if (map != null && map.size() > 0) {
            // A missing errCode becomes the string "null" and fails the check; only "S", in any
            // case, goes on to initialization.
            String strCode = String.valueOf(map.get("errCode"));
            if (!StringUtils.isNullOrEmpty(strCode) && "S".equalsIgnoreCase(strCode)) {
                result = initLoginData(map);
            }
        }
        return result;
    }

    /**
     * 初始化登录信息并写入数据库
     */
    public boolean initLoginData(HashMap<String, Object> map) {
        boolean result = false;
        MpUsers mpUsers = (MpUsers) map.get("user");
        if (mpUsers != null) {
            //当前登录用户id与手机上次登录用户id不一致，注销重新登录
            if (VPClient.getInstance().getCurrentUser() != null && VPClient.getUserId() != mpUsers.userId) {
                VPClient.getInstance().getLoginManager().logout();
            }
            List<MpEmployeeUserV> listEmployeeUser = (List<MpEmployeeUserV>) map.get("emp");
            List<MpOrgs> listOrgs = (List<MpOrgs>) map.get("orgs");

            //初始化数据库操作对象管理器
            VPClient.getInstance().initDAOManager(mpUsers.userId);

            //让push线程存储用户所有组织信息
            DBSyncHandler.push(32, listOrgs);
            //让push线程存储用户所有员工信息
            DBSyncHandler.push(32, listEmployeeUser);

            //设置当前登录用户信息
            VPClient.getInstance().setCurrentUser(mpUsers);
            //让push线程存储用户信息
            DBSyncHandler.push(8, mpUsers);

            //当前登入用户组织id不存在于组织列表中，则重新为其指定一个组织id
            long oldOrgId = VPClient.getInstance().getCurrentUserOrgId();
            // Only entries with orgType "ORG" count. With no saved organization (0), the first ORG
            // is chosen. Otherwise the saved one is kept if it is listed, and the first ORG is
            // used if it is not. For example, saved 7 with ORG ids [3, 7] keeps 7, and [3, 5] sets
            // 3. With no ORG entries, 0 is set.
            long firstOid = 0;
            if (listOrgs != null && listOrgs.size() > 0) {
                boolean isExist = false;
                for (MpOrgs oid : listOrgs) {
                    if (!"ORG".equalsIgnoreCase(oid.orgType)) {
                        continue;
                    }
                    if (oldOrgId == 0) {
                        firstOid = oid.orgId;
                        break;
                    }
                    //设置第一个组织
                    if (firstOid == 0) {
                        firstOid = oid.orgId;
                    }
                    if (oid.orgId == oldOrgId) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    VPClient.getInstance().setCurrentUserOrgId(firstOid);
                }
            } else {
                VPClient.getInstance().setCurrentUserOrgId(0);
            }
            if (VAppConfigManager.getInstance().isWalletEnable() && VAppManager.getInstance().getGiftCacheManager() != null) {
                VAppManager.getInstance().getGiftCacheManager().queryGiftList(); //获取礼物接口
            }

            // 初始化所需的id生成器信息
            if (map.get("clientIdPrefix") != null) {
                // The prefix is parsed from its string form; a non-numeric value throws
                // NumberFormatException out of this method.
                ClientIdGen.saveIdPrefix(Long.valueOf(map.get("clientIdPrefix").toString()));
            }
            //初始化各种目录路径
            VPClient.getInstance().initFilePath(mpUsers.userCode);

            // 注册个推
            PushManager.getInstance().initialize(VPClient.getInstance().getApplicationContext(), GetuiPushService.class);
            PushManager.getInstance().registerPushIntentService(VPClient.getInstance().getApplicationContext(), MyPushMessageService.class);
            PushManager.getInstance().turnOnPush(VPClient.getInstance().getApplicationContext());

            //更新用户所在所有群
            VPIMClient.getInstance().getGroupManager().updateGroupList();

            // 崩溃上报关联当前用户
            CrashReport.setUserId(mpUsers.userId + "(" + mpUsers.userName + ")");

            //登录成功并且初始化成功
            result = true;
        }

        // True whenever the map held a user; false when "user" is absent.
        return result;
    }
}
