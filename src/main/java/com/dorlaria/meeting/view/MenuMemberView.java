/*
 * Shows the meeting member list in a popup beside the screen edge, using a vertical RecyclerView
 * fed by MenuMemberAdapter. The adapter reports remove, invite and warn taps to this popup. The
 * popup forwards invite and warn straight to PopWindowClickInter and puts remove behind a
 * confirmation dialog. The member is only taken off the list later, when the caller invokes
 * removeMember directly or through the builder's removeMemberSuccess. PopupWindowBuilder keeps
 * static state, so its setters and show method act on the popup made by the latest getInstance
 * call.
 */
package com.dorlaria.meeting.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.android.xiaoyu.view.MeetingInputDialog;
import com.dorlaria.R;
import com.dorlaria.meeting.adapter.MenuMemberAdapter;
import com.dorlaria.plugin.beans.gen.MpMeetingMember;

import java.lang.reflect.Field;
import java.util.List;

public class MenuMemberView extends PopupWindow implements MenuMemberAdapter.MemberAdapterClickListner {

    private PopWindowClickInter mPopWindowClickInter;
    private LinearLayoutManager mLayoutManager;
    private Context context;

    /**
     * This same list object is handed to the adapter, and removeMember edits it in place before
     * notifying the adapter.
     */
    private List<MpMeetingMember> meetingMembers;
    private MenuMemberAdapter memberAdapter;
    private RecyclerView mRecyclerView;
    private View contentView;
    private int width, height;

    private String type;

    public MenuMemberView(Context context,List<MpMeetingMember> meetingMembers,String type) {
        super(context);
        this.context = context;
        this.meetingMembers = meetingMembers;
        this.type = type;
        initPopwindow();
    }

    public MenuMemberView(Context context, AttributeSet attrs, List<MpMeetingMember> meetingMembers) {
        super(context, attrs);
        this.context = context;
        this.meetingMembers = meetingMembers;
        initPopwindow();
    }

    /**
     * 初始化Poppwindow
     */
    private void initPopwindow() {
        // The popup is 450 px wide and as tall as the default display, and these sizes are set
        // after the content view is attached.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popwindow_recyclerview_layout, null);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.menu_recycler_view);
        setPopWindowAdapter();
        setContentView(contentView);
        WindowManager wm = (WindowManager) context
                .getSystemService(context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        this.setWidth(450);
        this.setHeight(height);
        this.setTouchable(true);
        this.setFocusable(true);
        // Focusable and outside-touchable with a background drawable set, so a touch outside the
        // popup dismisses it.
        this.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x4F000000);
        this.setBackgroundDrawable(dw);
        mandatoryDraw();
    }

    //设置Adapter
    private void setPopWindowAdapter() {
        mRecyclerView.requestFocus();
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is built with this.type, so the three-argument constructor must set type
        // before initPopwindow runs; the AttributeSet constructor leaves it null.
        memberAdapter = new MenuMemberAdapter(meetingMembers,context,this.type);
        mRecyclerView.setAdapter(memberAdapter);
        memberAdapter.setMemberClickListner(this);
    }

