/*
 * Shows the signed-in user's profile (name, avatar, signature, gender icon, organization), a
 * horizontal list of installed apps and a collection card, and routes taps on apps to a launch,
 * upgrade or no-access path. onCreateView reads the fragment arguments first, then initView wires
 * the views, builds the adapter and then a SetupMineMgr around it, fills the profile from the
 * local database and schedules loadRefresh two seconds later. Pull-to-refresh calls loadRefresh
 * again, and a timer stops the spinner. currentAppHisId is shared between onExecuteApp and the
 * dialog button handlers, and onActivityResult reloads the profile or organization when the pages
 * opened from here return.
 */
package com.dorlaria.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.SetupAppMgr;
import com.dorlaria.appshop.ShopConstants;
import com.dorlaria.appshop.SimpleItemTouchHelperCallback;
import com.dorlaria.appshop.newui.MineSetupAppAdapter;
import com.dorlaria.appshop.newui.SetupMineMgr;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.event.ContactEvent;
import com.dorlaria.contact.fragment.BaseMainFragment;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.contact.utils.DialogUtil;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.utils.FileHandleUtil;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.widget.PublicDialog;
import com.dorlaria.widget.XCRoundRectImageView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the adapter's delete, state, executor and app-changed handler, and as click
 * listener for the profile header and the work-circle shortcut labels.
 */
