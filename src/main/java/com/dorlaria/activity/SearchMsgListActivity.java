/*
 * Lists the chat messages that SearchUtil.searchMsgs returns for a search key and a SearchMsgBean,
 * under a header giving the match count, and opens the matching chat at a tapped message. onCreate
 * reads both inputs from the intent, builds the list and title in init, then fills the list
 * through searchMsgs, so the adapter exists before refreshData is called. The data list holds a
 * marker at index 0 for the header, followed by SearchMsgBean items, and the adapter treats
 * position 0 as the header by position alone. Single chats are shown under the other party: the
 * sender when it is not the current user, otherwise the receiver.
 */
package com.dorlaria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.SearchMsgBean;
import com.dorlaria.chat.manager.UserBaseInfoManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.utils.GroupInfoManager;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.SearchUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchMsgListActivity extends BaseActivity {
    /**
     * Once results exist, index 0 holds the Integer ITEM_VIEW_TYPE_HEAD as a header marker,
     * followed by one SearchMsgBean per message. The list stays empty when nothing matched.
     */
    private List<Object> data = new ArrayList<>();
    private RecyclerView recyclerView;
    private String searchKey;
    /**
     * Its moduleType, ids and msgCount drive the title, the header text and the search itself.
     */
    private SearchMsgBean searchMsgBean;
    private UserBaseInfoManager userBaseInfoManager;
    private GroupInfoManager groupInfoManager;
    private MsgAtapter msgAtapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_msg_list);
        // Order matters here: init reads searchMsgBean to build the title, and searchMsgs needs
        // the adapter that init creates.
        initIntent();
        init();
        searchMsgs();
    }

    private void searchMsgs(){
        List<SearchMsgBean> list = SearchUtil.searchMsgs(searchKey,searchMsgBean);
        // With no results nothing is added, not even the header marker, so the list stays empty.
        if(list != null && list.size() > 0){
            data.add(SearchMsgListActivity.ITEM_VIEW_TYPE_HEAD);
            data.addAll(list);
            if(msgAtapter != null) {
                // data is the same list the adapter already holds, so this call mainly triggers
                // notifyDataSetChanged.
                msgAtapter.refreshData(data);
            }
        }
    }

    private void initIntent(){
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                searchKey = bundle.getString("searchKey");
                // searchMsgBean stays null when this extra is missing, and init then sets no
                // title.
                searchMsgBean = (SearchMsgBean) bundle.getSerializable("searchMsgBean");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putString("searchKey", searchKey);
            outState.putSerializable("searchMsgBean",searchMsgBean);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            // Android calls this after onStart, so onCreate has already searched and set the title
            // using the intent values. The restored fields are read by later binds, such as the
            // header text. A missing key falls back to an empty string.
            searchKey = savedInstanceState.getString("searchKey", "");
            searchMsgBean = (SearchMsgBean) savedInstanceState.getSerializable("searchMsgBean");
        }
    }

    private void init(){
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        msgAtapter = new MsgAtapter(this, data);
        recyclerView.setAdapter(msgAtapter);
        msgAtapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealMsgItemClick(v);
            }
        });

        userBaseInfoManager = VPClient.getInstance().getUserInfoManager();
        groupInfoManager = new GroupInfoManager();
        if(searchMsgBean != null){
            String name = "";
            // moduleType must be non-null here. The comparison ignores case, and types other than
            // SINGLE and GROUP leave the title empty.
            if(searchMsgBean.moduleType.equalsIgnoreCase("SINGLE")){
                // Picks the other party: the sender when the message came from someone else, the
                // receiver when it came from the current user.
                if(searchMsgBean.fromId != VPClient.getInstance().getUserId()){
                    name = userBaseInfoManager.getName(searchMsgBean.fromId);
                }else{
                    name = userBaseInfoManager.getName(searchMsgBean.toId);
                }
            }else if(searchMsgBean.moduleType.equalsIgnoreCase("GROUP")){
                name = groupInfoManager.getGroupName(searchMsgBean.groupId);
            }
            // A null name from either manager becomes an empty title.
            if(TextUtils.isEmpty(name)){
                name = "";
            }
            createCenterTitle(name);
        }
    }

    protected void dealMsgItemClick(View v){
        // Only message rows carry a SearchMsgBean tag, so taps on any other view are ignored.
        if(v != null && v.getTag() != null && v.getTag() instanceof SearchMsgBean){
            SearchMsgBean searchMsgBean = (SearchMsgBean)v.getTag();
            if(searchMsgBean.moduleType.equalsIgnoreCase("SINGLE")){
                long id ;
                if(searchMsgBean.fromId != VPClient.getInstance().getUserId()){
                    id = searchMsgBean.fromId;
                }else{
                    id = searchMsgBean.toId;
                }
                String name = userBaseInfoManager.getName(id);
                // The chat opens only with a positive id, a non-empty name and a clientId. The
                // clientId is passed on as appointedClientId.
                if(id > 0 && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(searchMsgBean.clientId)){
                    Class clz = VPIMClient.getInstance().getChatMouduleTypeManager().getActivity("SINGLE");
                    toActivity(clz, 0, "id", id, "name", name,"appointedClientId",searchMsgBean.clientId);
                }
            }else if(searchMsgBean.moduleType.equalsIgnoreCase("GROUP")){
                long id ;
                String name = groupInfoManager.getGroupName(searchMsgBean.groupId);
                // Group chats use the group id itself rather than the sender or receiver.
                id = searchMsgBean.groupId;
                if(id > 0 && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(searchMsgBean.clientId)){
                    Class clz = VPIMClient.getInstance().getChatMouduleTypeManager().getActivity("GROUP");
                    toActivity(clz, 0, "id", id, "name", name,"appointedClientId",searchMsgBean.clientId);
                }
            }
        }
    }

    @Override
    protected void registerRequestHandler() {

    }

    /**
     * Adapter over the shared list. While binding, it reads the outer activity's searchKey,
     * searchMsgBean and info managers.
     */
    class MsgAtapter extends RecyclerView.Adapter<MsgViewHolder>{
        private LayoutInflater inflater;
        private Context context;
        private List<Object> data;
        private View.OnClickListener onClickListener;

        public MsgAtapter(Context context, List<Object> data){
            this.context = context;
            this.data = data;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // No extra row is added for the header, because the header marker is already an
            // element of data.
            return (data == null ? 0 : data.size()) ;
        }

        @Override
        public void onBindViewHolder(MsgViewHolder viewHolder, int pos) {
            int viewType = getItemViewType(pos);
            // The header shows searchMsgBean.msgCount and the key. If either is missing, no text
            // is set on the header.
            if(viewType == ITEM_VIEW_TYPE_HEAD){
                if(!TextUtils.isEmpty(searchKey) && searchMsgBean != null) {
                    viewHolder.tvHead.setText(getString(R.string.total_relative_chat_msg, searchMsgBean.msgCount, searchKey));
                }
            }else if(viewType == ITEM_VIEW_TYPE_NOR){
                // No offset is needed: index 0 of data is the header marker, so message rows read
                // data at their own position.
                Object obj= data.get(pos);
                if(obj != null && obj instanceof SearchMsgBean){
                    SearchMsgBean searchMsgBean= (SearchMsgBean)obj;
                    if(searchMsgBean.moduleType.equalsIgnoreCase("SINGLE")) {
                        String name;
                        String avatar;
                        // Same other-party rule as the title. Name and avatar both come from the
                        // user info manager for the chosen id.
                        if (searchMsgBean.fromId != VPClient.getInstance().getUserId()) {
                            name = userBaseInfoManager.getName(searchMsgBean.fromId);
                            avatar = userBaseInfoManager.getAvatar(searchMsgBean.fromId);
                        } else {
                            name = userBaseInfoManager.getName(searchMsgBean.toId);
                            avatar = userBaseInfoManager.getAvatar(searchMsgBean.toId);
                        }
                        viewHolder.tvName.setText(TextUtils.isEmpty(name) ? "" : name);
                        if (!TextUtils.isEmpty(avatar)) {
                            ImageLoaderUtils.loadAvatar(context, viewHolder.imgAvatar, avatar);
                        } else {
                            viewHolder.imgAvatar.setImageResource(R.drawable.default_avatar);
                        }
                        viewHolder.tvMsg.setText(TextUtils.isEmpty(searchMsgBean.messageContent) ? "" : searchMsgBean.messageContent);
                    }else if(searchMsgBean.moduleType.equalsIgnoreCase("GROUP")) {
                        String name;
                        String avatar;
                        name = groupInfoManager.getGroupName(searchMsgBean.groupId);
                        avatar = groupInfoManager.getGroupAvatar(searchMsgBean.groupId);
                        viewHolder.tvName.setText(TextUtils.isEmpty(name) ? "" : name);
                        if (!TextUtils.isEmpty(avatar)) {
                            // Group avatars load with default_group as the placeholder, and an
                            // empty avatar sets that image directly.
                            ImageLoaderUtils.loadImage(context, viewHolder.imgAvatar, avatar, R.drawable.default_group);
                        } else {
                            viewHolder.imgAvatar.setImageResource(R.drawable.default_group);
                        }
                        viewHolder.tvMsg.setText(TextUtils.isEmpty(searchMsgBean.messageContent) ? "" : searchMsgBean.messageContent);
                    }
                    // The tag and listener are attached only after a listener has been set. init
                    // sets it right after the adapter is attached, before searchMsgs adds any
                    // rows.
                    if(onClickListener != null) {
                        viewHolder.llInfo.setTag(searchMsgBean);
                        viewHolder.llInfo.setOnClickListener(onClickListener);
                    }
                }
            }
        }

        @Override
        public MsgViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            if(viewType == ITEM_VIEW_TYPE_HEAD){
                view = inflater.inflate(R.layout.item_search_item_head,null,false);
            }else if(viewType == ITEM_VIEW_TYPE_NOR){
                view = inflater.inflate(R.layout.item_search_item_msgs,null,false);
            }
            MsgViewHolder holder = new MsgViewHolder(view,viewType);
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // The header is decided by position alone, so whatever object sits at index 0 is shown
            // as the header.
            return position == 0 ? ITEM_VIEW_TYPE_HEAD : ITEM_VIEW_TYPE_NOR;
        }

        public void refreshData(List<Object> data) {
            // Keeps the given list reference. Later changes to that list show only after another
            // notify call.
            this.data = data;
            this.notifyDataSetChanged();
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }

    /**
     * Distinct values for the two row types. The head value also serves as the header marker
     * stored in data.
     */
    public static final int ITEM_VIEW_TYPE_HEAD = 275 + 16;
    public static final int ITEM_VIEW_TYPE_NOR = ITEM_VIEW_TYPE_HEAD + 1;

    /**
     * Holder for both row kinds. Fields for the other kind stay null, so binding must use the same
     * view type the holder was created with.
     */
    class MsgViewHolder extends RecyclerView.ViewHolder{
        public TextView tvHead;
        public LinearLayout llInfo;
        public ImageView imgAvatar;
        public TextView tvName;
        public TextView tvMsg;

        public MsgViewHolder(View itemView,int viewType) {
            super(itemView);
            if(viewType == ITEM_VIEW_TYPE_HEAD){
                tvHead = (TextView)itemView.findViewById(R.id.tv_head);
            }else if(viewType == ITEM_VIEW_TYPE_NOR){
                llInfo = (LinearLayout)itemView.findViewById(R.id.ll_info);
                imgAvatar = (ImageView)itemView.findViewById(R.id.img_avatar);
                tvName = (TextView)itemView.findViewById(R.id.tv_name);
                tvMsg = (TextView)itemView.findViewById(R.id.tv_msg_count);
            }
        }
    }
}
