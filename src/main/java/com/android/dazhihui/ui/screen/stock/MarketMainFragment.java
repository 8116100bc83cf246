/*
 * Hosts the market page: a header with tabs, plus one child fragment per tab, each stored under a
 * tag built from its tab position. Tab 0 is created and added when the activity is ready. Other
 * tabs are created the first time they are checked, and after that they are shown or hidden rather
 * than replaced. Resume, pause and colour changes are forwarded by hand to the child at the
 * current position. Plate-type request codes and sub-tab selections that arrive before the target
 * child exists are kept in pending fields and applied once that child is added or checked.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.screen.stock.market.MarketThreeBanFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

import java.util.Arrays;

public class MarketMainFragment extends BaseFragment implements DzhHeader.TabCheckedListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderCallback {

    private static final String[] TAB_TITLES = new String[]{"股票", "新三板"};
    private DzhHeader header;
    /**
     * Set by handleRequestCode while no children exist yet, and consumed by onActivityCreated
     * together with pendingPlateType.
     */
    private boolean pendingPlateMode;
    private int currentTab;
    /**
     * A value of -1 means no sub-tab is waiting. Otherwise it holds a sub-tab index from selectTab
     * that is still to be applied to a child.
     */
    private int pendingSubTab = -1;
    /**
     * Stays null until onActivityCreated runs, so handleRequestCode treats null as meaning the
     * children have not been created yet.
     */
    FragmentManager fragmentManager = null;
    private int pendingPlateType = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with the MarketPageIndicator theme so the inflated layout picks
        // up that style.
        LayoutInflater inflaterWrapper = inflater.cloneInContext(new ContextThemeWrapper(this.getActivity(), R.style.MarketPageIndicator));
        View view = inflaterWrapper.inflate(R.layout.market_main_layout, container, false);
        header = (DzhHeader) view.findViewById(R.id.main_header);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setHasOptionsMenu(true);
        Arrays.asList(TAB_TITLES);
        header.setup(this.getActivity(), this);
        fragmentManager = getChildFragmentManager();
        // Only tab 0 is built here; the other tabs are built lazily in onTabChecked.
        Fragment fragment = this.createFragment(0);
        if (pendingPlateMode) {
            // The plate arguments are attached only to a MarketStockFragment. If the child is any
            // other type, the pending flag stays set.
            if (fragment instanceof MarketStockFragment) {
                pendingPlateMode = false;
                Bundle args = new Bundle();
                args.putBoolean("plateOrHS", true);
                args.putInt("plateOrHSType", pendingPlateType);
                fragment.setArguments(args);
                pendingPlateType = -1;
            }
        }
        fragmentManager.beginTransaction().add(R.id.fragmentContent, fragment, this.tabTag(0)).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (header != null) {
            header.refreshColors();
            // The child is located through the header's current position, while changeColor uses
            // currentTab instead.
            Fragment fragment = fragmentManager.findFragmentByTag(this.tabTag(header.getCurrentPostion()));
            if (null != fragment) {
                ((BaseFragment) fragment).onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != header) {
            int position = header.getCurrentPostion();
            Fragment fragment = fragmentManager.findFragmentByTag(this.tabTag(position));
            if (null != fragment) {
                ((BaseFragment) fragment).onPause();
            }
        }
    }

    @Override
    public void changeColor(ColorEvent event) {
        if (header != null) {
            header.refreshColors();
            Fragment fragment = fragmentManager.findFragmentByTag(this.tabTag(this.currentTab));
            if (fragment != null && fragment instanceof BaseFragment && fragment.isAdded()) {
                ((BaseFragment) fragment).changeColor(event);
            }
        }
    }

    /**
     * Returns null for any position other than 0 or 1, and the callers add whatever comes back
     * without checking it.
     */
    private Fragment createFragment(int pos) {
        BaseFragment fragment = null;
        switch (pos) {
            case 0:
                fragment = new MarketStockFragment();
                break;
            case 1:
                fragment = new MarketThreeBanFragment();
                break;
        }
        return fragment;
    }

    private String tabTag(int position) {
        return "dzh:Tab:" + position;
    }

    @Override
    public void onTabChecked(CompoundButton button, int position, boolean checked) {
        // A tag lookup that finds nothing means this tab has never been opened, so the else branch
        // creates it.
        Fragment fragment = fragmentManager.findFragmentByTag(this.tabTag(position));
        if (fragment != null) {
            if (checked) {
                fragmentManager.beginTransaction().show(fragment).commit();
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onResume();
                    // The pending sub-tab is applied only when this position matches the one
                    // stored by selectTab. It is then reset to -1 so it is applied just once.
                    if (this.currentTab == position && this.pendingSubTab != -1) {
                        ((BaseFragment) fragment).selectTab(this.pendingSubTab, 0);
                        this.pendingSubTab = -1;
                    }
                }

                this.currentTab = position;
            } else {
                fragmentManager.beginTransaction().hide(fragment).commit();
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onPause();
                }
            }
        } else if (checked) {
            // The first check of a tab creates its child under the same tag that later lookups
            // use.
            fragment = this.createFragment(position);
            fragmentManager.beginTransaction().add(R.id.fragmentContent, fragment, this.tabTag(position)).commit();
            if (this.currentTab == position && this.pendingSubTab != -1) {
                ((BaseFragment) fragment).selectTab(this.pendingSubTab, 0);
                this.pendingSubTab = -1;
            }

            this.currentTab = position;
        }

    }

    @Override
    public void handleRequestCode(int requestCode) {
        // Before the child fragments exist, remember the requested plate type for later
        if (requestCode == 2455 || requestCode == 2456) {
            if (fragmentManager == null) {
                if (requestCode == 2455) {
                    pendingPlateType = 1;
                } else if (requestCode == 2456) {
                    pendingPlateType = 0;
                }

                pendingPlateMode = true;
            }
        }

        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(tabTag(0));
            if (fragment != null) {
                ((BaseFragment) fragment).handleRequestCode(requestCode);
            }
        }
    }

    @Override
    public void selectTab(int positon, int subPostion) {
        // A selection is ignored unless both indices are set (neither is -1).
        if (positon != -1 && subPostion != -1) {
            // Both values are stored before the header changes tab, so onTabChecked for this
            // position can apply the sub-tab. If the header is null, the values wait for a later
            // tab check.
            this.currentTab = positon;
            this.pendingSubTab = subPostion;
            if (header != null) {
                header.changeTab(positon, subPostion);
            }
        }

    }

    @Override
    public void initHeader(Context context, DzhHeader.HeaderParams params) {
        params.type = 8228;
        params.rightIcon = context.getResources().getDrawable(R.drawable.icon_search);
        params.title = getResources().getString(R.string.hangqing_page);
        // Assigning this as the listener routes header clicks to onHeaderClick.
        params.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onHeaderClick(View v) {
        // The view's tag must be an Integer. Tag 0 switches MainScreen to its first tab and tag 3
        // opens the stock search screen; other tags do nothing, but the click is still reported as
        // handled.
        switch ((Integer) v.getTag()) {
            case 0:
                ((MainScreen) this.getActivity()).selectTab(0);
                break;
            case 3:
                this.startActivity(new Intent(this.getActivity(), SearchStockScreen.class));
                break;
        }

        return true;
    }
}