public class MineFragment extends BaseMainFragment implements MineSetupAppAdapter.IDeleteHandler, MineSetupAppAdapter.IStateChangeListener, MineSetupAppAdapter.IExecutorHandler,
        MineSetupAppAdapter.IAppChangedListener , View.OnClickListener{

    private RecyclerView recycler_view;
    private MineSetupAppAdapter adapter;
    private SimpleItemTouchHelperCallback callback;
    protected ItemTouchHelper itemTouchHelper;

    private TextView tv_name;
    private ImageView sexImg;
    private TextView tv_signture;
    private TextView tv_org;

    private XCRoundRectImageView img_avatar;
    private ConstraintLayout ll_user_info;
    protected View wallet_view;
    protected View collect_view;
    private View work_circle_view;
    private TextView walletTitleTv;
    private TextView collectTitleTv;
    private TextView workCircleTitleTv;
    protected ImageView walletImg;
    protected ImageView collectImg;
    private ImageView workCircleImg;
    private TextView company_activice_tv;
    private TextView remind_mine_tv;
    private TextView like_for_me_tv;
    private TextView main_lucky_wallet_tv;

    /**
     * User row loaded by the current user id in setBaseInfo; stays null if the database has no
     * such row, and is passed as-is to MineInfoActivity.
     */
    private MpUsers u;
    /**
     * Replaced by a new instance on every loadRefresh; onDestroy calls destroy on whichever
     * instance is current at that time.
     */
    protected SetupAppMgr appMgr;

    protected List<MpAppHisV> apps;

    private String moduleType;

    protected String shopAction;
    protected String shopCover;
    protected String coverType;
    protected boolean useAppMessage;

    /**
     * Id of the app whose dialog is pending: set before a dialog is shown, read by the button
     * handlers at click time, and reset to 0 after an upgrade or uninstall.
     */
    protected long currentAppHisId;
    /**
     * The dialogs are built lazily on first use and then reused, so their listeners must read
     * currentAppHisId when clicked rather than capture it.
     */
    protected PublicDialog grantTip;
    protected PublicDialog upgradeTip;
    protected PublicDialog deleteTip;

    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Posts the delayed first load; its pending callbacks are removed in onDestroy.
     */
    private Handler initLoadHandler;

    /**
     * Matched against requestCode in onActivityResult to decide what to reload.
     */
    public final int REQUEST_CODE_MINE_INFO = 1001;
    public final int REQUEST_CODE_ORG_PICKER = 1002;

    /**
     * getArguments() must be non-null here, otherwise the first call throws. Missing keys fall
     * back to defaults; useAppMessage is only assigned when its key is present and otherwise keeps
     * false.
     */
    protected void initArguments() {
        coverType = getArguments().getString("coverType");
        if (coverType == null) {
            coverType = "SETUPAPPS";
        }

        moduleType = getArguments().getString("moduleType");
        if (moduleType == null) {
            moduleType = "SHOP";
        }
        if (getArguments().containsKey("useAppMessage")) {
            useAppMessage = getArguments().getBoolean("useAppMessage");
        }
        shopAction = getArguments().getString("shopAction");
        if (shopAction == null) {
            shopAction = ShopConstants.SHOP_ACTION_CODE;
        }

        shopCover = getArguments().getString("shopCover");
        if (shopCover == null) {
            shopCover = "APPLIST";
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must be read before initView, because initSetupAppMgr inside it applies
        // useAppMessage and moduleType.
        initArguments();
        View view = initView(inflater, container, savedInstanceState);
        return view;
    }

    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_layout_newui, container, false);
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        recycler_view.setHasFixedSize(true);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        sexImg = (ImageView) view.findViewById(R.id.sex_img);
        tv_signture = (TextView) view.findViewById(R.id.tv_signture);
        tv_org = (TextView) view.findViewById(R.id.tv_org);

        img_avatar = (XCRoundRectImageView) view.findViewById(R.id.img_avatar);
        ll_user_info = (ConstraintLayout) view.findViewById(R.id.ll_user_info);

        wallet_view = view.findViewById(R.id.wallet_view);
        collect_view = view.findViewById(R.id.collect_view);
        work_circle_view = view.findViewById(R.id.work_circle_view);

        // The three cards share one layout, so the same title and image ids are looked up inside
        // each card separately.
        walletTitleTv = (TextView) wallet_view.findViewById(R.id.type_title_tv);
        collectTitleTv = (TextView) collect_view.findViewById(R.id.type_title_tv);
        workCircleTitleTv = (TextView) work_circle_view.findViewById(R.id.type_title_tv);

        company_activice_tv = (TextView)work_circle_view.findViewById(R.id.company_activice_tv);
        remind_mine_tv = (TextView)work_circle_view.findViewById(R.id.remind_mine_tv);
        like_for_me_tv = (TextView)work_circle_view.findViewById(R.id.like_for_me_tv);
        main_lucky_wallet_tv = (TextView)work_circle_view.findViewById(R.id.main_lucky_wallet_tv);

        // These four labels get their own branch in onClick, which keeps them from falling through
        // to the profile page.
        company_activice_tv.setOnClickListener(this);
        remind_mine_tv.setOnClickListener(this);
        like_for_me_tv.setOnClickListener(this);
        main_lucky_wallet_tv.setOnClickListener(this);

        walletTitleTv.setText(R.string.new_ui_mine_wallet);
        collectTitleTv.setText(R.string.new_ui_mine_collect_str);
        workCircleTitleTv.setText(R.string.mine_work_circle_str);

        wallet_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        collect_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CollectionActivity.class);
                startActivity(intent);
            }
        });

        walletImg = (ImageView)wallet_view.findViewById(R.id.img_bg);
        collectImg = (ImageView)collect_view.findViewById(R.id.img_bg);
        workCircleImg = (ImageView)work_circle_view.findViewById(R.id.img_bg);

        // collectImg gets no static background here; showCollection loads the first collected
        // app's logo into it.
        walletImg.setBackgroundResource(R.drawable.wallet_bg);
        workCircleImg.setBackgroundResource(R.drawable.mine_work_circle_bg);

        // The adapter must exist before initSetupAppMgr, because SetupMineMgr is constructed with
        // it; swapping these calls would pass a null adapter.
        setAdapter(inflater);

        appMgr = initSetupAppMgr();

        setBaseInfo();
        ll_user_info.setOnClickListener(this);
        view.findViewById(R.id.ll_know_more).setOnClickListener(this);

        // appMgr above has already called loadApps; this delayed load 2000 ms later rebuilds the
        // manager and also decides whether the collection card is shown, which nothing does before
        // then.
        initLoadHandler = new Handler();
        initLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRefresh();
            }
        }, 2000);

        addSwipeRefresh(view);
        return view;
    }

    /**
     * Created in addSwipeRefresh, cleared in onStop and recreated lazily in onRefresh.
     */
    protected Handler refreshHandler = null;
    /**
     * Milliseconds after a pull before the spinner is hidden; the spinner is stopped by this
     * timer, not by the load finishing.
     */
    protected long autoRefreshFinish = 5000;

    /**
     * Removes the pending stop task and hides the spinner so it is not still spinning when the
     * fragment comes back.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
        }
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    protected Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * If the layout has no refresh view, no listener is set, but a handler is still created.
     */
    protected void addSwipeRefresh(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh_message_setup);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadRefresh();
                    if (refreshHandler == null) {
                        refreshHandler = new Handler();
                    }
                    // Each pull posts another stop task; with 5000 ms, a pull at time 0 hides the
                    // spinner at 5000 ms.
                    refreshHandler.postDelayed(refreshRunnable, autoRefreshFinish);
                }
            });
        }
        refreshHandler = new Handler();
    }


    /**
     * Builds a fresh manager, whose constructor receives the adapter and which loads apps during
     * initSetupAppMgr, then updates the collection card from it.
     */
    protected void loadRefresh() {
        appMgr = initSetupAppMgr();
        showCollection();
    }

    /**
     * 显示收藏夹
     */
    private void showCollection(){
        // The card is visible only if some item's name matches the localized collection label, but
        // the image always comes from item 0 of the list, not from the matched item. For example,
        // a list [A, Collection] shows A's logo.
        if (hasCollection()){
            List<MpAppHisV> apps = ((SetupMineMgr) appMgr).getCollection();
            if (apps.size() > 0) {
                ImageLoaderUtils.loadImage(getContext(),collectImg,apps.get(0).appLogo, R.drawable.shop_default_bg);
            }
            collect_view.setVisibility(View.VISIBLE);
        }else {
            collect_view.setVisibility(View.GONE);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void setBaseInfo() {
        // When no user row exists nothing on screen is changed, including the organization line.
        u = (MpUsers) DAOUtils.getEntity(MpUsers.class, VPClient.getUserId());
        if (u != null) {
            if (tv_name != null)
                tv_name.setText(u.userName);
            if (img_avatar != null) {
                if (u.avatar != null) {
                    ImageLoaderUtils.loadAvatar(getActivity(), img_avatar, u.avatar);
                } else {
                    img_avatar.setImageResource(R.drawable.default_avatar);
                }
            }
            if (tv_signture != null) {
                // Only null gets the placeholder text; an empty signature is shown as empty.
                if (u.signature == null) {
                    tv_signture.setText(getContext().getResources().getString(R.string.user_sign_tip));
                } else {
                    tv_signture.setText(u.signature);
                }
            }
            // "F" or "f" gives the woman icon, and any other non-empty value such as "M" gives the
            // man icon. A null or empty gender hides the icon but keeps its space.
            if (!TextUtils.isEmpty(u.gender)){
                sexImg.setVisibility(View.VISIBLE);
                if (u.gender.equalsIgnoreCase("F")){
                    sexImg.setBackgroundResource(R.drawable.contact_woman);
                }else {
                    sexImg.setBackgroundResource(R.drawable.contact_man_bg);
                }
            }else {
                sexImg.setVisibility(View.INVISIBLE);
            }
            // Resolves and displays the organization, and may also change the current org id.
            initOrgName(VPClient.getInstance().getCurrentUserOrgId());
        }
    }

    /**
     * The adapter is also the move/swipe listener of the touch-helper callback, so drag gestures
     * on the horizontal list are handed to it.
     */
    private void setAdapter(LayoutInflater inflater){
        adapter = new MineSetupAppAdapter();
        adapter.setContext(getContext());
        adapter.setDelHandler(this);
        adapter.setExecutorHandler(this);
        adapter.setAppChangedListener(this);
        adapter.setStateHandler(this);
        adapter.setmInflater(inflater);
        callback = new SimpleItemTouchHelperCallback();
        callback.setMoveAndSwipeListener(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recycler_view);
        recycler_view.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_view.setLayoutManager(linearLayoutManager);
    }


    /**
     * Creates a new manager on every call and sets both flags before loadApps so that load uses
     * them. showCollection and hasCollection cast the result to SetupMineMgr, so an override must
     * return that type or a ClassCastException follows.
     */
    protected SetupAppMgr initSetupAppMgr() {
        SetupAppMgr m = new SetupMineMgr(adapter);
        m.setUseAppMessage(useAppMessage);
        m.setModuleType(moduleType);
        m.loadApps();
        return m;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (initLoadHandler != null) {
            initLoadHandler.removeCallbacksAndMessages(null);
        }
        if (appMgr != null) {
            appMgr.destroy();
        }
    }

    @Override
    public void singleTabClick() {

    }
    @Override
    public void doubleTabClick() {

    }


    @Override
    public void doubleTitleClick() {

    }

    @Override
    public void titleRightBtnClick() {

    }

    @Override
    public void doDelete(long appHisId) {

    }

    @Override
    public void onAppChanged() {

    }

    /**
     * Checks run in order. If allowExecute is "N", the no-access dialog is shown. Otherwise, if
     * appHisId is lower than lastHisId, the upgrade path runs; for example, 10 and 12 give the
     * upgrade tip, while 12 and 12 launch the app. FileHandleUtil.deleteZie runs after whichever
     * branch was taken, whenever the app is found.
     */
    @Override
    public void onExecuteApp(long appHisId) {
        MpAppHisV h = appMgr.getAppByHisId(appHisId);
        if (h != null) {
            if ("N".equalsIgnoreCase(h.allowExecute)) {
                this.currentAppHisId = h.appHisId;
                tipNoAccessGrant();
            } else {
                if (h.appHisId < h.lastHisId) {
                    this.currentAppHisId = h.appHisId;
                    tipAppUpgrade();
                } else {
                    AppLauncher.getInstance().callApp(getActivity(), h);
                }
            }
            FileHandleUtil.deleteZie(h);
        }
    }

    /**
     * If forceUpdate is "Y", the upgrade starts with no dialog. Otherwise the left button
     * upgrades, and the right button dismisses the dialog and launches the installed version
     * instead.
     */
    public void tipAppUpgrade() {
        MpAppHisV ca = appMgr.getAppByHisId(this.currentAppHisId);
        if (ca != null && "Y".equalsIgnoreCase(ca.forceUpdate)) {
            appMgr.upgradeApp(this.currentAppHisId);
            this.currentAppHisId = 0;
        } else {
            if (upgradeTip == null) {
                upgradeTip = new PublicDialog(getActivity());
                upgradeTip.setTitle(R.string.app_name);
                upgradeTip.setContent(R.string.shop_upgrade_tip);

                upgradeTip.setLeftButtonVisible(true);
                upgradeTip.setRightButtonVisible(true);
                upgradeTip.setLeftButton(R.string.shop_confirm_tip);
                upgradeTip.setRightButton(R.string.shop_cancel_tip);
                upgradeTip.setLeftButtonClick(new PublicDialog.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appMgr.upgradeApp(currentAppHisId);
                        currentAppHisId = 0;
                    }
                });
                upgradeTip.setRightButtonClick(new PublicDialog.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        upgradeTip.dismissDialog();
                        MpAppHisV h = appMgr.getAppByHisId(currentAppHisId);
                        if (h != null) {
                            AppLauncher.getInstance().callApp(getActivity(), h);
                        }
                    }
                });
            }
            upgradeTip.showDialog();
        }
    }


    /**
     * The left button removes the app both through the manager and through the IM client's
     * history, then resets the pending id; the right button only dismisses.
     */
    protected void tipNoAccessGrant() {
        if (grantTip == null) {
            grantTip = new PublicDialog(getActivity());
            grantTip.setTitle(R.string.app_name);
            grantTip.setContent(R.string.shop_no_grant_tip);

            grantTip.setLeftButtonVisible(true);
            grantTip.setRightButtonVisible(true);
            grantTip.setLeftButton(R.string.shop_delete_tip);
            grantTip.setRightButton(R.string.shop_cancel_tip);
            grantTip.setLeftButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appMgr.uninstallApp(currentAppHisId);
                    VPIMClient.getInstance().deleteAppHis(currentAppHisId);
                    currentAppHisId = 0;
                }
            });
            grantTip.setRightButtonClick(new PublicDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    grantTip.dismissDialog();
                }
            });
        }
        grantTip.showDialog();
    }

    @Override
    public void toggleEditState() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_know_more) {
            if (!TextUtils.isEmpty(tv_org.getText().toString().trim())) {
                DialogUtil.showOrgFullNameDialog(getContext(), tv_org.getText().toString().trim());
            }
        } else if (v.getId() == R.id.company_activice_tv || v.getId() == R.id.remind_mine_tv
                            || v.getId() == R.id.like_for_me_tv || v.getId() == R.id.main_lucky_wallet_tv){

        } else {
            toMineInfoActivity();
        }

    }

    /**
     * Passes the current user row, which may be null; the result comes back through
     * onActivityResult and triggers setBaseInfo.
     */
    protected void toMineInfoActivity() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), MineInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", u);
            intent.putExtras(bundle);
            startActivityForResult(intent,REQUEST_CODE_MINE_INFO);
        }

    }

    /**
     * Shows the mask before sending; orgId is added to the request only when it is positive, so 0
     * or a negative value sends just the two user ids.
     */
    protected void getUserDetail(long targetUserId, long orgId) {
        showMask();
        if (orgId > 0) {
            VPClient.sendRequest(67, "targetUserId", targetUserId, "userId", VPClient.getUserId(), "orgId", orgId);
        } else
            VPClient.sendRequest(67, "targetUserId", targetUserId, "userId", VPClient.getUserId());
    }


    @Override
    protected void registerRequestHandler() {
        super.registerRequestHandler();

    }


    /**
     * Compares each name case-insensitively with the localized collection label. The loop keeps
     * going after a match, which does not change the result, and an empty list returns false.
     */
    private boolean hasCollection(){
        boolean hasCollection = false;
        List<MpAppHisV> apps = ((SetupMineMgr) appMgr).getCollection();
        for (int i=0;i < apps.size();i++){
            MpAppHisV mpAppHisV = apps.get(i);
            if (mpAppHisV.appName.equalsIgnoreCase(VPClient.getInstance().getApplicationContext().getString(R.string.input_app_collection))){
                hasCollection = true;
            }
        }
        return hasCollection;
    }

    /**
     * 个人信息页面或组织选择页面返回后回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so returning from either page by cancelling still reloads the
        // profile or organization.
        if (REQUEST_CODE_MINE_INFO== requestCode) {
            setBaseInfo();
        } else if (REQUEST_CODE_ORG_PICKER == requestCode) {
            initOrgName(VPClient.getInstance().getCurrentUserOrgId());
        }
    }

    /**
     * The picker's result is handled in onActivityResult under REQUEST_CODE_ORG_PICKER.
     */
    protected void toOrgListActivity() {
        Intent intent = new Intent(getContext(), OrgsPickerActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ORG_PICKER);
    }

    /**
     * With orgs [A(1), B(2)], orgId 2 selects B, while orgId 5 or orgId 0 falls back to A, the
     * first row. The chosen id is then written back as the current org. A null or empty list hides
     * the label but keeps its space.
     */
    protected void initOrgName(long orgId) {
        List<MpOrgs> orgList = DAOUtils.queryForAll(MpOrgs.class);
        if (orgList != null && orgList.size() > 0) {
            MpOrgs mpOrgs = null;
            if (orgId != 0) {
                for (MpOrgs o : orgList) {
                    if (o.orgId == orgId) {
                        mpOrgs = o;
                        break;
                    }
                }
                if (mpOrgs == null) {
                    mpOrgs = orgList.get(0);
                }
            } else {
                mpOrgs = orgList.get(0);
            }
            // Overwrites the stored current org id, so an id missing from the local table is
            // replaced by the first organization's id.
            VPClient.getInstance().setCurrentUserOrgId(mpOrgs.orgId);
            tv_org.setVisibility(View.VISIBLE);
            tv_org.setText(mpOrgs.orgName);
            // The arrow and the picker click are only offered when there is more than one
            // organization to choose from; otherwise any earlier arrow and listener are removed.
            if (orgList.size() > 1) {
                Drawable rightDrawable = getResources().getDrawable(R.drawable.mine_org_arrow);
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                tv_org.setCompoundDrawables(null, null, rightDrawable, null);
                tv_org.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toOrgListActivity();
                    }
                });
            } else {
                tv_org.setCompoundDrawables(null, null, null, null);
                tv_org.setOnClickListener(null);
            }
        } else {
            tv_org.setVisibility(View.INVISIBLE);
            Drawable rightDrawable = getResources().getDrawable(R.drawable.mine_org_arrow);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            tv_org.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Delivered on the main thread per the annotation; it only updates the label text, and leaves
     * both the current org id and the arrow as they were.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvnet(ContactEvent event) {
        if (event != null) {
            // EVENT_BUS_CODE_CHANGE_ORG: organization changed
            if (event.getCode() == Constant.EVENT_BUS_CODE_CHANGE_ORG) {
                Object obj = event.getObject();
                if (obj != null && obj instanceof MpOrgs) {
                    MpOrgs org = (MpOrgs) obj;
                    tv_org.setText(org.orgName);
                }
            }
        }
    }
}
