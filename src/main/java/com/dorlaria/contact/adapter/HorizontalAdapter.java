/*
 * Fills a ListView-style row of avatar and name for a mixed list of entities, choosing what to
 * show by each entry's class. Contacts, employees and group members load their avatar string or
 * fall back to the default avatar; departments and organisations always show the department icon.
 * Rows are reused through a ViewHolder stored in the view's tag, and refreshData swaps the list
 * and redraws.
 */
package com.dorlaria.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

public class HorizontalAdapter extends BaseAdapter {

    protected List<Object> data;

    protected Context context;

    public HorizontalAdapter(Context context, List<Object> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Null data gives null; otherwise the position must be within getCount.
        return data == null ? null :data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an entry after the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the root's layout_ attributes are not resolved against
            // the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_horizontal_item, null);
            viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            // The holder rides on the tag so a reused view skips the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Object object = getItem(position);
        // A null entry or an unlisted class sets nothing, so a reused view keeps the previous
        // row's avatar and name.
        if (object != null) {
            if (object instanceof MpContactsV) {
                MpContactsV mpContactsV = (MpContactsV) object;
                // Empty avatar strings fall back to the default drawable, which also clears an
                // image left by a reused view.
                if (!TextUtils.isEmpty(mpContactsV.contactAvatar)) {
                    ImageLoaderUtils.loadAvatar(context, viewHolder.imgAvatar, mpContactsV.contactAvatar);
                } else {
                    viewHolder.imgAvatar.setImageResource(R.drawable.default_avatar);
                }
                viewHolder.tvName.setText(TextUtils.isEmpty(mpContactsV.contactName) ? "" : mpContactsV.contactName);
            } else if (object instanceof MpDepartments) {
                MpDepartments mpDepartments = (MpDepartments) object;
                // Departments never load an image; the fixed icon is set each time.
                viewHolder.imgAvatar.setImageResource(R.drawable.default_dept);
                viewHolder.tvName.setText(TextUtils.isEmpty(mpDepartments.deptName) ? "" : mpDepartments.deptName);
            } else if (object instanceof MpEmployeeUserV) {
                MpEmployeeUserV mpEmployeeUserV = (MpEmployeeUserV) object;
                if (!TextUtils.isEmpty(mpEmployeeUserV.avatar)) {
                    ImageLoaderUtils.loadAvatar(context, viewHolder.imgAvatar, mpEmployeeUserV.avatar);
                } else {
                    viewHolder.imgAvatar.setImageResource(R.drawable.default_avatar);
                }
                viewHolder.tvName.setText(TextUtils.isEmpty(mpEmployeeUserV.userName) ? "" : mpEmployeeUserV.userName);
            } else if (object instanceof MpGroupMembers) {
                MpGroupMembers mpGroupMembers = (MpGroupMembers) object;
                if (!TextUtils.isEmpty(mpGroupMembers.memberAvatar)) {
                    ImageLoaderUtils.loadAvatar(context, viewHolder.imgAvatar, mpGroupMembers.memberAvatar);
                } else {
                    viewHolder.imgAvatar.setImageResource(R.drawable.default_avatar);
                }
                viewHolder.tvName.setText(TextUtils.isEmpty(mpGroupMembers.memberName) ? "" : mpGroupMembers.memberName);
            } else if (object instanceof MpOrgs) {
                MpOrgs mpOrgs = (MpOrgs) object;
                viewHolder.imgAvatar.setImageResource(R.drawable.default_dept);
                // Null or empty names become "", as in the other branches, so no stale name is
                // left behind.
                viewHolder.tvName.setText(TextUtils.isEmpty(mpOrgs.orgName) ? "" : mpOrgs.orgName);
            }
        }
        return convertView;
    }

    /**
     * Accepts null, after which getCount returns 0.
     */
    public void refreshData(List<Object> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public ImageView imgAvatar;
        public TextView tvName;
    }
}
