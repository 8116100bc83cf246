/*
 * Drives the three-board trading screens end to end under Robolectric, with StandIns as the rule
 * that backs the server side and supplies login and await helpers. Each test starts from
 * MainScreen's trade tab, logs in, and walks menu lists by tapping entries and turning the
 * recorded start intent into a real activity through start. Typing, clicking and dialog handling
 * all go through helpers that await StandIns after each step, so assertions see the screen after
 * its replies have arrived. Every activity built is kept in started so that destroy can tear it
 * down, and the static broker id is reset there too.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.StandIns;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThreeTradeTest
{
  @Rule
  public StandIns standIns = new StandIns();
  /**
   * Every controller built by start or tradeMenu, in build order, so destroy can tear down each
   * screen a test opened.
   */
  private final List<ActivityController<?>> started = new ArrayList<>();
  
  // Ends the entry screens' polling threads.
  @After
  public void destroy() throws Exception
  {
    for (ActivityController<?> controller : started) {
      controller.destroy();
    }
    // The broker id is static, so a test that sets 8661 would otherwise leak it into every later
    // test in the same JVM.
    setBrokerId(0);
  }
  
  /**
   * Writes AppConfig's static brokerId by reflection; the null target works only because the field
   * is static.
   */
  private static void setBrokerId(int id) throws Exception
  {
    Field field = AppConfig.class.getDeclaredField("brokerId");
    field.setAccessible(true);
    field.setInt(null, id);
  }
  
  // Taps the entry that ends with this label in a menu list and starts the screen it asks for.
  private Activity open(Activity from, int listId, String label)
  {
    ListView list = (ListView)from.findViewById(listId);
    // Entries carry a number prefix such as "1.限价买入", so endsWith matches on the label alone; the
    // first match wins.
    for (int i = 0; i < list.getAdapter().getCount(); i++)
    {
      if (list.getAdapter().getItem(i).toString().endsWith(label))
      {
        // A fresh item view from the adapter stands in for the tapped row, so the click works
        // without the list having been laid out.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // getNextStartedActivity is null if the tap started nothing, and start then fails on the
        // null intent rather than with a clear message.
        return start(shadowOf(from).getNextStartedActivity());
      }
    }
    // Fails the test outright when no entry ends with the label.
    throw new AssertionError("no entry " + label);
  }
  
  private Activity start(Intent intent)
  {
    try
    {
      // The screen class is resolved from the intent's component name, so whatever the tap asked
      // for is built with that same intent and its extras, then taken through setup.
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
      started.add(controller);
      // An always-true condition leaves it to StandIns.await alone to settle pending work before
      // the screen is returned.
      StandIns.await(() -> true);
      return controller.get();
    }
    catch (ClassNotFoundException e)
    {
      // A class named in an intent that cannot be loaded is reported as a test failure instead of
      // a checked exception.
      throw new AssertionError(e);
    }
  }
  
  // The trade tab's menu, after the login.
  private Activity tradeMenu()
  {
    ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class, new Intent().putExtra("TAB_ID", 0x40000000)).setup();
    started.add(main);
    StandIns.await(() -> true);
    // The login comes after setup and the await, so MainScreen is already up when StandIns logs
    // in.
    StandIns.loginTrade(0);
    return main.get();
  }
  
  private Activity oldMenuEntry(String label)
  {
    // Two hops: the trade tab's "三板交易" entry opens the old three-board menu, and the label is then
    // looked up in that menu's own list.
    return open(open(tradeMenu(), R.id.trade_main_menu, "三板交易"), R.id.FundMenu_ListView, label);
  }
  
  private static String text(Activity activity, int id)
  {
    return ((TextView)activity.findViewById(id)).getText().toString();
  }
  
  private static void type(Activity activity, int id, String text)
  {
    ((TextView)activity.findViewById(id)).setText(text);
    StandIns.await(() -> true);
  }
  
  private static void click(Activity activity, int id)
  {
    activity.findViewById(id).performClick();
    StandIns.await(() -> true);
  }
  
  // The showing message dialog with this title, or null.
  private static Dialog shown(String title)
  {
    // getShownDialogs also keeps dialogs already dismissed, so only those still showing are
    // checked; a dialog without the title view yields null and is skipped.
    for (Dialog dialog : ShadowDialog.getShownDialogs())
    {
      TextView view = dialog.isShowing() ? (TextView)dialog.findViewById(R.id.confirm_dialog_title) : null;
      if (view != null && title.equals(view.getText().toString())) {
        return dialog;
      }
    }
    return null;
  }
  
  // The message of the dialog with this title, once it shows.
  private static String dialog(String title)
  {
    // Waits for the dialog first; the second shown call then looks it up again, which is sound
    // because it is known to be showing.
    StandIns.await(() -> shown(title) != null);
    return ((TextView)shown(title).findViewById(R.id.confirm_dialog_message)).getText().toString();
  }
  
  private static void press(String title, int button)
  {
    // The dialog must already be showing, otherwise dialog is null and the click throws.
    Dialog dialog = shown(title);
    dialog.findViewById(button).performClick();
    // Waits for this dialog to close, so the next step sees the screen the button led to.
    StandIns.await(() -> !dialog.isShowing());
  }
  
  /**
   * Depth-first search in child order for a TextView whose text equals the given string exactly;
   * the first hit is returned.
   */
  private static TextView find(android.view.View root, String text)
  {
    if (root instanceof TextView && text.equals(((TextView)root).getText().toString())) {
      return (TextView)root;
    }
    if (root instanceof android.view.ViewGroup)
    {
      for (int i = 0; i < ((android.view.ViewGroup)root).getChildCount(); i++)
      {
        TextView found = find(((android.view.ViewGroup)root).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
  
  private static TableLayoutGroup table(Activity activity, int id, int rows)
  {
    TableLayoutGroup table = (TableLayoutGroup)activity.findViewById(id);
    // Waits for exactly rows rows, so a table that grows past the count never satisfies the wait.
    StandIns.await(() -> table.getDataModel().size() == rows);
    return table;
  }
  
  // Fills a mutual-report order and submits it through both dialogs; the result message.
  private static String submitMutualReport(Activity screen, String code)
  {
    lookUp(screen, code);
    confirmMutualReport(screen, code);
    return dialog("提示");
  }
  
  // Fills in the rest of the report for the code looked up and confirms it.
  private static void confirmMutualReport(Activity screen, String code)
  {
    // Fixed quantity, contract number, counterparty seat and counterparty account, so every mutual
    // report sent by these tests is the same apart from the code.
    type(screen, R.id.stock_operate_et, "1000");
    type(screen, R.id.contract_num_et, "20000001");
    type(screen, R.id.other_xiwei_et, "001009");
    type(screen, R.id.other_account_et, "0900009");
    click(screen, R.id.operate_btn);
    // The button's text gives the dialog title, for example "买入" gives "买入确认", so this works for
    // both the buy and the sell screen.
    String label = text(screen, R.id.operate_btn);
    assertTrue(dialog(label + "确认").contains("股票代码:" + code));
    press(label + "确认", R.id.confirm_dialog_positive);
  }
  
  private static Activity lookUp(Activity screen, String code)
  {
    type(screen, R.id.stock_code_et, code);
    // A filled name field marks that the lookup reply has arrived; nothing is asserted until then.
    StandIns.await(() -> text(screen, R.id.stock_name_text).length() > 0);
    return screen;
  }
  
  @Test
  public void tradeMenuOpensTheOldMenuWhichNeedsAShareholderAccount()
  {
    Activity menu = open(tradeMenu(), R.id.trade_main_menu, "三板交易");
    assertEquals(OldThreeTradeMenu.class, menu.getClass());
    assertEquals("1.限价买入", ((ListView)menu.findViewById(R.id.FundMenu_ListView)).getAdapter().getItem(0));
    Activity order = open(menu, R.id.FundMenu_ListView, "定价卖出");
    assertEquals(OldThreeTradeEntrust.class, order.getClass());
    // The intent's screenId is what tells the shared entry screen which order type it is.
    assertEquals(3, order.getIntent().getIntExtra("screenId", -1));
    
    // With an empty account array there is no shareholder account, so the tap on the ninth entry
    // is met with the warning dialog instead of a new screen.
    RequestBuilder.accounts = new String[0][];
    ListView list = (ListView)menu.findViewById(R.id.FundMenu_ListView);
    list.performItemClick(list.getAdapter().getView(8, null, list), 8, 8);
    assertEquals("没有股东账号不能交易。", dialog(menu.getString(R.string.warn)));
  }
  
  @Test
  public void dealConfirmationLooksUpACode()
  {
    Activity screen = lookUp(oldMenuEntry("成交确认买入"), "830001");
    assertEquals("三板科技", text(screen, R.id.stock_name_text));
    assertEquals("10.2", text(screen, R.id.price_now_text));
    assertEquals("10", text(screen, R.id.price_before_text));
    assertEquals("11.00", text(screen, R.id.price_rise_text));
    assertEquals("9.00", text(screen, R.id.price_drop_text));
    // buying suggests the best ask, in the three-board account
    assertEquals("10.21", text(screen, R.id.trade_price_text));
    assertEquals(2, ((Spinner)screen.findViewById(R.id.account_spinner1)).getSelectedItemPosition());
  }
  
  @Test
  public void maximumQuantityFollowsThePrice()
  {
    Activity buy = lookUp(oldMenuEntry("成交确认买入"), "830001");
    // 95000 available cash at 10.21 in lots of 1000
    StandIns.await(() -> text(buy, R.id.trade_amount_text).equals("9000"));
    type(buy, R.id.trade_price_text, "5.00");
    // 95000 / 5.00 gives exactly 19000, so the maximum tracks the typed price rather than only the
    // price suggested at lookup.
    StandIns.await(() -> text(buy, R.id.trade_amount_text).equals("19000"));
    Activity sell = lookUp(oldMenuEntry("成交确认卖出"), "830001");
    StandIns.await(() -> text(sell, R.id.trade_amount_text).equals("3000"));
  }
  
  @Test
  public void declarationsOfTheOtherSideFillTheFormFromARow()
  {
    Activity sell = lookUp(oldMenuEntry("成交确认卖出"), "830001");
    TableLayoutGroup table = table(sell, R.id.entrustable_tableLayout, 1);
    assertEquals("10000002", table.getDataModel().get(0).values[4]);
    // The price is cleared first, so the 10.20 checked below can only have come from the row.
    type(sell, R.id.trade_price_text, "");
    ((android.view.View)find(table, "10000002").getParent()).performClick();
    StandIns.await(() -> text(sell, R.id.contract_num_et).equals("10000002"));
    assertEquals("10.20", text(sell, R.id.trade_price_text));
    assertEquals("830001", text(sell, R.id.stock_code_et));
  }
  
  @Test
  public void dealConfirmationOrderIsCheckedConfirmedAndSubmitted()
  {
    Activity screen = oldMenuEntry("成交确认买入");
    click(screen, R.id.operate_btn);
    assertEquals("　　股票代码、成交约定号、数量都必须填写。", ShadowToast.getTextOfLatestToast());
    // Five digits, so this is refused by the six-digit rule even though all the required fields
    // are filled.
    type(screen, R.id.stock_code_et, "83000");
    type(screen, R.id.contract_num_et, "10000001");
    type(screen, R.id.stock_operate_et, "1000");
    click(screen, R.id.operate_btn);
    assertEquals("　　股票代码须为完整 6 位。", ShadowToast.getTextOfLatestToast());
    
    lookUp(screen, "830001");
    table(screen, R.id.entrustable_tableLayout, 1);
    ((android.view.View)find(screen.findViewById(R.id.entrustable_tableLayout), "10000001").getParent()).performClick();
    type(screen, R.id.stock_operate_et, "1000");
    StandIns.await(() -> text(screen, R.id.trade_amount_text).equals("9000"));
    click(screen, R.id.operate_btn);
    assertEquals("股东账号:三板 0900001\n股票名称:三板科技\n股票代码:830001\n委托数量:1000\n委托价格:10.21\n成交约定号:10000001\n",
        dialog("买入确认"));
    press("买入确认", R.id.confirm_dialog_positive);
    assertEquals("　　委托请求提交成功。合同号为：S000001", dialog("提示"));
    // The code field is cleared once the order is accepted.
    assertEquals("", text(screen, R.id.stock_code_et));
  }
  
  @Test
  public void overTheMaximumIsWarnedAndTheServerRefusalShown()
  {
    Activity screen = oldMenuEntry("成交确认买入");
    type(screen, R.id.stock_code_et, "999999");
    // An unknown code brings back the server's message in a "提示" dialog, which is closed before
    // the test goes on.
    assertEquals("证券代码不存在", dialog("提示"));
    press("提示", R.id.confirm_dialog_positive);
    
    lookUp(screen, "830001");
    StandIns.await(() -> text(screen, R.id.trade_amount_text).equals("9000"));
    type(screen, R.id.contract_num_et, "10000001");
    // 10000 is above the maximum of 9000, which only adds a warning to the confirmation; the order
    // can still be sent.
    type(screen, R.id.stock_operate_et, "10000");
    click(screen, R.id.operate_btn);
    assertTrue(dialog("买入确认").endsWith("买入的数量大于最大可买，\n交易可能不会成功。"));
    press("买入确认", R.id.confirm_dialog_positive);
    // The server refuses it: 10000 × 10.21 = 102100, more than the 95000 available.
    assertEquals("可用资金不足", dialog("提示"));
  }
  
  @Test
  public void quantityAndPriceStepByTheCode()
  {
    Activity screen = lookUp(oldMenuEntry("成交确认买入"), "830001");
    click(screen, R.id.num_add_btn);
    click(screen, R.id.num_add_btn);
    assertEquals("2000", text(screen, R.id.stock_operate_et));
    click(screen, R.id.num_reduce_btn);
    click(screen, R.id.num_reduce_btn);
    click(screen, R.id.num_reduce_btn);
    // Three steps down from 2000 end at 0, not at -1000.
    assertEquals("0", text(screen, R.id.stock_operate_et));
    click(screen, R.id.price_add_btn);
    // Prices step by 0.01: 10.21 goes to 10.22 and then down twice to 10.20.
    assertEquals("10.22", text(screen, R.id.trade_price_text));
    click(screen, R.id.price_reduce_btn);
    click(screen, R.id.price_reduce_btn);
    assertEquals("10.20", text(screen, R.id.trade_price_text));
    // other codes step by 100
    lookUp(screen, "430002");
    click(screen, R.id.num_add_btn);
    assertEquals("100", text(screen, R.id.stock_operate_et));
  }
  
  @Test
  public void broker8661QuotesFromTheQuotePackets() throws Exception
  {
    setBrokerId(8661);
    Activity screen = lookUp(oldMenuEntry("成交确认买入"), "830001");
    // Under this broker, prices come with two decimals ("10.20", "10.00") where the default path
    // gives "10.2" and "10".
    StandIns.await(() -> text(screen, R.id.price_now_text).equals("10.20"));
    assertEquals("10.00", text(screen, R.id.price_before_text));
    assertEquals("11.00", text(screen, R.id.price_rise_text));
    assertEquals("10.21", text(screen, R.id.trade_price_text));
    table(screen, R.id.entrustable_tableLayout, 1);
    
    // The mutual report screen is built straight from an intent, with screenId 7 and a sell name,
    // to show that it uses the same quotes.
    Intent intent = new Intent(screen, OrderWithEachOtherEntrust.class).putExtra("screenId", 7).putExtra("name", "互报成交确认卖出");
    Activity mutual = lookUp(start(intent), "830001");
    StandIns.await(() -> text(mutual, R.id.price_et).equals("10.20"));
    // a code pasted over the quoted one brings its own previous close
    lookUp(screen, "430002");
    StandIns.await(() -> text(screen, R.id.price_before_text).equals("5.50"));
  }
  
  @Test
  public void oldMutualReportIsCheckedAndSubmitted()
  {
    Activity screen = oldMenuEntry("互报成交确认买入");
    assertEquals(OldOrderWithEachOtherEntrust.class, screen.getClass());
    type(screen, R.id.stock_code_et, "830001");
    click(screen, R.id.operate_btn);
    // With only the code filled in, the toast lists all five required fields.
    assertEquals("　　股票代码、成交约定号、对方席位、对方股东号、数量都必须填写。", ShadowToast.getTextOfLatestToast());
    assertEquals("　　委托请求提交成功。合同号为：S000001", submitMutualReport(screen, "830001"));
  }
  
  @Test
  public void dayOrdersListEveryOrderAndTheCancelListTheOpenOnes()
  {
    // The first order, S000001, is a mutual report sell; its result dialog is closed before the
    // second order is placed.
    submitMutualReport(oldMenuEntry("互报成交确认卖出"), "830001");
    press("提示", R.id.confirm_dialog_positive);
    Activity sell = lookUp(oldMenuEntry("成交确认卖出"), "830001");
    ((android.view.View)find(table(sell, R.id.entrustable_tableLayout, 1), "10000002").getParent()).performClick();
    type(sell, R.id.stock_operate_et, "1000");
    click(sell, R.id.operate_btn);
    dialog("卖出确认");
    press("卖出确认", R.id.confirm_dialog_positive);
    assertEquals("　　委托请求提交成功。合同号为：S000002", dialog("提示"));
    
    Activity today = oldMenuEntry("当日委托");
    assertEquals(OldThreeTradeFragmentActivity.class, today.getClass());
    TableLayoutGroup all = table(today, R.id.tableLayout, 2);
    // Both orders show in the day's list; only S000001 is expected in the cancel list, so the deal
    // confirmation sell S000002 is the one counted as done.
    assertEquals("已报", all.getDataModel().get(0).values[7]);
    assertEquals("已成", all.getDataModel().get(1).values[7]);
    TableLayoutGroup open = table(oldMenuEntry("委托撤单"), R.id.tableLayout, 1);
    assertEquals("S000001", open.getDataModel().get(0).values[0]);
  }
  
  @Test
  public void newMutualReportFromTheTradeMenu()
  {
    Activity screen = open(tradeMenu(), R.id.trade_main_menu, "互报成交确认卖出");
    assertEquals(OrderWithEachOtherEntrust.class, screen.getClass());
    assertEquals("互报成交确认卖出", text(screen, R.id.dzh_header_title));
    lookUp(screen, "830001");
    // selling suggests the best bid
    assertEquals("10.20", text(screen, R.id.price_et));
    assertEquals("　　委托请求提交成功。合同号为：S000001", submitMutualReport(screen, "830001"));
  }
  
  @Test
  public void mutualReportConfirmedAfterALogoutAsksToLogIn()
  {
    Activity screen = lookUp(open(tradeMenu(), R.id.trade_main_menu, "互报成交确认卖出"), "830001");
    // The trade session ends between the lookup and the confirmation, so the submit itself is what
    // meets the missing login.
    RequestBuilder.exitTrade();
    confirmMutualReport(screen, "830001");
    StandIns.await(() -> "请先登录交易账户".equals(ShadowToast.getTextOfLatestToast()));
  }
  
  @Test
  public void aHandedCodeStaysAndIsLookedUp()
  {
    // Logs in without MainScreen, because these screens are started directly from intents.
    StandIns.loginTrade(0);
    for (Class<?> screen : new Class<?>[] { OldOrderWithEachOtherEntrust.class, OrderWithEachOtherEntrust.class })
    {
      // Both the old and the new mutual report screens get the same screenId, name and code; each
      // has to keep the code, look it up and suggest the best ask for a buy.
      Activity activity = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen).putExtra("screenId", 6)
          .putExtra("name", "互报成交确认买入").putExtra("scode", "830001"));
      StandIns.await(() -> text(activity, R.id.stock_name_text).equals("三板科技"));
      assertEquals("830001", text(activity, R.id.stock_code_et));
      assertEquals("10.21", text(activity, R.id.price_et));
    }
  }
}
