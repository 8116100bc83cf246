/*
 * Exercises the HK connect menus, the OTC business screens and the fund and OTC risk
 * questionnaires reached from the trade tab's menu. tradeMenuEntry logs in and opens the tab; tap
 * picks a menu entry by its label without the "n." prefix and returns the intent that entry
 * started; start builds whichever activity that intent names. dialog finds a shown dialog by its
 * confirm_dialog_title and keeps it in shown, and press clicks a button on that kept dialog. Some
 * tests change the trade server's Seed through reflection, and brokerId is reset after each test.
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.StandIns;
import com.android.dazhihui.storage.config.PhoneConfig;
import com.android.dazhihui.ui.delegate.model.ColumnData;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtEntrust;
import com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionGuoSheng;
import com.android.dazhihui.ui.delegate.screen.otc.OtcQuery;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.NumberUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.Seed;

// HK connect, OTC and the risk tests, from the trade tab's menu after a login.
@RunWith(RobolectricTestRunner.class)
public class HkOtcFundTest
{
  @Rule
  public StandIns standIns = new StandIns();
  /**
   * Written by dialog and read by press, so press works only after a dialog call has found one.
   */
  private Dialog shown;
  
  @After
  public void end()
  {
    // Tests that switch broker ids rely on this reset so later tests see broker 0 again.
    ReflectionHelpers.setStaticField(AppConfig.class, "brokerId", 0);
  }
  
  private ActivityController<?> start(Intent intent)
  {
    try
    {
      // The class is resolved by name from the intent, so any screen a tap starts can be built;
      // setup runs it through create, start and resume.
      return Robolectric.buildActivity(
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }
    catch (ClassNotFoundException e)
    {
      throw new AssertionError(e);
    }
  }
  
  // Taps the n-th entry of a menu list whose label (after its "n." number) is this one.
  private static Intent tap(Activity from, int listId, String label, int occurrence)
  {
    ListView list = (ListView)from.findViewById(listId);
    for (int i = 0; i < list.getAdapter().getCount(); i++)
    {
      String item = list.getAdapter().getItem(i).toString();
      // Compares the text after the first '.', so "3.买入" matches 买入. occurrence is decremented on
      // every match, so 1 picks the second entry with that label.
      if (item.substring(item.indexOf('.') + 1).equals(label) && occurrence-- == 0)
      {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // Null when the tap started no activity, for example when a dialog was shown instead.
        return shadowOf(from).getNextStartedActivity();
      }
    }
    // No entry with this label, or fewer matches than occurrence asks for, fails the test.
    throw new AssertionError("no entry " + label);
  }
  
  private ActivityController<?> tradeMenuEntry(String label, int occurrence)
  {
    PhoneConfig.phoneAccount = new String[] { "13800138000", "123456" };
    ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class,
        new Intent().putExtra("TAB_ID", 0x40000000)).setup();
    // the trade tab's login page exchanges keys when it is created; the login follows
    StandIns.loginTrade(0);
    // Resuming after the login lets the tab show its menu, which tap then reads.
    main.resume();
    return start(tap(main.get(), R.id.trade_main_menu, label, occurrence));
  }
  
  private Activity otcMenuEntry(String label)
  {
    return start(tap(tradeMenuEntry("OTC业务", 0).get(), R.id.FundMenu_ListView, label, 0)).get();
  }
  
  // The message of the dialog on screen with this title, once it shows.
  private String dialog(String title)
  {
    // The assignment inside the condition stores the found dialog in shown as a side effect of
    // waiting.
    StandIns.await(() -> (shown = find(title)) != null);
    return ((TextView)shown.findViewById(R.id.confirm_dialog_message)).getText().toString();
  }
  
  private static Dialog find(String title)
  {
    for (Dialog dialog : ShadowDialog.getShownDialogs())
    {
      // Dialogs without a title view are skipped, and the first showing dialog with a matching
      // title wins.
      TextView text = (TextView)dialog.findViewById(R.id.confirm_dialog_title);
      if (dialog.isShowing() && text != null && title.equals(text.getText().toString())) {
        return dialog;
      }
    }
    return null;
  }
  
  private void press(int button)
  {
    // A local copy keeps the waited-on dialog fixed; waiting until it closes keeps the next dialog
    // lookup from finding it again.
    Dialog pressed = shown;
    pressed.findViewById(button).performClick();
    StandIns.await(() -> !pressed.isShowing());
  }
  
  private static List<String> column(Activity activity, int tableId, int column, int rows)
  {
    TableLayoutGroup table = (TableLayoutGroup)activity.findViewById(tableId);
    // Waits for exactly this many rows, so a table that loads a different count keeps the test
    // waiting.
    StandIns.await(() -> table.getDataModel().size() == rows);
    List<String> values = new ArrayList<>();
    for (TableLayoutGroup.RowData row : table.getDataModel()) {
      values.add(row.values[column]);
    }
    return values;
  }
  
  // Answers the questionnaire: for each question the options to tick (0-based), then 下一题/提交.
  private static void answer(Activity test, int[]... picks)
  {
    ViewGroup options = (ViewGroup)test.findViewById(R.id.ll);
    // A filled title_content means the first question has loaded.
    StandIns.await(() -> ((TextView)test.findViewById(R.id.title_content)).length() > 0);
    for (int[] question : picks)
    {
      for (int pick : question)
      {
        // An option is either the pick-th child of the first group or, when that child is hidden,
        // child pick + 1 of options; for pick 0 with a hidden radio, child 1 is clicked.
        View radio = ((ViewGroup)options.getChildAt(0)).getChildAt(pick);
        (radio.getVisibility() == View.VISIBLE ? radio : options.getChildAt(pick + 1)).performClick();
      }
      test.findViewById(R.id.btnNext).performClick();
    }
  }
  
  @Test
  public void hkMenuOpensTheFunctionsOfItsChannel()
  {
    // Occurrence 1 is the second 港股通 entry; its functions carry sh_sz_type 1.
    Activity menu = tradeMenuEntry("港股通", 1).get();
    ListView list = (ListView)menu.findViewById(R.id.TradeMenu_ListView);
    // Menu items carry their 1-based number, so position 9 reads "10.".
    assertEquals("10.深港通标的证券", list.getAdapter().getItem(9));
    Intent buy = tap(menu, R.id.TradeMenu_ListView, "买入", 0);
    assertEquals(GgtEntrust.class.getName(), buy.getComponent().getClassName());
    assertEquals(0, buy.getIntExtra("type", -1));
    assertEquals(1, buy.getIntExtra("sh_sz_type", -1));
    // the menu's own id 7 (公司行为历史委托查询) lists the corporate-action declarations
    Activity history = start(tap(menu, R.id.TradeMenu_ListView, "公司行为历史委托查询", 0)).get();
    assertEquals(List.of("供股"), column(history, R.id.tableLayout, 2, 1));
  }
  
  @Test
  public void openingAnOpenedChannelShowsTheTipSentAtLogin()
  {
    Activity menu = tradeMenuEntry("港股通", 0).get();
    // The channel opened at login starts nothing; the tip arrives as a dialog instead.
    assertNull(tap(menu, R.id.TradeMenu_ListView, "沪港通开通", 0));
    assertEquals("您的沪港通账户已开通，无需重复开通。", dialog("信息提示"));
  }
  
  @Test
  public void openingAChannelTakesItsKnowledgeTestThenOpensIt()
  {
    ActivityController<?> menuController = tradeMenuEntry("港股通", 1);
    Activity screen = menuController.get();
    tap(screen, R.id.TradeMenu_ListView, "深港通开通", 0);
    // The intent is started asynchronously; peek waits for it without removing it from the queue.
    StandIns.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
    Intent next = shadowOf(screen).getNextStartedActivity();
    assertEquals(4, next.getIntExtra("type", 0));
    // The menu is paused and stopped as if covered by the test; restarting it after the test
    // finishes is what shows the opening result.
    menuController.pause().stop();
    ActivityController<?> testController = start(next);
    Activity test = testController.get();
    StandIns.await(() -> ((TextView)test.findViewById(R.id.title_content)).length() > 0);
    test.findViewById(R.id.btnNext).performClick();
    // Moving on with no option ticked is refused with a toast.
    assertEquals("您还没有完成此题", ShadowToast.getTextOfLatestToast());
    answer(test, new int[] {0}, new int[] {0, 1});
    assertEquals("知识评测通过，可以继续开通", dialog("信息提示"));
    press(R.id.confirm_dialog_positive);
    assertTrue(test.isFinishing());
    testController.pause().stop().destroy();
    menuController.restart().resume();
    assertEquals("深港通开通成功", dialog("提示"));
    press(R.id.confirm_dialog_positive);
    // Opening the same channel a second time now reports it as already opened.
    tap(screen, R.id.TradeMenu_ListView, "深港通开通", 0);
    assertEquals("您的深港通账户已开通，无需重复开通。", dialog("信息提示"));
  }
  
  @Test
  public void otcMenuOpensItsScreens()
  {
    Activity menu = tradeMenuEntry("OTC业务", 0).get();
    ListView list = (ListView)menu.findViewById(R.id.FundMenu_ListView);
    assertEquals("7.当日委托", list.getAdapter().getItem(6));
    // The 当日委托 entry passes its screen through the screenId extra.
    assertEquals(12702, tap(menu, R.id.FundMenu_ListView, "当日委托", 0).getIntExtra("screenId", 0));
    assertEquals(OtcInstitutionGuoSheng.class.getName(),
        tap(menu, R.id.FundMenu_ListView, "开户", 0).getComponent().getClassName());
    Activity results = start(tap(menu, R.id.FundMenu_ListView, "风险测评查询", 0)).get();
    assertEquals(List.of("稳健型"), column(results, R.id.tableLayout, 2, 1));
  }
  
  @Test
  public void alternateProductQueryListsThePresaleProducts()
  {
    Activity products = otcMenuEntry("产品查询");
    assertEquals(List.of("OTC001", "OTC002"), column(products, R.id.tableLayout, 0, 2));
  }
  
  @Test
  public void productQueryLoadsItsHistoryTabWhenShown()
  {
    Activity products = otcMenuEntry("产品查询");
    // The history tab loads only when it is shown; its fragment is the second one in the manager.
    products.findViewById(R.id.tradeTabBase_Tab2).performClick();
    View history = ((FragmentActivity)products).getSupportFragmentManager().getFragments().get(1).getView();
    TableLayoutGroup table = (TableLayoutGroup)history.findViewById(R.id.tableLayout);
    StandIns.await(() -> table.getDataModel().size() == 1);
    assertEquals("OTC003", table.getDataModel().get(0).values[0]);
  }
  
  @Test
  public void hkSecuritiesAreSearchedByTheirFiveDigitCode()
  {
    Activity securities = start(tap(tradeMenuEntry("港股通", 0).get(), R.id.TradeMenu_ListView, "沪港通标的证券", 0)).get();
    assertEquals(List.of("00700", "00005", "00941"), column(securities, R.id.tableLayout, 0, 3));
    EditText code = (EditText)securities.findViewById(R.id.et_code);
    // Four digits are refused before any search; the full five-digit code narrows the table to its
    // one row.
    code.setText("0094");
    securities.findViewById(R.id.btn_codesearch).performClick();
    assertEquals("请输入完整的5位代码！", ShadowToast.getTextOfLatestToast());
    code.setText("00941");
    securities.findViewById(R.id.btn_codesearch).performClick();
    assertEquals(List.of("00941"), column(securities, R.id.tableLayout, 0, 1));
  }
  
  @Test
  public void otcRiskTestOfAnOpenedInstitutionIsScoredAndStored()
  {
    Activity institutions = otcMenuEntry("理财风险测评");
    ListView list = (ListView)institutions.findViewById(R.id.listView);
    // The adapter is set only once the institutions have loaded.
    StandIns.await(() -> list.getAdapter() != null);
    assertEquals("1.登记机构01", list.getAdapter().getItem(0));
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    Intent next = shadowOf(institutions).getNextStartedActivity();
    assertEquals("TA01", next.getStringExtra("otcinstitutioncode"));
    Activity test = start(next).get();
    // one option of the first question, all three of the second: 3 + 1 + 2 + 3 points
    answer(test, new int[] {2}, new int[] {0, 1, 2});
    assertEquals("测评已完成", dialog("提示"));
    press(R.id.confirm_dialog_positive);
    assertTrue(test.isFinishing());
    // The results screen is opened directly by its screenId and shows the level just stored.
    Activity results = start(new Intent().putExtra("screenId", 12996)
        .setClassName(test, OtcQuery.class.getName())).get();
    assertEquals(List.of("激进型"), column(results, R.id.tableLayout, 2, 1));
  }
  
  @Test
  public void noOpenedInstitutionLeavesNoRiskTest()
  {
    Activity menu = tradeMenuEntry("OTC业务", 0).get();
    // Seed is private in the trade rule, so it is read by reflection; clearing the accounts leaves
    // no opened institution to test.
    Seed seed = ReflectionHelpers.getField(standIns.trade, "seed");
    seed.customers.get(0).otcAccounts.clear();
    start(tap(menu, R.id.FundMenu_ListView, "理财风险测评", 0));
    assertEquals("无可做的风险测评", dialog("提示"));
  }
  
  @Test
  public void openingScreenOpensAnInstitutionThenAsksForItsRiskTest()
  {
    Activity screen = otcMenuEntry("开户");
    assertEquals("0100001", ((TextView)screen.findViewById(R.id.et_khdm)).getText().toString());
    assertEquals(List.of("登记机构01"), column(screen, R.id.institutionstable_tableLayout, 1, 1));
    // 22 institutions less TA01, which is already opened, leave 21 in the drop-down.
    assertEquals(21, ((Spinner)screen.findViewById(R.id.sp_djjg)).getAdapter().getCount());
    screen.findViewById(R.id.btn_add).performClick();
    assertEquals("开户成功，请完成该机构的风险测评", dialog("提示"));
    press(R.id.confirm_dialog_positive);
    // The risk test is started for the institution just opened, TA02, and the opening screen
    // finishes.
    Intent test = shadowOf(screen).getNextStartedActivity();
    assertEquals(7, test.getIntExtra("type", 0));
    assertEquals("TA02", test.getStringExtra("otcinstitutioncode"));
    assertTrue(screen.isFinishing());
  }
  
  @Test
  public void openingScreenWithEveryInstitutionOpenedHasNoneToOpen()
  {
    Activity menu = tradeMenuEntry("OTC业务", 0).get();
    Seed seed = ReflectionHelpers.getField(standIns.trade, "seed");
    // Marks every institution as opened under its 6110 code, so none is left to pick.
    for (Map<String, String> institution : seed.institutions) {
      seed.customers.get(0).otcAccounts.put(institution.get("6110"), "20260310");
    }
    Activity screen = start(tap(menu, R.id.FundMenu_ListView, "开户", 0)).get();
    // The first page holds 20 rows; scrolling to the end loads the rest up to 22.
    column(screen, R.id.institutionstable_tableLayout, 1, 20);
    ((TableLayoutGroup)screen.findViewById(R.id.institutionstable_tableLayout)).scrollTable(0, -100000);
    assertEquals("登记机构22", column(screen, R.id.institutionstable_tableLayout, 1, 22).get(21));
    screen.findViewById(R.id.btn_add).performClick();
    assertEquals("登记机构参数为空！", ShadowToast.getTextOfLatestToast());
  }
  
  @Test
  public void openingPageListsInstitutionsByPagesAndOpensOneAfterConfirming()
  {
    // With this broker id the opening screen is a paged page with opened and unopened filters.
    ReflectionHelpers.setStaticField(AppConfig.class, "brokerId", 8646);
    Activity page = otcMenuEntry("开户");
    TableLayoutGroup table = (TableLayoutGroup)page.findViewById(R.id.tableLayout);
    assertEquals(20, column(page, R.id.tableLayout, 0, 20).size());
    // The opened filter shows only TA01, so the drop-down is empty and adding is refused.
    page.findViewById(R.id.rb_open).performClick();
    assertEquals(List.of("TA01"), column(page, R.id.tableLayout, 0, 1));
    page.findViewById(R.id.btn_add).performClick();
    assertEquals("登记机构参数为空！", ShadowToast.getTextOfLatestToast());
    page.findViewById(R.id.rb_unopen).performClick();
    // 22 institutions less opened TA01 give 21 unopened: 20 on the first page and TA22 on the
    // next.
    column(page, R.id.tableLayout, 0, 20);
    table.scrollTable(0, -100000);
    assertEquals("TA22", column(page, R.id.tableLayout, 0, 21).get(20));
    // the drop-down holds the institutions of the last page loaded
    page.findViewById(R.id.btn_add).performClick();
    assertEquals("客户代码：0100001\n登记机构:登记机构22\n\t\t是否开户？", dialog("开户确认"));
    press(R.id.confirm_dialog_positive);
    assertEquals("开户成功，请完成该机构的风险测评", dialog("提示"));
  }
  
  @Test
  public void fundRiskTestChecksEachAnswerShowsTheLevelAndCanBeLeft()
  {
    StandIns.loginTrade(0);
    // Type 2 opens the fund risk test; each start builds a fresh questionnaire.
    Intent fund = new Intent().putExtra("type", 2).setClassName("com.android.dazhihui", RiskEvaluationNew.class.getName());
    Activity left = start(fund).get();
    // Leaving asks first; confirming finishes the screen.
    left.findViewById(R.id.btnReturn).performClick();
    assertEquals("是否中断基金风险评测测试？", dialog("提示"));
    press(R.id.confirm_dialog_positive);
    assertTrue(left.isFinishing());
    Activity test = start(fund).get();
    // 1 + 3 + (1 + 3) points
    answer(test, new int[] {0}, new int[] {2}, new int[] {0, 2});
    assertEquals("答题成功！你当前的风险等级为：稳健型", dialog("提示"));
  }
  
  @Test
  public void webRiskTestOpensTheRiskPageOfTheAccount()
  {
    ReflectionHelpers.setStaticField(AppConfig.class, "brokerId", 8631);
    Activity menu = tradeMenuEntry("OTC业务", 0).get();
    // Confirming this notice starts a browser screen on the account's risk page.
    NumberUtils.showTradeNotice(menu, true, "请先完成风险测评", null);
    assertEquals("请先完成风险测评", dialog("信息提示"));
    press(R.id.confirm_dialog_positive);
    Intent browser = shadowOf(menu).getNextStartedActivity();
    assertEquals("风险测评", browser.getStringExtra("names"));
    String url = browser.getStringExtra("nexturl");
    String base = "https://t.broker.example/newService/html/moblieRisk.html?paramData=";
    assertTrue(url.startsWith(base));
    // The paramData part of the URL is Base64 JSON carrying the account number, the channel code
    // and an empty return URL.
    assertEquals("{\"accountNo\":\"0100001\",\"channelCode\":\"CHANNEL_CODE\",\"returnUrl\":\"\"}",
        new String(Base64.decode(url.substring(base.length()), Base64.DEFAULT)));
  }
  
  @Test
  public void riskTipRowsAreFoundByKeyAndValue()
  {
    // Each line is a screen id followed by field=value pairs. findRow matches screen, key and
    // value; findRowByValue matches the value field within the screen, so the 12186 line never
    // answers for 12876.
    String config = "12876|6069=1|info=A|lb=好\n12876|value=2|info=B|lb=是|rb=否\n12186|value=2|info=C";
    assertEquals("A", ColumnData.ColumnParser.findRow(config, "12876", "6069", "1").info);
    ColumnData.Row row = ColumnData.ColumnParser.findRowByValue(config, "12876", "2");
    assertEquals("B是否", row.info + row.lb + row.rb);
    // No row with that value, or no config at all, yields null.
    assertNull(ColumnData.ColumnParser.findRowByValue(config, "12876", "3"));
    assertNull(ColumnData.ColumnParser.findRowByValue(null, "12876", "1"));
  }
}
