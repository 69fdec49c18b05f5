/*
 * Lists friend requests, each row showing the requester's avatar, name and remark plus a status
 * view styled by the request's status letter. Status P turns the status view into a blue button
 * with padding, carrying the request as its tag and the shared click listener; A and R show gray
 * text and strip the padding, background and listener. When requestType is JOINORG, ignoring case,
 * an organisation icon is added at the end of the name. Rows are reused through a tag-held
 * ViewHolder.
 */
package com.dorlaria.contact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpNewFriendRequest;
import com.dorlaria.utils.DimensionUtils;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

public class NewFriendAdapter extends BaseAdapter {

    private Context context;
    private List<MpNewFriendRequest> data;
    /**
     * Attached only to pending rows, at bind time, so it must be set before those rows are bound.
     */
    private View.OnClickListener onClickListener;

    public NewFriendAdapter(Context context, List<MpNewFriendRequest> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_new_friend_item, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            viewHolder.name = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.remark = (TextView) convertView.findViewById(R.id.text_remark);
            viewHolder.status = (TextView) convertView.findViewById(R.id.text_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The list holds MpNewFriendRequest only, so this cast matches what getItem returns.
        MpNewFriendRequest request = (MpNewFriendRequest) getItem(position);
        if (request != null) {
            if (!TextUtils.isEmpty(request.requestUserAvatar)) {
                ImageLoaderUtils.loadAvatar(context, viewHolder.avatar, request.requestUserAvatar);
            } else {
                viewHolder.avatar.setImageResource(R.drawable.default_avatar);
            }
            viewHolder.name.setText(TextUtils.isEmpty(request.requestUserName) ? "" : request.requestUserName);
            viewHolder.remark.setText(TextUtils.isEmpty(request.requestRemark) ? "" : request.requestRemark);

            // Case is ignored, so "p" counts as pending too; a status other than P, A or R changes
            // nothing and a reused row keeps its earlier status look.
            if ("P".equalsIgnoreCase(request.requestStatus)) {
                viewHolder.status.setText(context.getString(R.string.add));
                // 10 dip left and right, 5 dip top and bottom, converted to pixels for this
                // context.
                viewHolder.status.setPadding(DimensionUtils.dip2Pixel(context, 10), DimensionUtils.dip2Pixel(context, 5),
                        DimensionUtils.dip2Pixel(context, 10), DimensionUtils.dip2Pixel(context, 5));
                viewHolder.status.setTextColor(Color.WHITE);
                viewHolder.status.setOnClickListener(onClickListener);
                // The tag lets the shared listener find which request the clicked button belongs
                // to.
                viewHolder.status.setTag(request);
                viewHolder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mm_btn_blue));
            } else if ("A".equalsIgnoreCase(request.requestStatus)) {
                viewHolder.status.setText(context.getString(R.string.accepted));
                // Padding, background and listener are reset here so a row reused from a pending
                // request loses its button look and its click.
                viewHolder.status.setPadding(0, 0, 0, 0);
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.gray));
                viewHolder.status.setBackgroundDrawable(null);
                viewHolder.status.setOnClickListener(null);
            } else if ("R".equalsIgnoreCase(request.requestStatus)) {
                viewHolder.status.setText(context.getString(R.string.refused));
                viewHolder.status.setPadding(0, 0, 0, 0);
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.gray));
                viewHolder.status.setBackgroundDrawable(null);
                viewHolder.status.setOnClickListener(null);
            }

            // Null or ADDFRIEND gives no icon, JOINORG gives the organisation icon, and any other
            // type also gives no icon.
            if (request.requestType != null && !request.requestType.equalsIgnoreCase("ADDFRIEND")) {
                if (request.requestType.equalsIgnoreCase("JOINORG")) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.new_friend_item_org);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    viewHolder.name.setCompoundDrawables(null, null, drawable, null);
                } else {
                    // Cleared explicitly so a reused row does not keep the icon from an earlier
                    // JOINORG request.
                    viewHolder.name.setCompoundDrawables(null, null, null, null);
                }
            } else {
                viewHolder.name.setCompoundDrawables(null, null, null, null);
            }

        }
        return convertView;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void refreshData(List<MpNewFriendRequest> data) {
        // A null list is ignored and the current rows stay.
        if (data == null) return;
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Filled once per inflated view and kept in its tag.
     */
    class ViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView remark;
        public TextView status;
    }
}
