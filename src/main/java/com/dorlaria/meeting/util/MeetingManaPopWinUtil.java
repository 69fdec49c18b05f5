/*
 * Shows a centered popup with a room's booking timeline, built from its presence history.
 * showMeetingRoomDetail first inflates the content through getView, which fills the title,
 * close-button and booking-view fields. It then wraps that content in a PopupWindow and connects
 * the close button and phone-click listener through those fields. The window and views are kept in
 * instance fields, so each call replaces the ones from the previous call.
 */
package com.dorlaria.meeting.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.xiaoyu.bean.MeetingManaBean;
import com.dorlaria.R;
import com.dorlaria.meeting.adapter.MeetingManaAdapter;
import com.dorlaria.meeting.view.MeetingRoomVerticalBookView;
import com.dorlaria.plugin.beans.gen.MpMeetingroomPresentHis;

import java.util.List;

public class MeetingManaPopWinUtil {

    /**
     * The popup has a fixed size in pixels, 540 wide by 750 high, passed straight to the
     * PopupWindow constructor.
     */
    private int height = 750;
    private int width = 540;
    private PopupWindow window;
    private TextView meeting_detail_title;
    private ImageView closeImg;

    //会议室预定情况的纵向视图
    private  MeetingRoomVerticalBookView  verticalBookView;


    public  void showMeetingRoomDetail(View view, Context mcontext, long roomId, List<MpMeetingroomPresentHis> roomHis, String title, MeetingRoomVerticalBookView.OnPhoneClickLister clickLister){

        // This must run before the listener setup below, because getView is what assigns closeImg
        // and verticalBookView.
        View popupView = getView(mcontext,roomId,roomHis,title);

        //内容，宽度，高度
        window = new PopupWindow(popupView, width,height);
        //设置弹窗的背景
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        // Focus, outside touch and a background drawable together let a tap outside the window
        // dismiss it.
        window.setFocusable(true);
        //设置可以点击外边取消
        window.setOutsideTouchable(true);
        //刷新状态
        window.update();
        //居中显示
        window.showAtLocation(view, Gravity.CENTER, 0, 0);

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dismisses the window the field holds at click time, which is the one most
                // recently shown by this instance.
                window.dismiss();
            }
        });

        if(verticalBookView != null ){
            verticalBookView.setmOnPhoneClickLister(clickLister);

        }
    }

    private  View getView(Context mcontext, long roomId, List<MpMeetingroomPresentHis> roomHis, String title){
        // The layout is inflated with a null parent, so the popup's size comes from the
        // PopupWindow dimensions.
        View popupView = LayoutInflater.from(mcontext).inflate(R.layout.meeting_mana_room_detail_layout, null);
        meeting_detail_title = (TextView) popupView.findViewById(R.id.meeting_detail_title);
        closeImg = (ImageView) popupView.findViewById(R.id.close_img);
        verticalBookView = (MeetingRoomVerticalBookView) popupView.findViewById(R.id.vertical_progressbar);
        verticalBookView.setVertical(true);
        meeting_detail_title.setText(title + " 预定详情");

        // Converts the room's history for roomId into the bar list that the booking view draws.
        List<MeetingManaBean>  bookViewList = MeetingManaAdapter.postInvalateDateBookView(roomHis,roomId);
        verticalBookView.setBookViewList(bookViewList);

        return popupView;
    }




}
