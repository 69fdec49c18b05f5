/*
 * A side menu of four entries, invite, warn, remove and member list, each a clickable LinearLayout
 * holding a text and an image. A click first resets the texts and images to their unselected look,
 * then forwards the tapped entry to the RightMenuClickLister, if one is set. Non-owners can have
 * the invite and remove entries hidden through setIsNotMeetingOnwer.
 */
package com.dorlaria.meeting.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议右侧操作菜单界面
 */
public class MeetingRightMenuView extends FrameLayout implements View.OnClickListener {
    private TextView invint_tv, warn_tv, remove_tv, member_tv;//邀请、警告、踢人、成员列表
    private LinearLayout invint_ll, warn_ll, remove_ll, member_ll;
    private ImageView invint_img, warn_img, remove_img, member_img;
    private Context context;
    /**
     * These three lists share one order, invite, warn, remove, member, which matches the index
     * values set in onClick.
     */
    private List<TextView> rightTvList = new ArrayList<>();
    private List<LinearLayout> linearLayout = new ArrayList<>();
    private List<ImageView> imgList = new ArrayList<>();
    private RightMenuClickLister menuClickLister;

    public MeetingRightMenuView(Context context) {
        super(context);
        initView(context);
    }

    public MeetingRightMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.meeting_right_layout, this);
        invint_tv = (TextView) findViewById(R.id.invint_tv);
        warn_tv = (TextView) findViewById(R.id.warn_tv);
        remove_tv = (TextView) findViewById(R.id.remove_tv);
        member_tv = (TextView) findViewById(R.id.member_tv);
        invint_ll = (LinearLayout) findViewById(R.id.invint_ll);
        warn_ll = (LinearLayout) findViewById(R.id.warn_ll);
        remove_ll = (LinearLayout) findViewById(R.id.remove_ll);
        member_ll = (LinearLayout) findViewById(R.id.member_ll);
        invint_img = (ImageView) findViewById(R.id.invint_img);
        warn_img = (ImageView) findViewById(R.id.warn_img);
        remove_img = (ImageView) findViewById(R.id.remove_img);
        member_img = (ImageView) findViewById(R.id.member_img);

        // Clearing before filling keeps each list at exactly four entries in that order.
        rightTvList.clear();
        rightTvList.add(invint_tv);
        rightTvList.add(warn_tv);
        rightTvList.add(remove_tv);
        rightTvList.add(member_tv);
        linearLayout.clear();
        linearLayout.add(invint_ll);
        linearLayout.add(warn_ll);
        linearLayout.add(remove_ll);
        linearLayout.add(member_ll);
        imgList.clear();
        imgList.add(invint_img);
        imgList.add(warn_img);
        imgList.add(remove_img);
        imgList.add(member_img);
        // Only the LinearLayout rows take clicks, so onClick tells entries apart by the row's id.
        invint_ll.setOnClickListener(this);
        warn_ll.setOnClickListener(this);
        remove_ll.setOnClickListener(this);
        member_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Styles are reset before dispatch, so the listener runs with the entries in their
        // unselected look.
        setOnNotClickSelectBg();
        int index = 0;
        //邀请
        if (v.getId() == R.id.invint_ll) {
            index = 0;
            if (menuClickLister != null) {
                menuClickLister.invintMember(v);
            }
        }//警告
        else if (v.getId() == R.id.warn_ll) {
            index = 1;
            if (menuClickLister != null) {
                menuClickLister.warnMember(v);
            }
        }//踢人
        else if (v.getId() == R.id.remove_ll) {
            index = 2;
            if (menuClickLister != null) {
                // v is remove_ll in this branch, so the listener receives the same view the other
                // entries pass.
                menuClickLister.removeMember(remove_ll);
            }
        }//成员列表
        else if (v.getId() == R.id.member_ll) {
            index = 3;
            if (menuClickLister != null) {
                menuClickLister.findMember(v);
            }
        }

        clickIndex(index);
    }

    private void clickIndex(int index) {
        if (rightTvList.size() != 0 && imgList.size() != 0 && linearLayout.size() == 0) {
        }
    }

    /**
     * All four texts turn white; the invite, remove and member images get their default
     * backgrounds.
     */
    private void setOnNotClickSelectBg() {
        for (TextView view : rightTvList
                ) {
            view.setTextColor(Color.WHITE);
        }
        invint_img.setBackgroundResource(R.drawable.invint_member_bg);
        remove_img.setBackgroundResource(R.drawable.remove_member_bg);
        member_img.setBackgroundResource(R.drawable.meeting_member_bg);
    }

    /**
     * 不是会议主持人不能操作邀请与踢人
     */
    public void setIsNotMeetingOnwer() {
        // INVISIBLE keeps the rows' space so the other entries do not shift, and invisible views
        // receive no touches, so their listener callbacks cannot fire.
        invint_ll.setVisibility(View.INVISIBLE);
        remove_ll.setVisibility(View.INVISIBLE);
    }

    public void setMenuClickLister(RightMenuClickLister menuClickLister) {
        this.menuClickLister = menuClickLister;
    }

    /**
     * Each method gets the tapped row view.
     */
    public interface RightMenuClickLister {
        void invintMember(View view);

        void warnMember(View view);

        void removeMember(View view);

        void findMember(View view);
    }
}
