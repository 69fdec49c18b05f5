/*
 * Project client that fixes the database and project versions, then on init points UrlConstants at
 * a server chosen by build flavor, starts Bugly crash reporting and turns on session and chat
 * flags. It also registers request handlers from the generated R.xml class and hands out one
 * lazily built FuHaiSelectContactManager.
 */
package com.dorlaria.sie.app;

import android.content.Context;

import com.chinasie.vchatplus.project028.BuildConfig;
import com.chinasie.vchatplus.project028.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.app.VPClient;
import com.dorlaria.app.VPInfo;
import com.dorlaria.contact.utils.SelectContactManager;
import com.dorlaria.db.DAOHelper;
import com.dorlaria.request.RequestCenter;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.sie.utils.FuHaiSelectContactManager;
import com.dorlaria.sie.utils.LoginUtil;

public class SIEVPClient extends VPClient {

	/**
	 * Both values are static, so they take effect for every user of DAOHelper and VPInfo, and they
	 * are set before init runs.
	 */
	public SIEVPClient() {
		DAOHelper.DATABASE_VERSION = 24;
		VPInfo.BASE_VERSION_PROJ = 2;
	
	}
	
	public SIEVPClient(Context context) {
		this();
		// With a null context init is skipped, leaving URLs and flags unset; only the static
		// versions are written.
		if(context != null){
			init(context);
		}
	}

	@Override
	public void init(Context context) {
		super.init(context);
		// A null or FORMAL flavor selects the production host; TEST, DEV and DIY share the test
		// host, and any other flavor leaves UrlConstants as they were.
		if(BuildConfig.FLAVOR == null || BuildConfig.FLAVOR.equalsIgnoreCase("FORMAL")){//正式版本
			UrlConstants.MP_HOST = "http://apps.example:10000/vapp/";//服务器地址
			UrlConstants.MP_UPLOAD_URL = "http://apps.example:10000/upload";
		}else if(BuildConfig.FLAVOR.equalsIgnoreCase("TEST")){
			//测试版本
			UrlConstants.MP_HOST = "http://appstest.example:10000/vapp/";//服务器地址
			UrlConstants.MP_UPLOAD_URL = "http://appstest.example:10000/upload";
		}else if(BuildConfig.FLAVOR.equalsIgnoreCase("DEV")){
			//测试版本
			UrlConstants.MP_HOST = "http://appstest.example:10000/vapp/";//服务器地址
			UrlConstants.MP_UPLOAD_URL = "http://appstest.example:10000/upload";
		}
		else if(BuildConfig.FLAVOR.equalsIgnoreCase("DIY")){
			//测试版本
			UrlConstants.MP_HOST = "http://appstest.example:10000/vapp/";//服务器地址
			UrlConstants.MP_UPLOAD_URL = "http://appstest.example:10000/upload";
		}
		//bug 收集平台
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		LoginUtil.isOpenVSessionid = true;
		AppConfigConstance.isIncomingToast = true;
		AppConfigConstance.isSingleChatMsgRead = true;
		
	}
	
	@Override
	public void initRequestHandler() {
		try {
			// A failed registration is only printed, so startup continues.
			RequestCenter.getInstance().registerReuqstHandler(getApplicationContext(), R.xml.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public SelectContactManager getSelectContactManager() {
		// Built on the first call and returned on every later call.
		if(selectContactManager == null){
			selectContactManager = new FuHaiSelectContactManager();
		}
		return selectContactManager;
	}
	
}
