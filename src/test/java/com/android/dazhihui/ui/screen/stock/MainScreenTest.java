/*
 * Drives MainScreen through Robolectric activity controllers and checks what a start does: the tab
 * chosen by the TAB_ID extra, the first-start guide, the update and announcement dialogs, a
 * handed-in stock opening StockScreen, back-key handling, and the upload of a stored crash report.
 * Each test builds its own activity with launch. Dialogs are only found after the main looper has
 * been advanced. Tests that change fields of the AppConfig singleton put them back at the end,
 * because later launches read the same instance.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.StandIns;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.SlideableFrame;
import com.android.dazhihui.util.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
  @Rule
  public StandIns standIns = new StandIns();
  
  /**
   * setup() takes the activity through create, start, resume and visible with the given intent.
   * The controller is returned, not the activity, so callers can still pause, stop or deliver a
   * new intent.
   */
  private static ActivityController<MainScreen> launch(Intent intent)
  {
    return Robolectric.buildActivity(MainScreen.class, intent).setup();
  }
  
  @Test
  public void launchOpensTheAskedTabAndGuidesAFirstStart()
  {
    // An earlier MainScreen is launched, paused and stopped first, so the checked instance is the
    // second one of the test; the guide is still expected from it.
    launch(new Intent()).pause().stop();
    MainScreen screen = launch(new Intent().putExtra("TAB_ID", 0x20000000)).get();
    assertEquals(0x20000000, screen.getMainContainer().getCurrentTabId());
    // The guide only appears once the main looper has run one second of posted work, so it is
    // looked up by its title text after that.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertNotNull(StandIns.dialogText("使用指引"));
  }
  
  // An update of the local settings, shown 2 s after the start.
  private static android.app.Dialog updateDialog(boolean forced)
  {
    // The private fields are set by reflection before launch, so MainScreen finds a pending
    // version as it starts.
    ReflectionHelpers.setField(AppConfig.getInstance(), "newVersion", "2.0");
    ReflectionHelpers.setField(AppConfig.getInstance(), "updateForced", forced);
    launch(new Intent());
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    // getLatestDialog gives the last dialog shown in the test, or null if none was shown.
    android.app.Dialog dialog = ShadowDialog.getLatestDialog();
    // newVersion is cleared again so that later launches in the same test see no pending update.
    ReflectionHelpers.setField(AppConfig.getInstance(), "newVersion", "");
    return dialog;
  }
  
  @Test
  public void forcedUpdateOffersOnlyToInstallIt()
  {
    android.app.Dialog dialog = updateDialog(true);
    assertEquals("最新版本：2.0", ((TextView)dialog.findViewById(R.id.update_tx02)).getText().toString());
    // A forced update hides the cancel button, which leaves install as the only choice.
    assertEquals(View.GONE, dialog.findViewById(R.id.update_cancel_menu).getVisibility());
    dialog.findViewById(R.id.update_ok_menu).performClick();
    // Install must start a VIEW intent whose data is exactly the configured update URL.
    Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(AppConfig.getInstance().getUpdateUrl(), view.getDataString());
  }
  
  @Test
  public void optionalUpdateCanBeSilenced()
  {
    android.app.Dialog dialog = updateDialog(false);
    ((CheckBox)dialog.findViewById(R.id.update_cb)).setChecked(true);
    // Cancelling with the checkbox ticked is the step that stores the wish not to be asked about
    // this version again.
    dialog.findViewById(R.id.update_cancel_menu).performClick();
    // Nulling the cached instance makes getInstance build a fresh AppConfig. The second check
    // therefore depends on what was stored, not on fields of the old object.
    ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
    updateDialog(false);
    assertNull(StandIns.dialogText("最新版本：2.0"));
  }
  
  @Test
  public void newIntentSwitchesTheTab()
  {
    ActivityController<MainScreen> controller = launch(new Intent());
    // newIntent hands the extra to the running activity. The same controller.get() must then
    // report the new tab, with no relaunch.
    controller.newIntent(new Intent().putExtra("TAB_ID", 0x40000000));
    assertEquals(0x40000000, controller.get().getMainContainer().getCurrentTabId());
  }
  
  @Test
  public void stockHandedInOpensTheStockScreen()
  {
    // A StockVo in the extras makes MainScreen start StockScreen at once. That screen is then
    // built from the recorded intent to check that the name and code reach its views.
    MainScreen screen = launch(new Intent().putExtra("stock_vo", new StockVo("浦发银行", "SH600000", 1, false))).get();
    Intent next = shadowOf(screen).getNextStartedActivity();
    assertEquals(StockScreen.class.getName(), next.getComponent().getClassName());
    StockScreen stock = Robolectric.buildActivity(StockScreen.class, next).setup().get();
    assertNotNull(StandIns.text(stock.findViewById(R.id.dzh_header_title), "浦发银行"));
    assertNotNull(StandIns.text(stock.findViewById(R.id.trade_text_content), "SH600000"));
  }
  
  @Test
  public void announcementIsShownAtStart()
  {
    AppConfig.getInstance().setNotice("今日系统升级");
    launch(new Intent());
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    // Two seconds of looper time may not be enough for the notice to show, so await polls until a
    // dialog carrying its text exists.
    StandIns.await(() -> StandIns.dialogText("今日系统升级") != null);
    assertNotNull(StandIns.dialogText("公告"));
    // The notice is cleared so that later tests start without it.
    AppConfig.getInstance().setNotice(null);
  }
  
  @Test
  public void marketHeaderOpensTheSideMenuAndBackClosesIt()
  {
    MainScreen screen = launch(new Intent().putExtra("TAB_ID", 0x20000000)).get();
    SlideableFrame frame = (SlideableFrame)screen.findViewById(R.id.main_slideable_frame);
    // The view tagged 0 in the header opens the side menu, which is frame item 0. The frame slides
    // there, so the test waits for the move rather than asserting at once.
    screen.findViewById(R.id.main_header).findViewWithTag(0).performClick();
    StandIns.await(() -> frame.getCurrentItem() == 0);
    // Back with the menu open returns the frame to item 1 instead of leaving the screen.
    screen.onBackPressed();
    assertEquals(1, frame.getCurrentItem());
  }
  
  @Test
  public void backTwiceAtHomeExits()
  {
    MainScreen screen = launch(new Intent()).get();
    // The first back at home only shows the exit hint toast; the second back finishes the
    // activity.
    screen.onBackPressed();
    assertEquals(screen.getString(R.string.hint_exit), ShadowToast.getTextOfLatestToast());
    screen.onBackPressed();
    assertTrue(screen.isFinishing());
  }
  
  @Test
  public void storedCrashReportIsUploadedAndCleared()
  {
    // The report is seeded in the BugFile preferences under bugInfo and bugTime before launch, so
    // the start finds it.
    SharedPreferences bugs = RuntimeEnvironment.getApplication().getSharedPreferences("BugFile", 0);
    bugs.edit().putString("bugInfo", "NullPointerException").putString("bugTime", "20261215").commit();
    launch(new Intent());
    // The upload comes late in the start, so thirty seconds of looper time are run. The test then
    // waits until bugInfo is removed, which marks the report as handled.
    ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
    StandIns.await(() -> !bugs.contains("bugInfo"));
    // The first posted body must carry the stored text as a bugs form field between ampersands.
    assertTrue(standIns.http.posted.get(0).contains("&bugs=NullPointerException&"));
  }
}
