/*
 * Binds one search section, contacts or groups, as a flat RecyclerView list whose view type comes
 * from the position alone. Position 0 is the head, position 4 is the foot when the hosting
 * activity reports a negative search type, and every other position is an item row read from data
 * at that same index. getItemCount is the full size of data, so the entries at the head and foot
 * positions are counted but never drawn. onCreateViewHolder and CommonSearchViewHolder look up
 * only the views of one type, and onBindViewHolder fills them from data and mainItemViewType. One
 * shared click listener serves item and foot rows, which it tells apart by tag: the bound data
 * object on items, the Integer section key on the foot.
 */
package com.dorlaria.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.contact.activity.ForwardShowAllContactActivity;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

/**
 * Nested list for one search section, holding a head row, item rows and, in one mode, a foot row
 * in a single flat list. View type ITEM_VIEW_TYPE_HEAD uses the head layout, ITEM_VIEW_TYPE_NOR
 * the item layout and ITEM_VIEW_TYPE_FOOT the foot layout.
 */
public class ForwardAllContactCommonSearchAdapter extends RecyclerView.Adapter {

    /**
     * Indexed directly by adapter position, so data.get(3) fills position 3; the entries at the
     * head slot and, in foot mode, at position 4 are never read.
     */
    protected List<Object> data;

    /**
     * Picks the section texts: MAIN_ITEM_VIEW_TYPE_CONTACTS selects the contact strings and
     * MAIN_ITEM_VIEW_TYPE_GROUPS the group strings. The same value becomes the foot row's tag.
     */
    protected int mainItemViewType;

    /**
     * Also the source of the search type: only a ForwardShowAllContactActivity context supplies
     * one, any other context gives 0.
     */
    protected Context context;

    /**
     * Read at bind time, so rows bound before setOnClickListener keep no listener until they are
     * bound again.
     */
    protected View.OnClickListener onClickListener;

