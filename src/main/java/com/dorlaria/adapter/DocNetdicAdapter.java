/*
 * Shows a file list in a RecyclerView: one row per DocNetdicBean, then an "add" row, then a footer
 * row whose holder and binding come from CommAdapter. getItemViewType works out each row's kind
 * from its position alone. onCreateViewHolder inflates the same item layout for bean and add rows,
 * and onBindViewHolder sends each kind to its own bind method. Taps are not handled here; they go
 * to the DocNetdicItemClickInterface set by setItemClickInterface, and with none set they do
 * nothing.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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

public class DocNetdicAdapter extends CommAdapter {
    /**
     * The adapter reads this list directly for every count and bind, so a caller that changes it
     * must notify the adapter itself.
     */
    protected List<DocNetdicBean> beanList;
    protected Context mContext;
    /**
     * The adapter only stores this for callers; it stays -1 until setEditPosition is called.
     */
    protected int editPosition = -1;
    protected DocNetdicItemClickInterface itemClickInterface;
    /**
     * 添加文件夹或文件
     */
    public static final int TYPE_ADD_CREATE = 9;

    public DocNetdicAdapter(List<DocNetdicBean> beanList, Context context) {
        super(context);
        mContext = context;
        this.beanList = beanList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 (a bean row) and TYPE_ADD_CREATE both get a DocNetdicHolder on doc_item_layout;
        // every other type, the footer among them, is built by CommAdapter.
        return viewType == 2 ? new DocNetdicHolder(mInflater.inflate(R.layout.doc_item_layout, parent, false)) :
                (viewType == TYPE_ADD_CREATE ? new DocNetdicHolder(mInflater.inflate(R.layout.doc_item_layout, parent, false))
                        : super.onCreateViewHolder(parent, viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // CommAdapter binds every row first; the checks below then do the extra work for bean and
        // add rows only.
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        if (type == 2) {
            onItemBindViewHolder(holder, position);
        } else if (type == TYPE_ADD_CREATE) {
            onAddBindViewHolder(holder, position);
        }
    }

    /**
     * Only positions below beanList.size() reach here, because getItemViewType gives type 2 to
     * those alone, so get(position) stays in range; a null bean leaves the row as it was last
     * bound.
     */
    protected void onItemBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DocNetdicHolder) {
            final DocNetdicBean bean = beanList.get(position);
            if (bean == null) return;
            //判断类型设置标题和图片
            int icon = ImgUtil.getFileType(bean.fName, bean.filePath, bean);
            // Any result other than -1 is used as a drawable resource id; on -1 an image is loaded
            // from bean.filePath instead.
            if (icon != -1) {
                ((DocNetdicHolder) holder).netdicImg.setImageResource(icon);
            } else {
                ImageLoaderUtils.loadImage(context, ((DocNetdicHolder) holder).netdicImg, bean.filePath);
            }
            ((DocNetdicHolder) holder).netdicTitle.setText(bean.fName);
            ((DocNetdicHolder) holder).item_right_edit_ll.setOnClickListener(new View.OnClickListener() {
                // Listeners are set again on every bind, so a recycled holder reports the bean and
                // position of its current row, not those of the row it showed before.
                @Override
                public void onClick(View v) {
                    if (itemClickInterface != null) {
                        itemClickInterface.onShowBottomDialog(position, bean);
                    }
                }
            });
            ((DocNetdicHolder) holder).rl_nedic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickInterface != null) {
                        itemClickInterface.onItemOnClick(position, bean);
                    }
                }
            });
        }
    }

    /**
     * The add row has no bean: it gets a fixed icon and title, and only its main area gets a
     * listener.
     */
    private void onAddBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DocNetdicHolder) {
            ((DocNetdicHolder) holder).netdicImg.setImageResource(R.drawable.netdic_add_bg);
            ((DocNetdicHolder) holder).netdicTitle.setText(context.getString(R.string.netdic_create_dialog_title_name));
            ((DocNetdicHolder) holder).rl_nedic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickInterface != null) {
                        itemClickInterface.addFileOnClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the add row and the footer, so an empty list still shows both:
        // the count is 2, position 0 is the add row and position 1 is the footer.
        return beanList.size() + 2;
    }

    /**
     * With 3 beans the count is 5: position 4 gives TYPE_FOOTER, position 3 gives TYPE_ADD_CREATE,
     * and positions 0 to 2 give 2.
     */
    @Override
    public int getItemViewType(int position) {
        // last row is the footer, the one before it is the "add" entry
        return position + 1 == getItemCount() ? TYPE_FOOTER :
                ((position + 1 == getItemCount() - 1) ?
                        TYPE_ADD_CREATE : 2);
    }

    /**
     * Bean rows and the add row share this holder; the views are looked up once and reused across
     * binds.
     */
    public class DocNetdicHolder extends RecyclerView.ViewHolder {
        public CheckBox docNetdicBox;
        public ImageView netdicImg;
        public TextView netdicTitle;
        public ImageView itemRightImg;
        public RelativeLayout rl_nedic;
        public LinearLayout item_right_edit_ll;


        public DocNetdicHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            docNetdicBox = itemView.findViewById(R.id.doc_netdic_box);
            netdicImg = itemView.findViewById(R.id.netdic_img);
            netdicTitle = itemView.findViewById(R.id.netdic_title);
            itemRightImg = itemView.findViewById(R.id.item_right_img);
            rl_nedic = itemView.findViewById(R.id.rl_nedic);
            item_right_edit_ll = itemView.findViewById(R.id.item_right_edit_ll);
        }

    }

    public void setItemClickInterface(DocNetdicItemClickInterface itemClickInterface) {
        this.itemClickInterface = itemClickInterface;
    }

    /**
     * Receives every tap the adapter handles: the main row area, the right-hand edit area of a
     * bean row, and the add row; DocNetdicPathAdapter also reports its checkbox taps through
     * onItemOnClick.
     */
    public interface DocNetdicItemClickInterface {
        void onItemOnClick(int position, DocNetdicBean docNetdicBean);

        void addFileOnClick();

        void onShowBottomDialog(int position, DocNetdicBean docNetdicBean);
    }

    /**
     * Returns the same list object the adapter reads, not a copy.
     */
    public List<DocNetdicBean> getBeanList() {
        return beanList;
    }

    public int getEditPosition() {
        return editPosition;
    }

    public void setEditPosition(int editPosition) {
        this.editPosition = editPosition;
    }
}
