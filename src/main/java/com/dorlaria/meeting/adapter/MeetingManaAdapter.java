/*
 * Shows one row for each meeting room in childRoomsList, with its name, capacity, address and a
 * MeetingRoomBookView filled with that room's booked slots. The slots come from the shared roomHis
 * list, which every row filters by its own room id through the static postInvalateDateBookView.
 * That method turns each matching booking into a MeetingManaBean holding integer begin and end
 * values and an hour:minute-hour:minute label. Tapping a book view hands the room id, the whole
 * roomHis list and the room name to an optional OnBookViewClickListener. Both setters swap a list
 * and redraw every row, so the row count always follows childRoomsList.
 */
package com.dorlaria.meeting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.xiaoyu.bean.MeetingManaBean;
import com.android.xiaoyu.util.TimerTaskUtil;
import com.dorlaria.R;
import com.dorlaria.meeting.view.MeetingRoomBookView;
import com.dorlaria.plugin.beans.gen.MpMeetingroom;
import com.dorlaria.plugin.beans.gen.MpMeetingroomPresentHis;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议预定的适配器
 */
public class MeetingManaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams params;
    /**
     * Bookings for all rooms are kept in one list, and each row picks out its own room's entries
     * when it is bound.
     */
    private List<MpMeetingroomPresentHis> roomHis;
    private List<MpMeetingroom> childRoomsList;
    private OnBookViewClickListener mOnBookViewClickListener;

    public MeetingManaAdapter(Context mContext, List<MpMeetingroomPresentHis> roomHis, List<MpMeetingroom> childRoomsList) {
        this.mContext = mContext;
        this.roomHis = roomHis;
        this.childRoomsList = childRoomsList;
        inflater = LayoutInflater.from(mContext);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
    }

    /**
     * 设置预定会议列表
     */
    public void setRoomHis(List<MpMeetingroomPresentHis> roomHis) {
        // The old list object is emptied before the field points at the new one, so anything else
        // still holding that old object sees it empty afterwards.
        this.roomHis.clear();
        this.roomHis = roomHis;
        notifyDataSetChanged();
    }

    /**
     * 设置子类会议室
     */
    public void setChildRoomsList(List<MpMeetingroom> childRoomsList) {
        // As in setRoomHis, the previously held list object is cleared before the reference is
        // replaced.
        this.childRoomsList.clear();
        this.childRoomsList = childRoomsList;
        notifyDataSetChanged();
    }

    /**
     * 创建视图
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.meeting_mana_item_layout, parent, false);
        return new MeetingManaViewHolder(convertView);
    }

    /**
     * 视图绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((MeetingManaViewHolder) holder).meeting_name_tv.setText(childRoomsList.get(position).roomName); // 会议室名称
        ((MeetingManaViewHolder) holder).meeting_number_tv.setText(childRoomsList.get(position).maxParticipant + "人"); // 会议容纳人数
        ((MeetingManaViewHolder) holder).address_tv.setText(childRoomsList.get(position).roomAddressLabel); // 会议室详细地址

        // The booked slots are recomputed from roomHis on every bind, so the bar always matches
        // the current booking list.
        setDealBookView(((MeetingManaViewHolder) holder).meetingRoomBookView, position); // 设置当天已预定时间

        ((MeetingManaViewHolder) holder).meetingRoomBookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBookViewClickListener != null) {
                    // The position is fixed when the row is bound, but the lists are read when the
                    // tap happens, so the click uses whatever lists the fields hold at that
                    // moment.
                    mOnBookViewClickListener.onBookViewClick(v, childRoomsList.get(position).roomId, roomHis, childRoomsList.get(position).roomName);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Only childRoomsList sets the count; an empty roomHis still gives one row per room, each
        // with no booked slots.
        return childRoomsList.size();
    }

    private void setDealBookView(MeetingRoomBookView bookView, int position) {
        List<MeetingManaBean> bookViewList = postInvalateDateBookView(roomHis, childRoomsList.get(position).roomId);
        bookView.setBookViewList(bookViewList);
    }

    /**
     * 当前设置之日的会议室已被预定的时间段
     *
     * @param roomId  根据会议室id来筛选出本会议室已占用时间
     */
    public static List<MeetingManaBean> postInvalateDateBookView(List<MpMeetingroomPresentHis> roomHis, long roomId) {
        // Returns an empty list, never null, when roomHis is empty or no booking matches; roomHis
        // itself must not be null.
        List<MeetingManaBean> bookViewList = new ArrayList<>();
        if (roomHis.size() > 0) {
            for (int i = 0; i < roomHis.size(); i++) {
                MpMeetingroomPresentHis his = roomHis.get(i);
                // Example: bookings for rooms 3, 5 and 3 with roomId 3 give two beans, in the same
                // order as in roomHis.
                if (roomId == his.roomId) {
                    int start = TimerTaskUtil.getTimebookInterger(his.beginDate);
                    int end = TimerTaskUtil.getTimebookInterger(his.endDate);
                    MeetingManaBean bean = new MeetingManaBean();
                    bean.begin = start;
                    bean.end = end;
                    // The label joins the hour and minute helpers' results as
                    // hour:minute-hour:minute, so any zero padding depends on those helpers.
                    bean.time = TimerTaskUtil.getHourByLong(his.beginDate) + ":" + TimerTaskUtil.getMinuteByLong(his.beginDate) + "-"
                            + TimerTaskUtil.getHourByLong(his.endDate) + ":" + TimerTaskUtil.getMinuteByLong(his.endDate);
                    bean.userName = his.userName;
                    bean.userTel = his.userTel;
                    bookViewList.add(bean);
                }
            }
        }
        return bookViewList;
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding only sets their values.
     */
    public class MeetingManaViewHolder extends RecyclerView.ViewHolder {

        private TextView meeting_name_tv; // 会议室名称
        private TextView meeting_number_tv; // 会议容纳人数
        private TextView address_tv; // 详细地址

        private MeetingRoomBookView meetingRoomBookView;

        public MeetingManaViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View convertView) {
            meeting_name_tv = (TextView) convertView.findViewById(R.id.meeting_name_tv);
            meeting_number_tv = (TextView) convertView.findViewById(R.id.meeting_number_tv);
            address_tv = (TextView) convertView.findViewById(R.id.address_tv);
            // The book view is found under the id progressbar.
            meetingRoomBookView = (MeetingRoomBookView) convertView.findViewById(R.id.progressbar);
        }
    }

    public interface OnBookViewClickListener {
        /**
         * Receives the full booking list for all rooms rather than only this room's bookings; the
         * receiver can filter it with postInvalateDateBookView.
         */
        void onBookViewClick(View v, long roomId, List<MpMeetingroomPresentHis> roomHisList, String roomName);
    }

    public OnBookViewClickListener getmOnBookViewClickListener() {
        return mOnBookViewClickListener;
    }

    public void setmOnBookViewClickListener(OnBookViewClickListener mOnBookViewClickListener) {
        this.mOnBookViewClickListener = mOnBookViewClickListener;
    }
}
