/*
 * Drives the trade tab through Robolectric to check several screens: margin contract extension,
 * the contract picker of direct repayment, early repurchase of quote-repurchase items, the
 * new-share subscription list and the new-share robot. Each test first logs in with
 * tradeMenu(mode), which stores the MainScreen in main. tap then clicks a menu label on that
 * screen and builds the activity it started, so tradeMenu must run before tap. The page, table and
 * row helpers find a tab's fragment view, wait for its TableLayoutGroup to hold a given number of
 * rows, and locate a row's view through the text of its first column. The dialog helpers wait for
 * a shown dialog by its text, and the @After method restores the two AppConfig static fields that
 * some tests change.
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.StandIns;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.margin.MarginContractExtensionMain;
import com.android.dazhihui.ui.delegate.screen.margin.MarginDirectEntrust;
import com.android.dazhihui.ui.delegate.screen.margin.MarginQuery;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockPhcx;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockZqcx;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.OfferRepurchaseAdvanceScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarginRepurchaseNewSharesTest
{
  @Rule
  public StandIns standIns = new StandIns();
  /**
   * Fixed once when the class loads, and day(offset) and monthDay(offset) build every expected
   * date from it, so all offsets in a run count from the same day.
   */
  private static final LocalDate TODAY = LocalDate.now();
  
  /**
   * Runs after every test and puts back the values that extension() and the broker test write.
   * Static fields outlive the activities a test builds, so without this reset the next test would
   * inherit them.
   */
  @After
  public void settings() throws Exception
  {
    set("appropriatenessEnabled", true);
    set("brokerId", 0);
  }
  
  /**
   * Writes a static field of AppConfig by reflection, even a private one. Passing null as the
   * target works only because the field is static, and an unknown name throws
   * NoSuchFieldException.
   */
  private static void set(String setting, Object value) throws Exception
  {
    Field field = AppConfig.class.getDeclaredField(setting);
    field.setAccessible(true);
    field.set(null, value);
  }
  
  // Start -> the trade tab, logged in in the given mode: the labels of the trade menu; tap(label)
  // then opens the screen of that entry.
  private MainScreen main;
  
  /**
   * Opens the trade tab in the given mode and reads every adapter item as a String. Mode 1 shows
   * the margin entries, while mode 0 lacks the extension entry. The MainScreen is kept in main for
   * tap and tradeMenuIndex.
   */
  private List<String> tradeMenu(int mode)
  {
    main = StandIns.tradeTab(mode);
    ListView menu = (ListView)main.findViewById(R.id.trade_main_menu);
    List<String> labels = new ArrayList<>();
    for (int i = 0; i < menu.getCount(); i++) {
      labels.add((String)menu.getItemAtPosition(i));
    }
    return labels;
  }
  
  /**
   * Clicks the entry for the label, then checks that the intent MainScreen recorded targets the
   * expected class. It builds that activity from the same intent, so the screen receives its
   * extras. getNextStartedActivity consumes the intent, so each tap needs its own click.
   */
  private <T extends Activity> T tap(int label, Class<T> screen)
  {
    ListView menu = (ListView)main.findViewById(R.id.trade_main_menu);
    menu.performItemClick(null, tradeMenuIndex(label), 0);
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(screen, intent).setup().get();
  }
  
  /**
   * Compares menu items against the resolved string, not the resource id. If labels repeat, the
   * first match wins, and a missing label fails the test with its text.
   */
  private int tradeMenuIndex(int label)
  {
    ListView menu = (ListView)main.findViewById(R.id.trade_main_menu);
    for (int i = 0; i < menu.getCount(); i++) {
      if (menu.getItemAtPosition(i).equals(main.getString(label))) {
        return i;
      }
    }
    throw new AssertionError(main.getString(label));
  }
  
  // The contract-extension screen of the margin menu, with the appropriateness check off.
  private MarginContractExtensionMain extension() throws Exception
  {
    set("appropriatenessEnabled", false);
    // Mode 1 is needed because only the margin menu offers the extension entry.
    tradeMenu(1);
    return tap(R.string.MarginMenuMain_HYZQ, MarginContractExtensionMain.class);
  }
  
  /**
   * Takes the fragment at index from the support FragmentManager's list, which relies on tabs
   * being added in order. A tab whose fragment was never created gives an
   * IndexOutOfBoundsException.
   */
  private static View page(Activity tabs, int index)
  {
    return ((FragmentActivity)tabs).getSupportFragmentManager().getFragments().get(index).getView();
  }
  
  /**
   * Waits for exactly rows entries, not at least that many, so a test can also wait for a refresh
   * that drops a row.
   */
  private static TableLayoutGroup table(View page, int rows)
  {
    TableLayoutGroup table = (TableLayoutGroup)page.findViewById(R.id.tableLayout);
    StandIns.await(() -> table.getDataModel().size() == rows);
    return table;
  }
  
  private static View row(TableLayoutGroup table, int index)
  {
    // The row is the parent of the view that shows the first column's value.
    return (View)StandIns.text(table, table.getDataModel().get(index).values[0]).getParent();
  }
  
  private static String text(View root, int id)
  {
    return ((TextView)root.findViewById(id)).getText().toString();
  }
  
  private static String day(int offset)
  {
    // BASIC_ISO_DATE gives yyyyMMdd with no separators, the same form the tables show.
    return TODAY.plusDays(offset).format(DateTimeFormatter.BASIC_ISO_DATE);
  }
  
  // The shown dialog that holds this text, once it shows.
  private static View dialog(String text)
  {
    // dialogText is called twice, first to wait for the dialog and then to take the root view, so
    // callers can find buttons in the same dialog.
    StandIns.await(() -> StandIns.dialogText(text) != null);
    return StandIns.dialogText(text).getRootView();
  }
  
  // Taps the positive button of that dialog.
  private static void confirm(String text)
  {
    // Works only for dialogs built with the confirm_dialog_positive button, so it does not apply
    // to the date picker.
    dialog(text).findViewById(R.id.confirm_dialog_positive).performClick();
  }
  
  @Test
  public void marginMenuOpensTheContractExtensionWithItsTwoTabs() throws Exception
  {
    MarginContractExtensionMain screen = extension();
    // All three texts are read from the decor view, because the header and tab strip belong to the
    // activity rather than to a fragment.
    assertEquals("合约展期", text(screen.getWindow().getDecorView(), R.id.dzh_header_title));
    assertEquals("展期申请", text(screen.getWindow().getDecorView(), R.id.tradeTabBase_Tab1));
    assertEquals("展期查询", text(screen.getWindow().getDecorView(), R.id.tradeTabBase_Tab2));
  }
  
  @Test
  public void extendableContractsAreListedBetweenTheDates() throws Exception
  {
    View page = page(extension(), 0);
    TableLayoutGroup table = table(page, 2);
    assertEquals("HT0001", table.getDataModel().get(0).values[0]);
    // The fifth column of the first contract holds its repayment deadline, three days from today.
    assertEquals(day(3), table.getDataModel().get(0).values[4]);
    // A start date twenty days ahead lies after the default end date, so the query must be refused
    // with a dialog.
    pickDate(page, R.id.ll_start_date, TODAY.plusDays(20));
    page.findViewById(R.id.btn_query).performClick();
    StandIns.await(() -> StandIns.dialogText("　　起始日期不能比结束日期晚。") != null);
    // With the start five days ahead only HT0002 is left, because its deadline (day 8) is inside
    // the range while HT0001's (day 3) is not.
    pickDate(page, R.id.ll_start_date, TODAY.plusDays(5));
    page.findViewById(R.id.btn_query).performClick();
    StandIns.await(() -> table.getDataModel().size() == 1 && table.getDataModel().get(0).values[0].equals("HT0002"));
  }
  
  @Test
  public void contractsAreTickedAllOrInvertedAndATapShowsEachColumnWithItsValue() throws Exception
  {
    View page = page(extension(), 0);
    TableLayoutGroup table = table(page, 2);
    page.findViewById(R.id.chooseAll).performClick();
    assertTrue(table.isChecked(0) && table.isChecked(1));
    ((ViewGroup)row(table, 1)).getChildAt(0).performClick();
    page.findViewById(R.id.reverseAll).performClick();
    assertTrue(!table.isChecked(0) && table.isChecked(1));
    // A tap on the row body, not the check cell, opens the detail dialog. It shows each header and
    // its value on one line, separated by a tab.
    row(table, 1).performClick();
    assertNotNull(dialog("合约编号:\tHT0002\n证券名称:\t平安银行\n证券代码:\t000001\n开仓日期:\t20260615\n归还截止日期:\t"
        + day(8) + "\n合约金额:\t20000.00\n未还利息:\t480.00\n"));
  }
  
  @Test
  public void tickedContractsAreExtendedAfterTwoConfirmations() throws Exception
  {
    View page = page(extension(), 0);
    TableLayoutGroup table = table(page, 2);
    // With nothing ticked, the extension button only shows a toast.
    page.findViewById(R.id.btn_zq).performClick();
    assertEquals("请选择您要展期的合约", ShadowToast.getTextOfLatestToast());
    ((ViewGroup)row(table, 0)).getChildAt(0).performClick();
    page.findViewById(R.id.btn_zq).performClick();
    // Two confirmations follow: first the margin_contract_tip dialog, then the extension
    // confirmation listing the ticked contract's name, deadline and number.
    confirm(page.getContext().getString(R.string.margin_contract_tip));
    assertNotNull(StandIns.text(dialog("合约展期确认"), "确认展期"));
    confirm("证券名称: 浦发银行\n归还截止日期: " + day(3) + "\n合约编号: HT0001\n\n");
    StandIns.await(() -> StandIns.dialogText("展期申请已提交：成功1笔，失败0笔\n") != null);
    // After the success report the list reloads, and the extended HT0001 is gone.
    StandIns.await(() -> table.getDataModel().size() == 1 && table.getDataModel().get(0).values[0].equals("HT0002"));
  }
  
  @Test
  public void directRepaymentListsTheContractsPickedOnItsContractPage()
  {
    tradeMenu(1);
    MarginDirectEntrust screen = tap(R.string.MarginMenuMain_ZJHK, MarginDirectEntrust.class);
    screen.findViewById(R.id.margin_direct_choose).performClick();
    // The choose button starts MarginQuery for a result. The test builds that activity from the
    // same intent and hands its result back through receiveResult.
    Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
    Activity contracts = Robolectric.buildActivity(MarginQuery.class, pick).setup().get();
    View page = contracts.getWindow().getDecorView();
    table(page, 2);
    page.findViewById(R.id.confirmButton).performClick();
    // Confirming with nothing ticked shows a dialog instead of finishing.
    assertNotNull(dialog("请选择合约"));
    page.findViewById(R.id.chooseAll).performClick();
    page.findViewById(R.id.confirmButton).performClick();
    assertTrue(contracts.isFinishing());
    shadowOf(screen).receiveResult(pick, shadowOf(contracts).getResultCode(), shadowOf(contracts).getResultIntent());
    // Each chosen contract becomes one line: its number, two spaces, then its other columns.
    String[] chosen = text(screen.getWindow().getDecorView(), R.id.margin_direct_contracts).split("\n");
    assertEquals(2, chosen.length);
    assertTrue(chosen[0].startsWith("HT0001  "));
    assertTrue(chosen[1].startsWith("HT0002  平安银行  000001  20260615"));
  }
  
  @Test
  public void broker8624ShowsTheExtensionNoticeFromTheHeader() throws Exception
  {
    set("brokerId", 8624);
    MarginContractExtensionMain screen = extension();
    // In the tab header the view tagged 3 is the notice button, and it is visible for broker id
    // 8624.
    View notice = screen.findViewById(R.id.tradeTabBase_Header).findViewWithTag(3);
    assertEquals(View.VISIBLE, notice.getVisibility());
    notice.performClick();
    StandIns.await(() -> StandIns.dialogText("合约到期前可申请展期一次，展期期限六个月，须经公司审核。") != null);
  }
  
  @Test
  public void queryTabListsTheExtensionsWhenShown() throws Exception
  {
    MarginContractExtensionMain screen = extension();
    // The query tab's fragment sits at index 1 and fills its table once the tab is shown.
    screen.findViewById(R.id.tradeTabBase_Tab2).performClick();
    TableLayoutGroup table = table(page(screen, 1), 1);
    String[] values = table.getDataModel().get(0).values;
    assertEquals("HT0003", values[0]);
    // Column 4 holds the extended deadline (day 30), and column 7 holds the status.
    assertEquals(day(30), values[3]);
    assertEquals("已展期", values[6]);
  }
  
  private static void pickDate(View page, int row, LocalDate date)
  {
    page.findViewById(row).performClick();
    DatePickerDialog picker = (DatePickerDialog)ShadowDialog.getLatestDialog();
    picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    StandIns.await(() -> !picker.isShowing());
  }
  
  private View repurchase()
  {
    // Mode 0 is the ordinary menu, so the margin extension entry must be absent there.
    assertFalse(tradeMenu(0).contains("合约展期"));
    OfferRepurchaseAdvanceScreen screen = tap(R.string.OfferRepurchaseMenu_TQGH, OfferRepurchaseAdvanceScreen.class);
    assertEquals("提前购回", text(screen.getWindow().getDecorView(), R.id.dzh_header_title));
    return page(screen, 0);
  }
  
  /**
   * Types the amount into et_text6 even when the field is disabled, because setText ignores the
   * enabled state. Then it presses the submit button.
   */
  private static void submit(View page, String amount)
  {
    ((EditText)page.findViewById(R.id.et_text6)).setText(amount);
    page.findViewById(R.id.btn).performClick();
  }
  
  @Test
  public void repurchaseItemsAreListedByNameAndATapFillsTheForm()
  {
    View page = repurchase();
    TableLayoutGroup table = table(page, 2);
    assertEquals("名称", StandIns.text(table, "名称").getText().toString());
    assertEquals("报价回购一号", table.getDataModel().get(0).values[0]);
    // code holds the product code separately from the shown columns.
    assertEquals("204001", table.getDataModel().get(0).code);
    row(table, 1).performClick();
    assertEquals("205001", text(page, R.id.et_text2));
    assertEquals("金利14天", text(page, R.id.et_text3));
    assertEquals("5000.00", text(page, R.id.et_text4));
    // Row 1 goes back whole, so its amount field is disabled and its hint says that only Shenzhen
    // items can be bought back in part.
    assertEquals("5000", text(page, R.id.et_text5));
    EditText amount = (EditText)page.findViewById(R.id.et_text6);
    assertFalse(amount.isEnabled());
    assertEquals("仅深圳品种支持部分提前购回", amount.getHint().toString());
  }
  
  @Test
  public void earlyRepurchaseChecksTheAmountAndReportsTheEntrustNumber()
  {
    View page = repurchase();
    TableLayoutGroup table = table(page, 2);
    // The checks run in order: no product chosen, then an empty amount, then an amount that is not
    // an integer. Each one fails with a toast.
    submit(page, "");
    assertEquals("请选择下方购回产品", ShadowToast.getTextOfLatestToast());
    row(table, 0).performClick();
    submit(page, "");
    assertEquals("提前购回金额不能为空", ShadowToast.getTextOfLatestToast());
    submit(page, "1.5");
    assertEquals("提前购回金额必须为整数", ShadowToast.getTextOfLatestToast());
    submit(page, "4000");
    confirm("提前赎回");
    StandIns.await(() -> StandIns.dialogText("赎回成功,委托编号为:TQ0001") != null);
    // The table reloads, and the first item's fourth column reads 6000 after 4000 was bought back.
    StandIns.await(() -> "6000".equals(table.getDataModel().get(0).values[3]));
  }
  
  @Test
  public void onlyAShenzhenItemIsBoughtBackInPartAndNotOverItsMaximum()
  {
    View page = repurchase();
    TableLayoutGroup table = table(page, 2);
    row(table, 0).performClick();
    // 20000 is over the item's maximum, but the confirm dialog still offers it with a warning. The
    // refusal comes only after confirming.
    submit(page, "20000");
    assertTrue(text(dialog("提前赎回"), R.id.confirm_dialog_message)
        .endsWith("提前购回金额：20000\n划转数量大于最大可划转数量，划转可能不成功。\n\n是否赎回？"));
    confirm("提前赎回");
    StandIns.await(() -> StandIns.dialogText("提前购回金额超过可购回金额") != null);
    // the Shanghai item goes back whole
    row(table, 1).performClick();
    // The Shanghai row needs no amount. After confirming, it leaves the list and only the first
    // item remains.
    submit(page, "");
    confirm("提前赎回");
    StandIns.await(() -> table.getDataModel().size() == 1);
    assertEquals("报价回购一号", table.getDataModel().get(0).values[0]);
  }
  
  private View subscriptions(int mode)
  {
    // Opens the new-share screen in the given mode and waits until the first tab's zqList has
    // items.
    tradeMenu(mode);
    View page = page(tap(R.string.TradeHeaderMenu_NewStock, NewStockTwoMainActivity.class), 0);
    StandIns.await(() -> ((ListView)page.findViewById(R.id.zqList)).getCount() > 0);
    return page;
  }
  
  private static View subscription(View page, int index)
  {
    ListView list = (ListView)page.findViewById(R.id.zqList);
    // Asks the adapter for a new row view at index, so the test does not depend on the ListView
    // having laid out its children.
    return list.getAdapter().getView(index, null, list);
  }
  
  private static String monthDay(int offset)
  {
    // Turns yyyyMMdd into MM-dd by slicing characters 4 to 5 and 6 onward.
    return day(offset).substring(4, 6) + "-" + day(offset).substring(6);
  }
  
  @Test
  public void todaysSubscriptionsShowTheirStageAndTheMoneyDue()
  {
    View page = subscriptions(0);
    // In mode 0 there is a winning share, so the tip names the money due and the transfer button
    // shows. In mode 1 there is no win, so the next test expects neither.
    assertEquals("今天有新股中签了！请在16:00前准备可用资金5250.0元。", text(page, R.id.zqTip));
    assertEquals(View.VISIBLE, page.findViewById(R.id.btn_yz).getVisibility());
    View allotted = subscription(page, 0), won = subscription(page, 1);
    assertEquals("新股乙", text(allotted, R.id.stockName));
    assertEquals("配号 (" + monthDay(0) + ") : 起始配号 : 200011001，配号数量 : 1", text(allotted, R.id.tv_xgph));
    assertEquals("预计在 (" + monthDay(1) + ") 可查到券商处返回中签结果", text(allotted, R.id.tv_xgzq));
    assertEquals("申购 (" + monthDay(-2) + ") : 已成功申购1,000股", text(won, R.id.tv_xgsg));
    assertEquals("恭喜您中签啦！\n" + monthDay(0) + "日16:00前尽快确认好该股的应缴款: 5250.00元。如已扣款，请忽略。",
        text(won, R.id.tv_xgzq_content));
  }
  
  @Test
  public void marginSubscriptionsWithoutAWinNeedNoMoney()
  {
    View page = subscriptions(1);
    assertEquals("今日无中签新股，不需要预留可用资金", text(page, R.id.zqTip));
    assertEquals(View.GONE, page.findViewById(R.id.btn_yz).getVisibility());
    assertEquals("新股丙", text(subscription(page, 0), R.id.stockName));
    assertEquals("中签 (" + monthDay(0) + ") : 未中签！", text(subscription(page, 0), R.id.tv_xgzq));
  }
  
  @Test
  public void newShareButtonsOpenTransferAndTheTwoQueries()
  {
    View page = subscriptions(0);
    Activity screen = (Activity)page.getContext();
    // Targets and buttons are paired by index, and each click must start exactly its own class.
    Class<?>[] targets = { TransferMenuNew.class, NewStockPhcx.class, NewStockZqcx.class };
    int[] buttons = { R.id.btn_yz, R.id.btn_ph, R.id.btn_zq };
    for (int i = 0; i < buttons.length; i++)
    {
      page.findViewById(buttons[i]).performClick();
      assertEquals(targets[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
  }
  
  @Test
  public void newShareRobotShowsItsThreeTabsAndListsTheOrdersOnTheLast()
  {
    tradeMenu(0);
    NewRobotTabActivity screen = tap(R.string.TradeMenu_NewRobot, NewRobotTabActivity.class);
    // The first two tabs' fragment views are plain TextViews.
    assertEquals("预约申购", ((TextView)page(screen, 0)).getText().toString());
    assertEquals("撤销预约", ((TextView)page(screen, 1)).getText().toString());
    screen.findViewById(R.id.tradeTabBase_Tab3).performClick();
    // The third tab's table is read only once the pager has reached item 2. Its second column
    // holds the share name.
    StandIns.await(() -> ((ViewPager)screen.findViewById(R.id.tradeTabBase_ViewPage)).getCurrentItem() == 2);
    assertEquals("新股甲", table(page(screen, 2), 2).getDataModel().get(0).values[1]);
  }
}
