/*
 * Feeds an ExpandableListView from a list of section titles and a map from each title to its
 * MpGroups; a title with no map entry shows as an empty section. Header rows show the title with
 * its child count, and child rows show a group avatar and name. refreshData swaps both references
 * at once and repaints.
 */
package com.dorlaria.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;
import java.util.Map;

/**
 * 群聊列表：组为群类型标题（groupData），子项为该类型下的群（childData 以标题为键）
 */
public class ContactGroupChatAdapter extends BaseExpandableListAdapter {
    protected Context context;
    protected List<String> groupData;
    protected Map<String, List<MpGroups>> childData;

    public ContactGroupChatAdapter(Context context, List<String> groupData, Map<String, List<MpGroups>> childData) {
        this.context = context;
        this.groupData = groupData;
        this.childData = childData;
    }

    public void refreshData(List<String> groupData, Map<String, List<MpGroups>> childData) {
        this.groupData = groupData;
        this.childData = childData;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupData == null ? 0 : groupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null childData and a title with no map entry both count as zero children; this runs
        // only when groupData is non-null, since getGroupCount returns 0 otherwise.
        List<MpGroups> children = childData == null ? null : childData.get(groupData.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<MpGroups> children = childData == null ? null : childData.get(groupData.get(groupPosition));
        // Returns null for a missing list or a child position past its end instead of throwing.
        return children == null || childPosition >= children.size() ? null : children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids, which is why hasStableIds returns false: ids change whenever
        // the data shifts.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // No holder here; the title view is looked up again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_group_parent, null);
        }
        TextView tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
        // Header text is the title plus its child count, e.g. "Work (3)".
        tvGroupName.setText(groupData.get(groupPosition) + " (" + getChildrenCount(groupPosition) + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_group_child, null);
            holder = new ChildViewHolder();
            holder.imgChild = (ImageView) convertView.findViewById(R.id.img_child);
            holder.tvChildName = (TextView) convertView.findViewById(R.id.tv_child_name);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        MpGroups group = (MpGroups) getChild(groupPosition, childPosition);
        // When getChild gives null, the row is returned without rebinding.
        if (group != null) {
            // The avatar is loaded with default_group passed as the default image resource.
            ImageLoaderUtils.loadImage(context, holder.imgChild, group.groupAvatar, R.drawable.default_group);
            // A null or empty name shows as empty text.
            holder.tvChildName.setText(TextUtils.isEmpty(group.groupName) ? "" : group.groupName);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Kept in the row's tag so recycled child rows skip findViewById.
     */
    public class ChildViewHolder {
        public ImageView imgChild;
        public TextView tvChildName;
    }
}
