/*
 * Shows a searchable, paged list of contacts under a header row and opens a single chat when a
 * contact is tapped. Each text change clears the shared data list, resets pageIndex and calls
 * searchDataFromLocal, which queues searchDataRunnable on handler. The runnable appends one page
 * from SearchUtil.searchColleages and sends SEARCH_DATA_FINISH, and handling that message either
 * refreshes the adapter or shows the no-data view. Scrolling to the last row while idle raises
 * pageIndex and queues the same search again, so later pages are appended to the same list. The
 * adapter holds that same list object, so changes to data show after notifyDataSetChanged.
 */
package com.dorlaria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.chat.keyboard.util.ITBUtils;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.SearchUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchContactActivity extends SearchActivity implements View.OnClickListener {
    protected ImageView imgSearchClean;
    protected EditText etContent;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager linearLayoutManager;
    protected TextView tvNoData;
    /**
     * Message code sent to handler after each search or clear; handleMessage acts on this value
     * and ignores any other.
     */
    public final int SEARCH_DATA_FINISH = 0x1234;
    protected String searchKey;
    /**
     * Holds the results of every page loaded for the current key. The adapter keeps a reference to
     * this same list, so it is cleared and filled in place; assigning a new list would leave the
     * adapter showing the old one.
     */
    protected List<MpContactsV> data = new ArrayList<>();
    protected ContactSearchAdapter adapter;
    protected boolean isShare;
    /**
     * Page number passed to SearchUtil.searchColleages, counted from 1. It goes back to 1 whenever
     * the text changes.
     */
    protected int pageIndex = 1;
    protected final int PAGE_SIZE = 20;
    /**
     * Adapter position of the last row on screen, updated on each scroll. Position 0 is the
     * header, so it ranges from 0 to data.size().
     */
    protected int lastVisibleItem = 0;

    @Override
    protected void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_search_all);
    }

    @Override
    protected void initIntent() {
        // Both extras are optional. Without them searchKey stays null, isShare stays false, and
        // initUI starts with an empty box.
        Intent bundle = getIntent();
        if(bundle != null){
            searchKey = bundle.getStringExtra("searchKey");
            isShare = bundle.getBooleanExtra("isShare",false);
        }
    }

    @Override
    protected void initUI() {
        tvNoData = (TextView)findViewById(R.id.tv_no_data);
        imgSearchClean = (ImageView)findViewById(R.id.img_search_clean);
        imgSearchClean.setOnClickListener(this);
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        etContent = (EditText)findViewById(R.id.edit_content);

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the same data list that searches fill, so no separate copy needs to be
        // kept in sync.
        adapter = new ContactSearchAdapter(this,data);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set only on contact rows that were bound with a contact, so a tap on
                // any other view is ignored.
                if(v != null && v.getTag() != null && v.getTag() instanceof MpContactsV){
                    MpContactsV contactsV = (MpContactsV)v.getTag();
                    updateUserBaseInfo(contactsV);
                    // A chat opens only for a contact with a positive source id and a non-empty
                    // name. updateUserBaseInfo above still runs for every tapped contact.
                    if(contactsV.contactSourceId > 0 && !TextUtils.isEmpty(contactsV.contactName)){
                        Class clz = VPIMClient.getInstance().getChatMouduleTypeManager().getActivity("SINGLE");
                        toActivity(clz, 0, "id", contactsV.contactSourceId, "name", contactsV.contactName);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page when scrolling stops with the last row in view. Example: 20
                // results give 21 adapter rows (the header plus 20), so lastVisibleItem 20
                // satisfies 20 + 1 == 21 and pageIndex becomes 2. The new page is appended because
                // data is not cleared on this path.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()){
                    pageIndex++;
                    searchDataFromLocal(searchKey);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tracked here because onScrollStateChanged receives only the new state, not any
                // positions.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                // The old results and the page are reset before searching, so a new key starts
                // from page 1.
                data.clear();
                pageIndex = 1;
                if(TextUtils.isEmpty(key)){
                    // The clear icon is shown only while there is text to clear.
                    imgSearchClean.setVisibility(View.GONE);
                }else{
                    imgSearchClean.setVisibility(View.VISIBLE);
                }
                searchDataFromLocal(key);
            }
        });
        // setText fires the watcher, which already queues a page-1 search. The explicit call then
        // goes through searchDataFromLocal, whose removeCallbacks drops that queued run if it has
        // not started yet, so one search runs.
        if(!TextUtils.isEmpty(searchKey)){
            etContent.setText(searchKey);
            // Puts the cursor after the preset key.
            etContent.setSelection(searchKey.length());
            searchDataFromLocal(searchKey);
        }

    }

    @Override
    protected void registerRequestHandler() {

    }

    @Override
    public void onClick(View v) {
        // The keyboard close is requested first, and finish runs 300 ms later through handler.
        if(v.getId() == R.id.tv_cancle){
            ITBUtils.closeSoftKeyboard(this);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },300);
        }else if(v.getId() == R.id.img_search_clean){
            // setText also fires the watcher, which clears data and sends SEARCH_DATA_FINISH for
            // the empty key. The steps below do the same directly, so the no-data view shows
            // either way.
            etContent.setText("");
            imgSearchClean.setVisibility(View.GONE);
            if (data != null) {
                data.clear();
            }
            handler.sendEmptyMessage(SEARCH_DATA_FINISH);
        }
    }

    /**
     * Adapter over the shared contact list: one header row at position 0, then one row for each
     * contact.
     */
    class ContactSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private Context context;
        private List<MpContactsV> data;
        private View.OnClickListener onClickListener;

        public ContactSearchAdapter(Context context, List<MpContactsV> data){
            this.context = context;
            this.data = data;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // The view type comes from getItemViewType. Position 0 gets the header layout and
            // every other position gets the contact row layout.
            if(viewType == ITEM_VIEW_TYPE_HEAD){
                view = inflater.inflate(R.layout.item_search_item_head,null,false);
            }else if(viewType == ITEM_VIEW_TYPE_NOR){
                view = inflater.inflate(R.layout.item_search_item_content,null,false);
            }
            EmpsViewHolder holder = new EmpsViewHolder(view,viewType);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            EmpsViewHolder viewHolder = (EmpsViewHolder) holder;
            int viewType = getItemViewType(pos);
            if(viewType == ITEM_VIEW_TYPE_HEAD){
                viewHolder.tvHead.setText(R.string.contact_tip);
            }else if(viewType == ITEM_VIEW_TYPE_NOR){
                // position 0 is the header row
                Object obj= data.get(pos - 1);
                if(obj != null && obj instanceof MpContactsV){
                    MpContactsV contact = (MpContactsV)obj;
                    // A null or empty name is set as blank text, so a recycled row never keeps the
                    // previous contact's name.
                    viewHolder.tvName.setText(TextUtils.isEmpty(contact.contactName) ? "" : contact.contactName);
                    // Without an avatar URL the default image is set explicitly, so a recycled row
                    // does not keep another contact's picture.
                    if(!TextUtils.isEmpty(contact.contactAvatar)){
                        ImageLoaderUtils.loadAvatar(context, viewHolder.imgAvatar, contact.contactAvatar);
                    }else{
                        viewHolder.imgAvatar.setImageResource(R.drawable.default_avatar);
                    }
                    // The tag and listener are attached only after a listener has been set. initUI
                    // sets it before the adapter is attached, so every bound contact row carries
                    // its contact.
                    if(onClickListener != null) {
                        viewHolder.llInfo.setTag(contact);
                        viewHolder.llInfo.setOnClickListener(onClickListener);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // The header is counted even when the list is empty, so an empty result still gives
            // one row; handler hides the whole list in that case.
            return (data == null ? 0 : data.size() + 1) ;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header, which is why onBindViewHolder reads data at pos - 1.
            return position == 0 ? ITEM_VIEW_TYPE_HEAD : ITEM_VIEW_TYPE_NOR;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }

    /**
     * Holder for both row kinds. A header holder finds only tvHead and a contact holder finds only
     * the contact fields; the others stay null.
     */
    class EmpsViewHolder extends RecyclerView.ViewHolder {
        public TextView tvHead;
        public LinearLayout llInfo;
        public TextView tvName;
        public TextView tvDeptName;
        public ImageView imgAvatar;
        public ImageView imgPhone;

        public EmpsViewHolder(View itemView,int viewType) {
            super(itemView);
            if(viewType == ITEM_VIEW_TYPE_HEAD){
                tvHead = (TextView)itemView.findViewById(R.id.tv_head);
            }else if(viewType == ITEM_VIEW_TYPE_NOR){
                llInfo = (LinearLayout)itemView.findViewById(R.id.ll_info);
                tvName = (TextView)itemView.findViewById(R.id.tv_name);
                tvDeptName = (TextView)itemView.findViewById(R.id.tv_dep_name);
                imgAvatar = (ImageView)itemView.findViewById(R.id.img_avatar);
                imgPhone = (ImageView)itemView.findViewById(R.id.img_phone);
            }
        }
    }

    @Override
    protected void searchDataFromLocal(String searchKey){
        // The key is stored first because searchDataRunnable reads this field when it runs, not
        // the argument.
        this.searchKey = searchKey;
        if(!TextUtils.isEmpty(searchKey)){
            // Dropping a queued run that has not started before posting a new one means quick
            // successive changes lead to one search, using the latest key and pageIndex.
            handler.removeCallbacks(searchDataRunnable);
            handler.post(searchDataRunnable);
        }else{
            // An empty key skips the search and only refreshes the view. On the watcher path data
            // was already cleared, so the no-data view appears.
            handler.sendEmptyMessage(SEARCH_DATA_FINISH);
        }
    }

    public Runnable searchDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on handler's thread. A null or empty page adds nothing, and the finish message
            // is still sent so the view state is refreshed.
            List<MpContactsV> contactsList =  SearchUtil.searchColleages(searchKey,pageIndex,PAGE_SIZE);
            if(contactsList != null && contactsList.size() > 0){
                data.addAll(contactsList);
            }
            handler.sendEmptyMessage(SEARCH_DATA_FINISH);
        }
    };

    /**
     * The two view types only need to differ, because getItemViewType, onCreateViewHolder and the
     * holder compare them by equality.
     */
    public static final int ITEM_VIEW_TYPE_HEAD = 275 + 16;
    public static final int ITEM_VIEW_TYPE_NOR = ITEM_VIEW_TYPE_HEAD + 1;
    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * activity. Searches, the delayed finish and view updates all run on that thread.
     */
    protected Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SEARCH_DATA_FINISH:
                    // With no results the list is hidden and notifyDataSetChanged is skipped, so
                    // the adapter refreshes only when there are rows to show.
                    if(data.size() > 0){
                        recyclerView.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }else{
                        recyclerView.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
