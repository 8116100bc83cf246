/*
 * Drives the trade query screens after a mode-0 trade login against the servers StandIns starts.
 * It covers a paged query table that loads more rows when scrolled to its end, and a row tap that
 * opens TradeText with the row's fields. It also covers a history query that checks its date range
 * before querying. The last tests use TradeTabBaseActivity's tab host, including a subclass whose
 * tab titles and pages differ in number. Each screen is built by Robolectric and waited on with
 * StandIns.await.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.StandIns;
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQuiryActivity;
import com.android.dazhihui.ui.delegate.screen.otc.OtcProductQueryGuoSheng;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TradeQueryTablesTest
{
  @Rule
  public StandIns standIns = new StandIns();
  
  @Before
  public void login()
  {
    // Runs before every test, so each screen opens with a logged-in trade session, which StandIns
    // clears again afterwards.
    StandIns.loginTrade(0);
  }
  
  private static <T extends Activity> T start(Class<T> host, int function, String title)
  {
    // The function number goes under "id_Mark" and the title under "name_Mark", with "mark_type"
    // fixed at 1; setup() runs the activity through to resumed.
    Intent intent = new Intent().putExtra("id_Mark", function).putExtra("mark_type", 1).putExtra("name_Mark", title);
    return Robolectric.buildActivity(host, intent).setup().get();
  }
  
  private static TableLayoutGroup table(Activity activity)
  {
    return (TableLayoutGroup)activity.findViewById(R.id.tableLayout);
  }
  
  @Test
  public void queryTableLoadsTwentyRowsThenTenMoreAtTheEnd()
  {
    TradeQueryActivity activity = start(TradeQueryActivity.class, 11148, "配号查询");
    TableLayoutGroup table = table(activity);
    // The first page holds 20 rows, and index 1 of a row's values holds its name.
    StandIns.await(() -> table.getDataModel().size() == 20);
    assertEquals("新股01", table.getDataModel().get(0).values[1]);
    
    // A large negative dy scrolls the table to its end, which asks for the next page.
    table.scrollTable(0, -100000);
    // The count goes from 20 to 25, the total the server reports, so the second page brings only
    // five rows.
    StandIns.await(() -> table.getDataModel().size() == 25);
    assertEquals("新股25", table.getDataModel().get(24).values[1]);
    // the server reported 25 rows in all: reaching the end again asks for nothing more
    table.scrollTable(0, -100000);
    StandIns.await(() -> true);
    assertEquals(25, table.getDataModel().size());
  }
  
  @Test
  public void tappedRowOpensItsDetails()
  {
    TradeQueryActivity activity = start(TradeQueryActivity.class, 11148, "配号查询");
    TableLayoutGroup table = table(activity);
    StandIns.await(() -> table.getDataModel().size() == 20);
    // The click goes to the cell's parent row, which starts TradeText with the row's details under
    // "str".
    rowView(table, "新股02").performClick();
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(TradeText.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getStringExtra("str").startsWith("\n代码: 002002\n名称: 新股02\n申购日期: 20261102"));
  }
  
  @Test
  public void historyQueryChecksTheDatesAndQueriesBetweenThem()
  {
    GgtQuiryActivity activity = start(GgtQuiryActivity.class, 12662, "历史委托");
    TableLayoutGroup table = table(activity);
    pickDate(activity, R.id.ll_start_date, 2026, 11, 20);
    // A start date after the end date must raise the dialog, matched exactly, including its
    // leading full-width spaces.
    pickDate(activity, R.id.ll_end_date, 2026, 11, 1);
    activity.findViewById(R.id.btn_query).performClick();
    StandIns.await(() -> StandIns.dialogText("　　起始日期不能比结束日期晚。") != null);
    
    pickDate(activity, R.id.ll_end_date, 2026, 12, 10);
    activity.findViewById(R.id.btn_query).performClick();
    // With a valid range the query runs and two history rows arrive, while the start date picked
    // earlier stays, shown as yyyy-MM-dd.
    StandIns.await(() -> table.getDataModel().size() == 2);
    assertEquals("2026-11-20", ((TextView)activity.findViewById(R.id.tv_start_date)).getText().toString());
    assertEquals("H0001", table.getDataModel().get(0).values[1]);
    assertEquals("H0002", table.getDataModel().get(1).values[1]);
  }
  
  @Test
  public void tabHostShowsOnePagePerTabAndSwitchesOnTap()
  {
    OtcProductQueryGuoSheng activity = Robolectric.buildActivity(OtcProductQueryGuoSheng.class).setup().get();
    RadioButton first = (RadioButton)activity.findViewById(R.id.tradeTabBase_Tab1);
    RadioButton second = (RadioButton)activity.findViewById(R.id.tradeTabBase_Tab2);
    ViewPager pager = (ViewPager)activity.findViewById(R.id.tradeTabBase_ViewPage);
    assertEquals(activity.getString(R.string.OTC_YSCPXX), first.getText().toString());
    // Here the title array has two entries, so the third tab is gone and the pager holds two
    // pages.
    assertEquals(View.GONE, activity.findViewById(R.id.tradeTabBase_Tab3).getVisibility());
    assertEquals(2, pager.getAdapter().getCount());
    assertTrue(first.isSelected());
    
    second.performClick();
    // The tap moves the pager to page 1, and the selected state follows it.
    StandIns.await(() -> pager.getCurrentItem() == 1);
    assertTrue(second.isSelected());
    assertFalse(first.isSelected());
  }
  
  // Two tab titles but one page: the host shows no pages.
  public static class MismatchedTabs extends TradeTabBaseActivity
  {
    @Override
    public void createFragments(ArrayList<Fragment> fragments)
    {
      fragments.add(new TradeQueryFragment());
    }
    
    @Override
    public int getTabsArrayId()
    {
      return R.array.OTCProductMenu;
    }
    
    @Override
    public String getHeaderTitle()
    {
      return "";
    }
  }
  
  @Test
  public void tabHostWithoutAPagePerTabShowsNone()
  {
    MismatchedTabs activity = Robolectric.buildActivity(MismatchedTabs.class).setup().get();
    // With the counts unequal no adapter is set and no tab is selected.
    assertNull(((ViewPager)activity.findViewById(R.id.tradeTabBase_ViewPage)).getAdapter());
    assertFalse(activity.findViewById(R.id.tradeTabBase_Tab1).isSelected());
  }
  
  private static void pickDate(Activity activity, int row, int year, int month, int day)
  {
    activity.findViewById(row).performClick();
    // The row click opened the picker, so it is the latest dialog Robolectric recorded.
    DatePickerDialog picker = (DatePickerDialog)ShadowDialog.getLatestDialog();
    // month - 1 because DatePicker months start at 0: 11 becomes 10 for November.
    picker.updateDate(year, month - 1, day);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Waits until the positive button has closed the picker, so the date is applied before the
    // next step.
    StandIns.await(() -> !picker.isShowing());
  }
  
  private static View rowView(TableLayoutGroup table, String text)
  {
    // The matching cell's parent is the clickable row.
    return (View)StandIns.text(table, text).getParent();
  }
}
