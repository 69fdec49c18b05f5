/*
 * Builds a home-screen fragment with an installed-app grid, a flipping notice banner, two short
 * news lists (newsType "NEWS" and "FHB") and an optional cover area. initView wires each section
 * in turn. loadRefresh calls getDocInfoList, which fires three requests whose callbacks refill the
 * shared lists noticeList, newsList and fuhaibaoList and then redraw the NoticeView or the
 * matching adapter. Both news lists use the inner NewsAdapter, which holds the fragment's own list
 * object, so responses must change that object in place before notifyDataSetChanged. The callbacks
 * use the adapters and the no-data TextViews directly, so initView must have run before any
 * response arrives.
 */
package com.dorlaria.sie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.appshop.BaseSetupAppListFragment;
import com.dorlaria.appshop.ShopCoverMgr;
import com.dorlaria.appshop.SimpleItemTouchHelperCallback;
import com.dorlaria.sie.activity.NewsDtlActivity;
import com.dorlaria.sie.activity.NoticeDetailActivity;
import com.dorlaria.sie.activity.NoticeListActivity;
import com.dorlaria.sie.adapter.GDAppsAdapter;
import com.dorlaria.sie.adapter.NewsItemAppHolder;
import com.dorlaria.sie.bean.NewsBean;
import com.dorlaria.sie.bean.NoticeBean;
import com.dorlaria.sie.utils.GDRequestUtil;
import com.dorlaria.sie.widget.NoticeView;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.VAppConfigManager;
import com.dorlaria.widget.h5.WrapContentGridLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * recycler_view, adapter, callback, itemTouchHelper, manager, coverMgr, coverType, portal, appMgr
 * and isAppOrPublicNo are inherited fields. This class fills them in by overriding initAppGrid,
 * initCoverMgr and loadRefresh.
 */
