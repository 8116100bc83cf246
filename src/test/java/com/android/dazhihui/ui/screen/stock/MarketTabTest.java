/*
 * Exercises the market tab of MainScreen and the watchlist's list screen through the real view
 * tree. Tabs are reached by clicking the bottom RadioGroup. Child pages are found in fragment
 * managers by tag: dzh:Tab:n for market pages and dzh:ZiJinTab2:mode for the list screen's parent
 * fragments. Sub-pages come from the ViewPager's adapter. Robolectric only records a started
 * activity, so the intent is read from the launching screen's shadow and the activity is built by
 * hand. The main looper is idled after clicks so that fragment transactions have run before
 * anything is checked.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.StandIns;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketThreeBanFragment;
import com.android.dazhihui.ui.screen.stock.market.SelfStockMoreListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// The market tab (MarketMainFragment) and the watchlist tab's list screen (SelfStockMoreListScreen).
@RunWith(RobolectricTestRunner.class)
public class MarketTabTest
{
  @Rule
  public StandIns standIns = new StandIns();
  
  static void idle()
  {
    // Runs every task already queued on the main looper; fragment commits and click follow-ups
    // only take effect after this.
    shadowOf(Looper.getMainLooper()).idle();
  }
  
  // MainScreen on the given bottom tab (0 home, 1 watchlist, 2 market).
  static MainScreen mainScreen(int tab)
  {
    // Without an intent the activity starts on its default tab; the click below then moves it to
    // the asked one.
    MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
    ((RadioGroup)screen.findViewById(R.id.main_container_tabs)).getChildAt(tab).performClick();
    idle();
    return screen;
  }
  
  private static MarketMainFragment market(MainScreen screen)
  {
    // The current fragment is cast to MarketMainFragment, so this helper is only valid after
    // mainScreen(2).
    return (MarketMainFragment)screen.getMainContainer().getTabManager().getCurrentFragment();
  }
  
  private static String text(Fragment page)
  {
    // The pages checked here have a TextView as their root view, and the assertions compare its
    // leading text.
    return ((TextView)page.getView()).getText().toString();
  }
  
  @Test
  public void marketTabSwitchesBetweenStocksAndThirdBoard()
  {
    MarketMainFragment market = market(mainScreen(2));
    FragmentManager pages = market.getChildFragmentManager();
    // The stock page is tab 0 and is added at start, so it can be found by tag without any click.
    assertTrue(text(pages.findFragmentByTag("dzh:Tab:0")).startsWith("股票"));
    
    ((RadioGroup)market.getView().findViewById(R.id.dzh_header_tabs)).getChildAt(1).performClick();
    idle();
    // Tab 1 is looked up only after its click. It must be the third-board fragment and visible,
    // while tab 0 stays added but hidden rather than removed.
    Fragment thirdBoard = pages.findFragmentByTag("dzh:Tab:1");
    assertTrue(thirdBoard instanceof MarketThreeBanFragment && thirdBoard.isVisible());
    assertTrue(text(thirdBoard).startsWith("新三板"));
    assertTrue(pages.findFragmentByTag("dzh:Tab:0").isHidden());
  }
  
  @Test
  public void searchButtonOpensStockSearch()
  {
    MainScreen screen = mainScreen(2);
    // dzh_header_right in the market fragment's header is the search button.
    market(screen).getView().findViewById(R.id.dzh_header_right).performClick();
    Intent started = shadowOf(screen).getNextStartedActivity();
    assertEquals(SearchStockScreen.class.getName(), started.getComponent().getClassName());
  }
  
  @Test
  public void plateJumpReachesTheStockTabAndSelectTabSwitchesTabs()
  {
    MainScreen screen = mainScreen(0);
    // A fresh fragment is used, instead of the tab's own, so that it can receive a request before
    // it is attached.
    MarketMainFragment market = new MarketMainFragment();
    // asked for before the page is shown: kept for the stock tab
    market.handleRequestCode(2455);
    // commitNow attaches the fragment synchronously; the idle that follows lets its child pages be
    // created.
    screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, market).commitNow();
    idle();
    // The kept request reaches the stock page only through its arguments bundle, so the check
    // reads getArguments and not the page's view.
    Bundle args = market.getChildFragmentManager().findFragmentByTag("dzh:Tab:0").getArguments();
    assertTrue(args.getBoolean("plateOrHS"));
    assertEquals(1, args.getInt("plateOrHSType"));
    
    // selectTab switches the visible child page to the tab given as the first argument, once the
    // looper has idled.
    market.selectTab(1, 0);
    idle();
    assertTrue(market.getChildFragmentManager().findFragmentByTag("dzh:Tab:1").isVisible());
  }
  
  @Test
  public void webPageTabReloadsWhenShown()
  {
    MainScreen screen = mainScreen(0);
    // MarketBrowserFragment takes its address from the nexturl argument and loads it when its view
    // is created.
    Bundle args = new Bundle();
    args.putString("nexturl", "http://127.0.0.1/page");
    BaseFragment page = (BaseFragment)MarketBrowserFragment.newInstance(args);
    screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    // The fragment's root view is the WebView itself.
    WebView web = (WebView)page.getView();
    assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
    // Calling onShow directly must reload the page, so the shadow's reload counter goes from 0 to
    // 1.
    page.onShow();
    assertEquals(1, shadowOf(web).getReloadInvocations());
  }
  
  // The watchlist tab's entry (0 行情 1002, 1 DDE 1003, 2 资金 1004) opens the list screen.
  private static SelfStockMoreListScreen openList(int entry)
  {
    // Bottom tab 1 is the watchlist. Its fragment's root is a ViewGroup whose children are the
    // entries, in the order given above.
    MainScreen screen = mainScreen(1);
    ViewGroup entries = (ViewGroup)screen.getMainContainer().getTabManager().getCurrentFragment().getView();
    entries.getChildAt(entry).performClick();
    Intent started = shadowOf(screen).getNextStartedActivity();
    // Building from the recorded intent passes along the entry's mode extra, which decides the
    // parent fragment that is shown.
    SelfStockMoreListScreen list = Robolectric.buildActivity(SelfStockMoreListScreen.class, started).setup().get();
    idle();
    return list;
  }
  
  private static SelfStockMoneyParentFragment parent(SelfStockMoreListScreen list, int mode)
  {
    // Each mode has its own parent fragment, tagged with the prefix plus the mode number; mode
    // 1003, for example, gives dzh:ZiJinTab2:1003.
    return (SelfStockMoneyParentFragment)list.getSupportFragmentManager().findFragmentByTag("dzh:ZiJinTab2:" + mode);
  }
  
  private static Fragment page(SelfStockMoneyParentFragment parent, int position)
  {
    // getItem is the adapter's own method. These tests rely on it returning the page the pager
    // holds, since some of them read or change that page's view.
    return ((FragmentPagerAdapter)((android.support.v4.view.ViewPager)parent.getView().findViewById(R.id.market_pager))
        .getAdapter()).getItem(position);
  }
  
  @Test
  public void watchlistEntryOpensTheListScreenInItsMode()
  {
    SelfStockMoreListScreen list = openList(0);
    SelfStockMoneyParentFragment parent = parent(list, 1002);
    assertTrue(parent.isVisible());
    // In this mode page 0 is the watchlist list with pageType 101. Pages 1 to 3 are market lists,
    // told apart by the name in their market_vo argument.
    assertEquals(101, ((SelfStockMoreListFragment)page(parent, 0)).pageType);
    String[] markets = { "沪深A股", "行业板块", "概念板块" };
    // i runs from 1 to 3 and markets[i - 1] gives page i its expected name; page 2, for example,
    // is matched with the second name.
    for (int i = 1; i < 4; i++)
    {
      assertTrue(page(parent, i) instanceof StockSecondFragment);
      assertEquals(markets[i - 1], ((MarketVo)page(parent, i).getArguments().getParcelable("market_vo")).name);
    }
  }
  
  @Test
  public void modeTabsAndSubPagesSwitch()
  {
    SelfStockMoreListScreen list = openList(2);
    // Entry 2 opened mode 1004. Clicking the view whose id is 1003 brings up that mode's parent
    // fragment and must hide the 1004 one.
    list.findViewById(1003).performClick();
    idle();
    SelfStockMoneyParentFragment dde = parent(list, 1003);
    assertTrue(dde.isVisible() && parent(list, 1004).isHidden());
    // Page 0 carries pageType 106 in this mode.
    assertEquals(106, ((SelfStockMoreListFragment)page(dde, 0)).pageType);
    
    // The first child of market_tab holds the sub-tab buttons, so child 2 of it selects pager page
    // 2.
    ViewGroup subTabs = (ViewGroup)((ViewGroup)dde.getView().findViewById(R.id.market_tab)).getChildAt(0);
    subTabs.getChildAt(2).performClick();
    idle();
    assertTrue(page(dde, 2) instanceof DDESecondFragment);
    assertTrue(text(page(dde, 2)).startsWith("行业板块"));
    assertEquals(2, ((android.support.v4.view.ViewPager)dde.getView().findViewById(R.id.market_pager)).getCurrentItem());
  }
  
  @Test
  public void refreshEntryReloadsTheVisibleList()
  {
    SelfStockMoreListScreen list = openList(1);
    Fragment shown = page(parent(list, 1003), 0);
    ((TextView)shown.getView()).setText("");
    // The text was blanked first. The check can therefore only pass if the click on id 1001
    // rewrote the text with the heading and update time.
    list.findViewById(1001).performClick();
    assertTrue(text(shown).startsWith("自选股\n更新时间 "));
  }
  
  @Test
  public void refreshReachesTheShownPageAfterTheListIsRecreated()
  {
    // The screen is started directly with mode 1004 rather than through the watchlist entry.
    Intent started = new Intent(RuntimeEnvironment.getApplication(), SelfStockMoreListScreen.class).putExtra("mode", 1004);
    ActivityController<SelfStockMoreListScreen> controller = Robolectric.buildActivity(SelfStockMoreListScreen.class, started).setup();
    // Switching to 1003 before recreate means the restored screen must bring back that choice,
    // with 1004 hidden.
    controller.get().findViewById(1003).performClick();
    // recreate destroys the activity and builds a new one from saved state, so every fragment is
    // looked up again on the new instance.
    SelfStockMoreListScreen list = controller.recreate().get();
    idle();
    Fragment shown = page(parent(list, 1003), 0);
    assertTrue(shown.isVisible() && parent(list, 1004).isHidden());
    ((TextView)shown.getView()).setText("");
    list.findViewById(1001).performClick();
    // The refresh must reach the page restored by the fragment manager after recreate.
    assertTrue(text(shown).startsWith("自选股\n更新时间 "));
  }
}
