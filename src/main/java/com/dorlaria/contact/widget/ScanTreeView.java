/*
 * Compound LinearLayout showing a horizontal row of column tabs above a list that sits in a
 * RefreshLayout for pull-to-refresh and load-more. The ScanTreeListener supplies the tab data
 * through columnData and getColumnName. initTabColumn rebuilds the row from that data, marks the
 * last tab as selected and then scrolls the row to its end. Clicking a tab removes every item
 * after it from the listener's list, rebuilds the row and reports the click. The delete icon hides
 * the tab panel and calls deleteBtn. The listener must be set before initTabColumn, which does
 * nothing without one.
 */
package com.dorlaria.contact.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.contact.utils.ScreenUtil;

import java.util.List;

public class ScanTreeView extends LinearLayout implements View.OnClickListener {
    private static final String TAG=ScanTreeView.class.getSimpleName();
    private ListView listView;
    private RefreshLayout refreshLayout;
    private ImageView shadeLeft;
    private ImageView shadeRight;
    private ImageView ivDelete;
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    private LinearLayout mRadioGroup_content;
    private LinearLayout llMain;
    private int mScreenWidth = 0;
    /**
     * One third of the window width per tab, so about three tabs fit on screen. For example, 1080
     * px gives 360 px, and the 5 px side margins add 10 px to each tab.
     */
    private int mItemWidth = 0;
    private int columnSelectIndex = 0;
    private ScanTreeListener scanTreeListener;
    /**
     * Created in initView, so it posts to the thread that built the view; scrollToBottom uses it
     * to read widths in a later message, after the new tabs have been added.
     */
    private Handler mHandler = null;