    //删除成员 + 通知刷新
    public void removeMember(int position,MpMeetingMember meetingMember){
        // The member is matched through List.remove(Object), not by position. An empty list, or a
        // member that is not in the list, leaves both the list and the adapter untouched.
        if(meetingMembers.size()>0){
            boolean removed =  meetingMembers.remove(meetingMember);
            if(removed){
                if(memberAdapter !=null){
                    memberAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void mandatoryDraw() {
        // measure(0, 0) passes UNSPECIFIED specs with size 0, so the content reports its natural
        // size, which is stored in width and height.
        contentView.measure(0, 0);
        width = contentView.getMeasuredWidth();
        height = contentView.getMeasuredHeight();
    }


    public void showAtDropLeft(View parent) {
        // A gone anchor has no usable screen position, so the popup goes to the screen's top-left;
        // otherwise it lines up with the anchor's screen x at the top edge.
        if (parent.getVisibility() == View.GONE) {
            showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        } else {
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            showAtLocation(parent, Gravity.NO_GRAVITY, location[0], 0);
        }

    }

    @Override
    public void remove(int position, MpMeetingMember meetingMember) {
        removeBeforeInfo(position,meetingMember);
    }

    //删除提示
    private void removeBeforeInfo(final int position, final MpMeetingMember meetingMember) {
        // The dialog message is a string resource followed by the member's name. Only onSureClick
        // forwards the removal, and dismissing does nothing, so the member stays in the list.
        MeetingInputDialog meetingInputDialog = new MeetingInputDialog(context, "", context.getString(com.android.third_xiaoyusdk.R.string.meeting_remove_member_info_str) + meetingMember.memberName, false, true);
        meetingInputDialog.show();
        meetingInputDialog.setmOnMeetingInputDialogListner(new MeetingInputDialog.OnMeetingInputDialogListner() {
            @Override
            public void onSureClick(String context) {
                if (mPopWindowClickInter != null) {
                    mPopWindowClickInter.remove(position, meetingMember);
                }
            }

            @Override
            public void dismissClick() {

            }
        });

    }

    @Override
    public void invite(int position, MpMeetingMember model) {
        if(mPopWindowClickInter !=null){
            mPopWindowClickInter.invite(position,model);
        }
    }

    @Override
    public void warnAnyBody(int position, MpMeetingMember model) {
        if(mPopWindowClickInter != null){
            mPopWindowClickInter.warnAnyBody(position,model);
        }
    }


    public static class PopupWindowBuilder {
        private static String activityHashCode;
        public static Context mContext;
        public static com.dorlaria.meeting.view.MenuMemberView.PopupWindowBuilder ourInstance;
        /**
         * Static, so every builder method targets the popup created by the latest getInstance;
         * before any getInstance call there is no popup.
         */
        private static MenuMemberView popupWindow;

        public static com.dorlaria.meeting.view.MenuMemberView.PopupWindowBuilder getInstance(Context context, List<MpMeetingMember> meetingMembers,String type) {
            mContext = context;
            if (ourInstance == null) {
                ourInstance = new com.dorlaria.meeting.view.MenuMemberView.PopupWindowBuilder();
            }
            // The builder instance is reused, but a new popup is built on every call and replaces
            // the previous one in the static field.
            popupWindow = new MenuMemberView(context,meetingMembers,type);
            return ourInstance;
        }


        public com.dorlaria.meeting.view.MenuMemberView.PopupWindowBuilder setTouchable(boolean touchable) {
            popupWindow.setTouchable(touchable);
            return this;
        }

        public com.dorlaria.meeting.view.MenuMemberView.PopupWindowBuilder setAnimationStyle(int animationStyle) {

            popupWindow.setAnimationStyle(animationStyle);
            return this;
        }

        public com.dorlaria.meeting.view.MenuMemberView.PopupWindowBuilder setBackgroundDrawable(Drawable background) {

            popupWindow.setBackgroundDrawable(background);
            return this;
        }

        public MenuMemberView getPopupWindow() {
            // update() applies changed properties, such as touchability, to the popup if it is
            // already showing.
            popupWindow.update();
            return popupWindow;
        }

        public void removeMemberSuccess(int position,MpMeetingMember meetingMember){
            getPopupWindow().removeMember(position,meetingMember);
        }

        public void showAtDropLeft(View parent) {
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(mContext.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            fitPopupWindowOverStatusBar(true);
            // The width is two fifths of the display plus 50 px, so a 1920 px display gives 768 +
            // 50 = 818. The x offset passed to showAtLocation is the full display width.
            popupWindow.setWidth(((width * 2)/5)+50);
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, width, 0);

        }

        public void fitPopupWindowOverStatusBar(boolean needFullScreen) {
            // mLayoutInScreen is a private PopupWindow field set by reflection on API 21 and
            // later. If it is absent or inaccessible, the stack trace is printed and the popup
            // shows with its default placement.
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                    mLayoutInScreen.setAccessible(true);
                    mLayoutInScreen.set(popupWindow, needFullScreen);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setmPopWindowClickInter(PopWindowClickInter mPopWindowClickInter) {
        this.mPopWindowClickInter = mPopWindowClickInter;
    }


    /**
     * Receives actions only after this popup's own handling: remove after confirmation, invite and
     * warnAnyBody directly.
     */
    public interface PopWindowClickInter {
        void remove(int position, MpMeetingMember model);

        void invite(int position, MpMeetingMember model);

        void warnAnyBody(int position, MpMeetingMember model);
    }
}
