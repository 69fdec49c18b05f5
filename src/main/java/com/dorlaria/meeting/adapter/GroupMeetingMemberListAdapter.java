/*
 * Binds group members into RecyclerView rows that show a name and avatar and, in select mode, a
 * checkbox whose state is tracked by source id in one shared set. The set starts with the ids of
 * selectMembersList and newSelectLis. Checkbox changes add or remove ids and report through two
 * optional listeners. Ids in selectMembersList cannot be added again and are left out of what
 * getSelectedUsers and getSelectedDepts return; both methods scan the current list against the
 * set. DEPT rows show an arrow instead of a checkbox, and a row with memberId -1 hides its info
 * block.
 */
package com.dorlaria.meeting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GroupMeetingMemberListAdapter extends RecyclerView.Adapter<GroupMeetingMemberListAdapter.MemberViewHolder> {
    private Context mContext;
    private List<MpGroupMembers> list = new ArrayList<>();
    private IRecycleItemClickListener listener;
    /**
     * Source ids of every checked row, including the ids from selectMembersList. It decides each
     * checkbox's checked state on bind, and its size is what the delete listener receives.
     */
    private HashSet<Long> selectedList = new HashSet<>();
    /**
     * Ids that were already chosen. Their checkboxes are disabled when this list is non-empty, and
     * they are never added, removed or returned as new selections. It must not be null, because
     * the constructor and the bind code use it without a check.
     */
    private List<Long> selectMembersList;
    private boolean isSelect = false;
    /**
     * Ids already checked once on first bind for type 0.
     */
    private HashSet<Long> initCheckedList = new HashSet<>();
    DeleteMemberNumChangeListener deleteMemberNumChangeListener;

    private AddMemberNumChangeListener addMemberNumChangeListener;
    protected final int REQUEST_CODE_SELECT_REMOVE = 123;
    protected final int REQUEST_CODE_SELECT_RIGHT = 124;
    protected final int REQUEST_CODE_SELECT_ADD = 125;             //加人

    public GroupMeetingMemberListAdapter(Context con, List<MpGroupMembers> list, IRecycleItemClickListener listener, List<Long> selectMembersList, HashSet<Long> newSelectLis, boolean isSelect) {
        mContext = con;
        this.list = list;
        this.listener = listener;
        this.isSelect = isSelect;
        this.selectMembersList = selectMembersList;
        // The ids of both collections are copied into the set. selectMembersList itself is kept by
        // reference, so later edits to the caller's list still change which rows are disabled and
        // excluded.
        selectedList.addAll(selectMembersList);
        selectedList.addAll(newSelectLis);
    }

    public void setIsSelected(boolean isSelect) {
        this.isSelect = isSelect;
        // Rebinding every row is what shows or hides the checkboxes; the stored selection is kept.
        this.notifyDataSetChanged();
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_group_member_list, null);
        MemberViewHolder messageViewHolder = new MemberViewHolder(v);
        return messageViewHolder;
    }

    @Override
    public void onBindViewHolder(final MemberViewHolder viewHolder, final int i) {
        try {
            final MpGroupMembers bean = list.get(i);
            // Both handlers capture the position and bean of this bind and pass them to the
            // listener; the long press is consumed by returning true.
            if (listener != null) {
                viewHolder.contectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        listener.onItemClick(arg0, i, bean);
                    }
                });
                viewHolder.contectView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View arg0) {
                        listener.onItemLongClick(arg0, i, bean);
                        return true;
                    }
                });
            }
            if (isSelect) {
                viewHolder.cbSelect.setVisibility(View.VISIBLE);
                // The old listener is detached first. Without this, the setChecked calls below
                // would run the handler of the row this recycled holder showed before and alter
                // the selection.
                viewHolder.cbSelect.setOnCheckedChangeListener(null);
                if (selectedList != null && !TextUtils.isEmpty(bean.sourceId) && selectedList.contains(Long.parseLong(bean.sourceId))) {
                    viewHolder.cbSelect.setChecked(true);
                } else {
                    viewHolder.cbSelect.setChecked(false);
                }
                // When preset ids exist, their rows are disabled so they stay as they are; all
                // other rows are enabled.
                if (selectMembersList.size() > 0) { //不可用不可选
                    if (!TextUtils.isEmpty(bean.sourceId) && selectMembersList.contains(Long.parseLong(bean.sourceId))) {
                        viewHolder.cbSelect.setEnabled(false);
                    } else {
                        viewHolder.cbSelect.setEnabled(true);
                    }
                } else if (type == 0) {
                    // With no preset ids and type 0, each row is checked the first time its id is
                    // bound. initCheckedList.add returns true only once per id, so a row the user
                    // later unchecks is not checked again when it scrolls back. Rows without a
                    // source id are checked on every bind but never enter selectedList.
                    viewHolder.cbSelect.setEnabled(true);
                    if (TextUtils.isEmpty(bean.sourceId)) {
                        viewHolder.cbSelect.setChecked(true);
                    } else if (initCheckedList.add(Long.parseLong(bean.sourceId))) {
                        viewHolder.cbSelect.setChecked(true);
                        // The set is updated directly because the checked listener is not attached
                        // yet, so these automatic checks report no count.
                        selectedList.add(Long.parseLong(bean.sourceId));
                    }
                }
                viewHolder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                        // Checking adds the id unless it is a preset one, and it passes memberId,
                        // not the source id, to the add listener. Unchecking removes only ids that
                        // are not preset. In both cases the delete listener then gets the set's
                        // total size, preset ids included.
                        if (arg1) {
                            if (!TextUtils.isEmpty(bean.sourceId) && !selectMembersList.contains(Long.parseLong(bean.sourceId))) {//选择
                                selectedList.add(Long.parseLong(bean.sourceId));
                                if (addMemberNumChangeListener != null) {
                                    addMemberNumChangeListener.onAddMemberListener(bean.memberId);
                                }

                            }
                        } else {
                            if (!TextUtils.isEmpty(bean.sourceId) && selectedList.contains(Long.parseLong(bean.sourceId)) && !selectMembersList.contains(Long.parseLong(bean.sourceId)))
                                selectedList.remove(Long.parseLong(bean.sourceId));
                        }
                        if (deleteMemberNumChangeListener != null) {
                            deleteMemberNumChangeListener.onDeleteMemberNumChangeListener(selectedList.size());
                        }
                    }
                });
            } else {
                viewHolder.cbSelect.setVisibility(View.GONE);
            }
            // memberId -1 hides the info block and the divider. rlMoreData is hidden in both
            // branches.
            if (bean.memberId == -1) {
                viewHolder.rlInfo.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.rlMoreData.setVisibility(View.GONE);
            } else {
                viewHolder.rlInfo.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.rlMoreData.setVisibility(View.GONE);
                viewHolder.tvName.setText(bean.memberName);
                // USER and any other or missing source code load an avatar; DEPT loads an image
                // with the group drawable as its default.
                if (bean.sourceCode != null && bean.sourceCode.equals("USER")) {
                    ImageLoaderUtils.loadAvatar(mContext, viewHolder.imgHead, bean.memberAvatar);
                } else if (bean.sourceCode != null && bean.sourceCode.equals("DEPT")) {
                    ImageLoaderUtils.loadImage(mContext, viewHolder.imgHead, bean.memberAvatar, R.drawable.default_group);
                } else if (bean != null) {
                    ImageLoaderUtils.loadAvatar(mContext, viewHolder.imgHead, bean.memberAvatar);
                }
            }
            // This runs after the isSelect branch, so it sets the final checkbox visibility for
            // every row. DEPT rows hide the checkbox and show the arrow; all other rows show it
            // in select mode.
            if ("DEPT".equals(bean.sourceCode)) {//点击进入下级目录
                viewHolder.img_arrow.setVisibility(View.VISIBLE);
                viewHolder.cbSelect.setVisibility(View.GONE);
            } else {
                viewHolder.img_arrow.setVisibility(View.GONE);
                viewHolder.cbSelect.setVisibility(isSelect ? View.VISIBLE : View.GONE);
            }
        } catch (NumberFormatException e) {
            // A non-numeric sourceId ends the bind at the failing parse, and the rest of the row
            // keeps whatever it was last set to.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView imgHead;
        CheckBox cbSelect;
        View divider;
        RelativeLayout rlInfo;
        RelativeLayout rlMoreData;
        ImageView img_arrow;
        /**
         * The whole item view, used as the target for clicks and long presses.
         */
        View contectView;

        public MemberViewHolder(View itemView) {
            super(itemView);
            contectView = itemView;
            tvName = (TextView) itemView.findViewById(R.id.text_group_member_list_item_name);
            imgHead = (ImageView) itemView.findViewById(R.id.img_group_member_list_item_head);
            cbSelect = (CheckBox) itemView.findViewById(R.id.cb_group_member_list_item);
            divider = itemView.findViewById(R.id.divider_group_member_list_item);
            rlMoreData = (RelativeLayout) itemView.findViewById(R.id.view_group_member_list_item_more_data);
            rlInfo = (RelativeLayout) itemView.findViewById(R.id.reallayout_group_member_list_item_info);
            img_arrow = (ImageView) itemView.findViewById(R.id.img_arrow);
        }
    }

    /**
     * Returns rows in list order whose id is in the set, is not preset, and that have any source
     * code, so DEPT rows are included too. Checked ids with no row in the current list are not
     * returned. Example: rows with ids 1, 2 and 3, the set {1, 3} and presets [1] give only row 3.
     */
    public List<MpGroupMembers> getSelectedUsers() {
        List<MpGroupMembers> slist = new ArrayList<>();
        if (list == null || list.size() <= 0 || selectedList == null || selectedList.size() <= 0)
            return slist;
        for (int i = 0; i < list.size(); i++) {
            MpGroupMembers bean = list.get(i);
            if (!TextUtils.isEmpty(bean.sourceId) && selectedList.contains(Long.parseLong(bean.sourceId)) && !selectMembersList.contains(Long.parseLong(bean.sourceId)) && bean.sourceCode != null) {
                slist.add(bean);
            }
        }
        return slist;
    }

    /**
     * Applies the same filter as getSelectedUsers, restricted to rows whose source code is DEPT.
     */
    public List<MpGroupMembers> getSelectedDepts() {
        List<MpGroupMembers> slist = new ArrayList<>();
        if (list == null || list.size() <= 0 || selectedList == null || selectedList.size() <= 0)
            return slist;
        for (int i = 0; i < list.size(); i++) {
            MpGroupMembers bean = list.get(i);
            if (!TextUtils.isEmpty(bean.sourceId) && selectedList.contains(Long.parseLong(bean.sourceId)) && !selectMembersList.contains(Long.parseLong(bean.sourceId)) && bean.sourceCode != null && bean.sourceCode.equals("DEPT")) {
                slist.add(bean);
            }
        }
        return slist;
    }

    /**
     * Receives the size of selectedList after each checkbox change that the listener handles.
     */
    public interface DeleteMemberNumChangeListener {
        void onDeleteMemberNumChangeListener(int selectNum);
    }

    /**
     * Receives a row's memberId when the user checks it and its id is not preset.
     */
    public interface AddMemberNumChangeListener {
        void onAddMemberListener(long userId);
    }

    public void setDeleteMemberNumChangeListener(DeleteMemberNumChangeListener listener) {
        this.deleteMemberNumChangeListener = listener;
    }

    public void setAddMemberNumChangeListener(AddMemberNumChangeListener addMemberNumChangeListener) {
        this.addMemberNumChangeListener = addMemberNumChangeListener;
    }

    /**
     * Only 0 has an effect: with selectMembersList empty, every row is checked on its first bind.
     */
    private int type = 0;

    /**
     * Takes effect on the next bind; it does not refresh rows itself.
     */
    public void setType(int type) {
        this.type = type;
    }
}
