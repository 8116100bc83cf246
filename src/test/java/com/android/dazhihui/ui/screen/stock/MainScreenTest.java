package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.android.dazhihui.R;
import com.android.dazhihui.StandIns;
import com.android.dazhihui.ui.widget.SlideableFrame;
import com.android.dazhihui.util.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
  @Rule
  public StandIns standIns = new StandIns();
  
  private static ActivityController<MainScreen> launch(Intent intent)
  {
    return Robolectric.buildActivity(MainScreen.class, intent).setup();
  }
  
  @Test
  public void launchOpensTheAskedTabAndGuidesAFirstStart()
  {
    MainScreen screen = launch(new Intent().putExtra("TAB_ID", 0x20000000)).get();
    assertEquals(0x20000000, screen.getMainContainer().getCurrentTabId());
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertNotNull(StandIns.dialogText("使用指引"));
  }
  
  @Test
  public void newIntentSwitchesTheTab()
  {
    ActivityController<MainScreen> controller = launch(new Intent());
    controller.newIntent(new Intent().putExtra("TAB_ID", 0x40000000));
    assertEquals(0x40000000, controller.get().getMainContainer().getCurrentTabId());
  }
  
  @Test
  public void announcementIsShownAtStart()
  {
    AppConfig.getInstance().setNotice("今日系统升级");
    launch(new Intent());
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    StandIns.await(() -> StandIns.dialogText("今日系统升级") != null);
    assertNotNull(StandIns.dialogText("公告"));
    AppConfig.getInstance().setNotice(null);
  }
  
  @Test
  public void marketHeaderOpensTheSideMenuAndBackClosesIt()
  {
    MainScreen screen = launch(new Intent().putExtra("TAB_ID", 0x20000000)).get();
    SlideableFrame frame = (SlideableFrame)screen.findViewById(R.id.main_slideable_frame);
    screen.findViewById(R.id.main_header).findViewWithTag(0).performClick();
    StandIns.await(() -> frame.getCurrentItem() == 0);
    screen.onBackPressed();
    assertEquals(1, frame.getCurrentItem());
  }
  
  @Test
  public void backTwiceAtHomeExits()
  {
    MainScreen screen = launch(new Intent()).get();
    screen.onBackPressed();
    assertEquals(screen.getString(R.string.hint_exit), ShadowToast.getTextOfLatestToast());
    screen.onBackPressed();
    assertTrue(screen.isFinishing());
  }
  
  @Test
  public void storedCrashReportIsUploadedAndCleared()
  {
    SharedPreferences bugs = RuntimeEnvironment.getApplication().getSharedPreferences("BugFile", 0);
    bugs.edit().putString("bugInfo", "NullPointerException").putString("bugTime", "20261215").commit();
    launch(new Intent());
    ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
    StandIns.await(() -> !bugs.contains("bugInfo"));
    assertTrue(standIns.http.posted.get(0).contains("&bugs=NullPointerException&"));
  }
}
