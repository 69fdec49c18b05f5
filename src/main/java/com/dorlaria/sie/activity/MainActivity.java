/*
 * Shows four pages in a ViewPager, with a bottom tab bar built in the same index order: 0 home
 * apps, 1 messages, 2 contacts, 3 mine. fragments, tabTitles and tabUnreads are parallel arrays
 * indexed by page, and currentIndex tracks the shown page. onPageSelected keeps that index, the
 * selected tab, the title and the portlet menu in step, and forwards page events to each added
 * IMainFragmentPage. Tab and title clicks are timed to tell single clicks from double ones. The
 * screen takes unread totals from the conversation manager between onCreate and onDestroy, and
 * Back first leaves app edit mode before sending the task to the background.
 */
package com.dorlaria.sie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.activity.PortalActivity;
import com.dorlaria.activity.SearchActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.BaseSetupAppListFragment;
import com.dorlaria.appshop.ShopConstants;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.chat.bean.LanguageSwitchEvent;
import com.dorlaria.chat.manager.ConversationManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.interfaces.IMainFragmentPage;
import com.dorlaria.contact.interfaces.PortalMenuItem;
import com.dorlaria.sie.fragment.FuHaiContactFragment;
import com.dorlaria.sie.fragment.FuHaiMessageFragment;
import com.dorlaria.sie.fragment.FuHaiMineFragment;
import com.dorlaria.sie.fragment.GDAppsFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The main screen: four tabs (home apps, messages, contacts, mine) in a ViewPager with a bottom
 * tab bar. Page changes and tab / title clicks go to the pages (IMainFragmentPage); a second
 * click on a tab within DOUBLE_CLICK_TIME ms is a double click. The options menu opens search
 * and settings; pages show unread counts on their tab through showUnreadMsgCount.
 */
