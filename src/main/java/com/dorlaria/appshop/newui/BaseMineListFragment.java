/*
 * Builds the bottom-tab "mine" screen: the current user's profile header, wallet, collection and
 * work-circle tiles, and a horizontal, drag-enabled list of the user's apps. onCreateView reads
 * the arguments, then initView builds the views, attaches the adapter, creates a SetupMineMgr that
 * loads apps into that adapter, fills the header from the local database and sends request 67 for
 * organisation details. A refresh rebuilds the manager and updates the collection tile; it runs
 * once shortly after creation and on each pull. Launching an app goes through onExecuteApp, whose
 * dialogs share currentAppHisId with their button handlers.
 */
package com.dorlaria.appshop.newui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.SetupAppMgr;
import com.dorlaria.appshop.ShopConstants;
import com.dorlaria.appshop.SimpleItemTouchHelperCallback;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpEmployeePositionV;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.fragment.BaseMainFragment;
import com.dorlaria.contact.utils.DialogUtil;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.mine.CollectionActivity;
import com.dorlaria.mine.MineInfoActivity;
import com.dorlaria.utils.FileHandleUtil;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.wallet.activitys.PointBalanceActivity;
import com.dorlaria.widget.PublicDialog;
import com.dorlaria.widget.XCRoundRectImageView;

import java.util.HashMap;
import java.util.List;

