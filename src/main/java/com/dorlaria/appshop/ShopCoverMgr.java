/*
 * Shows a swipeable pager of cover images for one cover type, with a row of indicator dots and a
 * timed auto-advance. loadCovers reads the locally stored covers for coverType, ordered by SEQ_NO,
 * into the shared covers list. It rebuilds the dots and refreshes the pager, then sends request 26
 * when more than 30 s have passed since the last sync for that type. afterSyncCovers takes the
 * server list, swaps it in and rewrites the stored rows. setCoverType must come before loadCovers,
 * and setRootView binds the pager and dots. Tapping a page opens a web link or an app detail
 * screen, based on that cover's link type.
 */
package com.dorlaria.appshop;

import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpShopCover;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopCoverMgr {

    /**
     * The layout holding the pager and dots; setRootView replaces it and rebinds both.
     */
    private View rootView;
    private ViewPager pager;
    private PagerAdapter adapter;
    /**
     * The one list behind the adapter, the dots and the click handler; a click index is read from
     * it.
     */
    private List<MpShopCover> covers;
    /**
     * Cache of page image views by position; cleared after a sync so the next pages are built for
     * the new list.
     */
    private List<ImageView> adViews;
    public LinearLayout lyt_indicator;
    private TimeCount time;
    /**
     * Last page index chosen by TimeCount.onTick.
     */
    private int pageIndex;
    /**
     * Gates TimeCount: ticks advance and onFinish restarts the timer only while true.
     */
    private boolean slide;
    private String coverType;
    private Runnable slideShow;
    /**
     * Set on each page selection; the slide runnable skips its tick if this is under 2000 ms old.
     */
    private long lastPageChangeStamp = 0;

    public ShopCoverMgr()
    {
        // One adapter for the object's lifetime, attached again to each new pager.
        adapter = new CoverAdapter();
    }

    public String getCoverType() {
        return coverType;
    }

    public void setCoverType(String coverType) {
        this.coverType = coverType;
    }

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        // Passing the same view again does nothing, so the listener and adapter are not bound
        // twice.
        if (this.rootView == rootView){
            ;
        }else{
            this.rootView = rootView;
            lyt_indicator = (LinearLayout) this.rootView.findViewById(R.id.lyt_indicator);
            pager = (ViewPager)this.rootView.findViewById(R.id.pager_shop);
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    ;
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the dots in step with swipes and with programmatic page changes.
                    setCurrentIndicator(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    ;
                }
            });
            // Covers loaded before a root view existed get their dots here.
            if(covers != null && covers.size() > 0)
            {
                createIndicator(covers.size());
            }
        }
    }

    private void createIndicator(int count)
    {
        // Without a bound root view there is nowhere to put dots, so nothing happens.
        if(lyt_indicator != null)
        {
            lyt_indicator.removeAllViews();
            // One cover or none leaves the row empty and starts no auto-slide.
            if (count > 1){
                int margin = pager.getContext().getResources().getDimensionPixelSize(R.dimen.app_pager_indicator_margin);
                int size = pager.getContext().getResources().getDimensionPixelSize(R.dimen.app_pager_indicator_margin);
                for(int i=0; i < count; i++){
                    View v = new View(pager.getContext());
                    v.setBackgroundResource(R.drawable.shape_indicator_selector);
                    // Dots are square: width and height use the same value, and each dot gets a
                    // left margin only.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size);
                    v.setLayoutParams(param);
                    param.setMargins(margin, 0, 0, 0);
                    // The first dot starts selected to match page 0.
                    v.setSelected(i == 0);
                    lyt_indicator.addView(v);
                }
                // startSlide returns at once if a slide runnable is already posted, so rebuilding
                // dots does not double the speed.
                startSlide();
            }
        }
    }

    public void setCurrentPage(int idx)
    {
        pager.setCurrentItem(idx);
    }

    /**
     * Changes only dots whose state differs, then records the time so the auto-slide waits before
     * moving on.
     */
    private void setCurrentIndicator(int index){
        int len = lyt_indicator.getChildCount();
        for(int i=0; i < len; i++){
            View v = lyt_indicator.getChildAt(i);
            if (i == index && v.isSelected() == false){
                v.setSelected(true);
            }else if(i != index && v.isSelected()){
                v.setSelected(false);
            }
        }
        lastPageChangeStamp = System.currentTimeMillis();
    }

    public int getCoverCount()
    {
        // Treats a list that was never loaded as zero covers.
        return covers == null?0:covers.size();
    }

    public void loadCovers()
    {
        try {
            Dao dao = VPClient.getDao(MpShopCover.class);
            QueryBuilder builder = dao.queryBuilder();
            // Only rows for the current coverType, ascending SEQ_NO.
            builder.where().eq("COVER_TYPE", coverType);
            builder.orderBy("SEQ_NO", true);
            covers = dao.query(builder.prepare());
            // The list is replaced even when empty, but the dots and pager are refreshed only when
            // rows came back.
            if(covers != null && covers.size() > 0)
            {
                createIndicator(covers.size());
                adapter.notifyDataSetChanged();
            }

            // The key is per cover type. Example: stored stamp 20000 ms ago skips the sync; 31000
            // ms ago, with network, syncs.
            long coverStamp = SharedPreferencesUtils.getLong("LAST_COVER_LOADER" + coverType, 0);
            long now = System.currentTimeMillis();
            if (now - coverStamp > 30000 && NetworkUtils.checkNet(VPClient.getInstance().getApplicationContext())){
                // The stamp is written before the request goes out, so another sync waits 30 s
                // whatever the reply.
                SharedPreferencesUtils.setLong("LAST_COVER_LOADER" + coverType, now);
                syncCovers();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void syncCovers()
    {
        // Request id 26; the reply is handled by afterSyncCovers.
        VPClient.sendRequest(26, new Object[]{
                "coverType", coverType,
                "userId", VPClient.getUserId()
        });
    }
    @SuppressWarnings("unchecked")
    public void afterSyncCovers(HashMap<String, Object> response)
    {
        if (response != null && response.containsKey("covers")){
            String ct = (String)response.get("coverType");
            // Replies for another cover type are ignored; case is not significant.
            if (coverType.equalsIgnoreCase(ct)) {
                List<MpShopCover> newCovers = (List<MpShopCover>) response.get("covers");
                // An empty server list replaces the current covers and clears the dots.
                covers = newCovers;
                // Dropping the cache makes instantiateItem build fresh views with the new images
                // and tags.
                adViews = null;
                // getItemPosition returns POSITION_NONE, so every existing page is destroyed and
                // rebuilt.
                adapter.notifyDataSetChanged();
                if(covers != null)
                {
                    // With zero covers this only clears the dots, since createIndicator adds dots
                    // only when there are two or more.
                    createIndicator(covers.size());
                }
                try {
                    Dao dao = VPClient.getDao(MpShopCover.class);
                    DeleteBuilder del = dao.deleteBuilder();
                    del.where().eq("COVER_TYPE", coverType);
                    // Local rows for this type are deleted first, so covers missing from the reply
                    // are removed from the store.
                    dao.delete(del.prepare());
                    int len = covers.size();
                    dao = VPClient.getDao(MpShopCover.class);
                    for(int i=0; i < len; i++){
                        dao.createOrUpdate(covers.get(i));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    public void startSlide()
    {
        // Needs a bound pager with at least one page, and no runnable already scheduled.
        if (pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && slideShow == null){
            slideShow = new Runnable() {
                @Override
                public void run() {
                    // A null pager ends the cycle. A page change in the last 2000 ms skips this
                    // tick and posts the runnable again. slideShow stays set, so startSlide will
                    // not begin a new one.
                    if (pager == null){
                        ;
                    }else if (System.currentTimeMillis() - lastPageChangeStamp < 2000){
                        pager.postDelayed(slideShow, 10000);
                    }else {
                        if(pager.getAdapter() != null && pager.getAdapter().getCount() > 0){
                            try {
                                int len = pager.getAdapter().getCount();
                                // Wraps to the first page. Example: 3 pages, current 2 → (2+1)%3 =
                                // 0.
                                int pageIndex = (pager.getCurrentItem() + 1) % len;
                                pager.setCurrentItem(pageIndex);
                            }catch (Exception e){;}
                        }
                        // Posted again after each advance, giving one step every 10000 ms until
                        // stopSlide or destroy.
                        pager.postDelayed(slideShow, 10000);
                    }
                }
            };
            pager.postDelayed(slideShow, 10000);
        }
    }

    public void stopSlide()
    {
        if (pager != null && slideShow != null) {
            // Removing the pending post and clearing slideShow lets a later startSlide schedule a
            // new cycle.
            pager.removeCallbacks(slideShow);
            slideShow = null;
        }
        if (time != null) {
            time.cancel();
            slide = false;
        }
    }

    public void destroy()
    {
        // The slide runnable is not removed here; clearing pager makes its next run end the cycle.
        pager = null;
        slide = false;
        if (time != null) {
            time.cancel();
        }
        covers = null;
    }

    public boolean hasCover()
    {
        // Same test as getCoverCount() > 0.
        return covers != null && covers.size() > 0;
    }


    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长, 和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 4 covers, current page 3 → (3+1)%4 = 0.
            if (slide && getCoverCount() != 0) {
                pageIndex = (pager.getCurrentItem() + 1) % getCoverCount();
                pager.setCurrentItem(pageIndex);
            }
        }

        @Override
        public void onFinish() {
            if (slide) {
                // Restarting on finish makes the countdown repeat while slide stays true.
                time.start();
            }
        }
    }


    private class CoverAdapter extends PagerAdapter
    {

        @Override
        public int getCount() {
            return covers == null?0:covers.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so notifyDataSetChanged rebuilds all pages rather
            // than reusing stale images.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the ImageView itself, so identity is the match.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if(adViews == null)
            {
                adViews = new ArrayList<ImageView>();
            }
            // Builds views up to this position in one pass. Example: cache holds 1, position 3 →
            // views 1, 2 and 3 are made.
            if(adViews.size() <= position)
            {
                for(int i=adViews.size(); i < position+1; i++){
                    ImageView img = new ImageView(pager.getContext());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    img.setLayoutParams(params);
                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                    adViews.add(img);
                    MpShopCover cover =  covers.get(i);
                    ImageLoaderUtils.loadImage(pager.getContext(), img, cover.coverImage, R.drawable.public_no_pic_horizontal);
                    // The tag is the cover index that onAdClick uses to look up its cover.
                    img.setTag(i);
                    img.setOnClickListener(onAdClick);
                }
            }
            ImageView img = adViews.get(position);
            container.addView(img);
            return img;
        }
    }

    private View.OnClickListener onAdClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Relies on the Integer tag set in instantiateItem.
            final int idx = (Integer)view.getTag();
            MpShopCover cover = covers.get(idx);
            String linkType = cover.linkType;
            // WEB opens linkAddress with the title if it is non-empty; APP opens the app detail
            // for a positive linkAppId; any other type does nothing.
            if("WEB".equalsIgnoreCase(linkType)){

                String url = cover.linkAddress;
                if (StringUtils.isNullOrEmpty(url)){
                    ;
                }else{
                    AppLauncher.getInstance().openUrl(pager.getContext(), url, cover.coverTitle);
                }
            }else if("APP".equalsIgnoreCase(linkType)){

                if(cover.linkAppId <= 0){
                    ;
                }else{
                    AppLauncher.getInstance().showAppDetailByAppId(pager.getContext(), cover.linkAppId);
                }
            }
        }
    };
}
