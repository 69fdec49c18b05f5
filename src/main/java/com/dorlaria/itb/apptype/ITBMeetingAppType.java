/*
 * Offers a choice between a real-time and an appointment meeting when the entry is tapped. onClick
 * runs the base handler and then shows an action sheet tagged "meeting", with this object as its
 * listener. onOtherButtonClick maps the chosen button to a meeting type. It then opens the meeting
 * group screen with the chat id, module type and that type. The context must be a BaseActivity,
 * because the sheet needs its support fragment manager.
 */
package com.dorlaria.itb.apptype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.chat.keyboard.interfaces.IITBAppDetail;
import com.dorlaria.meeting.activity.MeetingGroupActivity;
import com.dorlaria.meeting.activity.MeetingRoomManaActivity;
import com.dorlaria.meeting.activity.MeetingTimeActivity;
import com.dorlaria.widget.ActionSheet;

public class ITBMeetingAppType extends ITBBaseAppType implements IITBAppDetail, ActionSheet.ActionSheetListener {

    /**
     * Tags the sheet so onOtherButtonClick reacts only to the meeting-type sheet created here.
     */
    public final static String ACTION_SHEET_TAG_MEETING_TYPE = "meeting";
    @Override
    public void onClick(Context con, View v) {
        super.onClick(con, v);
        choiceMeetingType();
    }

    private void toMeetingRoom() {
        Intent intent = new Intent(mContext, MeetingRoomManaActivity.class);
        mContext.startActivity(intent);
    }

    private void choiceMeetingType() {
        // mContext must already refer to a BaseActivity at this point, or the cast fails.
        ActionSheet.createBuilder(mContext, ((BaseActivity)mContext).getSupportFragmentManager())
                .setCancelButtonTitle(mContext.getString(R.string.cancle))
                .setOtherButtonTitles(mContext.getString(R.string.meeting_ss_menu), mContext.getString(R.string.meeting_deal_menu))
                .setTag(ACTION_SHEET_TAG_MEETING_TYPE).setCancelableOnTouchOutside(true).setListener(this).show();
    }

    private void toMeetingTime() {
        Intent intent = new Intent(mContext, MeetingTimeActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Reads mITBActivityInfo without a null check, so the chat info must be set before a meeting
     * type is chosen.
     */
    private void toMeetingGroupActivity(String meetingType) {
        Intent intent = new Intent(mContext, MeetingGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("id", mITBActivityInfo.getId());
        bundle.putString("moduleType", mITBActivityInfo.getModuleType());
        bundle.putString("meetingType", meetingType);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    private void setPushMessage(long chatActivityId, long userId,String text, String displayTxgt) {
        mIITBAddMsgListener.sendMsgListener(chatActivityId, userId, "SINGLE"
                , "MEETINGCALL", 0, 3, text, displayTxgt);
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if (actionSheet != null) {
            final String tag = actionSheet.getTag();
            // Index 0 is the first non-cancel button (real-time) and 1 is the second
            // (appointment), matching the order given to setOtherButtonTitles. Any other index is
            // ignored.
            if (ACTION_SHEET_TAG_MEETING_TYPE.equalsIgnoreCase(tag)) {
                if (index == 0){
                    toMeetingGroupActivity("REALTIME");
                }else if (index == 1){
                    toMeetingGroupActivity("APPOINTMENT");
                }
            }
        }
    }
}
