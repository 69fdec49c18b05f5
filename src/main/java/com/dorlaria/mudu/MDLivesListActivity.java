/*
 * Shows the user's live rooms on three swipeable pages (live now, upcoming, past), with a radio
 * tab bar kept in step with the pager. onCreate binds the views, reconnects or creates one
 * MDLivesFragment per page, then sends a single server request for the current user. The reply
 * arrives in getMuduLivesSuccess or getMuduLivesFail, which registerRequestHandler maps to the
 * request code. On success, one reply fills all three fragments from three lists in the result
 * map. Tab taps move the pager, and page changes re-check the matching tab.
 */
package com.dorlaria.mudu;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.plugin.beans.gen.android.MDLiveRooms;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;
import java.util.List;

public class MDLivesListActivity extends BaseActivity {

	private TextView tv;
	private MainPagerAdapter adapter;
	private ViewPager viewpager_md_lives;
	private RadioGroup radioGroup;
	private RadioButton rbLiving, rbBegin, rbFinish;
	
	/**
	 * These are created eagerly but can be replaced in bindDatas by fragments the FragmentManager
	 * restored, so always read them after bindDatas.
	 */
	private MDLivesFragment livingFragment = new MDLivesFragment();// 正在直播
	private MDLivesFragment livesBeginFragment = new MDLivesFragment();// 直播预告
	private MDLivesFragment livesFinishFragment = new MDLivesFragment();// 往期回顾

