/*
 * Shows a four-tab pager whose pages depend on a menu type that must be set from outside before
 * onActivityCreated() runs. onCreateView inflates the layout through a themed inflater.
 * onActivityCreated attaches a custom FragmentPagerAdapter on the child fragment manager, then
 * initFragments fills the fragments array. It reuses pages the manager restored under tags built
 * from pager id, position and menu type, and builds the rest in createFragment. The adapter reads
 * that array for its count and items. refresh, onShow, onHide and changeColor each forward only to
 * the page at the pager's current item.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.SelfStockMoreListFragment;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.TabPageIndicatorNew;
import com.android.dazhihui.ui.widget.TabTitleProvider;
import com.android.dazhihui.R;

/**
 * 自选，沪深，行业，概念的父界面
 */
public class SelfStockMoneyParentFragment extends BaseFragment{
	
	// 视图文件
	
	private View rootView;
	private MyViewPager viewPager;   // ViewPager
	private TabPageIndicatorNew tabIndicator;
	
	// Adapter
	
	private SelfStockMoneyPagerAdapter pagerAdapter;
	
	// 各个Fragment
	
	private BaseFragment[] fragments;
	
	/**
	 * Child fragment manager, assigned in onActivityCreated; initFragments searches it for
	 * restored pages by tag.
	 */
	private FragmentManager fragmentManager;
	private static final String[] TAB_TITLES = { "自选", "沪深", "行业", "概念" };
	
	/**
	 * Tab that initFragments moves the pager to when it differs from the current item and lies in
	 * 0..fragments.length-1.
	 */
	private int savedPosition = 0;
	/**
	 * Picks the set of child pages in createFragment (1002, 1003 or 1004) and is part of every
	 * page tag. It must be set before onActivityCreated() runs, or every tab gets a null page.
	 */
	private int firstMenuType = 0;
	
