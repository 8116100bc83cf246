/*
 * Hosts the main screen's bottom tabs: a RadioGroup plus one child fragment per tab. The starting
 * tab comes from the constructor's tab id or, when that is 0, from the time-window preference.
 * onCreateView checks the matching button and asks TabManager to show that page. Tab clicks and
 * outside switchTab calls both go through toIndex, which accepts an index or a packed id, and then
 * update the bar, the shown page and the listener. Theme changes are forwarded to every child
 * fragment.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.screen.ScreenTabs;

import java.util.Calendar;

/**
 * 主界面的底部标签：首页、自选、行情、资讯、交易，每个标签一页。
 */
public class MainContainer extends BaseFragment {
    // 标签页的名称，下标为标签序号（标签id = 序号 << 28）
    private static final int[] TAB_NAMES = {
            R.string.main_tab_home, R.string.main_tab_watchlist, R.string.main_tab_market,
            R.string.main_tab_info, R.string.main_tab_trade
    };
    /**
     * Indices into TAB_NAMES. TabManager builds dedicated pages for these three and a name-only
     * page for the rest.
     */
    private static final int TAB_WATCHLIST = 1;
    private static final int TAB_MARKET = 2;
    private static final int TAB_TRADE = 4;

    private final TabManager tabManager = new TabManager();
    /**
     * Always an index from 0 to 4, never a packed id; getCurrentTabId packs it back by shifting
     * left 28.
     */
    private int currentTab;
    /**
     * Stored as given and only handed out through getFragmentIndex; this class never reads it.
     */
    private int fragmentIndex;
    private TabChangeListener tabChangeListener;
    private RadioGroup tabBar;

    public MainContainer(int tabId, int fragmentIndex) {
        // Runs before any view exists, so it only records the index; the page is built later in
        // onCreateView.
        this.currentTab = toIndex(tabId != 0 ? tabId : startTab());
        this.fragmentIndex = fragmentIndex;
    }