	/**
	 * Last lists received from the server; they are only stored here and handed to the fragments.
	 */
	private List<MDLiveRooms> livingList;
	private List<MDLiveRooms> livesBeginList;
	private List<MDLiveRooms> livesFinishList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_md_lives_list);
		createCenterTitle(getString(R.string.mudu_live_list_title));
		bindViews();
		bindDatas();
		// Sent last so the adapter and fragment fields are settled before any reply can call
		// setLivesData on them.
		getMuduLives(VPClient.getUserId()); // 请求服务器数据
	}

	private void bindViews() {
		viewpager_md_lives = (ViewPager) findViewById(R.id.viewpager_md_lives);
		// With three pages, a limit of 3 covers both neighbours of any page, so no page is
		// destroyed when it goes off-screen.
		viewpager_md_lives.setOffscreenPageLimit(3);
		radioGroup = (RadioGroup)findViewById(R.id.radio_group_mudu_tab);
		rbLiving=(RadioButton)findViewById(R.id.radio_button_mudu_living);
		rbBegin=(RadioButton)findViewById(R.id.radio_button_mudu_begin); 
		rbFinish=(RadioButton)findViewById(R.id.radio_button_mudu_finish);
		
	}
	
	private void bindDatas() {
		// After the activity is recreated, FragmentPagerAdapter reuses fragments it finds under
		// its own tag instead of calling getItem, so the fields must point at those instances or
		// the data would go to fragments that are never shown.
		livingFragment = restoreFragment(0, livingFragment);
		livesBeginFragment = restoreFragment(1, livesBeginFragment);
		livesFinishFragment = restoreFragment(2, livesFinishFragment);
		//1.创建viewPager适配器
		adapter = new MainPagerAdapter(getSupportFragmentManager());
		//2.设置viewPager适配器
		viewpager_md_lives.setAdapter(adapter);
		//3.设置viewPager滚动监听器
		viewpager_md_lives.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				checkTabStatus(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Called before the RadioGroup listener is added, so this initial check does not trigger
		// setCurrentItem.
		checkTabStatus(0);
		
		//4.设置RaidoGroup选中事件监听器
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		    	if(checkedId==R.id.radio_button_mudu_living){   		
		    		viewpager_md_lives.setCurrentItem(0);   // 滑动切换到正在直播
		    	}else if(checkedId==R.id.radio_button_mudu_begin){		 
		    		viewpager_md_lives.setCurrentItem(1);         // 滑动切换到直播预告
		    	}else if(checkedId==R.id.radio_button_mudu_finish){		
		    		viewpager_md_lives.setCurrentItem(2);          // 滑动切换到往期回顾
		    	}
			}
	    });
	}
	
	/**
	 * Builds the tag FragmentPagerAdapter gives the page at a position in this pager, e.g.
	 * position 1 gives "android:switcher:<pager id>:1", and falls back to the given fragment when
	 * nothing of the right type is stored under it.
	 */
	private MDLivesFragment restoreFragment(int position, MDLivesFragment fallback) {
		Fragment f = getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.viewpager_md_lives + ":" + position);
		return f instanceof MDLivesFragment ? (MDLivesFragment) f : fallback;
	}
	
	/**
	 * Positions outside 0 to 2 leave the buttons unchanged.
	 */
	private void checkTabStatus(int pos) {
		if(pos == 0){
			rbLiving.setChecked(true);
			rbBegin.setChecked(false);
			rbFinish.setChecked(false);
		}else if(pos == 1){
			rbLiving.setChecked(false);
			rbBegin.setChecked(true);
			rbFinish.setChecked(false);
		}else if(pos == 2){
			rbLiving.setChecked(false);
			rbBegin.setChecked(false);
			rbFinish.setChecked(true);
		}
	}
	
	@Override
	protected void registerRequestHandler() {
		// The code is the same one sent in getMuduLives. The strings must match the handler
		// method names below exactly.
		requestCompleteListener.put(DswRequestEntryPoint.REQ_MUDULIVEREQUEST_GETMUDULIVES, "getMuduLivesSuccess");
		// Failures of the same request code go to getMuduLivesFail by name, so renaming either
		// method breaks delivery.
		requestErrorListener.put(DswRequestEntryPoint.REQ_MUDULIVEREQUEST_GETMUDULIVES, "getMuduLivesFail");
	}
	
	/**
	 * 获取木度直播list列表
	 * @param userId 当前用户的userid
	 */
	public void getMuduLives(long userId) {
		VPClient.sendRequest(DswRequestEntryPoint.REQ_MUDULIVEREQUEST_GETMUDULIVES, new Object[]{"userId", userId});
	}
	
	/**
	 * A null or empty map shows the generic list error instead of clearing the pages.
	 */
	public void getMuduLivesSuccess(HashMap<String, Object> resultMap) {
		if (resultMap != null && resultMap.size() > 0) {
			// The server keys map as beforlist to upcoming, oldlist to past and onlist to live
			// now; a missing key yields null, which is still passed to its fragment.
			livesBeginList = (List<MDLiveRooms>) resultMap.get("beforlist");
			livesFinishList = (List<MDLiveRooms>) resultMap.get("oldlist");
			livingList = (List<MDLiveRooms>) resultMap.get("onlist");
			livingFragment.setLivesData(livingList);
			livesBeginFragment.setLivesData(livesBeginList);
			livesFinishFragment.setLivesData(livesFinishList);
		} else {
			Toast.makeText(this, getString(R.string.mudu_live_list_get_list_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The message is chosen in order: a NoConnectionError gets the no-network text, a null event
	 * becomes a new one with the generic request error, and a blank message after that falls back
	 * to the list error text.
	 */
	public void getMuduLivesFail(RequestErrorEvent errorEvent) {
		if (null != errorEvent && errorEvent.exception instanceof NoConnectionError) {
			errorEvent.errMsg = getString(R.string.request_nonetwork);
		}
		
		if (null == errorEvent) {
			errorEvent = new RequestErrorEvent();
			errorEvent.errMsg = getString(R.string.request_error);
		}
		
		if (null == errorEvent.errMsg || errorEvent.errMsg.trim().length() == 0) {
			errorEvent.errMsg = getString(R.string.mudu_live_list_get_list_error);
		}
		
		Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Serves the three fragment fields by position; getPageTitle returns an empty title because
	 * the radio tabs act as the labels.
	 */
	class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 to 2 falls back to the live-now fragment, and a null field
			// is filled before use so later setLivesData calls reach the shown instance.
			Fragment mFragment = null;
			if (position == 0) {
				if (livingFragment == null) {
					livingFragment = new MDLivesFragment();
				}
				mFragment = livingFragment;
			} else if (position == 1) {
				if (livesBeginFragment == null) {
					livesBeginFragment = new MDLivesFragment();
				}
				mFragment = livesBeginFragment;
			}  else if (position == 2) {
				if (livesFinishFragment == null) {
					livesFinishFragment = new MDLivesFragment();
				}
				mFragment = livesFinishFragment;
			} else {
				if (livingFragment == null) {
					livingFragment = new MDLivesFragment();
				}
				mFragment = livingFragment;
			}
			return mFragment;
		}

	}

}
