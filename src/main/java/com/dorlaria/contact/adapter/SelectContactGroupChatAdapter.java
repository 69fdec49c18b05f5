/*
 * Renders each child row of the grouped group-chat list as an avatar, a name and a checkbox that
 * is bound to the row's MpGroups item. Each row's view holder is built once when the row is
 * inflated, stored in the view's tag, and reused when the list recycles the row. Selection state
 * lives in the MpGroups objects' isCheck flag, not in the adapter. The checkbox click listener and
 * checkChangedChild both flip that same flag, and only checkChangedChild also redraws the list.
 */
package com.dorlaria.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;
import java.util.Map;

public class SelectContactGroupChatAdapter extends ContactGroupChatAdapter{

    public SelectContactGroupChatAdapter(Context context, List<String> groupData, Map<String, List<MpGroups>> childData) {
        super(context, groupData, childData);
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            // The holder is the subclass so the later casts to SelectChildViewHolder succeed;
            // recycled rows carry the same subtype in their tag.
            childViewHolder = new SelectChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_contact_group_child, null);
            childViewHolder.imgChild = (ImageView) convertView.findViewById(R.id.img_child);
            childViewHolder.tvChildName = (TextView) convertView.findViewById(R.id.tv_child_name);
            ((SelectChildViewHolder) childViewHolder).selectBox = (CheckBox) convertView.findViewById(R.id.checkbox_select);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        final Object child = getChild(groupPosition, childPosition);
        // A child that is not an MpGroups is not rebound, so the row keeps whatever a recycled
        // view last showed.
        if (child != null && child instanceof MpGroups) {
            final MpGroups group = (MpGroups) child;
            ImageLoaderUtils.loadImage(context, childViewHolder.imgChild, group.groupAvatar, R.drawable.default_group);
            childViewHolder.tvChildName.setText(TextUtils.isEmpty(group.groupName) ? "" : group.groupName);
            ((SelectChildViewHolder)childViewHolder).selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    group.isCheck = !group.isCheck;
                }
            });
            ((SelectChildViewHolder) childViewHolder).selectBox.setChecked(group.isCheck);
        }
        return convertView;
    }

    /**
     * Flips the child's flag and redraws the list, for example when the whole row is tapped rather
     * than the checkbox; a null or non-MpGroups child changes nothing.
     */
    public void checkChangedChild(List<String> groupData, int groupPosition, int childPosition){
        Object child = getChild(groupPosition, childPosition);
        if (child != null && child instanceof MpGroups) {
            MpGroups group = (MpGroups) child;
            group.isCheck = !group.isCheck;
            this.notifyDataSetChanged();
        }
    }

    class SelectChildViewHolder extends ContactGroupChatAdapter.ChildViewHolder{
        public CheckBox selectBox;
    }

}
