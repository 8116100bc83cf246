/*
 * Covers the holdings screen, the security and reserved-information pages, the shareholder list
 * and the trading-rights screen under Robolectric, against the data seeded into the StandIns rule.
 * Screens are reached the way a user would get there: tapTradeMenu taps a label in MainScreen's
 * trade menu and hands back the start intent, and open checks that the intent names the expected
 * class before building it. Tests wait on StandIns.await for loaded data, and some change
 * standIns.seed or AppConfig's static positionStyle before a screen loads; the @After method puts
 * the style back. Dialog and row lookups go by visible text through find and dialogView.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.StandIns;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtEntrust;
import com.android.dazhihui.ui.delegate.screen.threetrade.OldThreeTradeEntrust;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.StockScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HoldingsAndAccountTest
{
  @Rule
  public StandIns standIns = new StandIns();
  
  @After
  public void tableStyle() throws Exception
  {
    // positionStyle is static, so a test that switches to the list style would otherwise carry it
    // into later tests.
    positionStyle(0);
  }
  
  private static void positionStyle(int style) throws Exception
  {
    // Writes AppConfig's static positionStyle by reflection; style 1 gives the list layout these
    // tests read from xc_listView, and 0 gives the table.
    Field field = AppConfig.class.getDeclaredField("positionStyle");
    field.setAccessible(true);
    field.set(null, style);
  }
  
  // The trade tab of MainScreen: once its login page is ready, logs in, taps the menu entry
  // labelled label and returns the screen it starts.
  private static Intent tapTradeMenu(int label)
  {
    MainScreen main = StandIns.tradeTab(0);
    ListView menu = (ListView)main.findViewById(R.id.trade_main_menu);
    // The menu exists only once the tab's login has finished, so items are compared only after it
    // shows.
    StandIns.await(() -> menu.isShown());
    for (int i = 0; i < menu.getCount(); i++)
    {
      // Labels are compared with the resource string in full; there is no break, so any entry
      // whose label matches is clicked.
      if (menu.getItemAtPosition(i).equals(main.getString(label))) {
        menu.performItemClick(null, i, i);
      }
    }
    // Returns null if no entry matched, and open then fails on the null intent.
    return shadowOf(main).getNextStartedActivity();
  }
  
  private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent)
  {
    // A menu entry that starts some other screen fails here, before anything is built from the
    // intent.
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(screen, intent).setup();
  }
  
  private static <T extends Activity> T fromMenu(Class<T> screen, int label)
  {
    return open(screen, tapTradeMenu(label)).get();
  }
  
  private static TradeCommonStock holdings()
  {
    TradeCommonStock screen = fromMenu(TradeCommonStock.class, R.string.trade_menu_holdings);
    assertEquals("持仓", text(screen, R.id.dzh_header_title));
    return screen;
  }
  
  private static TableLayoutGroup table(Activity screen)
  {
    TableLayoutGroup table = (TableLayoutGroup)screen.findViewById(R.id.ll_old_table);
    // Four rows is the seed's four positions; tests that add holdings wait for their own count.
    StandIns.await(() -> table.getDataModel().size() == 4);
    return table;
  }
  
  @Test
  public void capitalShowsOnePagePerCurrency()
  {
    TradeCommonStock screen = holdings();
    ViewFlow pages = (ViewFlow)screen.findViewById(R.id.xc_viewpage);
    // Waits on the first page's total capital, then reads the rest of that page at once, since it
    // is filled all together.
    StandIns.await(() -> "159,100.00".equals(text(pages.getChildAt(0), R.id.capital_text)));
    assertEquals("59,100.00", text(pages.getChildAt(0), R.id.value_text));
    assertEquals("2,100.00", text(pages.getChildAt(0), R.id.profit_text));
    assertEquals("95,000.00", text(pages.getChildAt(0), R.id.avaliable_text));
    assertEquals("95,000.00", text(pages.getChildAt(0), R.id.take_text));
    // The second currency page shows "--" for every value it has no data for.
    assertEquals("--", text(pages.getChildAt(1), R.id.capital_text));
    assertEquals("96,000.00", text(pages.getChildAt(2), R.id.capital_text));
    // Selecting the third page switches the currency label above the pages.
    pages.setSelection(2);
    assertEquals("港币账户", text(screen, R.id.moneyText));
  }
  
  @Test
  public void positionTableIsSortedByValueAndColouredByProfit()
  {
    TableLayoutGroup table = table(holdings());
    String[] names = new String[4];
    for (int i = 0; i < 4; i++) {
      names[i] = table.getDataModel().get(i).values[0];
    }
    // Rows come in descending order of the value column.
    assertEquals("腾讯控股,三板科技,浦发银行,平安银行", String.join(",", names));
    TableLayoutGroup.RowData pingAn = table.getDataModel().get(3);
    assertEquals("12300.00", pingAn.values[1]);
    assertEquals(Color.RED, pingAn.colors[0]);
    assertEquals(0xFF4691EE, table.getDataModel().get(2).colors[0]);
    assertEquals(Color.BLACK, table.getDataModel().get(0).colors[0]);
  }
  
  // Two holdings worth 10.40 and 10.90, the first without a market id, after the four of the seed.
  private void addCloseHoldings()
  {
    // Each entry is market id, code, name and value; the other fields are the same for both.
    String[][] holdings = { { "", "000002", "万科A", "10.40" }, { "2", "000858", "五粮液", "10.90" } };
    for (String[] holding : holdings)
    {
      Map<String, String> position = new HashMap<>();
      position.put("1019", "0200001");
      position.put("1021", holding[0]);
      position.put("1036", holding[1]);
      position.put("1037", holding[2]);
      position.put("1060", "1");
      position.put("FROZEN", "0");
      position.put("1062", "10.00");
      position.put("1181", holding[3]);
      // Changes the seed of the rule itself, so it must run before holdings() makes the screen
      // load.
      standIns.seed.customers.get(0).positions.add(position);
    }
  }
  
  @Test
  public void closeValuesSortAndAHoldingWithoutMarketIsBoughtOnTheCommonScreen()
  {
    addCloseHoldings();
    TradeCommonStock screen = holdings();
    TableLayoutGroup table = (TableLayoutGroup)screen.findViewById(R.id.ll_old_table);
    StandIns.await(() -> table.getDataModel().size() == 6);
    // 五粮液 at 10.90 must sort above 万科A at 10.40; both would tie if values were cut to whole
    // numbers.
    assertEquals("五粮液", table.getDataModel().get(4).values[0]);
    // Row 5 is 万科A, the holding without a market id.
    quickMenu(table, 5, R.id.tv_festbuy);
    assertEquals("买入", text(screen, R.id.dzh_header_title));
    // With no market id the buy opens on the common screen with the code alone and no account
    // line.
    assertEquals("证券代码：000002\n", text(screen, R.id.trade_common_text));
  }
  
  @Test
  public void positionListSortsValuesLessThanOneApart() throws Exception
  {
    positionStyle(1);
    addCloseHoldings();
    ListView list = (ListView)holdings().findViewById(R.id.xc_listView);
    StandIns.await(() -> list.getAdapter().getCount() == 6);
    // The list layout must order the two values less than one apart the same way as the table.
    assertEquals("五粮液", text(list.getAdapter().getView(4, null, list), R.id.xcData0name));
  }
  
  @Test
  public void positionListShowsRowsAndTradesFromAnExpandedRow() throws Exception
  {
    positionStyle(1);
    TradeCommonStock screen = holdings();
    ListView list = (ListView)screen.findViewById(R.id.xc_listView);
    StandIns.await(() -> list.getAdapter().getCount() == 4);
    View row = list.getAdapter().getView(3, null, list);
    assertEquals("平安银行", text(row, R.id.xcData0name));
    // The second value column of this row shows the profit as a percentage.
    assertEquals("17.14%", text(row, R.id.xcData1value2));
    assertEquals(Color.RED, ((TextView)row.findViewById(R.id.xcData0name)).getCurrentTextColor());
    // Tapping the row body expands it; getView is then called again with the old row as
    // convertView so the expanded state is bound onto it.
    row.findViewById(R.id.xc_list_content).performClick();
    row = list.getAdapter().getView(3, row, list);
    assertEquals(View.VISIBLE, row.findViewById(R.id.ll_festmenu).getVisibility());
    row.findViewById(R.id.tv_festsell).performClick();
    assertEquals("卖出", text(screen, R.id.dzh_header_title));
    // A sell from an expanded row passes both the code and the shareholder account.
    assertEquals("证券代码：000001\n股东账号：0200001\n", text(screen, R.id.trade_common_text));
  }
  
  @Test
  public void transferOpensTheTransferScreenAndReloadsOnReturn()
  {
    ActivityController<TradeCommonStock> controller = open(TradeCommonStock.class, tapTradeMenu(R.string.trade_menu_holdings));
    TradeCommonStock screen = controller.get();
    // Waits for the first load, so the refill checked below can only come from the resume.
    table(screen);
    View page = ((ViewFlow)screen.findViewById(R.id.xc_viewpage)).getChildAt(0);
    page.findViewById(R.id.transfer_button).performClick();
    assertEquals(TransferMenuNew.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    ((TextView)page.findViewById(R.id.capital_text)).setText("");
    controller.pause().resume();
    StandIns.await(() -> "159,100.00".equals(text(page, R.id.capital_text)));
  }
  
  // Taps a position row of the table and then a button of its quick menu.
  private static void quickMenu(TableLayoutGroup table, int row, int button)
  {
    // Finds the row by its name text and clicks the row view that holds that cell.
    View rowView = (View)find(table, table.getDataModel().get(row).values[0]).getParent();
    rowView.performClick();
    // The quick menu is the latest popup window shown anywhere in the application, so this relies
    // on no other popup appearing after the row click.
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
  }
  
  @Test
  public void quickTradeGoesByTheMarketOfThePosition()
  {
    TradeCommonStock screen = holdings();
    TableLayoutGroup table = table(screen);
    quickMenu(table, 0, R.id.tv_festsell);
    Intent hk = shadowOf(screen).getNextStartedActivity();
    assertEquals(GgtEntrust.class.getName(), hk.getComponent().getClassName());
    // The Hong Kong holding goes to GgtEntrust with its code, shareholder account and order type
    // as extras.
    assertEquals("00700", hk.getStringExtra("codes"));
    assertEquals("A100001", hk.getStringExtra("saccount"));
    assertEquals(1, hk.getIntExtra("type", -1));
    assertEquals(0, hk.getIntExtra("sh_sz_type", -1));
    
    quickMenu(table, 1, R.id.tv_festbuy);
    // A three-board holding first opens a list popup; its first item sends the limit buy order
    // screen.
    ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
    Intent third = shadowOf(screen).getNextStartedActivity();
    assertEquals(OldThreeTradeEntrust.class.getName(), third.getComponent().getClassName());
    assertEquals("限价买入", third.getStringExtra("name"));
    assertEquals(0, third.getIntExtra("screenId", -1));
    assertEquals("830001", third.getStringExtra("scode"));
    assertEquals("0900001", third.getStringExtra("saccount"));
    
    quickMenu(table, 2, R.id.tv_festsell);
    assertEquals("证券代码：600000\n股东账号：A100001\n", text(screen, R.id.trade_common_text));
    // Back leaves the common buy/sell view for the holdings, which reload, so the next row click
    // waits for the table again.
    screen.onBackPressed();
    quickMenu(table(screen), 3, R.id.tv_festbuy);
    assertEquals("买入", text(screen, R.id.dzh_header_title));
    assertEquals("证券代码：000001\n", text(screen, R.id.trade_common_text));
  }
  
  @Test
  public void quoteOpensTheStockAndBackReloadsTheHoldings()
  {
    TradeCommonStock screen = holdings();
    TableLayoutGroup table = table(screen);
    quickMenu(table, 3, R.id.tv_festbuy);
    screen.onBackPressed();
    assertEquals("持仓", text(screen, R.id.dzh_header_title));
    // Going back clears the table at once, so an empty table here shows that the holdings are
    // fetched again.
    assertEquals(0, table.getDataModel().size());
    table(screen);
    
    quickMenu(table, 3, R.id.tv_hq);
    Intent quote = shadowOf(screen).getNextStartedActivity();
    assertEquals(StockScreen.class.getName(), quote.getComponent().getClassName());
    assertEquals("SZ000001", ((StockVo)quote.getParcelableExtra("stock_vo")).code);
    // Opening the quote for the row also finishes the holdings screen.
    assertTrue(screen.isFinishing());
  }
  
  @Test
  public void securityShowsTheLoginInformation()
  {
    Security screen = fromMenu(Security.class, R.string.TradeStockMoreMenu_SecuritySetting);
    assertEquals("安全设置", text(screen, R.id.dzh_header_title));
    assertEquals("我的预留信息", text(screen, R.id.tv_infomation));
    // Each value is the login information seeded in StandIns, shown as received.
    assertEquals("20261214 093000", text(screen, R.id.tv_time));
    assertEquals("10.0.0.8", text(screen, R.id.tv_ip));
    assertEquals("00-1A-2B-3C-4D-5E", text(screen, R.id.tv_mac));
    assertEquals("上海", text(screen, R.id.tv_address));
    assertEquals("办公电脑", text(screen, R.id.tv_machine));
  }
  
  @Test
  public void reservedInformationIsChangedAfterThePasswordCheck()
  {
    ActivityController<Security> security = open(Security.class, tapTradeMenu(R.string.TradeStockMoreMenu_SecuritySetting));
    security.get().findViewById(R.id.rel_change).performClick();
    AccountVerify verify = open(AccountVerify.class, shadowOf(security.get()).getNextStartedActivity()).get();
    ((EditText)verify.findViewById(R.id.account_verify_password)).setText("000000");
    verify.findViewById(R.id.account_verify_ok).performClick();
    // 000000 is refused with a toast and the screen stays open; the test then tries 111111, which
    // is accepted.
    assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
    ((EditText)verify.findViewById(R.id.account_verify_password)).setText("111111");
    verify.findViewById(R.id.account_verify_ok).performClick();
    // The check passes and starts the editor for a result, which the test builds from that
    // recorded intent.
    EarmarkedEitor editor = open(EarmarkedEitor.class, shadowOf(verify).getNextStartedActivityForResult().intent).get();
    
    EditText input = (EditText)editor.findViewById(R.id.et_information);
    // Two spaces count as empty.
    input.setText("  ");
    editor.findViewById(R.id.btn_ok).performClick();
    assertEquals("预留信息不能为空", ShadowToast.getTextOfLatestToast());
    input.setText("新的预留");
    editor.findViewById(R.id.btn_ok).performClick();
    StandIns.await(() -> dialogView("预留信息设置成功") != null);
    dialogView("确认").performClick();
    // The editor finishes with result code 2, and the test passes that code back to the verify
    // screen, which then finishes too.
    assertEquals(2, shadowOf(editor).getResultCode());
    assertTrue(editor.isFinishing());
    shadowOf(verify).receiveResult(editor.getIntent(), 2, null);
    assertTrue(verify.isFinishing());
    // Pause and resume make the security page load again and show the new text.
    security.pause().resume();
    assertEquals("新的预留", text(security.get(), R.id.tv_infomation));
  }
  
  @Test
  public void reservedInformationTakesAtMostTwentyBytes()
  {
    EarmarkedEitor editor = Robolectric.buildActivity(EarmarkedEitor.class).setup().get();
    EditText input = (EditText)editor.findViewById(R.id.et_information);
    // 26 ASCII letters are cut to 20 bytes, so 20 letters are kept.
    input.setText("abcdefghijklmnopqrstuvwxyz");
    assertEquals("abcdefghijklmnopqrst", input.getText().toString());
    // Each Chinese character counts as two bytes, so ten of the twelve fit in 20.
    input.setText("一二三四五六七八九十百千");
    assertEquals("一二三四五六七八九十", input.getText().toString());
    // 18 letters take 18 bytes, 中 takes the last two, and 文 would make 22, so it is dropped.
    input.setText("abcdefghijklmnopqr中文");
    assertEquals("abcdefghijklmnopqr中", input.getText().toString());
  }
  
  @Test
  public void shareholderInfoListsTheAccountsOfTheLogin()
  {
    ShareholderInfo screen = fromMenu(ShareholderInfo.class, R.string.TradeQueryMenu_GDZL);
    assertEquals("股东资料", text(screen, R.id.dzh_header_title));
    ListView list = (ListView)screen.findViewById(R.id.TradeMenu_ListView);
    // One list line per shareholder account, each as market name and account number.
    assertEquals(4, list.getAdapter().getCount());
    assertEquals("深A 0200001", list.getAdapter().getItem(0));
    assertEquals("沪港通 A100001", list.getAdapter().getItem(3));
  }
  
  private static View rightRow(ProtocolDetailScreen screen)
  {
    ListView list = (ListView)screen.findViewById(R.id.listview_func);
    // The adapter is set only once the rights reply arrives, so its presence marks that the data
    // has loaded.
    StandIns.await(() -> list.getAdapter() != null);
    assertEquals(1, list.getAdapter().getCount());
    return list.getAdapter().getView(0, null, list);
  }
  
  @Test
  public void rightsListTheAccountsTheRightAppliesTo()
  {
    ProtocolDetailScreen screen = fromMenu(ProtocolDetailScreen.class, R.string.TradeRightSet);
    assertEquals("交易权限设置", text(screen, R.id.dzh_header_title));
    View row = rightRow(screen);
    assertEquals("深A", text(row, R.id.account_name));
    assertEquals("0200001", text(row, R.id.account_code));
    assertEquals("未开通", text(row, R.id.state));
    assertEquals("开通", text(row, R.id.sign_btn));
  }
  
  @Test
  public void rightsOfNoAccountSayThereAreNone()
  {
    // With the seed's shareholders removed there is no account for any right, so the screen shows
    // a dialog and finishes once it is closed.
    standIns.seed.customers.get(0).shareholders.clear();
    ProtocolDetailScreen screen = fromMenu(ProtocolDetailScreen.class, R.string.TradeRightSet);
    StandIns.await(() -> dialogView("无相关可用权限") != null);
    dialogView("确定").performClick();
    assertTrue(screen.isFinishing());
  }
  
  @Test
  public void rightIsOpenedAndThenCancelled()
  {
    ProtocolDetailScreen screen = fromMenu(ProtocolDetailScreen.class, R.string.TradeRightSet);
    rightRow(screen).findViewById(R.id.sign_btn).performClick();
    StandIns.await(() -> dialogView("创业板提示内容") != null);
    assertNotNull(dialogView("创业板股票风险较高，请确认已阅读并理解《创业板投资风险揭示书》。"));
    dialogView("签署").performClick();
    StandIns.await(() -> dialogView("开通成功") != null);
    // A copy that never changes, for the lambda below, since screen is reassigned afterwards.
    ProtocolDetailScreen signed = screen;
    StandIns.await(() -> "已开通".equals(text(rightRow(signed), R.id.state)));
    
    // A new screen reads the state from the server again, which shows that the opening was kept.
    screen = fromMenu(ProtocolDetailScreen.class, R.string.TradeRightSet);
    View row = rightRow(screen);
    assertEquals("已开通", text(row, R.id.state));
    // On a right that is already open the same button leads to a cancellation dialog instead.
    row.findViewById(R.id.sign_btn).performClick();
    StandIns.await(() -> dialogView("注销") != null);
    dialogView("注销").performClick();
    StandIns.await(() -> dialogView("注销成功") != null);
  }
  
  @Test
  public void dailyEarningPageClosesWithBack()
  {
    MyDailyEarning screen = fromMenu(MyDailyEarning.class, R.string.trade_menu_daily_earning);
    assertEquals("余额增值", text(screen, R.id.dzh_header_title));
    screen.findViewById(R.id.dzh_header_left).performClick();
    assertTrue(screen.isFinishing());
  }
  
  private static String text(Activity screen, int id)
  {
    return ((TextView)screen.findViewById(id)).getText().toString();
  }
  
  private static String text(View root, int id)
  {
    return ((TextView)root.findViewById(id)).getText().toString();
  }
  
  // The view showing text in a dialog that is up, or null.
  private static View dialogView(String text)
  {
    // Searches the whole decor view of each dialog still showing, so titles, messages and buttons
    // can all be found by their text.
    for (Dialog dialog : ShadowDialog.getShownDialogs())
    {
      View found = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
  
  /**
   * Depth-first; returns the first TextView, in child order, whose text equals the given string
   * exactly.
   */
  private static View find(View root, String text)
  {
    if (root instanceof TextView && text.equals(((TextView)root).getText().toString())) {
      return root;
    }
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup)root).getChildCount(); i++)
    {
      View found = find(((ViewGroup)root).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
