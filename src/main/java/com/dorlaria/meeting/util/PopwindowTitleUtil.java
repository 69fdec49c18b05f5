/*
 * Builds and shows a popup list of meeting rooms near the top of the window and reports the room a
 * user picks. Both show methods call getView first, which inflates the layout and stores its
 * RecyclerView in a field, and only then attach a MeetingAddressAdapter to that field, so those
 * two steps must stay in that order. The two methods differ only in popup width and horizontal
 * placement. Each call replaces the stored window, and a pick dismisses it and hands the room to
 * the listener set through setOnPopwindow.
 */
package com.dorlaria.meeting.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dorlaria.R;
import com.dorlaria.meeting.adapter.MeetingAddressAdapter;
import com.dorlaria.plugin.beans.gen.MpMeetingroom;

import java.util.List;

/**
 * 顶部状态栏选择会议地点时使用
 */
public class PopwindowTitleUtil {
    private RecyclerView recycler_view_pop;
    private PopupWindow window;
    /**
     * Passed as size arguments to the PopupWindow constructors; the setWidth and setHeight calls
     * that follow in each show method replace those sizes.
     */
    private int height = 350;
    private int width = 600;
    private OnPopwindowChoiceInterface onPopwindow;

    public void showTitlePop(View anchor, final Context mcontext, List<MpMeetingroom> room, int xOff, int yOff) {
        WindowManager manager = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
        int widths = manager.getDefaultDisplay().getWidth();
        View view = getView(mcontext);
        window = new PopupWindow(view, height, widths);
        // Width is a third of the display width in pixels, for example 640 for a 1920 pixel
        // display; height then wraps the list content.
        window.setWidth(widths/3);

        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        final MeetingAddressAdapter mMeetingAddressAdapter = new MeetingAddressAdapter(mcontext, room);
        recycler_view_pop.setAdapter(mMeetingAddressAdapter);
        mMeetingAddressAdapter.setMenu(true);
        mMeetingAddressAdapter.setmChoiceAddressInterface(new MeetingAddressAdapter.ChoiceAddressInterface() {
            @Override
            public void choiceInterface(MpMeetingroom room) {
                // The popup closes before the listener runs; with no listener set, a pick only
                // dismisses it.
                window.dismiss();
                if (onPopwindow != null) {
                    onPopwindow.onMeetingAddressChoice(room);
                }
            }
        });

        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#505050")));
        //在window内的触摸能响应
        window.setFocusable(true);
        //在window外的触摸能不响应
        window.setOutsideTouchable(true);
        window.update();
        // The popup is pinned to the top right corner of the window, moved down by yOff with no
        // horizontal offset.
        window.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, yOff);
    }

    public void showRoomTitlePop(View anchor, final Context mcontext, List<MpMeetingroom> room, int xOff, int yOff) {
        View view = getView(mcontext);
        window = new PopupWindow(view, height, width);
        // Unlike showTitlePop, width is a fixed 400 pixels whatever the display size.
        window.setWidth(400);

        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        final MeetingAddressAdapter mMeetingAddressAdapter = new MeetingAddressAdapter(mcontext, room);
        recycler_view_pop.setAdapter(mMeetingAddressAdapter);
        mMeetingAddressAdapter.setMenu(true);
        mMeetingAddressAdapter.setmChoiceAddressInterface(new MeetingAddressAdapter.ChoiceAddressInterface() {
            @Override
            public void choiceInterface(MpMeetingroom room) {
                window.dismiss();
                if (onPopwindow != null) {
                    onPopwindow.onMeetingAddressChoice(room);
                }
            }
        });

        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#505050")));
        //在window内的触摸能响应
        window.setFocusable(true);
        //在window外的触摸能不响应
        window.setOutsideTouchable(true);
        window.update();
        // Centred horizontally at the top, moved down by yOff.
        window.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOff);
    }

    /**
     * Inflates the popup layout with a vertical LinearLayoutManager and sets recycler_view_pop as
     * a side effect, which the calling show method relies on.
     */
    private View getView(Context mcontext) {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.popwindow_layout, null);
        recycler_view_pop = (RecyclerView) view.findViewById(R.id.recycler_view_pop);
        recycler_view_pop.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mcontext);
        recycler_view_pop.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return view;
    }

    public void setOnPopwindow(OnPopwindowChoiceInterface onPopwindow) {
        this.onPopwindow = onPopwindow;
    }

    public interface OnPopwindowChoiceInterface {
        void onMeetingAddressChoice(MpMeetingroom room);
    }
}
