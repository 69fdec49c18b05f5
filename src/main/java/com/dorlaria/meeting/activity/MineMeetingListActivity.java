/*
 * Shows the user's meetings in four swipeable tabs, each a fragment given a "states" argument of
 * PENDING, MEETING, COMPLETE or CANCEL, with a cursor image sliding under the selected title.
 * initView finds the views, sizes the cursor, builds the fragments and then the pager, so
 * initImageView must run before initPager because the page listener captures the tab step from
 * offset and lineWidth when it is created. Tab taps and page swipes both animate the cursor from
 * current_index to the new index, recolor the titles and then store the new index. An image button
 * opens an action sheet whose two choices start the meeting-group screen with a meeting type.
 */
package com.dorlaria.meeting.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.contact.fragment.BaseFragment;
import com.dorlaria.widget.ActionSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的会议列表
 */
public class MineMeetingListActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener{

    private ViewPager vPager = null;

    private ImageView cursor = null;

    /**
     * Width in pixels of the cursor bitmap, set in initImageView and read when computing the tab
     * step.
     */
    private static int lineWidth = 0;

    /**
     * Left margin that centers the cursor inside one quarter of the screen width.
     */
    private static int offset = 0;

    private TextView not_begin_tv;

    private TextView meeting_ing_tv;

    private TextView end_meeting_tv;

    private TextView leave_meeting_tv;

    private List<BaseFragment> meetingList;
    
    private ImageView sendmig;

    private static final int TAB_COUNT = 4;

    /**
     * Index of the tab currently highlighted; both animation paths read it as the start point and
     * overwrite it afterwards.
     */
    private int current_index = 0;

