/*
 * Hosts up to five tabbed pages in a ViewPager under a DzhHeader; a subclass supplies the tab
 * titles array, the fragments and the header title. init builds the views first, then setupTabs
 * shows one radio button per title and accepts the fragment list only when its size equals the
 * clamped tab count. Tab clicks move the pager, and the page listener then marks the tab selected,
 * refreshes the header and calls onShow on TradeTableBaseFragment pages other than
 * TradeTabViewBaseFragment ones. currentTab is written both by the click path and by selectTab.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.margin.MarginContractExtensionEntrust;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

import java.util.ArrayList;

public abstract class TradeTabBaseActivity extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderCallback {

    private DzhHeader header;
    /**
     * tabCount is the number of titles clamped to five, the number of tab buttons. currentTab
     * becomes -1 after a click on a view whose id matches no tab.
     */
    private int tabCount, currentTab;
    private RadioButton tab1Button, tab2Button, tab3Button, tab4Button, tab5Button;
    private RadioButton[] tabButtons;
    // 标题
    private String[] tabTitles;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        initViews();

        // When the tab and fragment counts differ, no adapter is set and no tab is selected, so
        // the pager stays empty.
        if (setupTabs()) {
            selectTab(getDefaultTab());
            viewPager.setCurrentItem(getDefaultTab());
        }
    }

    private void initViews() {
        setContentView(R.layout.trade_tab_base);

        header = (DzhHeader) findViewById(R.id.tradeTabBase_Header);
        // viewPager is still null at this point; initHeader falls back to tab 0 while it is null.
        header.setup(this, this);
        tab1Button = (RadioButton) findViewById(R.id.tradeTabBase_Tab1);
        tab2Button = (RadioButton) findViewById(R.id.tradeTabBase_Tab2);
        tab3Button = (RadioButton) findViewById(R.id.tradeTabBase_Tab3);
        tab4Button = (RadioButton) findViewById(R.id.tradeTabBase_Tab4);
        tab5Button = (RadioButton) findViewById(R.id.tradeTabBase_Tab5);

        tabButtons = new RadioButton[] { tab1Button, tab2Button, tab3Button, tab4Button, tab5Button };

        viewPager = (ViewPager) findViewById(R.id.tradeTabBase_ViewPage);
    }

    private boolean setupTabs() {
        boolean result = false;
        TabClickListener tabClickListener = new TabClickListener();
        tabCount = getTabTitles().length;
        // Only five buttons exist, so extra titles are ignored. Example: seven titles give
        // tabCount 5, which then needs exactly five fragments.
        tabCount = tabCount <= 5 ? tabCount : 5;

        for (int i = 0; i < tabCount; i++) {
            tabButtons[i].setVisibility(View.VISIBLE);
            tabButtons[i].setText(getTabTitles()[i]);
            tabButtons[i].setOnClickListener(tabClickListener);
        }

        fragments = new ArrayList<Fragment>();
        // 获取Fragment列表
        createFragments(fragments);
        // 检查参数
        if (fragments == null || fragments.isEmpty() || fragments.size() != tabCount) {
            StringUtils.debug("TradeTabBaseActivity", "Tab菜单与界面无法匹配！");

        } else {
            pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public Fragment getItem(int position) {
                    // Out-of-range positions return null, and onPageSelected checks for null
                    // before calling onShow.
                    if (position < 0 || position >= fragments.size()) {
                        return null;
                    }
                    return fragments.get(position);
                }
            };

            viewPager.setAdapter(pagerAdapter);
            // A limit equal to the page count keeps every fragment's view alive while switching
            // tabs.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    selectTab(position);
                    // The header is rebuilt on every page change because initHeader picks its type
                    // and icon from the current tab's title.
                    header.refresh(TradeTabBaseActivity.this, TradeTabBaseActivity.this, false);
                    Fragment fragment = pagerAdapter.getItem(position);
                    // TradeTabViewBaseFragment pages are excluded; they load through
                    // setUserVisibleHint and markReady instead.
                    if (fragment != null && fragment instanceof TradeTableBaseFragment && !(fragment instanceof TradeTabViewBaseFragment)) {
                        ((TradeTableBaseFragment) fragment).onShow();
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            result = true;
        }

        return result;
    }

    class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            int index = -1;
            if (id == R.id.tradeTabBase_Tab1) {
                index = 0;
            } else if (id == R.id.tradeTabBase_Tab2) {
                index = 1;
            } else if (id == R.id.tradeTabBase_Tab3) {
                index = 2;
            } else if (id == R.id.tradeTabBase_Tab4) {
                index = 3;
            } else if (id == R.id.tradeTabBase_Tab5) {
                index = 4;
            }
            // currentTab is set here and again by selectTab once the pager reports the page
            // change. setCurrentItem is skipped for unknown ids.
            currentTab = index;
            if (index != -1) {
                viewPager.setCurrentItem(index);
            }
        }

    }

    private void selectTab(int index) {
        // Out-of-range indexes, including -1, leave the selection unchanged.
        if (index < 0 || index >= tabCount) {
            return;
        }
        for (int i = 0; i < tabCount; i++) {
            tabButtons[i].setSelected(false);
        }
        tabButtons[index].setSelected(true);
        currentTab = index;
    }

    /**
     * 获取当前选中的Tab索引
     */
    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * 获取此界面TAB的标题数组
     */
    public String[] getTabTitles() {
        if (tabTitles == null) {
            // Loaded lazily and cached, so the resource array is read once even though setupTabs
            // and initHeader call this repeatedly.
            tabTitles = getResources().getStringArray(getTabsArrayId());
        }
        return tabTitles;
    }

    /**
     * 获取默认选中的Tab按钮 默认为第一个（0） 子类可以覆盖此方法来指定不同的Tab作为默认。
     */
    public int getDefaultTab() {
        return 0;
    }

    @Override
    public boolean onHeaderClick(View v) {
        // The header reports its buttons through integer tags. Tag 0 closes the activity, and tag
        // 3 calls requestNotice only for broker id 8624 when the current page is a
        // MarginContractExtensionEntrust.
        int id = (Integer) v.getTag();
        if (id == 0) {
            finish();
        } else if (id == 3) {
            if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MarginContractExtensionEntrust && AppConfig.getBrokerId() == 8624) {
                ((MarginContractExtensionEntrust) pagerAdapter.getItem(viewPager.getCurrentItem())).requestNotice();
            }
        }
        return false;
    }

    @Override
    public void initHeader(Context context, DzhHeader.HeaderParams params) {
        // Chooses the header from the current tab's title. The extension-menu title under broker
        // id 8624 gets type 8232 with a question-mark icon, every other tab gets type 40, and the
        // title and listener are set in both cases.
        if (getTabTitles()[viewPager == null ? 0 : viewPager.getCurrentItem()].equals(getString(R.string.MarginContractExtensionMenu_Extension))
                && AppConfig.getBrokerId() == 8624) {
            params.type = 8232;
            params.rightIcon = getResources().getDrawable(R.drawable.question_mark);
        } else {
            params.type = 40;
        }
        params.title = getHeaderTitle();
        params.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void onColorEvent(ColorEvent event) {
        super.onColorEvent(event);
        // Colors are refreshed on the header field, which setHeader may have replaced.
        header.refreshColors();
    }

    /**
     * 由子类提供创建和维护Fragment
     */
    public abstract void createFragments(ArrayList<Fragment> fragments);

    /**
     * 获取Tab标题集的资源ID（字符串数组）
     */
    public abstract int getTabsArrayId();

    /**
     * 获取头部标题
     */
    public abstract String getHeaderTitle();
}