    /**
     * 首页设置（SettingDefaultScreen）：当前时间在起止时间之内时启动到设置的标签，否则首页
     */
    private static int startTab() {
        SharedPreferences prefs = DzhApplication.getInstance().getSharedPreferences("DefaultScreen", 0);
        Calendar now = Calendar.getInstance();
        // Minutes since midnight, so 9:30 is 570. The window is inclusive at both ends: the
        // defaults 9:00 and 16:00 accept 540 to 960. A window whose begin is later than its end
        // never matches.
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int begin = prefs.getInt("Begin_Hour_Tag", 9) * 60 + prefs.getInt("Begin_Minute_Tag", 0);
        int end = prefs.getInt("End_Hour_Tag", 16) * 60 + prefs.getInt("End_Minute_Tag", 0);
        // Page_Switch_Tag may hold an index or a tab id. toIndex in the constructor normalises it
        // and falls back to 0 when it is out of range.
        return minutes >= begin && minutes <= end ? prefs.getInt("Page_Switch_Tag", 0) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_container, container, false);
        tabBar = (RadioGroup) view.findViewById(R.id.main_container_tabs);
        // The RadioGroup's children must be the tab buttons in TAB_NAMES order, so that a child's
        // index equals its tab index.
        tabBar.check(tabBar.getChildAt(currentTab).getId());
        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOfChild returns 0 to 4, which toIndex passes through unchanged.
                switchTab(tabBar.indexOfChild(v), null, 0);
            }
        };
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setOnClickListener(tabClick);
        }
        // Shows the starting page now that the content container exists.
        tabManager.show(currentTab);
        return view;
    }

    /**
     * 切换到标签tab：tab可以是标签id（0x10000000的倍数），也可以是标签序号
     */
    public void switchTab(int tab, Bundle args, int fragmentIndex) {
        // State is updated even before the view exists, so a switch requested early takes effect
        // when onCreateView runs.
        currentTab = toIndex(tab);
        this.fragmentIndex = fragmentIndex;
        // Without a view there is no tabBar to check and no container to hold the page.
        if (isInitialized()) {
            tabBar.check(tabBar.getChildAt(currentTab).getId());
            tabManager.show(currentTab);
        }
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(currentTab);
        }
    }

    private static int toIndex(int tab) {
        // Values 0 to 4 are taken as indices, and anything else as a packed id, e.g. 0x40000000
        // gives 4 (trade). Ids past the five tabs fall back to 0: 0x50000000 gives 5, and the
        // negative 0x80000000 gives 8.
        int index = tab >= 0 && tab < TAB_NAMES.length ? tab : ScreenTabs.getTabIndex(tab, 0);
        return index < TAB_NAMES.length ? index : 0;
    }

    public int getCurrentTabId() {
        // For example, tab 2 becomes 0x20000000.
        return currentTab << 28;
    }

    public int getFragmentIndex() {
        return fragmentIndex;
    }

    /** 没有叠在标签页上的下级页面 */
    public boolean isAtHome() {
        // Counts only this fragment's child back stack, where pages pushed over a tab live; goBack
        // pops one entry from it.
        return getChildFragmentManager().getBackStackEntryCount() == 0;
    }

    @Override
    public void goBack() {
        getChildFragmentManager().popBackStack();
    }

    public boolean isInitialized() {
        return getView() != null;
    }

    @Override
    public void changeColor(ColorEvent event) {
        super.changeColor(event);
        // Forwards the theme to every child, visible or hidden, so hidden tabs are already
        // recoloured when shown again.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof BaseFragment) {
                ((BaseFragment) page).changeColor(event);
            }
        }
    }

    public void setTabChangeListener(TabChangeListener l) {
        tabChangeListener = l;
    }

    public TabManager getTabManager() {
        return tabManager;
    }

    public interface TabChangeListener {
        void onTabChanged(int index);
    }

    /**
     * 标签页：每个标签一页，首次显示时创建，切换时隐藏上一页
     */
    public class TabManager {
        /**
         * Indexed by tab. A slot stays null until that tab is first shown, and the same instance
         * is reused after that.
         */
        private final Fragment[] pages = new Fragment[TAB_NAMES.length];
        /**
         * -1 means nothing has been shown yet, so the first call hides nothing.
         */
        private int shown = -1;

        void show(int index) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Showing the tab that is already shown neither hides it nor calls onHide, but onShow
            // still runs.
            if (shown >= 0 && shown != index) {
                // onHide and onShow run immediately, before the asynchronous commit applies the
                // visibility change.
                transaction.hide(pages[shown]);
                if (pages[shown] instanceof BaseFragment) {
                    ((BaseFragment) pages[shown]).onHide();
                }
            }
            if (pages[index] == null) {
                // A new page is added rather than shown, so onShow is not called on its first
                // appearance.
                pages[index] = index == TAB_TRADE ? new TradeMainFragment()
                        : index == TAB_MARKET ? new MarketMainFragment()
                        : index == TAB_WATCHLIST ? new WatchlistPage() : NamePage.newInstance(TAB_NAMES[index]);
                // Tagged "tab" plus the index, e.g. "tab4" for trade.
                transaction.add(R.id.main_container_content, pages[index], "tab" + index);
            } else {
                transaction.show(pages[index]);
                if (pages[index] instanceof BaseFragment) {
                    ((BaseFragment) pages[index]).onShow();
                }
            }
            transaction.commit();
            shown = index;
        }

        public Fragment getCurrentFragment() {
            // Reads the outer currentTab, which switchTab can change before the view exists, so
            // the result can be null for a tab not yet built.
            return pages[currentTab];
        }

        /** 当前标签页里正在显示的子页面 */
        public BaseFragment getChildFragment() {
            Fragment page = getCurrentFragment();
            // A page that is not yet attached has no usable child manager, so null is returned.
            if (page == null || !page.isAdded()) {
                return null;
            }
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                // Returns the first visible BaseFragment child, in the order the child manager
                // lists them.
                if (child instanceof BaseFragment && child.isVisible()) {
                    return (BaseFragment) child;
                }
            }
            return null;
        }
    }

    /**
     * 自选标签：行情、DDE、资金列表的入口（SelfStockMoreListScreen 的模式 1002、1003、1004）
     */
    public static class WatchlistPage extends BaseFragment {
        /**
         * MODES and LABELS are parallel arrays: row i opens SelfStockMoreListScreen with the extra
         * "mode" set to MODES[i].
         */
        private static final int[] MODES = {1002, 1003, 1004};
        private static final int[] LABELS = {R.string.tab_indicator_layout_quote, R.string.tab_indicator_layout_dde,
                R.string.tab_indicator_layout_money};

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout list = new LinearLayout(getActivity());
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < MODES.length; i++) {
                // Copied into a final local so that each click listener captures its own mode.
                final int mode = MODES[i];
                TextView item = (TextView) inflater.inflate(R.layout.setting_fragment_item, list, false);
                item.setText(LABELS[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), SelfStockMoreListScreen.class).putExtra("mode", mode));
                    }
                });
                list.addView(item);
            }
            return list;
        }
    }

    /**
     * 还没有内容的标签页：显示标签名
     */
    public static class NamePage extends BaseFragment {
        /**
         * The label travels as a string resource id in the arguments, so it survives the page
         * being recreated from them.
         */
        static NamePage newInstance(int name) {
            Bundle args = new Bundle();
            args.putInt("name", name);
            NamePage page = new NamePage();
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getActivity());
            text.setGravity(Gravity.CENTER);
            text.setTextSize(20);
            text.setTextColor(getResources().getColor(R.color.text_primary));
            // getInt returns the resource id, so setText(int) resolves it as a string resource.
            text.setText(getArguments().getInt("name"));
            return text;
        }
    }
}
