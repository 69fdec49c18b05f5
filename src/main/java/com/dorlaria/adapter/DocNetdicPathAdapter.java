/*
 * Binds a list of DocNetdicBean items into an AdapterView through BaseAdapter, using the same item
 * layout as DocNetdicAdapter but with a visible checkbox on each row. getView reuses convertView
 * through a tagged ViewHolder, then fills the icon, title and checked state from the bean.
 * Checkbox taps go to the DocNetdicItemClickInterface declared in DocNetdicAdapter.
 * setDataAndRefresh appends new items and redraws the list.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.netdisc.R;
import com.dorlaria.util.ImgUtil;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

public class DocNetdicPathAdapter extends BaseAdapter {
    protected DocNetdicAdapter.DocNetdicItemClickInterface itemClickInterface;
    protected int editPosition = -1;
    /**
     * 添加文件夹或文件
     */
    public static final int TYPE_ADD_CREATE = 9;
    /**
     * When this is null, getCount reports 0, so the AdapterView asks getView for no rows;
     * setDataAndRefresh still needs it non-null because it appends into this same list.
     */
    protected List<DocNetdicBean> data;
    protected Context context;

    public DocNetdicPathAdapter(Context context,
                                List<DocNetdicBean> data) {
        this.context = context;
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    /**
     * Ids are just positions, so an item's id changes when items before it are added or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public CheckBox docNetdicBox;
        public ImageView netdicImg;
        public TextView netdicTitle;
        public ImageView itemRightImg;
        public RelativeLayout rl_nedic;
        public LinearLayout item_right_edit_ll;

    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first use the row is inflated and its looked-up views are stored as its tag; a reused
        // convertView takes them back from the tag without new lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.doc_item_layout, null);
            holder.docNetdicBox = (CheckBox) convertView.findViewById(R.id.doc_netdic_box);
            holder.netdicImg = (ImageView) convertView.findViewById(R.id.netdic_img);
            holder.netdicTitle = (TextView) convertView.findViewById(R.id.netdic_title);
            holder.itemRightImg = (ImageView) convertView.findViewById(R.id.item_right_img);
            holder.rl_nedic = (RelativeLayout) convertView.findViewById(R.id.rl_nedic);
            holder.item_right_edit_ll = (LinearLayout) convertView.findViewById(R.id.item_right_edit_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        getItemViewType(position);

        final DocNetdicBean bean = data.get(position);
        if (bean == null) {
            return null;
        }

        //判断类型设置标题和图片
        int icon = ImgUtil.getFileType(bean.fName, bean.filePath, bean);
        if (icon != -1) {
            holder.netdicImg.setImageResource(icon);
        } else {
            ImageLoaderUtils.loadImage(context, holder.netdicImg, bean.filePath);
        }
        holder.netdicTitle.setText(bean.fName);
        holder.docNetdicBox.setVisibility(View.VISIBLE);
        // This is set on every call because rows are reused; otherwise a reused row would show the
        // previous item's checked state.
        holder.docNetdicBox.setChecked(bean.isChecked);
        holder.itemRightImg.setBackgroundResource(R.drawable.netdic_next_bg);
        // The tap only reports the position and bean; the adapter never writes bean.isChecked, so
        // after a redraw the box shows whatever that field holds.
        holder.docNetdicBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickInterface != null) {
                    itemClickInterface.onItemOnClick(position, bean);
                }
            }
        });
        return convertView;
    }

    public void setItemClickInterface(DocNetdicAdapter.DocNetdicItemClickInterface itemClickInterface) {
        this.itemClickInterface = itemClickInterface;
    }

    public void setEditPosition(int editPosition) {
        this.editPosition = editPosition;
    }

    public int getEditPosition() {
        return editPosition;
    }

    public List<DocNetdicBean> getBeanList() {
        return data;
    }

    /**
     * Appends data1 to the end of the current list rather than replacing it, then redraws; data1
     * must be non-null and data must accept additions.
     */
    public void setDataAndRefresh(List<DocNetdicBean> data1) {
        this.data.addAll(data1);
        notifyDataSetChanged();
    }
}
