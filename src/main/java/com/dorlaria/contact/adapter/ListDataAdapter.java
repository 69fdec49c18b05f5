/*
 * Keeps one List<T> for subclasses: a null list reads as zero rows and null items, and each row id
 * is its position. Subclasses write getView and call bindPerson to apply the same name and avatar
 * fallbacks.
 */
package com.dorlaria.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 联系人列表适配器的共同部分：数据列表（refreshData 整体替换）、计数；一行人的名字（有备注名时用备注名）和头像（没有时用默认头像）
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected List<T> data;

    protected ListDataAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replaces the list reference; passing null empties the view.
     */
    public void refreshData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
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

    protected void bindPerson(TextView tvName, ImageView imgAvatar, String remarkName, String name, String avatar) {
        // Falls back from remarkName to name to an empty string, so null never reaches setText.
        tvName.setText(!TextUtils.isEmpty(remarkName) ? remarkName : (TextUtils.isEmpty(name) ? "" : name));
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoaderUtils.loadImage(context, imgAvatar, avatar, R.drawable.default_avatar);
        } else {
            imgAvatar.setImageResource(R.drawable.default_avatar);
        }
    }
}
