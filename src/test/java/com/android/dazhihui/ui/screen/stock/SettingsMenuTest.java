/*
 * Reaches the side-menu screens as a user does: market tab, the header's left button, then the
 * menu entry whose text matches a string resource. Through them it checks the start-page setting,
 * the host list with its speed test and switching, and the hidden web-check switch. follow turns
 * each recorded startActivity intent into a built activity. The chosen host is kept in the static
 * ScrectScreen.currentHost, which the @After method resets. Results that come from background
 * work, such as measured speeds, are waited for with StandIns.await.
 */
package com.android.dazhihui.ui.screen.stock;

import static com.android.dazhihui.ui.screen.stock.MarketTabTest.idle;
import static com.android.dazhihui.ui.screen.stock.MarketTabTest.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.StandIns;
import com.android.dazhihui.net.ConnectionManager;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.widget.SlideableFrame;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The side menu's screens: start-page setting, host selection, and the web-check switch.
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest
{
  @Rule
  public StandIns standIns = new StandIns();
  
  @After
  public void firstHostAgain()
  {
    // currentHost is static and outlives the activity; without this reset, a test that switched
    // hosts would leave the second host in place for the next test.
    ScrectScreen.currentHost = AppConfig.getInstance().getHostList().get(0).address;
  }
  
  private static <T extends Activity> T follow(Activity from, Class<T> target)
  {
    // Fails early, naming the class, if the click started a different screen.
    Intent started = shadowOf(from).getNextStartedActivity();
    assertEquals(target.getName(), started.getComponent().getClassName());
    T screen = Robolectric.buildActivity(target, started).setup().get();
    idle();
    return screen;
  }
  
  // The market header's left button opens the side menu; its entry with this label opens a screen.
  private static <T extends Activity> T fromSideMenu(int label, Class<T> target)
  {
    // Tab 2 is the market tab, whose header has the left button that opens the menu.
    MainScreen screen = mainScreen(2);
    screen.getMainContainer().getTabManager().getCurrentFragment().getView().findViewById(R.id.dzh_header_left)
        .performClick();
    // Item 0 of the slideable frame is the menu, and the click must move it there at once.
    assertEquals(0, ((SlideableFrame)screen.findViewById(R.id.main_slideable_frame)).getCurrentItem());
    ViewGroup entries = (ViewGroup)screen.findViewById(R.id.setting_fragment_list);
    // Every entry whose text equals the resource string is clicked. With no match nothing is
    // started, and follow then gets a null intent.
    for (int i = 0; i < entries.getChildCount(); i++) {
      if (((TextView)entries.getChildAt(i)).getText().toString().equals(screen.getString(label))) {
        entries.getChildAt(i).performClick();
      }
    }
    return follow(screen, target);
  }
  
  // Picks a time in the dialog that the row opens.
  private static void pickTime(Activity screen, int row, int hour, int minute)
  {
    screen.findViewById(row).performClick();
    // The row's click shows an AlertDialog holding the two NumberPickers, taken here as the latest
    // AlertDialog.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((NumberPicker)dialog.findViewById(R.id.time_picker_dialog_hour)).setValue(hour);
    ((NumberPicker)dialog.findViewById(R.id.time_picker_dialog_minute)).setValue(minute);
    // Only the positive button applies the picked time. The idle lets the screen validate it and
    // update the row text.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }
  
  private static String text(Activity screen, int id)
  {
    return ((TextView)screen.findViewById(id)).getText().toString();
  }
  
  @Test
  public void startPageSettingIsSavedAndUsedAtTheNextStart()
  {
    SettingDefaultScreen setting = fromSideMenu(R.string.SystemSettingMenu_DefaultScreen, SettingDefaultScreen.class);
    // Together with the 23:59 end, the range covers the whole day, so the saved start page applies
    // whenever the next launch happens.
    pickTime(setting, R.id.rl_begintime, 0, 0);
    pickTime(setting, R.id.rl_endtime, 23, 59);
    setting.findViewById(R.id.rbMarket).performClick();
    // rbMarket selects the market tab as the start page, and dzh_header_right saves the setting,
    // as the toast confirms.
    setting.findViewById(R.id.dzh_header_right).performClick();
    assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    
    // A new MainScreen without extras must open the tab named by the saved setting, the same id a
    // TAB_ID extra selects.
    MainScreen next = Robolectric.buildActivity(MainScreen.class).setup().get();
    assertEquals(0x20000000, next.getMainContainer().getCurrentTabId());
  }
  
  @Test
  public void startMustBeBeforeEnd()
  {
    SettingDefaultScreen setting = Robolectric.buildActivity(SettingDefaultScreen.class).setup().get();
    // On a fresh screen the window is 9:00 to 16:00. A start of 17:00 lies after the end, so it is
    // refused with a toast and the start stays 9:00.
    pickTime(setting, R.id.rl_begintime, 17, 0);
    assertEquals("起始时间必须在截止时间在之前", ShadowToast.getTextOfLatestToast());
    // An end of 9:00 is not after the start of 9:00, so it is refused too and the end stays 16:00.
    pickTime(setting, R.id.rl_endtime, 9, 0);
    assertEquals("截止时间必须在起始时间之后", ShadowToast.getTextOfLatestToast());
    assertEquals("9:00", text(setting, R.id.tv_begintime));
    assertEquals("16:00", text(setting, R.id.tv_endtime));
  }
  
  private static String speed(SelectHostScreen hosts, int row)
  {
    // The row is found by its position among the list's current children, which equals the row
    // index only while every row is laid out.
    return ((TextView)((ListView)hosts.findViewById(R.id.listView)).getChildAt(row).findViewById(R.id.tv_speed))
        .getText().toString();
  }
  
  private static boolean ticked(SelectHostScreen hosts, int row)
  {
    return ((ListView)hosts.findViewById(R.id.listView)).getChildAt(row).findViewById(R.id.img_state)
        .getVisibility() == View.VISIBLE;
  }
  
  @Test
  public void hostListShowsEachHostsSpeed()
  {
    SelectHostScreen hosts = fromSideMenu(R.string.select_host_title, SelectHostScreen.class);
    ListView list = (ListView)hosts.findViewById(R.id.listView);
    assertEquals("本地行情站点2", ((TextView)list.getChildAt(1).findViewById(R.id.tv_host)).getText().toString());
    // Row 0 is ticked because currentHost starts as the first host, and it is reset to that host
    // after each test.
    assertTrue(ticked(hosts, 0));
    // Speeds are measured against the running quote hosts, so the test polls until both rows read
    // digits followed by ms, such as 12ms.
    StandIns.await(() -> speed(hosts, 0).matches("\\d+ms") && speed(hosts, 1).matches("\\d+ms"));
  }
  
  @Test
  public void hostThatDoesNotAnswerIsMarked() throws Exception
  {
    // Stopping the second host before the screen opens makes its probe fail. Its row must then
    // show the no-response text while row 0 still gets a time.
    standIns.quoteHosts.get(1).stop();
    SelectHostScreen hosts = Robolectric.buildActivity(SelectHostScreen.class).setup().get();
    StandIns.await(() -> speed(hosts, 1).equals("站点未响应"));
    assertTrue(speed(hosts, 0).matches("\\d+ms"));
  }
  
  @Test
  public void speedTestRunsAgainAfterItsDialogWasClosedEarly()
  {
    // Only create runs, so the speed-test dialog it shows can be cancelled before start and
    // resume.
    ActivityController<SelectHostScreen> controller = Robolectric.buildActivity(SelectHostScreen.class).create();
    ShadowDialog.getLatestDialog().cancel();
    SelectHostScreen hosts = controller.start().resume().visible().get();
    StandIns.await(() -> speed(hosts, 0).matches("\\d+ms") && speed(hosts, 1).matches("\\d+ms"));
    // After the early cancel and the completed speeds, btn_test must start another run whose
    // dialog is showing again.
    hosts.findViewById(R.id.btn_test).performClick();
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
  
  /**
   * Set when the probe is answered and polled by await; being an instance field, it starts false
   * in every test, since JUnit builds a new instance per test.
   */
  private boolean probeAnswered;
  // a request holds its listener weakly: the test keeps this one, or a collection would lose the answer
  private final RequestListener probeListener = new RequestListener()
  {
    @Override
    public void handleResponse(Request request, Response response)
    {
      // Any response counts; its content is not checked.
      probeAnswered = true;
    }
    
    // Timeouts and network errors are ignored, so a failed probe leaves probeAnswered false and
    // the await ends the test.
    @Override
    public void handleTimeout(Request request) {}
    
    @Override
    public void netException(Request request, Exception e) {}
  };
  
  @Test
  public void switchingHostLogsOutOfTradingAndMovesTheMarketChannel() throws Exception
  {
    // Logging in trading account 0 first makes the host switch ask for confirmation.
    StandIns.loginTrade(0);
    SelectHostScreen hosts = fromSideMenu(R.string.select_host_title, SelectHostScreen.class);
    ListView list = (ListView)hosts.findViewById(R.id.listView);
    // performItemClick on row 1 picks the second host as a tap would.
    list.performItemClick(list.getChildAt(1), 1, 0);
    idle();
    // The confirmation is a DialogFragment tagged ConfirmDialog, whose views are reached through
    // its window's decor view.
    DialogFragment confirm = (DialogFragment)hosts.getSupportFragmentManager().findFragmentByTag("ConfirmDialog");
    View dialog = confirm.getDialog().getWindow().getDecorView();
    assertEquals("您已登录交易，切换站点会退出交易，确认切换站点？",
        ((TextView)dialog.findViewById(R.id.confirm_dialog_message)).getText().toString());
    // Confirming logs out of trading before the click returns, so isLoggedIn is false at once,
    // while the host change itself is awaited.
    dialog.findViewById(R.id.confirm_dialog_positive).performClick();
    assertFalse(RequestBuilder.isLoggedIn());
    StandIns.await(() -> "127.0.0.1:12347".equals(ScrectScreen.currentHost) && ticked(hosts, 1));
    
    // the market channel now goes to the second host
    standIns.quoteHosts.get(0).stop();
    // With the first host stopped, an answer can only come from the second one, which shows that
    // the market channel moved.
    PacketRequest probe = AppConfig.getInstance().createRequest();
    probe.setListener(probeListener);
    ConnectionManager.getInstance().send(probe);
    StandIns.await(() -> probeAnswered);
  }
  
  @Test
  public void webCheckSwitchTogglesFromTheHiddenScreen()
  {
    // The menu entry opens ScrectScreen; clicking its trade_text_content view leads on to
    // ScrectScreen2.
    ScrectScreen hidden = fromSideMenu(R.string.screct_screen_title, ScrectScreen.class);
    hidden.findViewById(R.id.trade_text_content).performClick();
    ScrectScreen2 webCheck = follow(hidden, ScrectScreen2.class);
    assertEquals("web校验功能未开启！", text(webCheck, R.id.tv));
    // The switch starts off. One click turns it on, relabels the button, and stores 1 under
    // CHECK_C_BY_WEB_FLAG in the preferences file of the same name.
    webCheck.findViewById(R.id.btn).performClick();
    assertEquals("web校验功能已开启！", text(webCheck, R.id.tv));
    assertEquals("关闭", text(webCheck, R.id.btn));
    // isWebCheckEnabled is static, so it reports the switch outside the screen as well.
    assertTrue(ScrectScreen2.isWebCheckEnabled());
    assertEquals("1", webCheck.getSharedPreferences("CHECK_C_BY_WEB_FLAG", 0).getString("CHECK_C_BY_WEB_FLAG", ""));
  }
}
