/*
 * Hosts one SelfStockMoneyParentFragment per mode 1002, 1003 and 1004 in R.id.frame, and switches
 * between them by hiding and showing rather than replacing. init takes the mode from the intent,
 * defaulting to 1004, or from saved state, then shows that tab and checks it on the indicator.
 * Each fragment is kept under the tag from tabTag(id), so returning to a tab reuses its fragment.
 * Id 1001 refreshes the shown fragment instead of switching.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.widget.TabIndicatorLayout;
import com.android.dazhihui.R;

/**
 * 自选，沪深，概念，行业的 更多列表的父界面
 */
public class SelfStockMoreListScreen extends BaseActivity implements TabIndicatorLayout.TabCheckedListener {

    private TabIndicatorLayout tabIndicator;
    private View rootView;

    /**
     * Id of the tab being shown and the key to its fragment's tag; switchTab updates it after its
     * transactions.
     */
    private int currentMode;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.self_stock_money_activity);
        tabIndicator = (TabIndicatorLayout) findViewById(R.id.tab_indicator);
        rootView = findViewById(R.id.root);

        tabIndicator.setOnCheckedChangeListener(this);
        Intent intent = getIntent();
        currentMode = 1004;  // 设置一个默认选择的tab
        if (intent != null) {
            currentMode = intent.getIntExtra("mode", 1004);
        }
        // A screen re-created after a rotation shows the tab that was shown, not the intent's.
        if (savedInstanceState != null) {
            currentMode = savedInstanceState.getInt("mode", currentMode);
        }
        // Here currentMode equals the target id, so both lookups in switchTab find the same
        // fragment. On first start neither exists and it is added; after re-creation the restored
        // fragment is shown.
        onTabChecked(currentMode);
        tabIndicator.check(currentMode);
        onColorEvent(colorEvent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", currentMode);
    }

    @Override
    protected void onColorEvent(ColorEvent event) {
        super.onColorEvent(event);
        if (event != null) {
            switch (event) {
                case BLACK:
                    if (tabIndicator != null) {
                        tabIndicator.changeColor(event);
                    }
                    break;

                case WHITE:
                    if (tabIndicator != null) {
                        tabIndicator.changeColor(event);
                    }
                    break;
            }
        }
    }

    @Override
    public void onTabChecked(int id) {

        // Ids outside 1001-1004 do nothing.
        switch (id) {
            // 1001 does not switch tabs. It refreshes the parent fragment stored under the current
            // tag when its isVisible() is true.
            case 1001: {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabTag(currentMode));
                if (fragment != null && fragment.isVisible()) {
                    ((SelfStockMoneyParentFragment) fragment).refresh();
                }
                break;
            }
            case 1002:
                switchTab(id, true);
                break;
            case 1003:
                switchTab(id, true);
                break;
            case 1004:
                switchTab(id, true);
                break;
        }
    }

    private void switchTab(int id, boolean show) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentByTag(tabTag(currentMode));
        Fragment toSwitch = fragmentManager.findFragmentByTag(tabTag(id));
        // The current tab's fragment is hidden only when its isVisible() is true, before the target is
        // shown or added.
        if (current != null && current.isVisible()) {
            // commit() only schedules the hide, so onHide() runs before the fragment is actually
            // hidden.
            fragmentManager.beginTransaction().hide(current).commit();
            if (current instanceof BaseFragment) {
                ((BaseFragment) current).onHide();
            }
        }
        if (toSwitch != null) {
            if (show) {
                fragmentManager.beginTransaction().show(toSwitch).commit();
                if (toSwitch instanceof BaseFragment) {
                    ((BaseFragment) toSwitch).onShow();
                }
            } else {
                fragmentManager.beginTransaction().hide(toSwitch).commit();
                if (toSwitch instanceof BaseFragment) {
                    ((BaseFragment) toSwitch).onHide();
                }
            }
        } else {
            // With no existing fragment, a hide request does nothing; a show request creates and
            // adds the fragment, and its own lifecycle takes the place of an onShow() call.
            if (show) {
                Fragment fragment = createFragment(id);
                fragmentManager.beginTransaction().add(R.id.frame, fragment, tabTag(id))
                        .commit();
            }
        }
        // Set on every path, including a hide request for a tab that has no fragment.
        currentMode = id;
    }

    private String tabTag(int id) {
        // For example, mode 1003 gives "dzh:ZiJinTab2:1003".
        return "dzh:ZiJinTab2:" + id;
    }

    /**
     * Sets the menu type before the fragment is added, as the fragment needs it by
     * onActivityCreated. Ids other than 1002-1004 give null.
     */
    private Fragment createFragment(int id) {
        Fragment fragment = null;
        switch (id) {
            case 1002:
                fragment = new SelfStockMoneyParentFragment();
                ((SelfStockMoneyParentFragment) fragment).setFirstMenuType(id);
                break;
            case 1003:
                fragment = new SelfStockMoneyParentFragment();
                ((SelfStockMoneyParentFragment) fragment).setFirstMenuType(id);
                break;
            case 1004:
                fragment = new SelfStockMoneyParentFragment();
                ((SelfStockMoneyParentFragment) fragment).setFirstMenuType(id);
                break;
        }
        return fragment;

    }

}
