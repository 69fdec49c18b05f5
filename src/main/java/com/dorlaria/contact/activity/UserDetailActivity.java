/*
 * Shows one user's profile and lets the viewer act on it: send a message, add or delete them as a
 * friend, set a remark name, and copy, dial, text or save their phone number. onCreate reads the
 * target user from saved state or the launching intent, builds the views and shows any locally
 * stored MpUsers row. It then asks the server for details and friend status. Server replies come
 * back through handler methods registered by name against request codes in registerRequestHandler.
 * Each handler updates the same shared fields (user, contact, isFriend, orgName), and these fields
 * decide which buttons show. On Android M and newer, phone actions go through a permission dialog
 * whose outcome is handled in onRequestPermissionsResult.
 */
package com.dorlaria.contact.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpEmployeePositionV;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpUserBaseIinfo;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.activity.ChatImageShowActivty;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.event.ContactEvent;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.contact.utils.DialogUtil;
import com.dorlaria.contact.widget.CommonDialog;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.utils.VAppConfigManager;
import com.dorlaria.widget.ActionSheet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * 个人详细资料单人单位的用到
 * </p>
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

    protected LinearLayout llOrgInfo;
    protected LinearLayout llKnowMore;
    protected LinearLayout llAddRemark;

    protected ImageView imgAvatar;
    protected ImageView sex_img;
    protected TextView tvName;
    protected TextView tvSignture;
    protected TextView tvOrg;
    protected TextView tvName_;
    protected TextView tvNickName;
    protected TextView tvRemarkName;
    protected TextView tvPhone;
    protected TextView tvEmail;

    /**
     * Id of the profile being shown; 0 means none was passed, and then nothing is loaded or
     * requested for it.
     */
    protected long targetUserId;
    protected long orgId;
    protected String targetUserName;
    /**
     * Friend flag from the intent, saved state or server; only "Y" in any case counts as a friend,
     * see isFriendStatus.
     */
    protected String isFriend;
    /**
     * Org name of the first position in the last detail reply; it is the key for the main-org
     * block and the text for the full-name dialog.
     */
    protected String orgName;
    protected String avatar;
    protected String gender;
    protected String signature;
    protected String remarkName;
    /**
     * Filled from the detail reply and written to tv_company_by only when the branch-office config
     * flag is on.
     */
    protected String branchOffice;
    protected TextView tvSendMsg;
    protected TextView tvFriend;
    protected RelativeLayout rlRemarkName;
    protected LinearLayout llBottomBtn;
    /**
     * Number last validated by the phone row click; the phone action sheet, dialing and saving to
     * contacts all read it.
     */
    protected String tel;
    /**
     * Starts as the locally stored row and is replaced by the server copy in getUserDetailSuccess;
     * the avatar, QR code and SMS actions need it non-null.
     */
    protected MpUsers user;
    /**
     * Local contact row for the target; it stays null unless setRemarkName finds one, and
     * updateRemarkName does nothing while it is null.
     */
    protected MpContactsV contact;
    /**
     * Request codes that route each permission answer back to the matching action in
     * onRequestPermissionsResult.
     */
    public final int REQUEST_PERMISSION_CONTACTS = 291;
    public final int REQUEST_PERMISSION_CALL_PHONE = 292;
    public final int REQUEST_PERMISSION_SEND_SMS = 293;

    /**
     * Tags that let onOtherButtonClick tell the two action sheets apart.
     */
    public final String ACTION_SHEET_TAG_USER_INFO = "userinfo";
    public final String ACTION_SHEET_TAG_TEL = "tel";

    protected TextView tv_user_remark;
    protected TextView tv_company_by;

    /**
     * Order matters: initIntent runs after restoreInstanceState so intent extras win when present.
     * It also runs before initUI, because initUI calls isMyself, which reads targetUserId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView();

        restoreInstanceState(savedInstanceState);

        initIntent();

        initUI();

        initData();

    }

    protected void setContentView() {
        setContentView(R.layout.activity_user_detail);
    }

    /**
     * Restores the values written in onSaveInstanceState; on a fresh start the bundle is null and
     * the fields keep their defaults.
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            targetUserId = savedInstanceState.getLong("targetUserId", 0);
            orgId = savedInstanceState.getLong("orgId", 0);
            targetUserName = savedInstanceState.getString("name");
            avatar = savedInstanceState.getString("avatar");
            gender = savedInstanceState.getString("gender");
            signature = savedInstanceState.getString("signature");
            isFriend = savedInstanceState.getString("isFriend");
        }
    }

    /**
     * Saves only the plain identity values; user and contact are not saved but reloaded from the
     * database in initData.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != outState) {
            outState.putLong("targetUserId", targetUserId);
            outState.putLong("orgId", orgId);
            outState.putString("name", targetUserName);
            outState.putString("avatar", avatar);
            outState.putString("gender", gender);
            outState.putString("signature", signature);
            outState.putString("isFriend", isFriend);
        }
    }

    /**
     * Reads extras only when targetUserId is present, so an intent without it leaves restored
     * values in place. A missing orgId reads as 0, and the detail request then goes out without an
     * org.
     */
    protected void initIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("targetUserId")) {
            targetUserId = intent.getLongExtra("targetUserId", 0);
            orgId = intent.getLongExtra("orgId", 0);
            targetUserName = intent.getStringExtra("name");
            avatar = intent.getStringExtra("avatar");
            gender = intent.getStringExtra("gender");
            signature = intent.getStringExtra("signature");
            isFriend = intent.getStringExtra("isFriend");
        }

    }

    /**
     * Shows the locally stored user at once, then refreshes from the server. On the viewer's own
     * profile the bottom bar is hidden and no remark or friend lookups run. For anyone else the
     * remark name is read from the local contact table and a friend-status request is sent. The
     * detail request is sent only when checkNetAndTip reports a connection.
     */
    protected void initData() {

        if (targetUserId > 0) {
            user = (MpUsers) DAOUtils.getEntity(MpUsers.class, targetUserId);
            if (user != null) {
                initUserBasicInfo(user, false);
            }
        }
        showBottomBtn();
        if (targetUserId > 0) {
            if (isMyself()) {
                llBottomBtn.setVisibility(View.GONE);
            } else {
                setRemarkName();
                isFriend(targetUserId);
            }
            if (NetworkUtils.checkNetAndTip(this, null)) {
                getUserDetail(targetUserId, orgId);
            }

        }
    }

    /**
     * Reads the first local contact whose CONTACT_SOURCE_ID equals the target. When none exists
     * the labels are left as they are and contact stays null. Any database error is printed and
     * swallowed.
     */
    protected void setRemarkName() {
        try {
            Dao<MpContactsV, Integer> dao = VPClient.getDao(MpContactsV.class);
            if (dao != null) {
                List<MpContactsV> list = dao.queryForEq("CONTACT_SOURCE_ID", targetUserId);
                if (list != null && list.size() > 0) {
                    contact = list.get(0);
                    if(contact!=null && !TextUtils.isEmpty(contact.remarkName)){
                        tvRemarkName.setText(contact.remarkName);
                        // The label switches between two fixed texts depending on whether a remark
                        // name exists; updateRemarkNameSuccess sets this same text after a save.
                        tv_user_remark.setText("\u4fee\u6539\u5907\u6ce8");
                    }else{
                        tvRemarkName.setText("");
                        tv_user_remark.setText("\u6dfb\u52a0\u5907\u6ce8");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isMyself() {
        return VPClient.getUserId() == targetUserId;
    }

    /**
     * Send message shows for friends or for users sharing an org with the viewer; the remark row
     * shows only for friends. When the target is not a friend, isSameOrg runs its two database
     * queries on every call.
     */
    protected void showBottomBtn() {
        if (isMyself()) {
            llBottomBtn.setVisibility(View.GONE);

        } else {
            llBottomBtn.setVisibility(View.VISIBLE);
            if (isFriendStatus() || isSameOrg()) {
                tvSendMsg.setVisibility(View.VISIBLE);
            } else {
                tvSendMsg.setVisibility(View.GONE);
            }
            if (isFriendStatus()) {
                llAddRemark.setVisibility(View.VISIBLE);

            } else {
                llAddRemark.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fills the header and detail rows from a user record, falling back to empty text and the
     * default avatar. The org row is reset to the no-org text with Know more hidden, and
     * initEmployeeData replaces that when the server returns positions.
     */
    protected void initUserBasicInfo(MpUsers user, boolean isGetUserDetail) {
        if (user != null) {
            if (!TextUtils.isEmpty(user.avatar)) {
                ImageLoaderUtils.loadImage(this, imgAvatar, user.avatar, R.drawable.default_avatar);
            } else {
                imgAvatar.setImageResource(R.drawable.default_avatar);
            }
            // targetUserName is only overwritten by a non-empty name, so a name from the intent
            // survives a record without one; dealSendMsg needs it.
            if (!TextUtils.isEmpty(user.userName)) {
                targetUserName = user.userName;
            }
            tvName.setText(TextUtils.isEmpty(user.userName) ? "" : user.userName);
            tvSignture.setText(TextUtils.isEmpty(user.signature) ? "" : user.signature);

            // 设置性别
            if (TextUtils.isEmpty(user.gender)) {
                // Gender picks the icon to the right of the name: empty clears it, "M" in any case
                // shows the male icon, and any other value shows the female icon.
                tvName.setCompoundDrawables(null, null, null, null);
            } else if ("M".equalsIgnoreCase(user.gender)) {
                Drawable drawable = getResources().getDrawable(R.drawable.contact_man);
                // setCompoundDrawables draws within the drawable's own bounds, which start empty,
                // so they must be set first or the icon would not show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvName.setCompoundDrawables(null, null, drawable, null);
            } else {

                Drawable drawable = getResources().getDrawable(R.drawable.contact_woman);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvName.setCompoundDrawables(null, null, drawable, null);
            }

            tvOrg.setText(R.string.no_org);
            llKnowMore.setVisibility(View.GONE);
            tvName_.setText(TextUtils.isEmpty(user.userName) ? "" : user.userName);
            tvNickName.setText(TextUtils.isEmpty(user.nickName) ? "" : user.nickName);
            tvPhone.setText(TextUtils.isEmpty(user.telNo) ? "" : user.telNo);
            tvEmail.setText(TextUtils.isEmpty(user.email) ? "" : user.email);

        }
    }

    /**
     * Looks up and wires the views. targetUserId must already be set, since the viewer's own
     * profile hides the remark row and the bottom bar here.
     */
    protected void initUI() {
        createCenterTitle(getString(R.string.personal_info));
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        sex_img = (ImageView) findViewById(R.id.sex_img);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSignture = (TextView) findViewById(R.id.tv_signture);
        tvOrg = (TextView) findViewById(R.id.tv_org);
        tvName_ = (TextView) findViewById(R.id.tv_name_);
        tvNickName = (TextView) findViewById(R.id.tv_nick_name);

        tvRemarkName = (TextView) findViewById(R.id.tv_remark_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        sex_img.setVisibility(View.INVISIBLE);
        
        rlRemarkName = (RelativeLayout) findViewById(R.id.rl_remark_name);
        llAddRemark = (LinearLayout) findViewById(R.id.ll_add_remark);

        llKnowMore = (LinearLayout) findViewById(R.id.ll_know_more);
        llKnowMore.setOnClickListener(this);

        findViewById(R.id.ll_add_remark).setOnClickListener(this);
        
        llBottomBtn = (LinearLayout) findViewById(R.id.ll_bottom);

        tvSendMsg = (TextView) findViewById(R.id.tv_send_msg);
        tvSendMsg.setOnClickListener(this);
        tvFriend = (TextView) findViewById(R.id.tv_friend);
        tvFriend.setOnClickListener(this);
        if (isMyself()) {
            rlRemarkName.setVisibility(View.GONE);
            llBottomBtn.setVisibility(View.GONE);
        }
        imgAvatar.setOnClickListener(this);
        findViewById(R.id.ll_phone).setOnClickListener(this);
        findViewById(R.id.ll_email).setOnClickListener(this);
        findViewById(R.id.rl_qr_code).setOnClickListener(this);
        llOrgInfo = (LinearLayout) findViewById(R.id.ll_org_info);
        tv_user_remark = (TextView) findViewById(R.id.tv_user_remark);
		// tv_company_by is looked up only when the branch-office flag is on, and initEmployeeData
		// checks the same flag before writing to it.
		if(VAppConfigManager.getInstance().isVisieBranchOffice()){
            tv_company_by = (TextView) findViewById(R.id.tv_company_by);
        }

    }

    /**
     * Sends request 67, whose reply is routed to getUserDetailSuccess or getUserDetailFail through
     * registerRequestHandler. orgId is included only when positive. The mask shown here stays up
     * until one of those handlers hides it.
     */
    protected void getUserDetail(long targetUserId, long orgId) {
        showMask();
        // 获取个人资料
        if (orgId > 0) {
            VPClient.sendRequest(67,
                    new Object[] { "targetUserId", targetUserId, "userId", VPClient.getUserId(), "orgId", orgId });
        } else {
            VPClient.sendRequest(67, new Object[] { "targetUserId", targetUserId, "userId", VPClient.getUserId() });

        }

    }

    /**
     * Handles the reply to request 67. The QR row is hidden only when isShow is exactly "N"; any
     * other value, including a missing key, shows it. The returned user replaces the local one
     * and, unless it is the viewer, is pushed to DBSyncHandler. The position list then rebuilds
     * the org block, and the bottom bar is recomputed with the new data.
     */
    public void getUserDetailSuccess(HashMap<String, Object> resultMap) {
        hideMask();
        if (resultMap != null) {

            if(resultMap.containsKey("branchOffice")) {
                branchOffice  = (String) resultMap.get("branchOffice");
            }

            String isShow = (String)resultMap.get("isShow");
            if("N".equals(isShow)){
            	findViewById(R.id.rl_qr_code).setVisibility(View.GONE);
            }else{
            	findViewById(R.id.rl_qr_code).setVisibility(View.VISIBLE);
            }
            user = (MpUsers) resultMap.get("userInfo");
            if (user != null) {
                targetUserName = user.userName;
                // 初始化用户详细信息
                initUserBasicInfo(user, true);

                if (user.userId != VPClient.getUserId()) {
                    DBSyncHandler.push(8, user);
                }

            }
            List<MpEmployeePositionV> list = (List<MpEmployeePositionV>) resultMap.get("employee");
            initEmployeeData(list);
            if (!isMyself()) {
                showBottomBtn();
            }
        }

    }

    /**
     * Builds the org block from the position list. The first entry's orgName becomes the main org,
     * and all positions are grouped by org name. The main group is shown as department and
     * position rows, and every other group follows behind a spacer. Example: [A/Sales, B/Ops,
     * A/IT] shows Sales and IT under A, then a spacer and B with Ops. A null or empty list leaves
     * the block untouched.
     */
    protected void initEmployeeData(List<MpEmployeePositionV> list) {
        if (list != null && list.size() > 0) {
            if(VAppConfigManager.getInstance().isVisieBranchOffice()) {
                tv_company_by.setText(branchOffice);
            }
            MpEmployeePositionV myOrg = list.get(0);
            // If the first entry has no org name, orgName keeps whatever it held before; when that
            // is null, maps.get finds nothing and no rows are added.
            if (myOrg != null && !TextUtils.isEmpty(myOrg.orgName)) {
                orgName = myOrg.orgName;
                tvOrg.setText(orgName);
                llKnowMore.setVisibility(View.VISIBLE);
                // Old rows are cleared only here, so a reply whose first entry has an org name
                // replaces the block rather than appending to it.
                llOrgInfo.removeAllViews();
            }
            //key:orgName   value 归属组织的信息
            Map<Object, List<MpEmployeePositionV>> maps = new HashMap<Object, List<MpEmployeePositionV>>();

            for (MpEmployeePositionV emp : list) {
                if (emp != null) {

                    // Entries with no org name are left out of every group.
                    if (!TextUtils.isEmpty(emp.orgName)) {
                        if (maps.containsKey(emp.orgName)) {
                            maps.get(emp.orgName).add(emp);
                        } else {
                            List<MpEmployeePositionV> li = new ArrayList<MpEmployeePositionV>();
                            li.add(emp);
                            maps.put(emp.orgName, li);
                        }
                    }
                }
            }


            /*******
             * 主公司信息
             *
             ******/
            List<MpEmployeePositionV> mainOrgInfo = maps.get(orgName);
            if (mainOrgInfo != null && mainOrgInfo.size() > 0) {
                llOrgInfo.setVisibility(View.VISIBLE);
                for (MpEmployeePositionV e : mainOrgInfo) {
                    if (e != null) {
                        View mainOrgInfoView = LayoutInflater.from(this).inflate(R.layout.layout_user_info_main_org, null, false);
                        TextView tvDepName = (TextView) mainOrgInfoView.findViewById(R.id.tv_dep_name);
                        TextView tvPosName = (TextView) mainOrgInfoView.findViewById(R.id.tv_pos_name);
                        tvDepName.setText(TextUtils.isEmpty(e.deptName) ? getString(R.string.unknow_dep) : e.deptName);
                        tvPosName.setText(TextUtils.isEmpty(e.positionName) ? getString(R.string.unknow_pos) : e.positionName);
                        llOrgInfo.addView(mainOrgInfoView);
                    }
                }

                /*******
                 * 移除主公司的信息
                 *
                 */
                maps.remove(orgName);
                /*******
                 * 子公司信息
                 *
                 */
                Set<Map.Entry<Object, List<MpEmployeePositionV>>> set = maps.entrySet();
                // The remaining groups come from a HashMap, so their order on screen is not fixed.
                for (Map.Entry<Object, List<MpEmployeePositionV>> entry : set) {

                    TextView divideTv = new TextView(this);
                    // The spacer is 20 dp converted to pixels for this screen; for example,
                    // density 2.0 gives 40 px, and the int cast drops any fraction.
                    float size = 20;//dp
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                    divideTv.setLayoutParams(params);
                    divideTv.setBackgroundColor(getResources().getColor(R.color.main_bg));
                    llOrgInfo.addView(divideTv);

                    String orgName = entry.getKey().toString();
                    List<MpEmployeePositionV> li = entry.getValue();
                    if (li != null && li.size() > 0) {
                        for (int i = 0; i < li.size(); i++) {
                            View secondaryOrgView = LayoutInflater.from(this).inflate(R.layout.layout_user_info_secondary_org, null, false);
                            TextView tvOrgName = (TextView) secondaryOrgView.findViewById(R.id.tv_org_name);
                            TextView tvDepName = (TextView) secondaryOrgView.findViewById(R.id.tv_dep_name);
                            TextView tvPosName = (TextView) secondaryOrgView.findViewById(R.id.tv_pos_name);

                            // Only the first row of each group shows the org name, so each group
                            // reads as one heading followed by its rows.
                            tvOrgName.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                            tvOrgName.setText(orgName);

                            MpEmployeePositionV emp = li.get(i);

                            tvDepName.setText(TextUtils.isEmpty(emp.deptName) ? getString(R.string.unknow_dep) : emp.deptName);
                            tvPosName.setText(TextUtils.isEmpty(emp.positionName) ? getString(R.string.unknow_pos) : emp.positionName);

                            llOrgInfo.addView(secondaryOrgView);
                        }
                    }


                }


            }

        }
    }

    /**
     * On failure the bottom bar is still computed from local data, so send message can show for
     * friends or same-org users.
     */
    public void getUserDetailFail(RequestErrorEvent errorEvent) {
        showBottomBtn();
        hideMask();
        Toast.makeText(this, R.string.get_user_detail_fail, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps each request code to the names of its success and error handlers. The handlers are
     * named by these strings, so renaming one of those methods needs the matching string changed
     * here.
     */
    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(67, "getUserDetailSuccess");
        requestErrorListener.put(67, "getUserDetailFail");

        requestCompleteListener.put(64, "isFriendSuccess");
        requestErrorListener.put(64, "isFriendFail");

        requestCompleteListener.put(501, "addFriendSuccess");
        requestErrorListener.put(501, "addFriendFail");

        requestCompleteListener.put(381, "deleteContactSuccess");
        requestErrorListener.put(381, "deleteContactFail");
        
        requestCompleteListener.put(422, "updateRemarkNameSuccess");
        requestErrorListener.put(422, "updateRemarkNameFail");
        
    }

    /**
     * Returns false for every pushed message list without looking at it.
     */
    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        return false;
    }

    /**
     * Reply to request 501. String.valueOf turns a missing errCode into "null", which fails the
     * "S" check. A missing errMsg likewise becomes "null" and is replaced by the generic failure
     * text.
     */
    public void addFriendSuccess(HashMap<String, Object> resultMap) {
        hideMask();
        if (resultMap != null) {
            String errCode = String.valueOf(resultMap.get("errCode"));
            if (!TextUtils.isEmpty(errCode) && errCode.equalsIgnoreCase("S")) {
                toast(getString(R.string.add_friend_success));
            } else {
                String errMsg = String.valueOf(resultMap.get("errMsg"));
                if (TextUtils.isEmpty(errMsg) || errMsg.equals("null")) {
                    errMsg = getString(R.string.add_friend_fail);
                }
                toast(errMsg);
            }
        }
    }

    public void addFriendFail(RequestErrorEvent errorEvent) {
        hideMask();
        toast(getString(R.string.add_friend_fail));
    }

    /**
     * Reply to request 64. isFriend takes the text of "result", and a missing value becomes
     * "null", which isFriendStatus treats as not a friend. The friend button text set here is what
     * dealFriend later reads to choose between adding and deleting.
     */
    public void isFriendSuccess(HashMap<String, Object> resultMap) {
        if (resultMap != null) {
            isFriend = String.valueOf(resultMap.get("result"));
            if (isFriendStatus()) {
                tvFriend.setText(R.string.delete_friend);
                llAddRemark.setVisibility(View.VISIBLE);
            } else {
                tvFriend.setText(R.string.add_friend);
                rlRemarkName.setVisibility(View.GONE);
            }
            showBottomBtn();
        }
    }

    /**
     * Friend status keeps its value from the intent or saved state; only the buttons are
     * refreshed.
     */
    public void isFriendFail(RequestErrorEvent errorEvent) {
        showBottomBtn();
    }

    /**
     * No mask and no network check here: the reply arrives quietly through isFriendSuccess or
     * isFriendFail.
     */
    protected void isFriend(long targetUserId) {

        VPClient.sendRequest(64, new Object[] { "targetUserId", targetUserId, "userId", VPClient.getUserId() });

    }

    protected void addFriend(long targetUserId) {

        // The mask is shown only when the request is actually sent, and addFriendSuccess or
        // addFriendFail hide it.
        if (NetworkUtils.checkNetAndTip(this, "") && targetUserId > 0) {
            showMask();
            VPClient.sendRequest(501, new Object[] { "targetUserId", targetUserId, "userId", VPClient.getUserId() });
        }

    }

    @Override
    public void onClick(View v) {
        // Routes each clickable view wired in initUI by its view id.
        if (v.getId() == R.id.ll_know_more) {
            if (!TextUtils.isEmpty(orgName)) {
                DialogUtil.showOrgFullNameDialog(this, orgName);
            }
        }else if(v.getId() == R.id.ll_add_remark){
            showAddRemarkNameDialog();
        }else if (v.getId() == R.id.tv_friend) {
            dealFriend();
        } else if (v.getId() == R.id.tv_send_msg) {
            dealSendMsg();
        } else if (v.getId() == R.id.ll_phone) {
            // Phone and email actions are skipped on the viewer's own profile.
            if (!isMyself()) {
                // tel takes the displayed number and is reused by the action sheet and the
                // permission callbacks. A non-empty number that StringUtils.isMobile rejects gets
                // an error toast instead of the sheet.
                tel = tvPhone.getText().toString().trim();
                if(TextUtils.isEmpty(tel)){
                    Toast.makeText(UserDetailActivity.this, R.string.no_find_phone, Toast.LENGTH_SHORT).show();
                }else if(!StringUtils.isMobile(tel)){
                    Toast.makeText(UserDetailActivity.this, R.string.userdetail_tel_error, Toast.LENGTH_SHORT).show();
                }else {
                    showPhoneActionSheet();
                }
            }
        } else if (v.getId() == R.id.ll_email) {

            if (!isMyself() && tvEmail != null) {
                String email = tvEmail.getText().toString().trim();

                // An empty or invalid address does nothing and shows no message.
                if (!TextUtils.isEmpty(email) && StringUtils.isEmail(email)) {
                    CommUtil.sendEmail(this, email);

                }

            }

        }else if(v.getId() == R.id.img_avatar){
            if (user != null) {
                toShowImageActivity(user.avatar);
            }
        }else if(v.getId() == R.id.rl_qr_code){
            if (user != null) {
                // isMine tells the QR screen whether the card belongs to the viewer.
                toActivity(QRCodeCardActivity.class, 0, "isMine", user.userId == VPClient.getUserId(), "targetUserId", user.userId);
            }
        }
    }

    /**
     * Chooses the action from the button's current text. If it matches the add-friend string,
     * ignoring case, FriendValidationActivity opens; otherwise the delete dialog shows.
     * isFriendSuccess and deleteContactSuccess keep that text in step with isFriend.
     */
    protected void dealFriend() {
        String str = tvFriend.getText().toString().trim();
        if (getString(R.string.add_friend).equalsIgnoreCase(str)) {
            toActivity(FriendValidationActivity.class, 0, "targetUserId", targetUserId);
        } else {
            showDeleteContactDailog(targetUserId);
        }
    }

    /**
     * Opening a chat needs a positive id and a non-empty name. The base info is stored with the
     * user manager before the "SINGLE" chat screen opens. Avatar and nickname are added only when
     * the user record is loaded.
     */
    protected void dealSendMsg() {

        if (targetUserId > 0 && !TextUtils.isEmpty(targetUserName)) {
            MpUserBaseIinfo userBaseInfo = new MpUserBaseIinfo();
            userBaseInfo.userName = targetUserName;
            userBaseInfo.userId = targetUserId;
            if(user != null){
            	userBaseInfo.avatar = user.avatar;
            	userBaseInfo.nickName = user.nickName; 
            }
			VPClient.getInstance().getUserInfoManager().updateUserBaseInfo(userBaseInfo);
            toActivity(VPIMClient.getInstance().getChatMouduleTypeManager().getActivity("SINGLE"), 0,
                "id",
                targetUserId,
                "name", targetUserName
            );
        } else {
            toast(getString(R.string.get_info_fail_no_send_msg));
        }
    }

    /**
     * Options are indexed in order (copy 0, dial 1, save to contacts 2), which onOtherButtonClick
     * relies on; the tag marks this as the phone sheet.
     */
    public void showPhoneActionSheet(){
        ActionSheet.createBuilder(this, getSupportFragmentManager())
            .setCancelButtonTitle(getString(R.string.cancle))
            .setOtherButtonTitles(
                getString(R.string.copy),
                getString(R.string.dial_phone),
                getString(R.string.save_to_phone_contact)
            )
            .setTag(ACTION_SHEET_TAG_TEL)
            .setCancelableOnTouchOutside(true)
            .setListener(this)
            .show();
    }

    /**
     * Validates the displayed number, then checks SEND_SMS on Android M and newer. When it is
     * missing, a dialog that cannot be cancelled explains why, and its OK button requests the
     * permission with REQUEST_PERMISSION_SEND_SMS. The answer comes back in
     * onRequestPermissionsResult. When already granted, or on older versions, the SMS screen opens
     * at once.
     */
    @SuppressLint("NewApi")
    private void checkSendSmsPermission(){
        if(!StringUtils.isMobile(tvPhone.getText().toString().trim())){
            Toast.makeText(UserDetailActivity.this, R.string.userdetail_tel_error, Toast.LENGTH_SHORT).show();
        }else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                int sendSms = checkSelfPermission(Manifest.permission.SEND_SMS);
                final List<String> permissions = new ArrayList<>();
                if (sendSms != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.SEND_SMS);
                }

                if (!permissions.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.dialog_permission_title));
                    builder.setMessage(R.string.permission_send_sms);
                    builder.setCancelable(false);
                    builder.setPositiveButton(VPClient.getInstance().getApplicationContext().getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_PERMISSION_SEND_SMS);
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();
                } else {
                    CommUtil.sendSms(UserDetailActivity.this,user.telNo);
                }

            }else {
                CommUtil.sendSms(UserDetailActivity.this, user.telNo);
            }
        }
    }

    /**
     * Same flow as the SMS check, for CALL_PHONE with REQUEST_PERMISSION_CALL_PHONE, dialing tel
     * once allowed.
     */
    @SuppressLint("NewApi")
    private void checkCallPhonePermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int callPhone = checkSelfPermission(Manifest.permission.CALL_PHONE);
            final List<String> permissions = new ArrayList<>();
            if (callPhone != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CALL_PHONE);
            }

            if (!permissions.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.dialog_permission_title));
                builder.setMessage(R.string.permission_call_phone);
                builder.setCancelable(false);
                builder.setPositiveButton(VPClient.getInstance().getApplicationContext().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_PERMISSION_CALL_PHONE);
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            } else {
                CommUtil.dialPhone(UserDetailActivity.this,tel);
            }

        }else {
            CommUtil.dialPhone(UserDetailActivity.this,tel);
        }
    }

    /**
     * Lists only the contact permissions not yet granted and asks for them in one request;
     * addContact runs once all of them are granted.
     */
    @SuppressLint("NewApi")
    private void checkContactsPermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            final int readContacts = checkSelfPermission(Manifest.permission.READ_CONTACTS);
            final int writeContacts = checkSelfPermission(Manifest.permission.WRITE_CONTACTS);
            final List<String> permissions = new ArrayList<>();
            if (readContacts != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_CONTACTS);
            }
            if (writeContacts != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_CONTACTS);
            }

            if (!permissions.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.dialog_permission_title));
                builder.setMessage(R.string.permission_contact);
                builder.setCancelable(false);
                builder.setPositiveButton(VPClient.getInstance().getApplicationContext().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_PERMISSION_CONTACTS);
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            } else {
                addContact();
            }
        }else {
            addContact();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each branch acts only when the result array is non-empty and no entry is denied. With
        // both contact permissions requested, one denial is enough to skip addContact. An empty
        // array leaves the action undone without a message.
        switch (requestCode){
            case REQUEST_PERMISSION_CONTACTS:{
                if ((grantResults != null) && (grantResults.length > 0)) {
                    boolean isPermitted = true;
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            isPermitted = false;
                            break;
                        }
                    }
                    if (isPermitted) {
                        addContact();
                    }
                }
                break;
            }
            case REQUEST_PERMISSION_CALL_PHONE:{
                if ((grantResults != null) && (grantResults.length > 0)) {
                    boolean isPermitted = true;
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            isPermitted = false;
                            break;
                        }
                    }
                    if (isPermitted) {
                        CommUtil.dialPhone(UserDetailActivity.this,tel);
                    }
                }
                break;
            }
            case REQUEST_PERMISSION_SEND_SMS:{
                if ((grantResults != null) && (grantResults.length > 0)) {
                    boolean isPermitted = true;
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            isPermitted = false;
                            break;
                        }
                    }
                    if (isPermitted) {
                        CommUtil.sendSms(UserDetailActivity.this,user.telNo);
                    }
                }
                break;
            }
        }
    }

    protected void addContact(){
        // Searches the device contacts for this name and number first, so the same entry is not
        // added twice; a match only shows a toast naming the user.
        if(CommUtil.isExistPhoneContacts(UserDetailActivity.this,targetUserName, tel)){
            Toast.makeText(UserDetailActivity.this,getString(R.string.user_exist_phone_contact,targetUserName), Toast.LENGTH_SHORT).show();
        }else {
            CommUtil.addContact(UserDetailActivity.this,targetUserName, tel);
        }
    }

    /**
     * Case-insensitive, so "y" counts too; null and every other value mean not a friend.
     */
    protected boolean isFriendStatus() {
        return "Y".equalsIgnoreCase(isFriend);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载菜单资源，将其添加到ActionBar中
        getMenuInflater().inflate(R.menu.menu_more, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The more menu is hidden on the viewer's own profile, so the SMS sheet can only be
        // reached for other users.
        if (isMyself()) {
            MenuItem moreItem = menu.findItem(R.id.item_more);
            if (moreItem != null) {
                moreItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.item_more) {
            showActionSheet();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One-option sheet where index 0 is send SMS, tagged as the user-info sheet.
     */
    protected void showActionSheet() {
        // 更多:发短信
        ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(getString(R.string.cancle))
        				   .setOtherButtonTitles(getString(R.string.send_sms))
        				   .setTag(ACTION_SHEET_TAG_USER_INFO)
	                       .setCancelableOnTouchOutside(true)
	                       .setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * The tag picks the sheet. On the user-info sheet, SMS needs a loaded user with a phone
     * number. On the phone sheet nothing happens while tel is empty. Dialing and saving go through
     * the permission checks on Android M and newer and run directly on older versions.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if(actionSheet != null) {
            if (ACTION_SHEET_TAG_USER_INFO.equalsIgnoreCase(actionSheet.getTag())) {
                switch (index) {
                    case 0:
                        // 发短信
                        if (user != null && !TextUtils.isEmpty(user.telNo)) {
                            checkSendSmsPermission();
                        } else {
                            toast(getString(R.string.no_find_phone));
                        }
                        break;

                    default:
                        break;
                }
            } else if (ACTION_SHEET_TAG_TEL.equalsIgnoreCase(actionSheet.getTag())) {
                if (!TextUtils.isEmpty(tel)) {
                    if (index == 0) {
                        // 复制
                        CommUtil.copy(this, tel);
                        Toast.makeText(this, R.string.copy_success, Toast.LENGTH_SHORT).show();
                    } else if (index == 1) {
                        // 拨打
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            checkCallPhonePermission();
                        }else {
                            CommUtil.dialPhone(this, tel);
                        }
                    } else if (index == 2) {
                        // 添加到通讯录
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            checkContactsPermission();
                        }else {
                            addContact();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when an org id above 0 among the viewer's employee rows equals an org id among
     * the target's position rows. Example: viewer in orgs 5 and 9, target positioned in 9, gives
     * true. Missing ids, no rows or any database error give false.
     */
    protected boolean isSameOrg() {
        long userId = VPClient.getUserId();
        if (userId > 0 && targetUserId > 0) {

            try {
                Dao<MpEmployeeUserV, Integer> empUserDao = VPClient.getDao(MpEmployeeUserV.class);
                Dao<MpEmployeePositionV, Integer> empPositionDao = VPClient.getDao(MpEmployeePositionV.class);
                if ((empPositionDao != null) && (empPositionDao != null)) {

                    List<MpEmployeeUserV> empList = empUserDao.queryBuilder().where().
                        eq("USER_ID", userId).
                        query();
                    List<MpEmployeePositionV> posList = empPositionDao.queryBuilder().where().
                        eq("USER_ID", targetUserId).
                        query();
                    if (empList != null && empList.size() > 0 && posList != null && posList.size() > 0) {
                        for (MpEmployeeUserV emp : empList) {
                            if (emp != null && emp.orgId > 0) {
                                for (MpEmployeePositionV pos : posList) {
                                    if (pos != null && pos.orgId >= 0) {
                                        if (emp.orgId == pos.orgId) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void toShowImageActivity(String avatar) {
        int defaultImg = -1;
        String url;
        if (!TextUtils.isEmpty(avatar)) {
            url = avatar;
        } else {
            url = "drawable://" + R.drawable.default_avatar;
            defaultImg = R.drawable.default_avatar;
        }
        toActivity(ChatImageShowActivty.class, 0, "url", url, "showMenu", true, "defaultImg", defaultImg);
    }

    /**
     * 删除好友弹框
     *
     */
    protected void showDeleteContactDailog(final long userId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.make_sure_delete);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The connection is checked when the user confirms, not when the dialog opens;
                // without one nothing is sent. Cancel and tapping outside just close the dialog.
                if (NetworkUtils.checkNetAndTip(UserDetailActivity.this, null)) {
                    deleteContact(userId);
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

    }

    protected void deleteContact(long targetId) {
        // Only positive ids are sent; the mask shown here is hidden by deleteContactSuccess or
        // deleteContactFail.
        if (targetId > 0) {
            showMask(getString(R.string.app_name), getString(R.string.deleting_contact));
            VPClient.sendRequest(381, new Object[] { "fromId", VPClient.getUserId(), "toId", targetId });
        }
    }

    /**
     * 删除好友 RequestCode:381
     *
     * @param resultMap 请求结果
     */
    public void deleteContactSuccess(HashMap<String, Object> resultMap) {
        try {

            hideMask();
            if (resultMap != null) {

                // Only an "S" errCode counts as success. The contact is then removed from the chat
                // client and its local rows are deleted. The screen switches to the non-friend
                // state, and a ContactEvent is posted for EventBus subscribers.
                if ("S".equalsIgnoreCase(String.valueOf(resultMap.get("errCode")))) {
                    VPIMClient.getInstance().deleteContact(targetUserId);
                    Dao<MpContactsV, Integer> dao = VPClient.getDao(MpContactsV.class);
                    if (dao != null) {
                        DeleteBuilder<MpContactsV, Integer> db = dao.deleteBuilder();
                        try {
                            // Deletes every local row for the target, not just the first one
                            // setRemarkName read.
                            db.where().eq("CONTACT_SOURCE_ID", targetUserId);
                            db.delete();
                            Toast.makeText(UserDetailActivity.this, R.string.delete_contact_success, Toast.LENGTH_SHORT).show();
                            tvFriend.setText(R.string.add_friend);
                            rlRemarkName.setVisibility(View.GONE);
                            // Resetting isFriend and contact keeps showBottomBtn, dealFriend and
                            // updateRemarkName consistent with the deletion.
                            isFriend = "N";
                            contact = null;
                            showBottomBtn();

                            VPIMClient.getInstance().deleteContact(targetUserId);

                            EventBus.getDefault().post(new ContactEvent(Constant.EVENT_BUS_CODE_CONTACT_UPDATE));

                        } catch (SQLException e) {
                            e.printStackTrace();
                            Toast.makeText(UserDetailActivity.this, R.string.delete_contact_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A missing errMsg becomes the text "null" and is replaced by the generic
                    // failure message.
                    String errMsg = String.valueOf(resultMap.get("errMsg"));
                    if (TextUtils.isEmpty(errMsg) || errMsg.equalsIgnoreCase("null")) {
                        Toast.makeText(UserDetailActivity.this, R.string.delete_contact_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除好友失败 RequestCode:381
     *
     * @param errorEvent 错误信息
     */
    public void deleteContactFail(RequestErrorEvent errorEvent) {
        hideMask();
        // The text "null" in any case is treated the same as no message.
        if (TextUtils.isEmpty(errorEvent.errMsg) || errorEvent.errMsg.equalsIgnoreCase("null")) {
            Toast.makeText(UserDetailActivity.this, R.string.delete_contact_fail, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(UserDetailActivity.this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Pre-fills the input with the current remark and puts the cursor at its end, or shows a hint
     * when there is none. Input is limited to 10 characters. Confirming stores the text in
     * remarkName before sending, so updateRemarkNameSuccess can apply it.
     */
    protected void showAddRemarkNameDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        String remarkNameStr = tvRemarkName.getText().toString();
        dialog.setTitle(getString(R.string.set_remark_name));
        dialog.setEtInputMaxLen(10);
        dialog.setTvHintVisible(false);
        dialog.setEtInputVisible(true);
        if (TextUtils.isEmpty(remarkNameStr)) {
            dialog.setEtInputHint(getString(R.string.input_remark_name));
        } else {
             EditText etInput=dialog.getEtInput();
             if(etInput!=null){
                 etInput.setText(remarkNameStr);
                 etInput.setSelection(!TextUtils.isEmpty(remarkNameStr)?remarkNameStr.length():0);
             }

        }
        dialog.setOnBtnClickListener(new CommonDialog.OnBtnClickListener() {

            @Override
            public void onRightBtnClick(View v) {
                remarkName = dialog.getEtInputText();
                updateRemarkName(remarkName);
                dialog.closeDialog();
            }

            @Override
            public void onLeftBtnClick(View v) {
                dialog.closeDialog();

            }
        });
        dialog.showDialog();

    }

    public void updateRemarkName(String remarkName) {

        // Sends request 422 only when a local contact with a positive source id is loaded;
        // otherwise the call does nothing and shows no message.
        if (contact != null && contact.contactSourceId > 0) {
            showMask(getString(R.string.set_remark_name), null);
            VPClient.sendRequest(422,
                new Object[]{"ownerUserId", VPClient.getUserId(),"contactUserId", contact.contactSourceId,"remarkName",remarkName});
        }

    }

    public void updateRemarkNameSuccess(HashMap<String,Object> resultMap) {
        hideMask();
         // Success needs errCode present, non-null and "S" in any case; anything else, including a
         // null map, shows the failure toast. On success the label, the local contact row and the
         // remark-button text are updated, and a ContactEvent is posted.
         if(resultMap != null && resultMap.containsKey("errCode")
                 && resultMap.get("errCode")!=null
                 && "S".equalsIgnoreCase(String.valueOf(resultMap.get("errCode")))){
             toast(getString(R.string.set_remark_name_success));
             tvRemarkName.setText(TextUtils.isEmpty(remarkName)?"":remarkName);
             if(contact != null){
                 contact.remarkName = remarkName;
                 DAOUtils.saveEntity(contact, 8);
                 EventBus.getDefault().post(new ContactEvent(Constant.EVENT_BUS_CODE_CONTACT_UPDATE));
             }
             tv_user_remark.setText("\u4fee\u6539\u5907\u6ce8");
         }else{
             toast(getString(R.string.set_remark_name_fail));
         }
    }

    public void updateRemarkNameFail(RequestErrorEvent errorEvent) {
        // Failure leaves the label, the local contact and the pending remarkName value unchanged.
        hideMask();
        toast(getString(R.string.set_remark_name_fail));

    }
}
