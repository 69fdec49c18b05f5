/*
 * Lists the names from a list of MpDepartments in a ListView, one row per entry, reusing rows
 * through a ViewHolder kept as the row's tag.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.netdisc.R;

import java.util.List;

public class DocDeptAdapter extends BaseAdapter {

    protected Context context;
    protected List<MpDepartments> departmentse;
    public DocDeptAdapter(Context context,List<MpDepartments> departmentse){
        this.context = context;
        this.departmentse = departmentse;
    }

    @Override
    public int getCount() {
        // The list must be non-null; the adapter holds the caller's list, so later changes show
        // after notifyDataSetChanged.
        return departmentse.size();
    }

    @Override
    public Object getItem(int position) {
        return departmentse.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.netdic_dept_item, null);
            holder.netdicImg = (ImageView) convertView.findViewById(R.id.netdic_img);
            holder.netdicTitle = (TextView) convertView.findViewById(R.id.netdic_title);
            holder.rl_nedic = (RelativeLayout) convertView.findViewById(R.id.rl_nedic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves whatever title the recycled row last showed; the image and layout
        // views are never bound here, so they keep what netdic_dept_item declares.
        MpDepartments depart = departmentse.get(position);
        if (depart != null) {
            holder.netdicTitle.setText(depart.deptName);
        }
        return convertView;
    }

    /**
     * Caches the row's views found when the row was inflated.
     */
    public class ViewHolder {
        public ImageView netdicImg;//图片
        public TextView netdicTitle;//标题
        public RelativeLayout rl_nedic;
    }
}