public class MainActivity extends PortalActivity implements ViewPager.OnPageChangeListener,
        ConversationManager.MsgRefreshListener {
    /**
     * Two clicks on the same tab, or on the title, less than this many ms apart count as a double
     * click.
     */
    protected static final long DOUBLE_CLICK_TIME = 300;
    /**
     * Indexed like fragments, so this order must match initFragments.
     */
    protected static final int[] TAB_TITLES = {R.string.main_tab_home, R.string.main_tab_message,
            R.string.main_tab_contact, R.string.main_tab_mine};

    protected ViewPager viewPager;
    /**
     * Filled by initFragments; entry i is page i of both the pager and the tab bar.
     */
    protected Fragment[] fragments = new Fragment[4];
    protected TextView[] tabTitles = new TextView[4];
    protected TextView[] tabUnreads = new TextView[4];
    /**
     * Index of the shown page; it changes only in onPageSelected.
     */
    protected int currentIndex = 0;
    protected long lastTabClickTime;
    /**
     * -1 means no tab has been clicked yet, so the first click can never be a double.
     */
    protected int lastTabClickIndex = -1;
    protected long lastTitleClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initFragments();
        initTabs();
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        // A limit equal to the page count keeps all four pages alive while switching between them.
        viewPager.setOffscreenPageLimit(fragments.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the held instances, so each page is the same object that
                // showUnreadMsgCount and currentPage compare against.
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        viewPager.addOnPageChangeListener(this);
        // The pager doesn't report its first page, so this call selects the first tab and sets the
        // title and portlet menu by hand; currentIndex is already 0 here.
        onPageSelected(0);
        // txtTitle comes from the base screen and may be absent; in that case title double clicks
        // are not set up.
        if (txtTitle != null) {
            txtTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    // For example, clicks at 1000 and 1200 ms are 200 apart, under 300, so they
                    // form a double; the time is then reset to 0, so a third quick click starts a
                    // new pair.
                    if (now - lastTitleClickTime < DOUBLE_CLICK_TIME) {
                        IMainFragmentPage page = currentPage();
                        if (page != null) page.doubleTitleClick();
                        lastTitleClickTime = 0;
                    } else {
                        lastTitleClickTime = now;
                    }
                }
            });
        }
        // Paired with unregisterMsgRefreshListener in onDestroy; onRefreshFinish then updates the
        // messages tab.
        VPIMClient.getInstance().getConversationManager().registerMsgRefreshListener(this);
        // the messages that arrived while signed out
        VPIMClient.getInstance().syncUnreadMessage();
    }

    protected void initFragments() {
        // Fragments kept by the FragmentManager after a restart are reused.
        List<Fragment> kept = getSupportFragmentManager().getFragments();
        // Matching by class puts each restored page back at its own index, so only the missing
        // pages are created below.
        for (Fragment f : kept) {
            if (f instanceof GDAppsFragment) fragments[0] = f;
            else if (f instanceof FuHaiMessageFragment) fragments[1] = f;
            else if (f instanceof FuHaiContactFragment) fragments[2] = f;
            else if (f instanceof FuHaiMineFragment) fragments[3] = f;
        }
        // Created only when no restored home page was found; its arguments are set before it is
        // attached.
        if (fragments[0] == null) {
            GDAppsFragment home = new GDAppsFragment();
            Bundle args = new Bundle();
            args.putString("coverType", "HOME");
            args.putString("moduleType", "SHOP");
            args.putBoolean("useAppMessage", true);
            home.setArguments(args);
            fragments[0] = home;
        }
        if (fragments[1] == null) fragments[1] = FuHaiMessageFragment.getInstance();
        if (fragments[2] == null) fragments[2] = FuHaiContactFragment.getInstance();
        // Likewise for the mine page, which gets its own cover, module and shop action arguments.
        if (fragments[3] == null) {
            FuHaiMineFragment mine = new FuHaiMineFragment();
            Bundle args = new Bundle();
            args.putString("coverType", "SETUPAPPS");
            args.putString("moduleType", "MINE");
            args.putBoolean("useAppMessage", false);
            args.putString("shopAction", ShopConstants.SHOP_ACTION_CODE);
            args.putString("shopCover", "APPLIST");
            mine.setArguments(args);
            fragments[3] = mine;
        }
    }

    protected void initTabs() {
        LinearLayout tabs = (LinearLayout) findViewById(R.id.main_tabs);
        LayoutInflater inflater = LayoutInflater.from(this);
        // One tab per page; the index is copied into a final local so each listener reports its
        // own tab.
        for (int i = 0; i < fragments.length; i++) {
            View tab = inflater.inflate(R.layout.item_main_tab, tabs, false);
            tabTitles[i] = (TextView) tab.findViewById(R.id.tv_tab_title);
            tabUnreads[i] = (TextView) tab.findViewById(R.id.tv_tab_unread);
            tabTitles[i].setText(TAB_TITLES[i]);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(index);
                }
            });
            tabs.addView(tab);
        }
    }

    protected void onTabClick(int index) {
        long now = System.currentTimeMillis();
        // A double needs the same tab within DOUBLE_CLICK_TIME; after a double the time is reset
        // to 0, so a third quick click counts as single again.
        boolean isDouble = index == lastTabClickIndex && now - lastTabClickTime < DOUBLE_CLICK_TIME;
        lastTabClickIndex = index;
        lastTabClickTime = isDouble ? 0 : now;
        // Switching without animation calls onPageSelected, which updates currentIndex before
        // currentPage reads it below.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, false);
        }
        // The click is passed on even when the tab was not already shown, so a first click on
        // another tab reaches that page as singleTabClick.
        IMainFragmentPage page = currentPage();
        if (page != null) {
            if (isDouble) {
                page.doubleTabClick();
            } else {
                page.singleTabClick();
            }
        }
    }

    protected IMainFragmentPage currentPage() {
        Fragment f = fragments[currentIndex];
        // Null for pages that don't implement IMainFragmentPage; callers skip them.
        return f instanceof IMainFragmentPage ? (IMainFragmentPage) f : null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (Fragment f : fragments) {
            // isAdded skips pages not yet attached to the activity.
            if (f instanceof IMainFragmentPage && f.isAdded()) {
                ((IMainFragmentPage) f).onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A page left in edit mode leaves it.
        Fragment old = fragments[currentIndex];
        if (old instanceof BaseSetupAppListFragment) {
            ((BaseSetupAppListFragment) old).cancelEdit();
        }
        currentIndex = position;
        for (int i = 0; i < tabTitles.length; i++) {
            tabTitles[i].setSelected(i == position);
        }
        setTitle(TAB_TITLES[position]);
        // The portlet menu is keyed by the page's class name, the same key onPortletMenuItemClick
        // matches against portletUrl.
        setCurrentPortletMenu(fragments[position].getClass().getName());
        for (Fragment f : fragments) {
            if (f instanceof IMainFragmentPage && f.isAdded()) {
                ((IMainFragmentPage) f).onPageSelected(position);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        for (Fragment f : fragments) {
            if (f instanceof IMainFragmentPage && f.isAdded()) {
                ((IMainFragmentPage) f).onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    public void showUnreadMsgCount(Fragment fragment, int count) {
        for (int i = 0; i < fragments.length; i++) {
            // Matched by identity, so fragment must be one of the held instances; any other
            // fragment changes nothing.
            if (fragments[i] == fragment) {
                // Zero or a negative count hides the badge; for example 7 shows 7 and 150 shows
                // 99+.
                tabUnreads[i].setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                tabUnreads[i].setText(count > 99 ? "99+" : String.valueOf(count));
            }
        }
    }

    /**
     * The messages tab shows the unread count of all conversations.
     */
    @Override
    public void onRefreshFinish() {
        int count = 0;
        for (MpConversationHis his : VPIMClient.getInstance().getConversationManager().getAllConversationHisList()) {
            // Conversations with banNotice Y, in any case, are left out of the total; for example
            // counts of 3 and 5 plus a muted 4 give 8.
            if (!"Y".equalsIgnoreCase(his.banNotice)) {
                count += his.newmsgCount;
            }
        }
        // Index 1 is the messages page.
        showUnreadMsgCount(fragments[1], count);
    }

    @Override
    public int getPortalOptionMenuResId() {
        return R.menu.menu_main_portal;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the portal menu; its search and settings items are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(getPortalOptionMenuResId(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_main_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_main_setting) {
            startActivity(new Intent(this, SIESettingActivity.class));
            return true;
        }
        // Other items go to the base screen.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A portlet's toolbar item goes to its page when that page listens for toolbar clicks.
     */
    @Override
    protected void onPortletMenuItemClick(MenuItem item, String portletUrl, PortalMenuItem portalMenuItem) {
        for (Fragment f : fragments) {
            // Only pages whose class name equals portletUrl and that handle toolbar clicks receive
            // the item.
            if (f != null && f.getClass().getName().equals(portletUrl) && f instanceof Toolbar.OnMenuItemClickListener) {
                ((Toolbar.OnMenuItemClickListener) f).onMenuItemClick(item);
            }
        }
    }

    @Override
    protected void onCancelTvClick() {
        // On an app-list page the cancel action leaves edit mode; other pages keep the base
        // behaviour.
        Fragment f = fragments[currentIndex];
        if (f instanceof BaseSetupAppListFragment) {
            ((BaseSetupAppListFragment) f).cancelEdit();
        } else {
            super.onCancelTvClick();
        }
    }

    /**
     * The main screen has no back arrow; back leaves edit mode first, then goes to the home screen.
     */
    @Override
    protected void initToolbar() {
        super.initToolbar();
        if (headerToolbar != null) {
            // Clearing the navigation icon hides any back arrow the base toolbar set.
            headerToolbar.setNavigationIcon(null);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment f = fragments[currentIndex];
        // cancelEdit returning true means edit mode was left, and that uses up the Back press.
        if (f instanceof BaseSetupAppListFragment && ((BaseSetupAppListFragment) f).cancelEdit()) {
            return;
        }
        // The task moves to the background instead of finishing, so the main screen and its pages
        // stay alive.
        moveTaskToBack(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageSwitch(LanguageSwitchEvent event) {
        // The language is applied before recreate, so the rebuilt screen uses it; its pages are
        // reused through initFragments.
        VPClient.getInstance().checkLanguage();
        recreate();
    }

    /**
     * Listens for no request codes.
     */
    @Override
    protected void registerRequestHandler() {
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so the conversation manager stops calling a screen that is
        // being destroyed.
        VPIMClient.getInstance().getConversationManager().unregisterMsgRefreshListener(this);
        super.onDestroy();
    }
}
