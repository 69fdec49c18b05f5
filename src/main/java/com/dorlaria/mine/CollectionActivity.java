/*
 * Shows the current user's saved collection items in a vertical list, newest first, and lets the
 * user open images full screen or delete items. initView loads the items from CollectionUtils into
 * mListData, sorts them with DateComparator and attaches CollectionAdapter, which reads that same
 * list for every row. Each bound row stores its list position as the item view's tag, and the
 * click and long-click listeners created once per holder read that tag when tapped. A delete goes
 * from a long click to a one-entry menu to a confirmation dialog, then removes the item from
 * storage and from mListData and rebinds the list.
 */
package com.dorlaria.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpCollectionBean;
import com.dorlaria.chat.keyboard.util.EmojiUtil;
import com.dorlaria.chat.manager.UserBaseInfoManager;
import com.dorlaria.utils.CollectionUtils;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.PhotoListActivity;
import com.dorlaria.widget.PublicDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionActivity extends BaseActivity {
    private RecyclerView mListView;
    private TextView emptyView;
    private CollectionAdapter mAdapter;
    /**
     * Shared by the activity and the adapter; after initView it is never null, because a null or
     * empty result is replaced with an empty list.
     */
    private List<MpCollectionBean> mListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        initView();
    }

    protected void initView() {
        mListView = (RecyclerView) findViewById(R.id.listview);
        emptyView = (TextView) findViewById(R.id.empty);
        // The RecyclerView's own size does not depend on its rows, so it can skip re-measuring
        // itself when items change.
        mListView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
        //获取收藏列表
        mListData = CollectionUtils.getCollectionListNotNameOrAvatar(VPClient.getUserId());
        // A null or empty result shows the empty-state text in place of the list, and the adapter
        // gets an empty list so it reports zero items.
        if (mListData == null || mListData.size() <= 0) {
            mListData = new ArrayList<>();
            emptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        mDateComparator = new DateComparator();
        // Items without a creation date are ordered after dated ones, so the ordering is consistent.
        // The legacy merge sort is also selected before sorting.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        // Sorts in place, so adapter positions, the row tags and initImgList all follow this
        // newest-first order.
        Collections.sort(mListData, mDateComparator);
        mAdapter = new CollectionAdapter();
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void registerRequestHandler() {

    }

    /**
     * Set in initView just before the sort.
     */
    private DateComparator mDateComparator;

    /**
     * Orders items newest first. For example, a 10:00 item against a 09:00 item gives -1, so the
     * 10:00 item comes first. Items without a date come after dated ones, and two undated items
     * keep their relative order.
     */
    private class DateComparator implements Comparator<MpCollectionBean> {

        @Override
        public int compare(MpCollectionBean lhs, MpCollectionBean rhs) {
            // The result stays 0 when both dates are equal or both are null.
            int result = 0;
            Date lTime = lhs.creationDate;
            Date rTime = rhs.creationDate;
            if (lTime != null && rTime != null) {
                if (lTime.getTime() > rTime.getTime()) {
                    result = -1;
                } else if (lTime.getTime() < rTime.getTime()) {
                    result = 1;
                }
            } else if (lTime != null) {
                result = -1;
            } else if (rTime != null) {
                result = 1;
            }
            return result;
        }

    }

    private List<Map<String, Object>> initImgList(List<MpCollectionBean> mCollectionBeanList) {
        List<Map<String, Object>> listImage = new ArrayList<Map<String, Object>>();
        for (MpCollectionBean bean : mCollectionBeanList) {
            if (bean.itemType.equals("IMAGE") && bean.localPath != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("image", "file://" + bean.localPath);
                map.put("id", bean.collectionId);
                listImage.add(map);
            }
        }
        return listImage;
    }

    /**
     * Offers a menu with a single delete entry for the long-pressed row; choosing it opens the
     * delete confirmation for the same position. Positions outside the list show no menu.
     */
    protected void showLongClickDialog(int position) {
        if (mListData != null && position < mListData.size()) {
            final int pos = position;
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle("");
            String[] items = new String[]{getString(R.string.message_item_delete)};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showDeleteConversationItemDialog(pos);
                }
            });
            android.support.v7.app.AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }


    /**
     * Asks for confirmation, then deletes the collection item at position. The right button's
     * listener does nothing, so cancelling leaves the list as it is.
     */
    protected void showDeleteConversationItemDialog(final int position) {
        PublicDialog dialog = new PublicDialog(
                this, getString(R.string.dialog_title),
                getString(R.string.dialog_collect_delete));
        dialog.setLeftButton(getString(R.string.dialog_sure));
        dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMask(getString(R.string.message_delete_item), "");
                // The bean is read before the removal so its collection id can be passed to
                // CollectionUtils.
                MpCollectionBean bean = mListData.get(position);
                // Removes the item from storage by user id and collection id; the in-memory list
                // is updated right after to match.
                CollectionUtils.delectCollection(VPClient.getUserId(), bean.collectionId);
                mListData.remove(position);
                // Removing the last item switches to the empty-state text, the same state initView
                // sets up for an empty list.
                if (mListData.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                // A full refresh rebinds every visible row and so rewrites each position tag. Rows
                // after the removed one shift down by one, so a tag left unchanged would point at
                // the wrong item.
                mAdapter.notifyDataSetChanged();
                hideMask();
            }
        });
        dialog.setRightButton(getString(R.string.dialog_cancel));
        dialog.setRightButtonClick(new PublicDialog.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        dialog.showDialog();
    }

    /**
     * Binds rows straight from mListData and keeps no list of its own, so changes to mListData
     * appear only after a notify call.
     */
    class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Used to look up the names and avatars of senders other than the current user.
         */
        protected UserBaseInfoManager manager = VPClient.getInstance().getUserInfoManager();

        @Override
        public int getItemCount() {
            return mListData.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MpCollectionBean bean = mListData.get(position);
            // The row's click and long-click listeners find their item through this tag, so it
            // must be rewritten on every bind.
            holder.itemView.setTag(position);
            String avatarId = null;
            int deafaultAvatar = 0;
            String nickName = "";
            // The sender kind decides the avatar, fallback image and name. The current user's own
            // items use their profile. Other users' items come from manager, with a default name
            // when theirs is empty. PUBLICNO items use the name and avatar stored on the bean. Any
            // other status leaves the name blank, the avatar id null and the fallback 0.
            if (bean.fromStatus.equalsIgnoreCase("USER")) {
                if (bean.fromId == VPClient.getUserId()) {
                    deafaultAvatar = R.drawable.default_avatar;
                    avatarId = VPClient.getInstance().getCurrentUser().avatar;
                    nickName = VPClient.getInstance().getCurrentUser().userName;
                } else {
                    deafaultAvatar = R.drawable.default_avatar;
                    avatarId = manager.getAvatar(bean.fromId);
                    nickName = manager.getName(bean.fromId);
                    if (StringUtils.isNullOrEmpty(nickName)) {
                        nickName = getString(R.string.default_user_name);
                    }
                }
            } else if (bean.fromStatus.equalsIgnoreCase("PUBLICNO")) {
                deafaultAvatar = R.drawable.default_avatar_publicno;
                avatarId = bean.fromAvatar;
                if (StringUtils.isNullOrEmpty(bean.fromName) && bean.fromStatus.equals("PUBLICNO")) {
                    nickName = getString(R.string.default_publicno_name);
                } else {
                    nickName = bean.fromName;
                }
            }

            ((CollectionHolder) holder).name.setText(nickName);
            ImageLoaderUtils.loadAvatar(CollectionActivity.this, ((CollectionHolder) holder).avatar, avatarId, deafaultAvatar);
            // Undated items show an empty date instead of being passed to format.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = bean.creationDate == null ? "" : df.format(bean.creationDate);
            ((CollectionHolder) holder).date.setText(date);
            final TextView contentMsgLess = ((CollectionHolder) holder).contentMsgLess;
            final TextView contentMsgMore = ((CollectionHolder) holder).contentMsgMore;
            final ImageView expandView = ((CollectionHolder) holder).expandView;
            ImageView contentImg = ((CollectionHolder) holder).contentImg;
            // TEXT rows show text with an optional expand arrow; every other item type is shown as
            // an image loaded from localPath, with a picture placeholder.
            if (bean.itemType.equals("TEXT")) {
                String contentStr = bean.messageContent;
                // The shared expand listener uses this tag to reach this row's text views.
                expandView.setTag(holder);
                // A recycled row can still be rotated from an earlier expanded state, so the arrow
                // is reset here along with the collapsed view shown below.
                expandView.setRotation(0);
                // The content passes through changeAtNameStr and then EmojiUtil, with the full
                // view's paint, before both text views get the same spannable text.
                CharSequence emojiStr = EmojiUtil
                        .getEmojiText(VPClient.getInstance()
                                .getUserInfoManager().changeAtNameStr(contentStr)
                                .toString(), contentMsgMore.getPaint());
                SpannableString sps = new SpannableString(emojiStr);
                contentMsgMore.setText(sps);
                contentMsgLess.setText(sps);
                // The line count is known only after the text view has been laid out, so the check
                // is posted to run later. Afterwards the full view is hidden, leaving the
                // collapsed view visible.
                contentMsgMore.post(new Runnable() {
                    @Override
                    public void run() {
                        //大于五行显示展开按钮
                        if (contentMsgMore.getLineCount() > 5) {
                            expandView.setVisibility(View.VISIBLE);
                        } else {
                            expandView.setVisibility(View.GONE);
                        }
                        contentMsgMore.setVisibility(View.GONE);
                    }
                });
                contentMsgLess.setVisibility(View.VISIBLE);
                contentImg.setVisibility(View.GONE);
            } else {
                // The picture icon is the placeholder for image rows.
                ImageLoaderUtils.loadImage(CollectionActivity.this, contentImg,
                        bean.localPath, R.drawable.app_attach_file_icon_pic);
                contentImg.setVisibility(View.VISIBLE);
                expandView.setVisibility(View.GONE);
                contentMsgMore.setVisibility(View.GONE);
                contentMsgLess.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CollectionActivity.this).inflate(R.layout.item_layout_collection, null);
            RecyclerView.ViewHolder holder = new CollectionHolder(view);
            // These listeners are attached once per holder and read the tag when tapped, so they
            // stay correct when the holder is rebound to another position.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so no click follows it.
                    showLongClickDialog((Integer) view.getTag());
                    return true;
                }
            });
            ((CollectionHolder) holder).expandView.setOnClickListener(new View.OnClickListener() {
                // The toggle state is read from the row's text views on each tap.
                // A rotation of 180 marks the expanded state.
                boolean isExpand;

                @Override
                public void onClick(View v) {
                    CollectionHolder tempHolder = (CollectionHolder) v.getTag();
                    // Example: after binding, the full view is hidden, so the first tap sets
                    // isExpand to true, rotates the arrow to 180 and swaps in the full text; a
                    // second tap reverses this.
                    isExpand = tempHolder.contentMsgMore.getVisibility() != View.VISIBLE;
                    if (isExpand) {
                        v.setRotation(180);
                        tempHolder.contentMsgLess.setVisibility(View.GONE);
                        tempHolder
                                .contentMsgMore
                                .setVisibility(View.VISIBLE);
                    } else {
                        v.setRotation(0);
                        tempHolder.contentMsgLess.setVisibility(View.VISIBLE);
                        tempHolder
                                .contentMsgMore
                                .setVisibility(View.GONE);
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    MpCollectionBean bean = mListData.get(position);
                    // Only image items with a local file open the viewer; taps on other rows do
                    // nothing.
                    if (bean != null && "IMAGE".equalsIgnoreCase(bean.itemType) && bean.localPath != null) {
                        int index = 0;
                        // The viewer gets every image in the list so it can page through them. The
                        // start index is found by matching collection ids, because positions in
                        // listImage differ from list positions. If no id matches, index stays 0.
                        List<Map<String, Object>> listImage = initImgList(mListData);
                        for (int i = 0; i < listImage.size(); i++) {
                            // The cast expects initImgList to have stored the id as a Long.
                            if (((Long) listImage.get(i).get("id")).longValue() == bean.collectionId) {
                                index = i;
                                break;
                            }
                        }
                        Intent intent = new Intent(CollectionActivity.this, PhotoListActivity.class);
                        // The list is an ArrayList of HashMaps holding strings and ids, which lets
                        // it be cast to Serializable for the intent extra.
                        intent.putExtra("list", (Serializable) listImage);
                        intent.putExtra("content", false);
                        intent.putExtra("index", index);
                        CollectionActivity.this.startActivity(intent);
                    }
                }
            });
            return holder;
        }
    }

    /**
     * Looks up the row's views once, when the row is created, so binding does no view searches.
     */
    class CollectionHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public ImageView contentImg;
        public ImageView expandView;
        public TextView date;
        public TextView name;
        public TextView contentMsgLess;
        public TextView contentMsgMore;

        public CollectionHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            date = (TextView) itemView.findViewById(R.id.date);
            contentMsgLess = (TextView) itemView.findViewById(R.id.contentMsgLess);
            contentMsgMore = (TextView) itemView.findViewById(R.id.contentMsgMore);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            contentImg = (ImageView) itemView.findViewById(R.id.contentImg);
            expandView = (ImageView) itemView.findViewById(R.id.expand_view);
        }
    }
}