	/**
	 * Last position reported by the page-change listener added in initFragments.
	 */
	private int currentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment re-created with its activity keeps its menu type, and so the tags of its pages.
		if (savedInstanceState != null) {
			firstMenuType = savedInstanceState.getInt("firstMenuType", firstMenuType);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("firstMenuType", firstMenuType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 这里要套用一下这个样式
		Context context = new ContextThemeWrapper(getActivity(),
				R.style.MarketPageIndicator);
		// 重新拿到一个LayoutInflater的实例
		LayoutInflater customInflater = inflater.cloneInContext(context);
		rootView = customInflater.inflate(R.layout.money_parent_layout, container, false);
		viewPager = (MyViewPager) rootView.findViewById(R.id.market_pager);
		viewPager.setIsCanScroll(false);
		tabIndicator = (TabPageIndicatorNew) rootView.findViewById(R.id.market_tab);
		tabIndicator.setTabDisplayNumber(4);
		// Runs after rootView and tabIndicator exist, so the background and indicator match the
		// current colorEvent; fragments is still null here, so no page is recolored.
		changeColor(this.colorEvent);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fragmentManager = getChildFragmentManager();
		// Setting the adapter before initFragments is harmless because getCount() reports 0 while
		// fragments is null.
		pagerAdapter = new SelfStockMoneyPagerAdapter(fragmentManager);
		viewPager.setAdapter(pagerAdapter);
		// With four tabs, a limit of 4 keeps every page attached once created.
		viewPager.setOffscreenPageLimit(4); // 设置缓存页面数在Tab布局下等于切换按钮数
		tabIndicator.setViewPagerScrollSmooth(false);
		tabIndicator.setViewPager(viewPager);
		// The array outlives a re-created view of the same fragment instance, so pages are built
		// only once per instance.
		if(fragments == null){
			initFragments();
		}
	}
	
	private void initFragments() {
		// No pages are built while fragmentManager.isDestroyed() is true or the activity is missing or
		// finishing. fragments then stays null.
		if (fragmentManager != null && fragmentManager.isDestroyed()) {
			return;
		}
		if (getActivity()== null ||  getActivity().isFinishing()) {
			return;
		}
		// One slot per title, so four slots.
		fragments = new BaseFragment[TAB_TITLES.length];
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i] == null) {
				System.out.println("zhangsan---mFirstMenuType = " + firstMenuType);
				// A page that the fragment manager restored under its tag is the one the pager shows.
				fragments[i] = (BaseFragment) fragmentManager.findFragmentByTag(
						pagerAdapter.makeFragmentTag(viewPager.getId(), i, firstMenuType));
				if (fragments[i] == null) {
					// createFragment returns null for a menu type other than 1002, 1003 or 1004,
					// leaving the slot null; instantiateItem then returns null for that page.
					fragments[i] = createFragment(firstMenuType, i);
				}
			}
		}

		if (pagerAdapter != null) {
			// Added once per successful initFragments call.
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {					
				}
				
				@Override
				public void onPageSelected(int position) {
					currentPage = position;
				}
			});
		}

		if (pagerAdapter != null) {
			// getCount() now reports four pages; since getItemPosition returns POSITION_NONE,
			// every page is instantiated again and found by its tag.
			pagerAdapter.notifyDataSetChanged();
		}
		viewPager.requestLayout();
		viewPager.postInvalidate();
		if (tabIndicator != null) {
			tabIndicator.notifyDataSetChanged();
		}
		if (savedPosition != viewPager.getCurrentItem()
				&& fragments != null && savedPosition >= 0
				&& savedPosition < fragments.length) {
			viewPager.setCurrentItem(savedPosition, false);
		}
	
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	
	}

	@Override
	public void refresh() {
		super.refresh();
		if (viewPager != null && pagerAdapter != null && fragments != null) {
			int position = viewPager.getCurrentItem();
			if (position >= 0 && position < fragments.length) {
				// The cast requires each page to be a MarketBaseFragment; a null slot or another
				// type fails here.
				MarketBaseFragment fragment = (MarketBaseFragment) fragments[position];					
				fragment.refresh(false);				
			}
		}
	}

	@Override
	public void onHide() {			
		super.onHide();
		if(viewPager != null && fragments != null){
			int position = viewPager.getCurrentItem();
			if(position >= 0 && position < fragments.length && fragments[position] != null){
				 fragments[position].onHide();
			}
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		if(viewPager != null && fragments != null){
			int position = viewPager.getCurrentItem();
			if(position >= 0 && position < fragments.length && fragments[position] != null){
				 fragments[position].onShow();
			}
		}	
	}

	@Override
	public void changeColor(ColorEvent event) {
		super.changeColor(event);
		if(event != null && getActivity() != null){
			if(tabIndicator != null) tabIndicator.changeColor();
			// Only BLACK and WHITE set colorEvent and the root background; the indicator is
			// recolored for any non-null event.
			switch(event){
			case BLACK:
				this.colorEvent = ColorEvent.BLACK;
				if(rootView != null){
					rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg));
				}
				break;
			case WHITE:
				this.colorEvent = ColorEvent.WHITE;
				if(rootView != null){
					rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
				}
				break;
			}
			// Only the page at the current item receives the color change.
			if(viewPager != null && fragments != null){
				int position = viewPager.getCurrentItem();
				if(position >= 0 && position < fragments.length && fragments[position] != null){
					fragments[position].changeColor(event);
					if(fragments[position] instanceof AdvertBaseFragment){
						if(fragments[position].isVisible()){
							
						}
					}
				}
			}
		} 
	}

	/**
	 * Tab 0 is a SelfStockMoreListFragment whose pageType follows the type (1002→101, 1003→106,
	 * 1004→107). Tabs 1-3 get a bundle with a MarketVo naming the tab's market and
	 * plate_list_sequence 1, handed to the second-level fragment for that type. For example, type
	 * 1004 with tab 2 gives a ZijinSecondPlateFragment for "行业板块". Any other type or tab returns
	 * null.
	 */
	private BaseFragment createFragment(int type, int tabIndex){
		BaseFragment fragment = null;
		Bundle args = null;
		if (type == 1002) {
			switch (tabIndex) {
			case 0:
				fragment = new SelfStockMoreListFragment();
				((SelfStockMoreListFragment) fragment).pageType = 101;   // 标识：每个界面唯一的id
				
				break;

			case 1:
				args = new Bundle();
				args.putParcelable("market_vo", new MarketVo(
						"沪深A股", false, false, -100));
				args.putInt("plate_list_sequence", 1);
				
				fragment = StockSecondFragment.newInstance(args);
				
				break;

			case 2:
				args = new Bundle();
				args.putParcelable("market_vo", new MarketVo("行业板块", false, false, -100));
				args.putInt("plate_list_sequence", 1);
				
				fragment = StockSecondFragment.newInstance(args);
				
				break;

			case 3:
				args = new Bundle();
				args.putParcelable("market_vo", new MarketVo("概念板块", false, false, -100));
				args.putInt("plate_list_sequence", 1);
				
				fragment = StockSecondFragment.newInstance(args);

				break;
			}
		}else if (type == 1003) {
			switch (tabIndex) {
			case 0:
				fragment = new SelfStockMoreListFragment();
				((SelfStockMoreListFragment) fragment).pageType = 106;   // 标识：每个界面唯一的id
				
				break;

			case 1:
				args = new Bundle();
				args.putParcelable("market_vo", new MarketVo(
						"沪深A股", false, false, -100));
				args.putInt("plate_list_sequence", 1);
				
				fragment = DDESecondFragment.newInstance(args);
				
				break;

			case 2:
				args = new Bundle();
				args.putParcelable("market_vo", new MarketVo("行业板块", false, false, -100));
				args.putInt("plate_list_sequence", 1);
				
				fragment = DDESecondFragment.newInstance(args);
				
				break;

			case 3:
				args = new Bundle();
				args.putParcelable("market_vo", new MarketVo("概念板块", false, false, -100));
				args.putInt("plate_list_sequence", 1);
				
				fragment = DDESecondFragment.newInstance(args);
				
				break;
			}
		
		}else if (type == 1004) {
			switch (tabIndex) {
			case 0:
				fragment = new SelfStockMoreListFragment();
				((SelfStockMoreListFragment) fragment).pageType = 107;   // 标识：每个界面唯一的id
				
				break;

			case 1:
				args = new Bundle();
				args.putParcelable("market_vo", new MarketVo(
						"沪深A股", false, false, -100));
				args.putInt("plate_list_sequence", 1);
				// Only this page gets the extra type key.
				args.putInt(ZiJinSecondFragment.KEY_TYPE, ZiJinSecondFragment.TYPE_STOCK);
				
				fragment = ZiJinSecondFragment.newInstance(args);
				
				break;

			case 2:
				args = new Bundle();
				args.putParcelable("market_vo", new MarketVo("行业板块", false, false, -100));
				args.putInt("plate_list_sequence", 1);
				
				fragment = ZijinSecondPlateFragment.newInstance(args);
				
				break;

			case 3:
				args = new Bundle();
				args.putParcelable("market_vo", new MarketVo("概念板块", false, false, -100));
				args.putInt("plate_list_sequence", 1);
				
				fragment = ZijinSecondPlateFragment.newInstance(args);
				
				break;
			}
			
		}
		return fragment;
	}
	
	/**
	 * Replaces FragmentPagerAdapter's item handling, so that each page tag carries the menu type
	 * and this class manages its own transaction.
	 */
	private class SelfStockMoneyPagerAdapter extends FragmentPagerAdapter implements TabTitleProvider {

		/**
		 * Open between instantiateItem or destroyItem and the next finishUpdate.
		 */
		private FragmentTransaction transaction = null;
		/**
		 * Page last passed to setPrimaryItem; it is the only page with menu visibility and
		 * user-visible hint true.
		 */
		private Fragment currentFragment = null;
		private FragmentManager fragmentManager;

		public SelfStockMoneyPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentManager = fm;
		}
		
		@Override
		public Fragment getItem(int position) {
			// This fails if fragments is not built yet; getCount() reports 0 pages until then.
			return fragments[position];
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Opened lazily and shared by every page added in this pass. finishUpdate(ViewGroup) commits it
			// and clears it.
			if (transaction == null) {
				transaction = fragmentManager.beginTransaction();
			}

			if (transaction == null) {
				return null;
			}
			// Equals the position, so tab 2 under menu type 1004 is tagged
			// "android:zijin:switcher:<pager id>:2:1004".
			final long itemId = getItemId(position);

			// Do we already have this fragment?
			final String name = makeFragmentTag(container.getId(), itemId, firstMenuType);
			Fragment fragment = fragmentManager.findFragmentByTag(name);
			// A page already in the manager is returned as it is, without being added again.
			if (fragment == null) {
				fragment = getItem(position);
				if (fragment == null) {
					return null;
				}
				transaction.add(container.getId(), fragment, makeFragmentTag(
						container.getId(), itemId, firstMenuType));
			}

			// Pages other than the selected one start with both flags false. setPrimaryItem(ViewGroup, int,
			// Object) sets them true on selection.
			if (fragment != currentFragment) {
				fragment.setMenuVisibility(false);
				fragment.setUserVisibleHint(false);
			}

			return fragment;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only makes sure a transaction is open; nothing is detached or removed, so the page
			// stays in the manager under its tag.
			if (transaction == null) {
				transaction = fragmentManager.beginTransaction();
			}

		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Fragment fragment = (Fragment) object;
			// Moves both visibility flags from the previous primary page to the new one; passing
			// the same page again changes nothing.
			if (fragment != currentFragment) {
				if (currentFragment != null) {
					currentFragment.setMenuVisibility(false);
					currentFragment.setUserVisibleHint(false);
				}
				if (fragment != null) {
					fragment.setMenuVisibility(true);
					fragment.setUserVisibleHint(true);
				}
				currentFragment = fragment;
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (transaction != null) {
				// The commit is followed by executePendingTransactions so added pages are
				// attached, and have views, before the pager matches views to pages.
				transaction.commit();
				transaction = null;
				fragmentManager.executePendingTransactions();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches when the fragment's getView() is that same view; null never matches.
			return object != null
					&& ((Fragment) object).getView() == view;
		}

		@Override
		public Parcelable saveState() {
			// The adapter keeps no state of its own, and restoreState ignores its input; restored
			// pages are found again through their tags.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Includes the menu type, so that pages of different menu types never share a tag.
		 */
		private String makeFragmentTag(int viewId, long id, int firstMenuType) {
			return "android:zijin:switcher:" + viewId + ":" + id + ":" + firstMenuType;
		}

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// Makes every notifyDataSetChanged() treat all pages as gone, so they are instantiated
			// again.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions outside 0..3 get an empty title.
			if (TAB_TITLES == null || TAB_TITLES.length == 0 || position < 0
					|| position >= TAB_TITLES.length) {
				return "";
			}
			return TAB_TITLES[position];
		}

		@Override
		public int getTabIconId(int position) {
			// Both branches leave itemId at 0, so every position returns 0.
			int itemId = 0;
			if (fragments == null) {
			} else if (position == fragments.length - 1) {
			}

			return itemId;
		}
	}
	
	/**
	 * 设置所属的一级菜单类型
	 * @param firstMenuType
	 */
	public void setFirstMenuType(int firstMenuType){
		this.firstMenuType = firstMenuType;
	}	

}