    /**
     * Triggers no rebind; rows already on screen pick the listener up only on their next bind.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public ForwardAllContactCommonSearchAdapter(Context context, List<Object> data, int mainItemViewType) {
        this.context = context;
        this.data = data;
        this.mainItemViewType = mainItemViewType;
    }

    /**
     * Replaces the list reference and rebinds everything, so view types are recomputed and the
     * activity's search type is read again for each row.
     */
    public void refreshData(List<Object> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // RecyclerView. getItemViewType only ever returns ITEM_VIEW_TYPE_HEAD, ITEM_VIEW_TYPE_NOR
        // or ITEM_VIEW_TYPE_FOOT.
        if (viewType == ForwardShowAllContactActivity.ITEM_VIEW_TYPE_HEAD) {
            view =  LayoutInflater.from(context).inflate(R.layout.item_forward_search_item_head, null, false);
        } else if (viewType == ForwardShowAllContactActivity.ITEM_VIEW_TYPE_NOR) {
            view = LayoutInflater.from(context).inflate(R.layout.item_forward_all_contact_conversation, null, false);
        } else if (viewType == ForwardShowAllContactActivity.ITEM_VIEW_TYPE_FOOT) {
            view = LayoutInflater.from(context).inflate(R.layout.item_forward_search_item_foot, null, false);
        }
        // The holder fills only the view fields of this viewType and leaves the rest null, so
        // binding must treat it as the same type.
        return new CommonSearchViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || !(holder instanceof CommonSearchViewHolder)) {
            return;
        }
        CommonSearchViewHolder viewHolder = (CommonSearchViewHolder) holder;
        // Recomputed from the position, so it agrees with the type the holder was created for only
        // while the activity's search type stays the same.
        int viewType = getItemViewType(position);
        if (viewType == ForwardShowAllContactActivity.ITEM_VIEW_TYPE_HEAD) {
            // A mainItemViewType that is neither key leaves the head text as inflated or as last
            // bound.
            if (mainItemViewType == ForwardShowAllContactActivity.MAIN_ITEM_VIEW_TYPE_CONTACTS) {
                viewHolder.tvHead.setText(R.string.contact_tip);
            } else if (mainItemViewType == ForwardShowAllContactActivity.MAIN_ITEM_VIEW_TYPE_GROUPS) {
                viewHolder.tvHead.setText(R.string.group_tip);
            }
        } else if (viewType == ForwardShowAllContactActivity.ITEM_VIEW_TYPE_NOR) {
            // Reads the same index as the adapter position; a null entry skips the whole row,
            // including the click tag.
            Object object = data.get(position);
            if (object != null) {
                // Entries of any other class set no name or avatar but still receive the click tag
                // below.
                if (object instanceof MpContactsV) {
                    MpContactsV mpContactsV = (MpContactsV) object;
                    // Null or empty names become "" so a reused holder does not keep the previous
                    // row's name.
                    viewHolder.tvName.setText(TextUtils.isEmpty(mpContactsV.contactName) ? "" : mpContactsV.contactName);
                    // Without an avatar string the default drawable is set explicitly, which also
                    // clears an image left by a reused holder.
                    if (!TextUtils.isEmpty(mpContactsV.contactAvatar)) {
                        ImageLoaderUtils.loadAvatar(context, viewHolder.imgAvatar, mpContactsV.contactAvatar);
                    } else {
                        viewHolder.imgAvatar.setImageResource(R.drawable.default_avatar);
                    }
                    // The remark line is shown only when present and hidden otherwise, so its
                    // visibility never carries over between rows.
                    if (!TextUtils.isEmpty(mpContactsV.remarkName)) {
                        viewHolder.tvContent.setVisibility(View.VISIBLE);
                        viewHolder.tvContent.setText(mpContactsV.remarkName);
                    } else {
                        viewHolder.tvContent.setVisibility(View.GONE);
                    }
                } else if (object instanceof MpGroups) {
                    MpGroups mpGroups = (MpGroups) object;
                    viewHolder.tvName.setText(TextUtils.isEmpty(mpGroups.groupName) ? "" : mpGroups.groupName);
                    if (!TextUtils.isEmpty(mpGroups.groupAvatar)) {
                        // Unlike the contact path, group images go through loadImage with
                        // default_group passed along.
                        ImageLoaderUtils.loadImage(context, viewHolder.imgAvatar, mpGroups.groupAvatar, R.drawable.default_group);
                    } else {
                        viewHolder.imgAvatar.setImageResource(R.drawable.default_group);
                    }
                }

                if (onClickListener != null) {
                    // The tag is the bound MpContactsV or MpGroups, so the shared listener can
                    // read the clicked entry from the view.
                    viewHolder.llItem.setTag(object);
                    viewHolder.llItem.setOnClickListener(onClickListener);
                }
            }
        } else if (viewType == ForwardShowAllContactActivity.ITEM_VIEW_TYPE_FOOT) {
            // Set visible explicitly on every foot bind.
            viewHolder.rlFoot.setVisibility(View.VISIBLE);
            if (mainItemViewType == ForwardShowAllContactActivity.MAIN_ITEM_VIEW_TYPE_CONTACTS) {
                viewHolder.tvFoot.setText(R.string.see_more_contact);
            } else if (mainItemViewType == ForwardShowAllContactActivity.MAIN_ITEM_VIEW_TYPE_GROUPS) {
                viewHolder.tvFoot.setText(R.string.see_more_group);
            }

            if (onClickListener != null) {
                // Boxed as an Integer, so a listener can tell a foot click from an item click by
                // the tag's type.
                viewHolder.rlFoot.setTag(mainItemViewType);
                viewHolder.rlFoot.setOnClickListener(onClickListener);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with a negative search type and 6 entries, positions 0..5 give HEAD, NOR, NOR,
        // NOR, FOOT, NOR. Any other search type gives only a head at 0. A foot row therefore needs
        // a negative search type and at least 5 entries.
        int viewType = ForwardShowAllContactActivity.ITEM_VIEW_TYPE_NOR;
        // Read on every call; 0 when the context is not the activity, which takes the branch
        // without a foot.
        int searchType = getSearchType();
        if (searchType < 0) {
            if (position == 0) {
                viewType = ForwardShowAllContactActivity.ITEM_VIEW_TYPE_HEAD;
            } else if (position == 4) {
                viewType = ForwardShowAllContactActivity.ITEM_VIEW_TYPE_FOOT;
            } else {
                viewType = ForwardShowAllContactActivity.ITEM_VIEW_TYPE_NOR;
            }
        } else {
            if (position == 0) {
                viewType = ForwardShowAllContactActivity.ITEM_VIEW_TYPE_HEAD;
            } else {
                viewType = ForwardShowAllContactActivity.ITEM_VIEW_TYPE_NOR;
            }
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // Counts head and foot slots as well, since they occupy entries in data.
        return data == null ? 0 : data.size();
    }

    /**
     * Returns 0 unless the context is a ForwardShowAllContactActivity, whose value is then passed
     * through as is.
     */
    private int getSearchType () {
        int searchType = 0;
        if (context != null && context instanceof ForwardShowAllContactActivity) {
            ForwardShowAllContactActivity activity = (ForwardShowAllContactActivity) context;
            searchType = activity.getSearchType();
        }
        return searchType;
    }

    /**
     * Holds only the views of the type it was built for; fields of the other types stay null.
     */
    public class CommonSearchViewHolder extends RecyclerView.ViewHolder {
        public TextView tvHead;

        public LinearLayout llItem;
        public ImageView imgAvatar;
        public TextView tvName;
        public TextView tvContent;

        public RelativeLayout rlFoot;

        public TextView tvFoot;

        /**
         * Matches the types handled by onCreateViewHolder; any other value fills no field.
         */
        public CommonSearchViewHolder(View itemView, int viewTpye) {
            super(itemView);
            if (viewTpye == ForwardShowAllContactActivity.ITEM_VIEW_TYPE_HEAD) {
                tvHead = (TextView) itemView.findViewById(R.id.tv_head);
            } else if (viewTpye == ForwardShowAllContactActivity.ITEM_VIEW_TYPE_NOR) {
                llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
                tvName =  (TextView) itemView.findViewById(R.id.tv_name);
                imgAvatar = (ImageView) itemView.findViewById(R.id.img_avatar);
                tvContent = (TextView) itemView.findViewById(R.id.text_content);
            } else if (viewTpye == ForwardShowAllContactActivity.ITEM_VIEW_TYPE_FOOT) {
                rlFoot = (RelativeLayout) itemView.findViewById(R.id.rl_foot);
                tvFoot = (TextView) itemView.findViewById(R.id.tv_foot);
            }

        }
    }
}
