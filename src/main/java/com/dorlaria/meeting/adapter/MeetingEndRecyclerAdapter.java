/*
 * Lists ended meetings with their start time and subject, plus one footer row at the end that
 * shows a load-more status. A tap on a meeting opens MeetingDetailActivity with the meeting id as
 * a string and the owner name. Callers page in data by replacing the list with setItem or
 * appending with addFooterItem. They drive the footer with changeMoreStatus, using the three
 * public status constants.
 */
package com.dorlaria.meeting.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.chat.util.TimeUtil;
import com.dorlaria.meeting.activity.MeetingDetailActivity;
import com.dorlaria.plugin.beans.gen.MpMeetings;

import java.util.List;

public class MeetingEndRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Initial status: the footer's loading layout is hidden and its text asks the user to pull up.
     */
    public static final int PULLUP_LOAD_MORE=0;
    /**
     * 正在加载中
     */
    public static final int LOADING_MORE=1;
    /**
     * 加载完成已经没有更多数据了
     */
    public static final int NO_LOAD_MORE=2;
    /**
     * Read only when the footer binds. Change it through changeMoreStatus so that the footer is
     * rebound.
     */
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;

    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView

    private Context mContext;
    private LayoutInflater inflater;
    private List<MpMeetings> meetingList;
    private LinearLayout.LayoutParams params;

    public MeetingEndRecyclerAdapter(Context mContext, List<MpMeetings> meetingList) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.meetingList = meetingList;
        params = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any other view type, but getItemViewType only returns these two.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View convertView = inflater.inflate(R.layout.meeting_end_item, parent, false);
            holder = new MeetingNotEndHolder(convertView);
        } else if (viewType == TYPE_FOOTER) {
            View itemView = inflater.inflate(R.layout.load_more, parent, false);
            holder = new FooterViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on holder class. Item rows index meetingList directly because the footer is
        // always the last position.
        if (holder instanceof MeetingNotEndHolder) {
            ((MeetingNotEndHolder)holder).end_send_time_tv.setText(TimeUtil.parseTimeNormal(meetingList.get(position).beginDate));
            ((MeetingNotEndHolder)holder).end_meeting_title_tv.setText(meetingList.get(position).meetingSubject);

            ((MeetingNotEndHolder)holder).item_rl_end.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MeetingDetailActivity.class);
                    // The id is turned into a string, so the detail screen receives a String
                    // extra.
                    intent.putExtra("meetingId", ""+meetingList.get(position).meetingId);
                    intent.putExtra("ownerName", meetingList.get(position).ownerName);
                    mContext.startActivity(intent);
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder)holder;
            // NO_LOAD_MORE hides the loading layout but leaves the text from the last bind. Any
            // other value changes nothing.
            switch (mLoadMoreStatus){
                case PULLUP_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    footerViewHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the footer. For example, 3 meetings give 4 items: positions 0 to 2
        // are meetings and 3 is the footer. An empty list still shows the footer.
        return meetingList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // 最后一个item设置为footerView
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    /**
     * Replaces the list without refreshing; setItem does the same and also refreshes.
     */
    public void setMeetingList(List<MpMeetings> meetingList) {
        this.meetingList = meetingList;
    }

    /**
     * 改变加载更多的状态
     * @param status
     */
    public void changeMoreStatus(int status){
        // Refreshes all rows, not just the footer, so the new status is drawn.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    public class MeetingNotEndHolder extends RecyclerView.ViewHolder {

        public RelativeLayout item_rl_end;
        public TextView end_meeting_title_tv;
        public TextView end_send_time_tv;

        public MeetingNotEndHolder(final View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            item_rl_end = (RelativeLayout) itemView.findViewById(R.id.item_rl_end);
            end_meeting_title_tv = (TextView) itemView.findViewById(R.id.end_meeting_title_tv);
            end_send_time_tv = (TextView) itemView.findViewById(R.id.end_send_time_tv);
        }
    }

    public void setItem(List<MpMeetings> meetingList){
        this.meetingList = meetingList;
        notifyDataSetChanged();
    }

    public void addFooterItem(List<MpMeetings> meetingList){
        // Appends into the list currently held, which may be the caller's own list from the
        // constructor or setItem. That list must be mutable.
        this.meetingList.addAll(meetingList);
        notifyDataSetChanged();
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder{
        TextView mTvLoadText;
        LinearLayout mLoadLayout;
        ProgressBar mPbLoad;

        public FooterViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
            mLoadLayout = (LinearLayout) itemView.findViewById(R.id.loadLayout);
            mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
        }
    }
}