public class GDAppsFragment extends BaseSetupAppListFragment{
    protected NoticeView noticeView;
    protected TextView tvMoreNotice;
    protected RecyclerView rvNews;
    protected RecyclerView rvFuhaibao;
    protected NewsAdapter mNewsAdapter;
    protected TextView news_no_data_tv;
    private TextView fuhaibao_no_data_tv;
    protected RelativeLayout rlCover;
    /**
     * This is created once and handed to mNewsAdapter, so it is cleared and refilled, never
     * reassigned; a new list object would leave the adapter showing the old one.
     */
    protected List<NewsBean> newsList = new ArrayList<>();
    /**
     * Unlike the news lists, this is replaced wholesale on each notice response. That is fine
     * because loadNoticeData copies the titles out into a new list for the NoticeView.
     */
    protected List<NoticeBean> noticeList = new ArrayList<>();
    /**
     * Shared with mFuhaiBaoAdapter by reference, with the same in-place rule as newsList.
     */
    protected List<NewsBean> fuhaibaoList = new ArrayList<>();
    protected NewsAdapter mFuhaiBaoAdapter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.txt_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShop();
            }
        });
        // initAppGrid must run before the service-order check below, because it creates the
        // callback that check disables. initNotice runs while noticeList is still empty, so the
        // banner starts with no entries.
        initAppGrid(view,inflater);
        initNotice(view);
        initAppLabel(view);
        //新闻
        initNewsLabel(view);
        initNewsList(view,inflater);
        //复海宝
        initFuhaibaoLabel(view);
        initFUhaiBaoList(view,inflater);
        //初始化封面
        rlCover = (RelativeLayout) view.findViewById(R.id.rl_cover);
        initCoverMgr();
        //使用服务订购时禁止拖拽
        if (VAppConfigManager.getInstance().isAppUseServiceOrder()) {
            if(callback!=null) {
                callback.setLongPressDragEnabled(false);
            }
        }
        // The txt_more click handler stays attached but the view is hidden. The shop is still
        // reachable through ll_more_app in initAppLabel.
        view.findViewById(R.id.txt_more).setVisibility( View.GONE);
        return view;
    }

    protected void initAppLabel(View self){
        LinearLayout llMoreApp = (LinearLayout) self.findViewById(R.id.ll_more_app);
        llMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShop();
            }
        });
    }
    /**复海宝列表**/
    protected void initFUhaiBaoList(View view,LayoutInflater inflater){
        rvFuhaibao = (RecyclerView) view.findViewById(R.id.rv_fuhaibao);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rvFuhaibao.setLayoutManager(manager);
        // The adapter keeps this fuhaibaoList reference; the FHB response callback refills it and
        // calls notifyDataSetChanged on this adapter.
        mFuhaiBaoAdapter = new NewsAdapter(inflater,fuhaibaoList);
        rvFuhaibao.setAdapter(mFuhaiBaoAdapter);
    }

    @Override
    protected void initCoverMgr() {
        // A fresh ShopCoverMgr is built on every call, including from loadRefresh. The cover area
        // is shown only when hasCover reports covers after loading.
        coverMgr = new ShopCoverMgr();
        coverMgr.setCoverType(coverType);
        coverMgr.loadCovers();
        coverMgr.setRootView(rlCover);
        rlCover.setVisibility( coverMgr.hasCover() ? View.VISIBLE : View.GONE);
    }
    @Override
    protected void initAppGrid(View view,LayoutInflater inflater){

        recycler_view  = (RecyclerView) view.findViewById(R.id.recycler_view);
        recycler_view.setHasFixedSize(true);//RecyclerView大小不随内容变化
        adapter = new GDAppsAdapter();
        adapter.setDelHandler(this);
        adapter.setExecutorHandler(this);
        adapter.setAppChangedListener(this);

        adapter.setStateHandler(this);
        adapter.setmInflater(inflater);
        // Move and swipe events from the touch helper are forwarded to the adapter. Long-press
        // drag starts disabled.
        callback = new SimpleItemTouchHelperCallback();
        callback.setMoveAndSwipeListener(adapter);
        callback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recycler_view);

        recycler_view.setAdapter(adapter);


        // Column count comes from getGridColumnCount. Per-position span sizes come from
        // GDSetupAppColSpanLookup, which is built from the adapter and this manager.
        manager = new WrapContentGridLayoutManager(getContext(), getGridColumnCount());
        manager.setSpanSizeLookup(new GDAppsAdapter.GDSetupAppColSpanLookup(adapter, manager));
        recycler_view.setLayoutManager(manager);
        addSwipeRefresh(view);

        // portal can still be null when the grid is built, in which case the adapter gets no
        // portal here.
        if (portal != null && adapter != null) {
            adapter.setMIPortal(portal, this);
        }

    }

    @Override
    protected void loadRefresh() {
        // The requests are asynchronous, so the notice and news sections update later, in their
        // callbacks, not before this method returns.
        getDocInfoList();
        // Only when isAppOrPublicNo is set are the app grid redrawn and the covers rebuilt. appMgr
        // is rebuilt on every refresh either way.
        if (isAppOrPublicNo) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            initCoverMgr();
        }
        appMgr = initSetupAppMgr();
    }
    protected void initNotice(View view ){
        noticeView = (NoticeView) view.findViewById(R.id.notict_view);
        tvMoreNotice = (TextView) view.findViewById(R.id.tv_more);
        noticeView.setOnNoticeClickListener(new NoticeView.OnNoticeClickListener() {
            @Override
            public void onNotieClick(int position, String notice) {
                // position counts only the titles the banner shows, which excludes null beans and
                // blank titles. The loop therefore increments shown only for such entries; &&
                // short-circuits before ++shown otherwise. Example: [A, blank, B] shows A and B;
                // clicking position 1 gives shown 0 at A, skips blank, reaches 1 at B, so B opens.
                if(noticeList!=null&&position<noticeList.size()){
                    NoticeBean noticeBean = null;
                    int shown = -1;
                    for(NoticeBean docs : noticeList){
                        if(docs!=null&&!TextUtils.isEmpty(docs.getTitle())&&++shown==position){
                            noticeBean = docs;
                            break;
                        }
                    }
                    if(noticeBean!=null){
                        Intent intent = new Intent(getContext(), NoticeDetailActivity.class);
                        // putExtra with an object argument only compiles for Serializable or
                        // Parcelable types, so NoticeBean is one of them.
                        intent.putExtra("notice",noticeBean);
                        getContext().startActivity(intent);
                    }
                }

            }
        });
        tvMoreNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NoticeListActivity.class);
                intent.putExtra("queryType","OA_NOTICE");
                getContext().startActivity(intent);
            }
        });
        loadNoticeData();
    }

    protected void loadNoticeData(){
        // A null noticeList gives the single placeholder "暂无公告". An empty one gives no entries,
        // and flipping is then not started.
        List<String> notices = new ArrayList<>();
        if(noticeList==null){
            notices.add("暂无公告");
        }else{
            for(NoticeBean docs : noticeList){
                if(docs!=null){
                    if(!TextUtils.isEmpty(docs.getTitle())){
                        notices.add(docs.getTitle());
                    }
                }
            }
        }

        noticeView.addNotice(notices);
        if (notices.size() != 0) {
            noticeView.startFlipping();
        }
    }

    /**
     * 新闻资讯
     */
    protected void initNewsLabel(View self){
        news_no_data_tv = (TextView) self.findViewById(R.id.news_no_data_tv);
        LinearLayout llNewsLabel = (LinearLayout) self.findViewById(R.id.ll_news_label);
        llNewsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NoticeListActivity.class);
                intent.putExtra("queryType","OA_NEWS");
                //资讯
                intent.putExtra("newsType","NEWS");

                getContext().startActivity(intent);
            }
        });
    }
    protected void initNewsList( View view,LayoutInflater inflater){
        rvNews = (RecyclerView) view.findViewById(R.id.rv_news);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rvNews.setLayoutManager(manager);
        mNewsAdapter = new NewsAdapter(inflater, newsList);
        rvNews.setAdapter(mNewsAdapter);


    }

    /**
     * 复海宝
     */
    protected void initFuhaibaoLabel(View self){
        fuhaibao_no_data_tv = (TextView) self.findViewById(R.id.fuhaibao_no_data_tv);
        LinearLayout llNewsLabel = (LinearLayout) self.findViewById(R.id.ll_fuhaibao_label);
        llNewsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NoticeListActivity.class);
                intent.putExtra("queryType","OA_NEWS");
                intent.putExtra("newsType","FHB");

                getContext().startActivity(intent);
            }
        });
    }

    public void getDocInfoList() {
        // The same leading values 1 and 3 are sent in all three requests. Each listener handles
        // only a map whose "result" key is non-null.
        GDRequestUtil.getNoticeList(1, 3,"",new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String,Object> map) {
                if(map!=null&&map.get("result")!=null){
                    // A raw cast: a "result" that is not an ArrayList throws ClassCastException
                    // here.
                    List<NoticeBean> noticeBeans = (ArrayList)map.get("result");
                    if(noticeBeans!=null){
                        // The list is swapped first and the banner rebuilt from it afterward, so
                        // loadNoticeData reads the new titles.
                        noticeList = noticeBeans;
                        loadNoticeData();
                    }
                }

            }

            // Failures are ignored, so whatever the banner last showed stays on screen.
            @Override
            public void onFail(String errorMsg) {

            }
        });

        GDRequestUtil.getNewsList(1, 3,"","NEWS",new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String,Object> map) {
                if(map!=null&&map.get("result")!=null){
                    List<NewsBean> newsBeans = (ArrayList)map.get("result");
                    // An empty result clears the list and shows "暂无新闻". A non-empty one blanks
                    // that text. A map without "result" leaves the previous items untouched.
                    newsList.clear();
                    newsList.addAll(newsBeans);
                    if(newsList.size() > 0) {
                        news_no_data_tv.setText("");
                    }  else {
                        news_no_data_tv.setText("暂无新闻");
                    }

                    mNewsAdapter.notifyDataSetChanged();

                }

            }

            @Override
            public void onFail(String errorMsg) {

            }
        });

        // Same flow as the NEWS request, but it fills fuhaibaoList, uses mFuhaiBaoAdapter and
        // shows "暂无" when empty.
        GDRequestUtil.getNewsList(1, 3,"","FHB",new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String,Object> map) {
                if(map!=null&&map.get("result")!=null){
                    List<NewsBean> newsBeans = (ArrayList)map.get("result");
                    fuhaibaoList.clear();
                    fuhaibaoList.addAll(newsBeans);
                    if (fuhaibaoList.size() > 0) {

                        fuhaibao_no_data_tv.setText("");
                    } else {

                        fuhaibao_no_data_tv.setText("暂无");

                    }
                    mFuhaiBaoAdapter.notifyDataSetChanged();

                }

            }

            @Override
            public void onFail(String errorMsg) {

            }
        });


    }

    /**
     * A non-static inner adapter shared by the NEWS and FHB lists. Each instance renders whatever
     * list object it was given, with no copy.
     */
    public class NewsAdapter extends RecyclerView.Adapter {

        LayoutInflater mInflater;
        private List<NewsBean> list;


        public NewsAdapter( LayoutInflater inflater, List<NewsBean> beans) {
            this.mInflater = inflater;
            this.list = beans;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.layout_app_news_item, parent, false);
            return new NewsItemAppHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {

            final NewsItemAppHolder holder = (NewsItemAppHolder) vh;
            // A null bean binds nothing, so a recycled holder keeps the texts, image and click
            // listener from its previous binding.
            final NewsBean bean = list.get(position);

            if (bean != null) {
                holder.tvTitle.setText(TextUtils.isEmpty(bean.getTitle()) ? "" : bean.getTitle());
                holder.tvTime.setText(TextUtils.isEmpty(bean.getTime())?"":bean.getTime());
                // The picture value is handed to ImageLoaderUtils as is, even when empty.
                ImageLoaderUtils.loadImage(holder.img.getContext(),holder.img,bean.getPic());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // bean is captured as final from the bind call, so the click opens the
                        // item that was bound, even if the list changes before the tap.
                        if(bean != null) {
                            Intent intent = new Intent(holder.itemView.getContext(), NewsDtlActivity.class);
                            intent.putExtra("news",bean);
                            holder.itemView.getContext().startActivity(intent);

                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items, so the RecyclerView then shows nothing instead of
            // throwing.
            return list == null ? 0 : list.size();
        }
    }

}