    public ScanTreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs,defStyleAttr);
    }

    public void setScanTreeListener(ScanTreeListener scanTreeListener) {
        this.scanTreeListener = scanTreeListener;
    }

    public ScanTreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanTreeView(Context context) {
        this(context, null);
    }

    private void initView(Context context,AttributeSet attrs,int defStyle ){
        // Inflating with this as the root attaches the layout to this view, so the lookups below
        // search its children.
        View view= LayoutInflater.from(context).inflate(R.layout.view_scan_tree,this);
        mHandler = new Handler();
        mScreenWidth = ScreenUtil.getWindowsWidth(context);
        mItemWidth = mScreenWidth/3;
        listView = (ListView) view.findViewById(R.id.listview);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3,
                R.color.swipe_color_4);
        refreshLayout.setChildView(listView);
        refreshLayout.addFootView(LayoutInflater.from(context).inflate(R.layout.swipe_refresh_layout_footer, null));

        mColumnHorizontalScrollView = (ColumnHorizontalScrollView)view.findViewById(R.id.column_horizontal_scrollView);
        mRadioGroup_content = (LinearLayout) view.findViewById(R.id.ll_radioGroup_content);
        shadeLeft = (ImageView)view.findViewById(R.id.img_shade_left);
        shadeRight = (ImageView)view.findViewById(R.id.img_shade_right);
        llMain = (LinearLayout)view.findViewById(R.id.ll_main);
        ivDelete = (ImageView)view.findViewById(R.id.img_delete);
        ivDelete.setOnClickListener(this);


        // With the one-argument constructor, attrs is null and the attribute falls back to false.
        // The delete icon and the right shade are shown one at a time: one is VISIBLE and the
        // other GONE.
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.ScanTreeView);
        boolean showDelete = array.getBoolean(R.styleable.ScanTreeView_showDelete,false);
        if(showDelete){
            ivDelete.setVisibility(VISIBLE);
            shadeRight.setVisibility(GONE);
        }else{
            shadeRight.setVisibility(VISIBLE);
            ivDelete.setVisibility(GONE);
        }

        // TypedArray must be recycled after reading; nothing reads from it after this.
        array.recycle();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        listView.setOnItemClickListener(listener);
    }
    public void setAdapter(BaseAdapter adapter){
        listView.setAdapter(adapter);
    }

    public void setSelection(int selection){
        listView.setSelection(selection);
    }

    public <T> void initTabColumn() {
        if(scanTreeListener != null){

            // The raw listener type makes this an unchecked List<T>. The same list object is
            // captured by each tab's click handler below.
            final List<T> list = scanTreeListener.columnData();
            mRadioGroup_content.removeAllViews();
            int count = list.size();
            // A non-empty list shows the panel; an empty list leaves the panel's current
            // visibility unchanged.
            if(count >0){
                showPanel();
            }
            // The last tab is always the selected one. With an empty list the value is -1, which
            // matches no tab.
            columnSelectIndex = count-1;
            mColumnHorizontalScrollView.setParam(mScreenWidth,  mRadioGroup_content,shadeLeft,shadeRight);
            for (int i = 0; i< count; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 5;
                params.rightMargin = 5;
				TextView columnTextView = new TextView(getContext());
                columnTextView.setTextAppearance(getContext(), R.style.top_category_scroll_view_item_text);
				columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
                columnTextView.setGravity(Gravity.CENTER);
                columnTextView.setPadding(5, 20, 5, 20);
				// The tab's index is stored as its view id, and the click handler reads it back as
				// the position.
				columnTextView.setId(i);
                columnTextView.setTextSize(14);
                columnTextView.setMaxLines(2);
                columnTextView.setEllipsize(TextUtils.TruncateAt.END);
                columnTextView.setText(scanTreeListener.getColumnName(i));
                // The tag holds the data item itself; it is what onColumnClick receives.
                columnTextView.setTag(list.get(i));
				columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
                if(columnSelectIndex == i){
                    columnTextView.setSelected(true);
                    // The selected tab gets an indicator drawable below its text, drawn 11 px
                    // taller than its minimum height.
                    Drawable drawable = getResources().getDrawable(R.drawable.bg_ww);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()+11);
                    columnTextView.setCompoundDrawables(null,null,null,drawable);
                }
                columnTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        int position = v.getId();
                        // Removes every item after the clicked one, working from the end so
                        // indices stay valid. Example: with five items and position 2, j = 4 and j
                        // = 3 are removed, leaving three items. The trim only carries into the
                        // rebuild if columnData returns this same mutable list.
                        for(int j = list.size()-1;j>0;j--){
                            if(j>position){
                                list.remove(j);
                            }
                        }
                        initTabColumn();
                        // After the rebuild the clicked tab is the last child; the rebuild has
                        // already selected it through columnSelectIndex.
                        mRadioGroup_content.getChildAt(list.size() - 1).setSelected(true);
                        if(scanTreeListener != null){
                            // Called after the row is rebuilt, with the clicked tab's index and
                            // its data item.
                            scanTreeListener.onColumnClick(position,v.getTag());
                        }
					}
				});
                mRadioGroup_content.addView(columnTextView, i, params);
            }
            scrollToBottom(mColumnHorizontalScrollView,mRadioGroup_content);
        }

    }

    /**
     * Posted rather than run directly, so widths are read in a later message. The offset is the
     * content width minus the visible width, clamped at 0. Example: five 370 px tabs (1850 px) in
     * a 1080 px view scroll to 770; content narrower than the view stays at 0.
     */
    public void scrollToBottom(final View scroll, final View inner) {
        mHandler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                int offset = inner.getMeasuredWidth() - scroll.getWidth();
                if (offset < 0) {
                    offset = 0;
                }

                scroll.scrollTo(offset, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the delete icon registers this view as its click listener. Clicking it hides the
        // panel just as hidePanel does, then notifies the listener.
        if(v.getId() == R.id.img_delete){
            if(llMain != null){
                llMain.setVisibility(View.GONE);
            }
            if(scanTreeListener != null){
                scanTreeListener.deleteBtn();
            }
        }
    }

    private void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showPanel(){
        if(llMain != null){
            llMain.setVisibility(View.VISIBLE);
        }
    }

    public void hidePanel(){
        if(llMain != null){
            llMain.setVisibility(View.GONE);
        }
    }

    /**
     * The refresh helpers below forward to the RefreshLayout when it exists. onRefreshComplete
     * stops the pull-to-refresh spinner by setting refreshing to false.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener){
        if(refreshLayout != null){
            refreshLayout.setOnRefreshListener(listener);
        }
    }

    public void setOnLoadListener(RefreshLayout.OnLoadListener listener){
        if(refreshLayout != null){
            refreshLayout.setOnLoadListener(listener);
        }
    }
    public void onLoadComplete(){
        if(refreshLayout != null){
            refreshLayout.onLoadComplete();
        }
    }

    public void onRefreshComplete(){
        if(refreshLayout != null){
            refreshLayout.setRefreshing(false);
        }
    }

    public RefreshLayout getRefreshLayout(){
        return refreshLayout;
    }
    public void setListViewVisible(){
        if(listView != null){
            listView.setVisibility(VISIBLE);
        }
    }

    /**
     * T is the type of the items returned by columnData. columnData is called again on every
     * rebuild, and getColumnName(index) is asked for the name of the tab at that position in the
     * list.
     */
    public interface ScanTreeListener<T> {

        /**
         * 获取栏目数据
         * @return
         */
        List<T> columnData();

        /**
         * 获取栏目标题
         * @param index
         * @return
         */
        String getColumnName(int index);

        /**
         * 点击事件
         * @param position
         * @param v
         */
        void onColumnClick(int position,T v);

        /**
         * 删除按钮
         */
        void deleteBtn();

    }


}