//底部tab栏我的fragment
public class BaseMineListFragment extends BaseMainFragment implements MineSetupAppAdapter.IDeleteHandler
		, MineSetupAppAdapter.IStateChangeListener
		, MineSetupAppAdapter.IExecutorHandler
		, MineSetupAppAdapter.IAppChangedListener, View.OnClickListener {
	/**
	 * Shared by the RecyclerView, the item-touch callback and every SetupMineMgr this fragment
	 * builds, since each manager is constructed with it.
	 */
	private MineSetupAppAdapter adapter;
	private RecyclerView recycler_view;
	private TextView tv_name;//姓名
	private TextView tv_signture;//签名
	private TextView tv_org;//组织
	private TextView company_activice_tv,remind_mine_tv,like_for_me_tv,main_lucky_wallet_tv;
	private XCRoundRectImageView img_avatar;
	private LinearLayout ll_user_info;
	private ImageView sexImg,walletImg,workCircleImg,collectImg;
	private TextView walletTitleTv,collectTitleTv,workCircleTitleTv;
	private SimpleItemTouchHelperCallback callback;
	protected ItemTouchHelper itemTouchHelper;
	protected List<MpAppHisV> apps;
	/**
	 * Set in initArguments, each falling back to a fixed default when its argument key is absent.
	 */
	protected String coverType;
	protected String shopAction;
	protected String shopCover;
	protected PublicDialog deleteTip;
	protected PublicDialog upgradeTip;
	protected PublicDialog grantTip;
	private String moduleType;
	/**
	 * Stays false unless the arguments carry the key, and is copied into every new manager.
	 */
	protected boolean useAppMessage;
	/**
	 * History id of the app a dialog is about; set before the grant or upgrade dialog shows, read
	 * by their buttons at click time, and reset to 0 after an upgrade or uninstall.
	 */
	protected long currentAppHisId;

	private View wallet_view,collect_view,work_circle_view;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected MpUsers u;
	private String fullOrgName;
	/**
	 * Marks the profile screen's result so onActivityResult knows to reload the header.
	 */
	protected int requestCode=1001;
	/**
	 * Replaced by a freshly loaded manager on each refresh, so later calls always use the newest
	 * one.
	 */
	protected  SetupAppMgr appMgr;
	/**
	 * Created in addSwipeRefresh, cleared in onStop and recreated lazily by the pull listener.
	 */
	protected Handler refreshHandler = null;
	/**
	 * Milliseconds after a pull before refreshRunnable hides the spinner.
	 */
	protected long autoRefreshFinish = 5000L;
	private MpOrgs org;

	/**
	 * loadRefresh never stops the spinner itself, so a pull ends only when this runs
	 * autoRefreshFinish (5000 ms) later.
	 */
	protected Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if(swipeRefreshLayout != null){
				if(swipeRefreshLayout.isRefreshing()){
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		}
	};

	/**
	 * Requires the fragment to have an arguments Bundle; every read goes through getArguments()
	 * without a null check.
	 */
	protected void initArguments() {
		coverType = getArguments().getString("coverType");
		if(coverType == null) {
			coverType = "SETUPAPPS";
		}
		moduleType = getArguments().getString("moduleType");
		if(moduleType == null) {
			moduleType = "SHOP";
		}

		if(getArguments().containsKey("useAppMessage")) {
			useAppMessage = getArguments().getBoolean("useAppMessage");
		}
		shopAction = getArguments().getString("shopAction");
		if(shopAction == null) {
			shopAction = ShopConstants.SHOP_ACTION_CODE; //default action is shop code
		}
		shopCover = getArguments().getString("shopCover");
		if(shopCover == null) {
			shopCover = "APPLIST";//default cover type APPLIST is app list
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Must run before initView, because setAdapter and initSetupAppMgr read moduleType and
		// useAppMessage.
		initArguments();
		View view = initView(inflater, container, savedInstanceState);
		return view;
	}
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view=inflater.inflate(R.layout.fragment_mine_layout, container, false);
		recycler_view= (RecyclerView) view.findViewById(R.id.recycler_view);
		recycler_view.setHasFixedSize(true);
		tv_name= (TextView) view.findViewById(R.id.tv_name);
		sexImg= (ImageView) view.findViewById(R.id.sex_img);
		tv_signture= (TextView) view.findViewById(R.id.tv_signture);
		tv_org= (TextView) view.findViewById(R.id.tv_org);
		img_avatar= (XCRoundRectImageView) view.findViewById(R.id.img_avatar);
		ll_user_info= (LinearLayout) view.findViewById(R.id.ll_user_info);

		wallet_view=view.findViewById(R.id.wallet_view);
		collect_view=view.findViewById(R.id.collect_view);
		work_circle_view=view.findViewById(R.id.work_circle_view);
		walletTitleTv=(TextView)wallet_view.findViewById(R.id.type_title_tv);
		collectTitleTv=(TextView)collect_view.findViewById(R.id.type_title_tv);
		workCircleTitleTv=(TextView)work_circle_view.findViewById(R.id.type_title_tv);


		// These four views send clicks to this fragment's onClick, where their ids are matched so
		// they do not fall through to opening the profile.
		company_activice_tv=(TextView)work_circle_view.findViewById(R.id.company_activice_tv);
		remind_mine_tv=(TextView)work_circle_view.findViewById(R.id.remind_mine_tv);
		like_for_me_tv=(TextView)work_circle_view.findViewById(R.id.like_for_me_tv);
		main_lucky_wallet_tv=(TextView)work_circle_view.findViewById(R.id.main_lucky_wallet_tv);

		company_activice_tv.setOnClickListener(this);
		remind_mine_tv.setOnClickListener(this);
		like_for_me_tv.setOnClickListener(this);
		main_lucky_wallet_tv.setOnClickListener(this);

		walletTitleTv.setText(R.string.new_ui_mine_wallet);
		collectTitleTv.setText(R.string.new_ui_mine_collect_str);
		workCircleTitleTv.setText(R.string.mine_work_circle_str);

		//我的钱包
		wallet_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(), PointBalanceActivity.class);
				// The wallet tile's displayed title is passed on as the "appName" extra.
				intent.putExtra("appName", walletTitleTv.getText().toString());
				startActivity(intent);
			}
		});

		//我的收藏
		collect_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(), CollectionActivity.class);
				startActivity(intent);
			}
		});
		walletImg=(ImageView) wallet_view.findViewById(R.id.img_bg);
		collectImg=(ImageView) collect_view.findViewById(R.id.img_bg);
		workCircleImg=(ImageView) work_circle_view.findViewById(R.id.img_bg);
		walletImg.setBackgroundResource(R.drawable.wallet_bg);
		workCircleImg.setBackgroundResource(R.drawable.mine_work_circle_bg);

		// The adapter must exist before initSetupAppMgr, which hands it to the new manager; the
		// header is filled afterwards.
		setAdapter(inflater);
		appMgr = initSetupAppMgr();
		setBaseInfo();
		// This view has no branch of its own in onClick, so a tap reaches the final else and opens
		// the profile.
		ll_user_info.setOnClickListener(this);
        view.findViewById(R.id.ll_know_more).setOnClickListener(this);
		// Refreshes once, 2000 ms after the view is created, without waiting for a pull, unless the
		// fragment has left its activity by then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isAdded()) {
					loadRefresh();//延迟自动刷新
				}
			}
		},2000);
		// Also installs a new refreshHandler, replacing any earlier one.
		addSwipeRefresh(view);
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		if(refreshHandler != null) {
			refreshHandler.removeCallbacks(refreshRunnable);
			refreshHandler = null;
		}
		if(swipeRefreshLayout != null) {
			if(swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * The layout may lack the swipe view, so the listener is attached only when it is found; the
	 * handler is created either way.
	 */
	protected void addSwipeRefresh(View view) {
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh_message_setup);
		if(swipeRefreshLayout != null) {
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadRefresh();
					if(refreshHandler == null) {
						refreshHandler = new Handler();
					}
					// Every pull posts its own runnable, so two pulls within 5000 ms post two
					// stops and the first one ends the spinner.
					refreshHandler.postDelayed(refreshRunnable, autoRefreshFinish);
				}
			});
		}
		refreshHandler = new Handler();
	}
	//触发刷新
	protected void loadRefresh(){
		// Rebuilding the manager reloads the apps into the shared adapter; the collection tile is
		// then refreshed from that new manager.
		appMgr=initSetupAppMgr();
		showCollection();
	}
	/**
	 * The cast relies on initSetupAppMgr returning a SetupMineMgr, as this class's version does.
	 * When a collection entry exists, the first collection app's logo is loaded into the tile with
	 * shop_default_bg passed along; otherwise the tile is removed from layout.
	 */
	private void showCollection(){
		if(hasCollection()) {
			List<MpAppHisV> apps = ((SetupMineMgr)appMgr).getCollection();
			if(apps.size()>0){
				ImageLoaderUtils.loadImage(getContext(),collectImg,apps.get(0).appLogo,R.drawable.shop_default_bg);
			}
			collect_view.setVisibility(View.VISIBLE);
		}
		else{
			collect_view.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	private void setBaseInfo(){
		// Loads the current user from the local database; if none is found, the header stays blank
		// and no detail request is sent.
		u= (MpUsers) DAOUtils.getEntity(MpUsers.class,VPClient.getUserId());
		if (u!=null){
			if (tv_name!=null){
				tv_name.setText(u.userName);
			}
			if (img_avatar!=null){
				if (u.avatar!=null){
					ImageLoaderUtils.loadAvatar(getActivity(),img_avatar,u.avatar);
				}else {
					img_avatar.setImageResource(R.drawable.default_avatar);
				}
			}
			if (tv_signture!=null){
				if (u.signature==null){
					tv_signture.setText(getContext().getResources().getString(R.string.user_sign_tip));
				}else {
					tv_signture.setText(u.signature);
				}
			}
			// An "F" in either case picks the female icon and any other non-empty value the male
			// icon; an empty or null gender hides the icon but keeps its space.
			if(!TextUtils.isEmpty(u.gender)){
				if(u.gender.equalsIgnoreCase("F")){
					sexImg.setBackgroundResource(R.drawable.contact_woman);
				}else {
					sexImg.setBackgroundResource(R.drawable.contact_man_bg);
				}
			}else {
				sexImg.setVisibility(View.INVISIBLE);
			}
			// Passing orgId 0 makes getUserDetail send the request without an orgId parameter.
			getUserDetail(VPClient.getUserId(), 0);
		}
	}

	/**
	 * This fragment is registered for all four adapter callbacks, and the touch callback forwards
	 * move and swipe gestures to the adapter so items can be reordered by dragging.
	 */
	private void setAdapter(LayoutInflater inflater){
		adapter=new MineSetupAppAdapter();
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
		LinearLayoutManager linearLayoutManager=new WrapContentLinearLayoutManager(getContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recycler_view.setLayoutManager(linearLayoutManager);
	}

	/**
	 * Settings are applied before loadApps so that loading uses this fragment's module type and
	 * message flag.
	 */
	protected SetupAppMgr initSetupAppMgr(){
		SetupAppMgr m = new SetupMineMgr(adapter);
		m.setUseAppMessage(useAppMessage);
		m.setModuleType(moduleType);
		m.loadApps();
		return  m;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(appMgr != null) {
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
	public void onAppChanged() {

	}

	@Override
	public void doDelete(long appHisId) {

	}

	/**
	 * Chooses one of three paths. If allowExecute is "N" in either case, the grant dialog opens.
	 * Otherwise, for example appHisId 10 with lastHisId 12, the upgrade tip opens. With equal ids
	 * the app launches. FileHandleUtil.deleteZie runs after every path, whether a dialog was shown
	 * or the app was launched.
	 */
	@Override
	public void onExecuteApp(long appHisId) {
		MpAppHisV h = appMgr.getAppByHisId(appHisId);
		if(h != null) {
			if("N".equalsIgnoreCase(h.allowExecute)) {
				currentAppHisId = h.appHisId;
				tipNoAccessGrant();
			}else {
				if(h.appHisId < h.lastHisId) {
					currentAppHisId = h.appHisId;
					tipAppUpgrade();
				}else {
					AppLauncher.getInstance().callApp(getActivity(), h);
				}
			}
			FileHandleUtil.deleteZie(h);
		}
	}

	/**
	 * A forceUpdate of "Y" upgrades at once with no dialog. Otherwise the dialog is built on first
	 * use and reused; confirm upgrades and resets the id, while cancel closes the dialog and
	 * launches the installed version.
	 */
	public void tipAppUpgrade() {
		MpAppHisV ca =  appMgr.getAppByHisId(currentAppHisId);
		if(ca != null && "Y".equalsIgnoreCase(ca.forceUpdate)) {
			appMgr.upgradeApp(currentAppHisId);
			currentAppHisId = 0;
		}else {
			if(upgradeTip == null) {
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
						if(h != null) {
							AppLauncher.getInstance().callApp(getActivity(), h);
						}
					}
				});
			}
			upgradeTip.showDialog();
		}

	}

	/**
	 * Built on first use and reused. The delete button uninstalls the app, removes its history
	 * record through VPIMClient and resets the id; cancel only closes the dialog.
	 */
	protected void tipNoAccessGrant() {
		if(grantTip == null) {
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
		// The organisation dialog opens only after a detail response has filled fullOrgName;
		// before that the tap does nothing.
		if(v.getId() == R.id.ll_know_more) { //点击显示组织
			if(!TextUtils.isEmpty(fullOrgName)){
				DialogUtil.showOrgFullNameDialog(getContext(),fullOrgName);
			}
		}else if(v.getId() == R.id.company_activice_tv){

		}else if(v.getId() == R.id.remind_mine_tv){

		}else if(v.getId() == R.id.like_for_me_tv){

		}else if(v.getId() == R.id.main_lucky_wallet_tv){

		}else {
			toMineInfoActivity();
		}
	}
	/**
	 * Does nothing when the fragment is detached; the user passed along can be null if the
	 * database lookup found nothing.
	 */
	protected void toMineInfoActivity(){
		if(getActivity() != null) {
			Intent intent = new Intent(getActivity(), MineInfoActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("user",u);
			intent.putExtras(bundle);
			startActivityForResult(intent,requestCode);
		}
	}
	/**
	 * Shows the loading mask, which getUserDetailSuccess hides. The orgId is added only when it is
	 * positive.
	 */
	protected void getUserDetail(long targetUserId,long orgId){
		showMask();
		if (orgId>0){
			VPClient.sendRequest(67,"targetUserId",targetUserId,"userId",VPClient.getUserId(),"orgId",orgId);
		}else {
			VPClient.sendRequest(67,"targetUserId",targetUserId,"userId",VPClient.getUserId());
		}

	}
	@Override
	protected void registerRequestHandler() {
		super.registerRequestHandler();
		requestCompleteListener.put(67,"getUserDetailSuccess");
		requestErrorListener.put(67,"getUserDetailFail");
	}
	/**
	 * Only the employee list updates the screen; the user read here is a local variable and leaves
	 * the field u unchanged.
	 */
	public void getUserDetailSuccess(HashMap<String,Object> response){
		hideMask();
		if (response!=null){
			MpUsers u= (MpUsers) response.get("userInfo");
			List<MpEmployeePositionV>employeeList= (List<MpEmployeePositionV>) response.get("employee");
			initEmployeeData(employeeList);
		}
		
	}
	/**
	 * Only the first position is used. The label and fullOrgName change only when its orgName is
	 * non-empty, so an empty list keeps the earlier values.
	 */
	protected void initEmployeeData(List<MpEmployeePositionV> employeeList){
		if (employeeList!=null&&employeeList.size()>0){
			MpEmployeePositionV empPos=employeeList.get(0);
			if (empPos!=null&&!TextUtils.isEmpty(empPos.orgName)){
				tv_org.setText(empPos.orgName);
				fullOrgName = empPos.orgName;
			}
		}
	}
	/**
	 * 判断是否已经收藏
	 */
	private boolean hasCollection(){
		boolean hasCollection=false;
		List<MpAppHisV> apps=((SetupMineMgr)appMgr).getCollection();
		for(int i=0;i<apps.size();i++){
			MpAppHisV mpAppHisV=apps.get(i);
			if(mpAppHisV.appName.equalsIgnoreCase(getActivity().getString(R.string.input_app_collection))){
				hasCollection=true;
			}
		}
		return hasCollection;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==this.requestCode){
			setBaseInfo();
		}
	}
}
