/*
 * Shows one level of an organisation tree as a list of departments, organisations and employees.
 * Departments and organisations get the department icon, a visible arrow and no second line;
 * employees get their avatar or the default one, no arrow, and their department name as a second
 * line when present. Rows are reused through a tag-held ViewHolder and refreshData swaps the list.
 */
package com.dorlaria.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

public class ScanTreeAdapter extends BaseAdapter {

    protected Context context;
    protected List<Object> data;

    public ScanTreeAdapter(Context context, List<Object> data) {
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
        // The id is the position only, so it is not kept across a refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.scan_tree_item, null);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            viewHolder.name = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
            viewHolder.checkBox  = (CheckBox) convertView.findViewById(R.id.checkbox_select);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.text_content);
            // The holder rides on the tag so a reused view skips the lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Object object = getItem(position);
        // A null entry or an unlisted class sets nothing, so a reused view keeps its earlier
        // content.
        if (object != null) {
            if (object instanceof MpDepartments) {
                MpDepartments mpDepartments = (MpDepartments) object;
                // Each branch sets the second line and the arrow explicitly, so their visibility
                // never carries over from a reused row.
                viewHolder.tvContent.setVisibility(View.GONE);
                viewHolder.avatar.setImageResource(R.drawable.default_dept);
                viewHolder.name.setText(TextUtils.isEmpty(mpDepartments.deptName) ? "" : mpDepartments.deptName);
                viewHolder.arrow.setVisibility(View.VISIBLE);
            } else if (object instanceof MpEmployeeUserV) {
                MpEmployeeUserV mpEmployeeUserV = (MpEmployeeUserV) object;
                if (!TextUtils.isEmpty(mpEmployeeUserV.avatar)) {
                    ImageLoaderUtils.loadAvatar(context, viewHolder.avatar, mpEmployeeUserV.avatar);
                } else {
                    viewHolder.avatar.setImageResource(R.drawable.default_avatar);
                }
                viewHolder.name.setText(TextUtils.isEmpty(mpEmployeeUserV.userName) ? "" : mpEmployeeUserV.userName);
                viewHolder.arrow.setVisibility(View.GONE);
                // The second line appears only for a non-empty department name.
                if (!TextUtils.isEmpty(mpEmployeeUserV.deptName)) {
                    viewHolder.tvContent.setVisibility(View.VISIBLE);
                    viewHolder.tvContent.setText(mpEmployeeUserV.deptName);
                } else {
                    viewHolder.tvContent.setVisibility(View.GONE);
                }
            } else if (object instanceof MpOrgs) {
                MpOrgs mpOrgs = (MpOrgs) object;
                viewHolder.tvContent.setVisibility(View.GONE);
                viewHolder.avatar.setImageResource(R.drawable.default_dept);
                viewHolder.name.setText(TextUtils.isEmpty(mpOrgs.orgName) ? "" : mpOrgs.orgName);
                viewHolder.arrow.setVisibility(View.VISIBLE);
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
        public ImageView avatar;
        public TextView name;
        public ImageView arrow;
        public CheckBox checkBox;
        public TextView tvContent;
    }
}
