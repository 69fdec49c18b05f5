/*
 * Lists meetings and adds one extra footer row at the end that shows the pull-up load-more state.
 * getItemViewType marks the last position as the footer, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills either a meeting card or the footer according to
 * mLoadMoreStatus. Tapping a card opens MeetingDetailActivity with the meeting id and the owner
 * name. The enter button passes meeting data to an OnClickEnterMeetingInterface, but its click
 * listener is attached only when status is non-empty. Callers page through data by calling setItem
 * for a fresh list, addFooterItem to append more meetings and changeMoreStatus to switch the
 * footer.
 */
package com.dorlaria.meeting.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.chat.util.TimeUtil;
import com.dorlaria.meeting.activity.MeetingDetailActivity;
import com.dorlaria.plugin.beans.gen.MpMeetings;

import java.util.Date;
import java.util.List;

public class MeetingNotEndAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams params;
    /**
     * Only checked for emptiness, and set only in the constructor, so for one adapter either every
     * card's enter button gets a listener or none does.
     */
    private String status;
    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    /**
     * These three values are the ones changeMoreStatus expects; any other value matches no case
     * when binding, and the footer keeps whatever it showed before.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;

    private List<MpMeetings> meetingList;
    private OnClickEnterMeetingInterface enterMeetingInterface;

    public MeetingNotEndAdapter(Context mContext, List<MpMeetings> meetingList, String status) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.meetingList = meetingList;
        this.status = status;
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two constants, though getItemViewType only
        // ever returns those two.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View convertView = inflater.inflate(R.layout.meeting_not_end_item, parent, false);
            holder = new MeetingNotEndHolder(convertView);
        } else if (viewType == TYPE_FOOTER) {
            View itemView = inflater.inflate(R.layout.load_more, parent, false);
            holder = new FooterViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int posi) {

        // The holder's class, not the position, decides how it is filled, because each holder was
        // created for the view type of its position.
        if (holder instanceof MeetingNotEndHolder) {
            ((MeetingNotEndHolder) holder).meeting_dur_time_tv.setText("持续:" + TimeUtil.turnToHour(meetingList.get(posi).duration));
            ((MeetingNotEndHolder) holder).meeting_number_tv.setText(meetingList.get(posi).meetingCount + "人");
            // Only the creation time is checked for null; beginDate is passed to the formatter
            // directly.
            Date date = meetingList.get(posi).creationDate;
            // When creationDate is null, the publish time text is cleared.
            if(date != null){
                ((MeetingNotEndHolder) holder).send_time_tv.setText(TimeUtil.parseTimeNormal(date.getTime()) + "发布");
            } else {
                ((MeetingNotEndHolder) holder).send_time_tv.setText("");
            }
            ((MeetingNotEndHolder) holder).meeting_title_tv.setText(meetingList.get(posi).meetingSubject);
            ((MeetingNotEndHolder) holder).send_meeting_tv.setText("召集人:" + meetingList.get(posi).ownerName);
            ((MeetingNotEndHolder) holder).meeting_begin_time_tv.setText(TimeUtil.parseTimeNormal(meetingList.get(posi).beginDate) + "开始");

            if (!TextUtils.isEmpty(status)) {
                ((MeetingNotEndHolder) holder).into_meeting_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (enterMeetingInterface != null) {
                            // The meeting's sourceMeetingId, sourceMeetingPwd and createdBy are
                            // passed as the account, password and owner id arguments.
                            enterMeetingInterface.enterMeeting(meetingList.get(posi).meetingId, meetingList.get(posi).sourceMeetingId,
                                    meetingList.get(posi).sourceMeetingPwd, meetingList.get(posi).createdBy, meetingList.get(posi).meetingSubject);
                        }
                    }
                });
            }

            ((MeetingNotEndHolder) holder).item_click_meeting_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MeetingDetailActivity.class);
                    // The id is turned into a String by appending it to an empty string, so the
                    // detail screen must read it as a String extra.
                    intent.putExtra("meetingId", meetingList.get(posi).meetingId + "");
                    intent.putExtra("ownerName", meetingList.get(posi).ownerName);
                    mContext.startActivity(intent);
                }
            });

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    // The footer is hidden but still counted as a row, so the item count stays one
                    // more than the number of meetings.
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public long getItemId(int posi) {
        // The id is just the position, so a meeting's id changes whenever rows before it are added
        // or removed.
        return posi;
    }

    @Override
    public int getItemCount() {
        // Adds one for the footer; an empty meeting list still gives one row, and position 0 is
        // then the footer.
        return meetingList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 3 meetings give a count of 4, so position 3 is the footer and positions 0 to 2
        // are meetings.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    //更改上拉加载更多的视图
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        // A full redraw is needed because the footer text and visibility are only set in
        // onBindViewHolder.
        notifyDataSetChanged();
    }

    public void setItem(List<MpMeetings> list) {
        // The field now refers to the caller's list, so later appends through addFooterItem change
        // that same object.
        this.meetingList = list;
        notifyDataSetChanged();
    }

    public void addFooterItem(List<MpMeetings> list) {
        // Adds the new page to the held list object in place, so that list must accept additions,
        // and the caller that supplied it sees the growth.
        this.meetingList.addAll(list);
        notifyDataSetChanged();
    }

    public void setMeetingList(List<MpMeetings> meetingList) {
        // Unlike setItem, this does not call notifyDataSetChanged, so the rows on screen stay as
        // they are until some later notify.
        this.meetingList = meetingList;
    }

    public void setEnterMeetingInterface(OnClickEnterMeetingInterface enterMeetingInterface) {
        this.enterMeetingInterface = enterMeetingInterface;
    }

    /**
     * Holds the footer's views: the layout whose visibility follows the load state, its progress
     * bar and its status text.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLoadLayout;
        ProgressBar mPbLoad;
        TextView mTvLoadText;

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

    public class MeetingNotEndHolder extends RecyclerView.ViewHolder {
        public TextView meeting_title_tv;
        public TextView send_time_tv;
        public TextView send_meeting_tv;
        public TextView meeting_number_tv;
        public TextView meeting_dur_time_tv;
        public Button into_meeting_btn;
        public TextView meeting_begin_time_tv;
        public RelativeLayout item_click_meeting_rl;

        public MeetingNotEndHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View convertView) {
            meeting_title_tv = (TextView) convertView.findViewById(R.id.meeting_title_tv);
            send_time_tv = (TextView) convertView.findViewById(R.id.send_time_tv);
            send_meeting_tv = (TextView) convertView.findViewById(R.id.send_meeting_tv);
            meeting_number_tv = (TextView) convertView.findViewById(R.id.meeting_number_tv);
            meeting_dur_time_tv = (TextView) convertView.findViewById(R.id.meeting_dur_time_tv);
            into_meeting_btn = (Button) convertView.findViewById(R.id.into_meeting_btn);
            item_click_meeting_rl = (RelativeLayout) convertView.findViewById(R.id.item_click_meeting_rl);
            meeting_begin_time_tv = (TextView) convertView.findViewById(R.id.meeting_begin_time_tv);
        }
    }

    public interface OnClickEnterMeetingInterface {
        /**
         * The parameters are filled from sourceMeetingId, sourceMeetingPwd and createdBy, in the
         * order used by the click handler.
         */
        void enterMeeting(long meetingId, String meetingAccount, String meetingPwd, long ownerId, String meetingTitle);
    }
}
