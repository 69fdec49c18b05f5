package com.dorlaria.meeting.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.chat.adapter.GroupInfoMemberAdapter;

/**
 * Screen for changing a meeting's members. onCreate sets the layout and title, then binds the
 * chosen-person text and the member RecyclerView. The RecyclerView gets a four-column grid. No
 * request handlers or click actions are set up.
 */
public class MeetingUpdateMemberActivity extends BaseActivity implements View.OnClickListener{

    private TextView meeting_group_choice_person;
    private RecyclerView mRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private GroupInfoMemberAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_member_update_layout);
        createCenterTitle(getString(R.string.meeting_detail_dialog_update_meeting_member));
        initView();
    }

    private void initView(){
        meeting_group_choice_person= (TextView) findViewById(R.id.meeting_group_choice_person);
        mRecyclerView= (RecyclerView) findViewById(R.id.recyviewchat_info_group_memeber);
        // Members fill four per row, e.g. nine members take three rows; canScrollVertically
        // returning false stops the grid from scrolling vertically on its own.
        gridLayoutManager = new GridLayoutManager(this, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }
    @Override
    protected void registerRequestHandler() {

    }

    @Override
    public void onClick(View v) {

    }
}
