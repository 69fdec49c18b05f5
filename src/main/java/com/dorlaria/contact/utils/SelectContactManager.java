/*
 * Builds and launches the Intents that open the app's contact-picker, forward, gift and
 * lucky-money screens, and deletes one stored service-message record. Each public launcher checks
 * its arguments, fills the Intent with string-keyed extras, and calls startActivityForResult, so
 * the result comes back to the calling Activity under the request code that was passed in or fixed
 * here. The picker is set up with two parallel arrays: "pageTitle" holds the tab labels and
 * "fragmentFullName" holds the fragment for each tab at the same index. The member-adding
 * launchers pass their Intent through getSelectedItem, which adds id arrays of the contacts to
 * show as already selected. The class keeps no state apart from a log tag.
 */
package com.dorlaria.contact.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.sdk.platformtools.Log;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.chat.bean.ChatConfigParams;
import com.dorlaria.chat.keyboard.bean.ITBActivityInfo;
import com.dorlaria.contact.activity.ForwardActivity;
import com.dorlaria.contact.activity.SelectContactActivity;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.lmgift.gift.GiftChooseActivity;
import com.dorlaria.meeting.activity.MeetingSelectContactActivity;
import com.dorlaria.utils.IntentManager;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectContactManager {
    /**
     * Log tag used by sendLuckyMoney and sendGift.
     */
    public final static String TAG = "SelectContactManager";
    /**创建群FrameLayout**/
    public void createGroup(Activity mActivity,View v,int requestCode){
        // A null Activity or View, or a request code of zero or below, returns without launching
        // anything.
        if(null == mActivity || null == v || requestCode <= 0)return;
        Intent intent = new Intent(mActivity,SelectContactActivity.class);
        intent.putExtra("selectParent", true);
        //跳转选择联系人
        if(v.getId() == R.id.tv_personal_group_chat){
            intent.putExtra("groupType", "PERSONAL");
            // Personal groups get two tabs, local groups then contacts, in the same order as the
            // fragment names below.
            intent.putExtra("pageTitle", new String[] {
                    mActivity.getString(R.string.local_group),
                    mActivity.getString(R.string.contact) });
            intent.putExtra("fragmentFullName", new String[]{ Constant.TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME ,Constant.TAG_CONTACT_FRAGMENT_FULL_NAME});

        }else if(v.getId() == R.id.tv_company_group_chat){
            intent.putExtra("groupType", "ORG");
            intent.putExtra("pageTitle", new String[] {
                    mActivity.getString(R.string.organizational_structure)});
            intent.putExtra("fragmentFullName", new String[]{Constant.TAG_ORG_FRAGMENT_FULL_NAME});
        }
        mActivity.startActivityForResult(intent,requestCode);
    }
    /**创建群FrameLayout，可指定是否选择上级**/
    public void createGroup(Activity mActivity,View v,int requestCode,boolean selectParent){
        // Same as the overload above, but the caller chooses "selectParent" instead of it always
        // being true.
        if(null == mActivity || null == v || requestCode <= 0)return;
        Intent intent = new Intent(mActivity,SelectContactActivity.class);
        intent.putExtra("selectParent", selectParent);
        if(v.getId() == R.id.tv_personal_group_chat){
            intent.putExtra("groupType", "PERSONAL");
            intent.putExtra("pageTitle", new String[] {
                    mActivity.getString(R.string.local_group),
                    mActivity.getString(R.string.contact) });
            intent.putExtra("fragmentFullName", new String[]{ Constant.TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME ,Constant.TAG_CONTACT_FRAGMENT_FULL_NAME});

        }else if(v.getId() == R.id.tv_company_group_chat){
            intent.putExtra("groupType", "ORG");
            intent.putExtra("pageTitle", new String[] {
                    mActivity.getString(R.string.organizational_structure)});
            intent.putExtra("fragmentFullName", new String[]{Constant.TAG_ORG_FRAGMENT_FULL_NAME});
        }
        mActivity.startActivityForResult(intent,requestCode);
    }
    /**创建群，展示选择联系人界面**/
    public void createGroup(Activity mActivity,String text,int requestCode){
        // Unlike the View-based overloads, a request code of 0 is allowed here and only negative
        // codes are rejected.
        if(null == mActivity || TextUtils.isEmpty(text) || requestCode < 0)return;
        Intent intent = new Intent(mActivity,SelectContactActivity.class);
        intent.putExtra("selectParent", true);
        // The text is matched against the localized button labels, ignoring case, so it has to
        // equal a string resource in the current locale. Text that matches neither label launches
        // the picker with only "selectParent" set.
        if (mActivity.getString(R.string.company_group_chat).equalsIgnoreCase(text)) {
            intent.putExtra("groupType", "ORG");
            intent.putExtra("pageTitle", new String[]{mActivity.getString(R.string.organizational_structure)});
            intent.putExtra("fragmentFullName", new String[]{Constant.TAG_ORG_FRAGMENT_FULL_NAME});
        } else if(mActivity.getString(R.string.personal_group_chat).equalsIgnoreCase(text)){
            intent.putExtra("groupType", "PERSONAL");
            intent.putExtra("pageTitle", new String[] {
                    mActivity.getString(R.string.local_group),
                    mActivity.getString(R.string.contact) });
            intent.putExtra("fragmentFullName", new String[]{Constant.TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME ,Constant.TAG_CONTACT_FRAGMENT_FULL_NAME});
        }
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**创建群adapter，展示选择联系人界面**/
    public void createGroup(Activity mActivity,String text,int requestCode,boolean selectMyself){
        if(null == mActivity || TextUtils.isEmpty(text) || requestCode < 0)return;
        Intent intent = new Intent(mActivity,SelectContactActivity.class);
        // The selectMyself argument is written under the "selectParent" key.
        intent.putExtra("selectParent", selectMyself);
        if (mActivity.getString(R.string.company_group_chat).equalsIgnoreCase(text)) {
            intent.putExtra("groupType", "ORG");
            intent.putExtra("pageTitle", new String[]{mActivity.getString(R.string.organizational_structure)});
            intent.putExtra("fragmentFullName", new String[]{Constant.TAG_ORG_FRAGMENT_FULL_NAME});
        } else if(mActivity.getString(R.string.personal_group_chat).equalsIgnoreCase(text)){
            intent.putExtra("groupType", "PERSONAL");
            intent.putExtra("pageTitle", new String[] {
                    mActivity.getString(R.string.local_group),
                    mActivity.getString(R.string.contact) });
            intent.putExtra("fragmentFullName", new String[]{Constant.TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME ,Constant.TAG_CONTACT_FRAGMENT_FULL_NAME});
        }
        mActivity.startActivityForResult(intent, requestCode);
    }

    public void createGroup(Activity mActivity,int requestCode){

    }

    /**添加meeting群成员
     * 跳转meeting选择联系人**/
    public void addMeetingMembers(Activity mActivity,String source,
                           int requestCode,List<MpGroupMembers> memberList, long orgId){
        // Rejects an empty source, a null Activity, or a request code of zero or below.
        if(TextUtils.isEmpty(source) || null == mActivity || requestCode <= 0)return;
        Intent intent = new Intent(mActivity,MeetingSelectContactActivity.class);
        int checkAbleCount = intent.getIntExtra("selectNumsLimit", 0);
        // Only the exact, case-sensitive value "MEETING" sets up the two tabs, contacts then
        // organization. Any other source launches the meeting picker with just the preselection
        // extras that getSelectedItem adds.
        if (source.equals("MEETING")) {
            intent.putExtra("MEETING", true);
            intent.putExtra("selectParent", false);
            intent.putExtra("groupType", "ORG");
            intent.putExtra("pageTitle", new String[]{
                    mActivity.getString(R.string.contact),
                    mActivity.getString(R.string.organizational_structure)});
            intent.putExtra("fragmentFullName",
                    new String[]{Constant.TAG_CONTACT_FRAGMENT_FULL_NAME,
                            Constant.TAG_ORG_FRAGMENT_FULL_NAME});
        }
        // Passes the members to preselect. With source "MEETING", every member that has a
        // sourceCode is listed under "USER".
        intent = getSelectedItem(intent, source, memberList);
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**添加好友
     * 跳转选择联系人**/
    public void addFriends(Activity mActivity,long userId,int requestCode){
        // Needs a positive userId and a positive request code.
        if(mActivity == null || userId <= 0 || requestCode <= 0)return;
        // Wraps the one user id in an array because the picker reads "USER" as a long array, the
        // same key getSelectedItem fills.
        long [] s = new long [1];
        s[0] = userId;

        Intent intent = new Intent(mActivity,SelectContactActivity.class);
        intent.putExtra("pageTitle", new String[]{
                mActivity.getString(R.string.local_group),
                mActivity.getString(R.string.contact)});
        intent.putExtra("fragmentFullName", new String[]{
                Constant.TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME,
                Constant.TAG_CONTACT_FRAGMENT_FULL_NAME});
        intent.putExtra("selectParent", false);
        // Sends -1 as the selection limit. The receiving screen decides what that value means.
        intent.putExtra("selectNumsLimit",-1);
        intent.putExtra("USER", s);
        mActivity.startActivityForResult(intent,requestCode);

    }
    /**
     * Sorts the given members into id lists by source and adds each non-empty list to the Intent
     * as a long array. A null Intent is replaced by a new one. Example with source "ORG" and
     * members USER 5, DEPT 7, USER 0: "EMP" gets [5], "DEPT" gets [7], and the id 0 is dropped
     * because only positive ids are kept.
     */
    public Intent getSelectedItem(Intent intent,String source ,List<MpGroupMembers> selectedContacts) {
        if (intent == null) {
            intent = new Intent();
        }
        //获取数据初始化选择
        if (selectedContacts != null && selectedContacts.size() >= 0) {
            List<Long> lstUser = new ArrayList<>();
            List<Long> lstDept = new ArrayList<>();
            List<Long> lstEmp = new ArrayList<>();
            Long id = 0L;
            for (int i = 0; i < selectedContacts.size(); i++) {
                MpGroupMembers item = selectedContacts.get(i);
                // The source is compared ignoring case here, while the callers' branches compare
                // it case-sensitively. A source matching none of the three values adds no extras.
                // Source must not be null when the list has items.
                if (source.equalsIgnoreCase("PERSONAL")) {
                    if (item.sourceCode != null &&
                            item.sourceCode.equals("USER")) {
                        id = Long.valueOf(item.sourceId);
                        if (id > 0) {
                            lstUser.add(id);
                        }
                    }
                } else if (source.equalsIgnoreCase("ORG")) {
                    // In ORG mode, users are collected as employees under "EMP" and departments
                    // under "DEPT". Other codes are skipped.
                    if (item.sourceCode != null && item.sourceCode.equals("USER")) {
                        id = Long.valueOf(item.sourceId);
                        if (id > 0) {
                            lstEmp.add(id);
                        }
                    } else if (item.sourceCode != null && item.sourceCode.equals("DEPT")) {
                        id = Long.valueOf(item.sourceId);
                        if (id > 0) {
                            lstDept.add(id);
                        }
                    }
                } else if(source.equalsIgnoreCase("MEETING")) {
                    // In MEETING mode any non-null sourceCode is accepted, so department entries
                    // also end up in the "USER" list.
                    if (item.sourceCode != null) {
                        id = Long.valueOf(item.sourceId);
                        if (id > 0) {
                            lstUser.add(id);
                        }
                    }
                }
            }

            // An empty list adds no key at all, rather than an empty array.
            if (lstUser.size() > 0) {
                long [] userId = new long[lstUser.size()];
                for (int i=0;i<lstUser.size();i++) {
                    userId[i] = Long.valueOf(lstUser.get(i));
                }
                intent.putExtra("USER",userId);
            }
            if (lstDept.size() > 0) {
                long [] dpid = new long[lstDept.size()];
                for (int i=0;i<lstDept.size();i++) {
                    dpid[i] = lstDept.get(i);
                }
                intent.putExtra("DEPT",dpid);
            }
            if (lstEmp.size() > 0) {
                long [] orgid = new long[lstEmp.size()];
                for (int i=0;i<lstEmp.size();i++) {
                    orgid[i] = lstEmp.get(i);
                }
                intent.putExtra("EMP",orgid);
            }
        }
        return intent;
    }
    /**添加群成员**/
    public void addMembers(Activity mActivity,String source,
                           int requestCode,List<MpGroupMembers> memberList, long orgId,boolean selectMyself){
        // Same guards as addMeetingMembers, but this opens the general SelectContactActivity.
        if(TextUtils.isEmpty(source) || null == mActivity || requestCode <= 0)return;
        Intent intent = new Intent(mActivity,SelectContactActivity.class);
        int checkAbleCount = intent.getIntExtra("selectNumsLimit", 0);
        // PERSONAL sets only the tabs. It sets neither "groupType" nor "selectParent".
        if(source.equals("PERSONAL")) {
            boolean selectParent = intent.getBooleanExtra("selectParent", false);
            intent.putExtra("pageTitle", new String[]{mActivity.getString(R.string.local_group),
                    mActivity.getString(R.string.contact)});
            intent.putExtra("fragmentFullName", new String[]{Constant.TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME,
                    Constant.TAG_CONTACT_FRAGMENT_FULL_NAME});
        }else if (source.equals("ORG")) {
            // An orgId is passed only when positive. Otherwise the picker gets no "orgId" extra.
            if (orgId > 0) {
                intent.putExtra("orgId", orgId);
            }
            // The caller's selectMyself flag is written under the "selectParent" key.
            intent.putExtra("selectParent", selectMyself);
            intent.putExtra("groupType", "ORG");
            intent.putExtra("pageTitle", new String[]{mActivity.getString(R.string.organizational_structure)});
            intent.putExtra("fragmentFullName", new String[]{Constant.TAG_ORG_FRAGMENT_FULL_NAME});
        } else if (source.equals("MEETING")) {
            // MEETING mode uses the meeting variant of the organization fragment as the second
            // tab.
            intent.putExtra("MEETING", true);
            intent.putExtra("selectParent", false);
            intent.putExtra("groupType", "ORG");
            intent.putExtra("pageTitle", new String[]{
                    mActivity.getString(R.string.contact),
                    mActivity.getString(R.string.organizational_structure)});
            intent.putExtra("fragmentFullName",
                    new String[]{Constant.TAG_CONTACT_FRAGMENT_FULL_NAME,
                            Constant.TAG_ORG_FRAGMENT_FULL_NAME_MEETING});
        }
        intent = getSelectedItem(intent, source, memberList);
        mActivity.startActivityForResult(intent, requestCode);
    }
    /**添加群成员**/
    public void addMembers(Activity mActivity,String source,
                           int requestCode,List<MpGroupMembers> memberList, long orgId){
        // The same as the overload above, except that ORG always sends "selectParent" as true.
        if(TextUtils.isEmpty(source) || null == mActivity || requestCode <= 0)return;
        Intent intent = new Intent(mActivity,SelectContactActivity.class);
        int checkAbleCount = intent.getIntExtra("selectNumsLimit", 0);
        if(source.equals("PERSONAL")) {
            boolean selectParent = intent.getBooleanExtra("selectParent", false);
            intent.putExtra("pageTitle", new String[]{mActivity.getString(R.string.local_group),
                    mActivity.getString(R.string.contact)});
            intent.putExtra("fragmentFullName", new String[]{Constant.TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME,
                    Constant.TAG_CONTACT_FRAGMENT_FULL_NAME});
        }else if (source.equals("ORG")) {
            if (orgId > 0) {
                intent.putExtra("orgId", orgId);
            }
            intent.putExtra("selectParent", true);
            intent.putExtra("groupType", "ORG");
            intent.putExtra("pageTitle", new String[]{mActivity.getString(R.string.organizational_structure)});
            intent.putExtra("fragmentFullName", new String[]{Constant.TAG_ORG_FRAGMENT_FULL_NAME});
        } else if (source.equals("MEETING")) {
            intent.putExtra("MEETING", true);
            intent.putExtra("selectParent", false);
            intent.putExtra("groupType", "ORG");
            intent.putExtra("pageTitle", new String[]{
                    mActivity.getString(R.string.contact),
                    mActivity.getString(R.string.organizational_structure)});
            intent.putExtra("fragmentFullName",
                    new String[]{Constant.TAG_CONTACT_FRAGMENT_FULL_NAME,
                            Constant.TAG_ORG_FRAGMENT_FULL_NAME_MEETING});
        }
        intent = getSelectedItem(intent, source, memberList);
        mActivity.startActivityForResult(intent, requestCode);
    }
    /**发名片
     * 跳转选择联系人界面**/
    public void sendCard(Context mContext,List<ChatConfigParams> configParams, ITBActivityInfo mITBActivityInfo){
        // The Context must be an Activity, because it is cast to Activity when launching. A
        // non-Activity Context throws ClassCastException.
        if( null == mContext)return;
        Intent intent = new Intent(mContext,SelectContactActivity.class);
        if (null != configParams && configParams.size() > 0) {
            for (ChatConfigParams cm : configParams) {
                if (cm.getName().equalsIgnoreCase("moduleType") &&
                        cm.getName().equalsIgnoreCase("SINGLE")) {
                    break;
                }
            }
        }
        intent.putExtra("pageTitle", new String[]{
                mContext.getString(R.string.contact)});
        intent.putExtra("fragmentFullName", new String[]{
                Constant.TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME, Constant.TAG_CONTACT_FRAGMENT_FULL_NAME});
        // This repeats the "pageTitle" key, so it replaces the one-title array above. The picker
        // ends up with two titles to match the two fragment names.
        intent.putExtra("pageTitle", new String[]{
                mContext.getString(R.string.local_group),
                mContext.getString(R.string.contact)});
        intent.putExtra("selectParent", false);
        // Allows one selected contact and includes the current user. The result returns under the
        // fixed request code 3001.
        intent.putExtra("selectNumsLimit",1);
        intent.putExtra("selectMyself", true);
        intent.putExtra("addMySelf", true);
        ((Activity)mContext).startActivityForResult(intent, 3001);
    }

    /**发红包
     * 跳转发红包界面**/
    public void sendLuckyMoney(Context mContext,List<ChatConfigParams> configParams, ITBActivityInfo mITBActivityInfo){
        // The network is checked with the application context. If it is offline, a toast is shown
        // and nothing is launched.
        if (!NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())) {
            Toast.makeText(mContext, VPClient.getInstance().
                            getApplicationContext().getString(R.string.request_nonetwork),
                    Toast.LENGTH_SHORT).show();
        } else {
            // mITBActivityInfo is used without a null check, so callers must pass a non-null
            // value.
            Log.i(TAG, "send lm:" + mITBActivityInfo.getModuleType()
            );
            // Maps the module type to the number passed to the send screen: "GROUP" becomes 2,
            // "SINGLE" becomes 1, and anything else stays 0.
            int type = 0;
            if ("GROUP".equals(mITBActivityInfo.getModuleType())) {
                type = 2;
            } else if ("SINGLE".equals(mITBActivityInfo.getModuleType())) {
                type = 1;
            }
            // mContext must be an Activity. The result returns under request code 6666.
            IntentManager.LuckyMoneyManager.intentToLuckyMoneySendActivity((Activity)mContext,
                    mITBActivityInfo.getId(), type, 6666);
        }
    }

    /**送礼物
     * 跳转礼物界面**/
    public void sendGift(Context mContext,List<ChatConfigParams> configParams,ITBActivityInfo mITBActivityInfo){
        // The network is checked before the null check below. When offline, the toast is shown
        // even if the activity info is null.
        if (!NetworkUtils.checkNet(VPClient.getInstance().
                getApplicationContext().getApplicationContext())) {
            Toast.makeText(mContext, VPClient.getInstance().
                            getApplicationContext().getString(R.string.request_nonetwork),
                    Toast.LENGTH_SHORT).show();
        } else {
            // A null activity info is logged and nothing is launched.
            if(mITBActivityInfo == null){
                Log.e(TAG, "activityInfo is null");
                return;
            }
            // Passes the module type and id to the gift screen. The result returns under request
            // code 6665, and mContext must be an Activity.
            Intent intent = new Intent(mContext, GiftChooseActivity.class);
            intent.putExtra("module_type", mITBActivityInfo.getModuleType());
            intent.putExtra("id", mITBActivityInfo.getId());
            ((Activity)mContext).startActivityForResult(intent, 6665);
        }
    }
    /**发邮件
     * 跳转选择联系人界面**/
    public void sendEmail(Activity mActivity,int requestCode){
        // Rejects a null Activity or a request code of zero or below.
        if(mActivity == null || requestCode <= 0)return;
        Intent intent = new Intent(mActivity,SelectContactActivity.class);
        intent.putExtra("selectParent", false);
        // Three tabs, organization, local groups and contacts, each paired with the fragment name
        // at the same index.
        intent.putExtra("pageTitle", new String[]{
                mActivity.getString(R.string.organizational_structure),
                mActivity.getString(R.string.local_group),
                mActivity.getString(R.string.contact)});
        intent.putExtra("fragmentFullName", new String[]{Constant.TAG_ORG_FRAGMENT_FULL_NAME,
                Constant.TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME,
                Constant.TAG_CONTACT_FRAGMENT_FULL_NAME});
        mActivity.startActivityForResult(intent, requestCode);
    }
    /**转发信息
     * 跳转转发界面**/
    public void forwardMsg(Activity mActivity,int requestCode){
        // Opens the forward screen with no extras. The caller's request code tells this result
        // apart from others.
        if(mActivity == null || requestCode <= 0)return;
        Intent intent = new Intent(mActivity,ForwardActivity.class);
        mActivity.startActivityForResult(intent,requestCode);
    }
    /**分享信息
     * 跳转转发界面**/
    public void shareMsg(Activity mActivity,int requestCode){
        // Launches the same screen, in the same way, as forwardMsg.
        if(mActivity == null || requestCode <= 0)return;
        Intent intent = new Intent(mActivity,ForwardActivity.class);
        mActivity.startActivityForResult(intent,requestCode);
    }
    /**分享webview信息
     * 跳转选择联系人界面**/
    public void shareToApp(Activity mActivity,int requestCode){
        // Same three tabs as sendEmail, but with a selection limit of 1.
        if(mActivity == null || requestCode <= 0)return;
        Intent intent = new Intent(mActivity,SelectContactActivity.class);
        intent.putExtra("selectParent", false);
        intent.putExtra("pageTitle", new String[]{
                mActivity.getString(R.string.organizational_structure),
                mActivity.getString(R.string.local_group),
                mActivity.getString(R.string.contact)});
        intent.putExtra("fragmentFullName", new String[]{Constant.TAG_ORG_FRAGMENT_FULL_NAME,
                Constant.TAG_LOCAL_GROUP_FRAGMENT_FULL_NAME,
                Constant.TAG_CONTACT_FRAGMENT_FULL_NAME});
        intent.putExtra("selectNumsLimit",1);
        mActivity.startActivityForResult(intent, requestCode);
    }

    public void deleteServiceNoMsg(MpSvrMsgHis item){
        // A null item is ignored. Any other item is handed to DAOUtils to delete.
        if(item == null)return;
        DAOUtils.deleteEntity(item);
    }
}