    /**
     * Indexed in the same order as meetingList, so tab i and page i refer to the same state.
     */
    private TextView[] titles = new TextView[TAB_COUNT];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_meeting_main);
        initView();
        createCenterTitle("我的会议");
    }

    private void initView(){
        vPager = (ViewPager)findViewById(R.id.vPager);
        initImageView();
        not_begin_tv = (TextView)findViewById(R.id.not_begin_tv);
        meeting_ing_tv = (TextView)findViewById(R.id.meeting_ing_tv);
        end_meeting_tv = (TextView)findViewById(R.id.end_meeting_tv);
        leave_meeting_tv = (TextView) findViewById(R.id.leave_meeting_tv);
        sendmig =(ImageView)findViewById(R.id.send_meeting_img);
        // These positions must match the order fragments are added in initFragment and the indices
        // chosen in onClick.
        titles[0] = not_begin_tv;
        titles[1] = meeting_ing_tv;
        titles[2] = end_meeting_tv;
        titles[3] = leave_meeting_tv;
        initFragment();
        initPager(titles);
        not_begin_tv.setOnClickListener(this);
        meeting_ing_tv.setOnClickListener(this);
        end_meeting_tv.setOnClickListener(this);
        leave_meeting_tv.setOnClickListener(this);
        
        sendmig.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 choiceMeetingType();
				
			}
        	
        });
       
    }

   private void initPager(final TextView[] titles){

        vPager.setAdapter(new AppTagsAdapter(getSupportFragmentManager(),meetingList));
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            // Distance between tab slots: 2 * offset + lineWidth, about a quarter of the screen;
            // with screenW 1080 and lineWidth 120, offset is 75 and one is 270.
            final int one = offset * 2 + lineWidth;

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Moving from tab 0 to tab 2 translates x from 0 to 540 when one is 270;
                // setFillAfter keeps the cursor at the end point, since the animation does not
                // move the view itself.
                Animation animation = new TranslateAnimation(one*current_index, one*i, 0, 0);
                animation.setFillAfter(true);
                animation.setDuration(300);
                cursor.startAnimation(animation);
                // 修改文字颜色
                titles[current_index].setTextColor(Color.parseColor("#333333"));
                titles[i].setTextColor(getResources().getColor(R.color.meeting_into_btn_color));
                current_index = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Builds the four pages in tab order; the third and fourth use the same fragment class and
     * differ only in their "states" argument.
     */
    private void initFragment(){

        meetingList = new ArrayList<BaseFragment>();
        BaseFragment notBegin = new MeetingNotBeginBaseFragment();
        Bundle notBeginBundle = new Bundle();
        notBeginBundle.putString("states", "PENDING");
        notBegin.setArguments(notBeginBundle);
        meetingList.add(notBegin);
        BaseFragment notEnd = new MeetingNotEndBaseFragment();
        Bundle notendBundle = new Bundle();
        notendBundle.putString("states", "MEETING");
        notEnd.setArguments(notendBundle);
        meetingList.add(notEnd);
        BaseFragment meetingEnd = new MeetingEndBaseFragment();

        Bundle meetingEndBundle = new Bundle();
        meetingEndBundle.putString("states", "COMPLETE");
        meetingEnd.setArguments(meetingEndBundle);
        meetingList.add(meetingEnd);
        BaseFragment leaveMeeting = new MeetingEndBaseFragment();
        Bundle leaveMeetingBundle = new Bundle();
        leaveMeetingBundle.putString("states", "CANCEL");
        leaveMeeting.setArguments(leaveMeetingBundle);
        meetingList.add(leaveMeeting);
    }

    @Override
    protected void registerRequestHandler() {

    }

    @Override
    public void onClick(View v) {

        // Any view other than the first three titles maps to index 3; only the four titles
        // register this listener, so that branch is the leave tab.
        int index = 0;
        if(v.getId() == R.id.not_begin_tv){
            index = 0;
        }else if(v.getId() == R.id.meeting_ing_tv){
            index = 1;
        }else if(v.getId() == R.id.end_meeting_tv){
            index = 2;
        }else {
            index = 3;
        }
        // Same step as the pager listener computes; recomputed here because that value is local to
        // the listener.
        final int one = offset * 2 +lineWidth;
        Animation animation = new TranslateAnimation(one*current_index, one*index, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursor.startAnimation(animation);

        // 修改文字颜色
        titles[current_index].setTextColor(Color.parseColor("#333333"));
        titles[index].setTextColor(getResources().getColor(R.color.meeting_into_btn_color));

        // current_index is updated before setCurrentItem, so the page-selected callback that
        // follows starts its animation from the new index rather than the old one.
        current_index = index;
        vPager.setCurrentItem(index);

    }


    // 初始化游标
    private void initImageView(){

        cursor = (ImageView)findViewById(R.id.cursor);
        final Bitmap cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_mine_meeting);
        // 游标宽度
        lineWidth = cursorBitmap.getWidth();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenW = metrics.widthPixels;
        final Matrix matrix = new Matrix();
        // (1080 / 4.0 - 120) / 2 = 75 after truncation to int; if the bitmap is wider than a
        // quarter of the screen the offset becomes negative.
        offset = (int)((screenW / 4.0f - lineWidth) / 2);
        // Shifts the cursor's image by the margin so it starts centered under the first tab.
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);
    }

    /**
     * Serves the fragments already built in meetingList, so getItem returns the same instance each
     * time rather than a new one.
     */
    private class AppTagsAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;
        private List<BaseFragment> meetingListFrag;

      public AppTagsAdapter(FragmentManager fm,List<BaseFragment> meetingListFrag) {
            super(fm);
            this.fragmentManager =fm;
            this.meetingListFrag =meetingListFrag;
        }

        @Override
        public Fragment getItem(int position) {
            return meetingListFrag.get(position);
        }

        @Override
        public int getCount() {
            return meetingListFrag.size();
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Does not call the superclass; the page's fragment is only hidden in its own
            // committed transaction, skipping the base adapter's removal and state saving.
            final Fragment fragment  =  meetingListFrag.get(position);
            fragmentManager.beginTransaction().hide(fragment).commit();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base adapter supplies or reuses the fragment, and a separate transaction makes
            // it visible again in case destroyItem hid it earlier.
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

    }

    /**
     * 进入时间选择界面
     */
    private void toMeetingTime() {
        final Intent intent = new Intent(this, MeetingTimeActivity.class);
        startActivity(intent);
    }

    /**
     * 弹出会议类型选择菜单
     */
    private void choiceMeetingType() {
        // The tag "meeting" set here is what onOtherButtonClick checks before acting on a button
        // index.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancle))
                .setOtherButtonTitles(getString(R.string.meeting_ss_menu), getString(R.string.meeting_deal_menu))
                .setTag("meeting").setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index 0 starts an instant meeting and 1 an appointment meeting; any other index or tag
        // does nothing.
        if (actionSheet != null && "meeting".equalsIgnoreCase(actionSheet.getTag())) {
            if (index == 0) {// 即时会议
                sendMeeting("REALTIME");
            } else if (index == 1) {// 预约会议
                sendMeeting("APPOINTMENT");
            }
        }
    }

    /**
     * 发起会议
     *
     */
    private void sendMeeting(String meetingType) {
        final Intent intent = new Intent(this, MeetingGroupActivity.class);
        final Bundle bundle = new Bundle();
        // Passes a fixed id together with module type SINGLE and the chosen meeting type to the
        // group screen.
        bundle.putLong("id", 100);
        bundle.putString("moduleType","SINGLE");
        bundle.putString("meetingType", meetingType);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
