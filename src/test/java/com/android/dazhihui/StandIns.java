/*
 * JUnit rule that, before each test, starts one QuoteServer per host in AppConfig, a TradeServer
 * and an HttpStub, all on the ports the app's own settings name and all fed from one Seed. After
 * the test it stops them and clears the app's static state. The static helpers log in to the
 * TradeServer, open MainScreen's trade tab, find views by exact text and pump the main looper
 * until a condition holds. They rely on the rule's servers running.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.app.AppSession;
import com.android.dazhihui.net.ConnectionManager;
import com.android.dazhihui.storage.config.PhoneConfig;
import com.android.dazhihui.ui.delegate.UserManager;
import com.android.dazhihui.ui.delegate.data.UserInfo;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.screen.MobileLogin;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.manager.TradeJumpManager;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.util.AppConfig;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.HttpStub;
import stubs.QuoteServer;
import stubs.Seed;
import stubs.TradeServer;

// The quote and trade stand-ins on the ports the app's settings name, for one test.
public class StandIns extends ExternalResource
{
  // the quote stand-in of the first configured host; quoteHosts has one per configured host
  public QuoteServer quotes;
  /**
   * Filled in the order of getHostList, so index 0 is the same server as quotes.
   */
  public final List<QuoteServer> quoteHosts = new ArrayList<>();
  public TradeServer trade;
  public HttpStub http;
  public Seed seed;
  
  @Override
  protected void before() throws Throwable
  {
    // One Seed feeds every server, so quote and trade answers come from the same data.
    seed = Seed.load();
    for (AppConfig.HostInfo host : AppConfig.getInstance().getHostList())
    {
      QuoteServer server = new QuoteServer(seed);
      // The port comes from the configured host address, so the app reaches this server through
      // its unchanged settings.
      server.start(port(host.address));
      quoteHosts.add(server);
    }
    quotes = quoteHosts.get(0);
    trade = new TradeServer(seed);
    trade.start(port(RequestPacket.serverIp));
    http = new HttpStub();
    http.start(port(RuntimeEnvironment.getApplication().getString(R.string.crash_upload_host)));
    // Process-wide: every HttpsURLConnection made afterwards uses the socket factory from
    // HttpStub.trustingContext(), so HTTPS calls can reach the stub.
    HttpsURLConnection.setDefaultSSLSocketFactory(HttpStub.trustingContext().getSocketFactory());
  }
  
  @Override
  protected void after()
  {
    for (QuoteServer server : quoteHosts) {
      server.stop();
    }
    trade.stop();
    http.stop();
    // The app's static state outlives a test: drop the connections, the trade session, the phone
    // login and its records, the account-type lists, as a new process would have them.
    ConnectionManager.getInstance().resetTradeConnection();
    // Each class must declare a static field named "instance"; otherwise forget throws
    // IllegalStateException and the rule fails.
    forget(ConnectionManager.class);
    forget(UserManager.class);
    forget(TradeJumpManager.class);
    RequestBuilder.accounts = null;
    RequestBuilder.currentMode = 0;
    PhoneConfig.phoneAccount = null;
    PhoneConfig.accountRecords = null;
    MobileLogin.loginFailed = false;
    TradeLoginInfoScreen.infoList = null;
    for (String list : new String[] { "stockCodes", "marginCodes", "optionCodes", "accountTypeCodes", "stockNames",
        "marginNames", "optionNames", "accountTypeNames" }) {
      // These static lists of TradeLogin are set to null by name through reflection; a renamed
      // field makes setStaticField throw.
      ReflectionHelpers.setStaticField(TradeLogin.class, list, null);
    }
    AppSession.getInstance().setCurrentActivity(null);
  }
  
  private static void forget(Class<?> singleton)
  {
    try
    {
      Field instance = singleton.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException(e);
    }
  }
  
  private static int port(String address)
  {
    // The port is everything after the last ':', trimmed: "host:8443 " gives 8443, and a missing
    // port throws NumberFormatException.
    return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1).trim());
  }
  
  // Exchanges keys and logs in to the trade stand-in as its seed customer, in the given mode.
  public static void loginTrade(int mode)
  {
    PhoneConfig.phoneAccount = new String[] { "13800138000", "123456" };
    // Flags sit in an array because the anonymous listeners can only capture effectively final
    // locals; index 0 marks the finished key exchange and index 1 the login.
    boolean[] done = new boolean[2];
    UserManager.getInstance().connect(new UserManager.UserListener()
    {
      @Override
      public void onPrepared()
      {
        done[0] = true;
      }
      
      @Override
      public void onClear() {}
    }, true);
    // connect has to report onPrepared before login is called.
    await(() -> done[0]);
    UserInfo user = new UserInfo();
    user.setPhone("13800138000");
    user.setPhonePassword("123456");
    user.setAccountTypeCode("0");
    user.setAccount("0100001");
    user.setPassword("111111");
    user.setDepartCode("0001");
    user.setMode(mode);
    UserManager.getInstance().login(new UserManager.UserCallback()
    {
      @Override
      public void onLoginStart() {}
      
      @Override
      public void onLoginFinished()
      {
        done[1] = true;
      }
      
      @Override
      public void onLoginFailed() {}
    }, user);
    // A failed login leaves done[1] false, so await times out and fails the test.
    await(() -> done[1]);
  }
  
  // Start -> MainScreen's trade tab, once its login page is ready, logged in in the given mode:
  // the trade menu shows.
  public static MainScreen tradeTab(int mode)
  {
    ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class,
        new Intent().putExtra("TAB_ID", 0x40000000)).setup();
    // The login page counts as ready once the screen's progress dialog has closed.
    await(() -> !controller.get().getProgressDialog().isShowing());
    loginTrade(mode);
    // Pausing and resuming after the login runs the activity's onPause and onResume again, so work
    // done there sees the new session.
    controller.pause().resume();
    return controller.get();
  }
  
  // The shown dialog view holding exactly this text, or null.
  public static TextView dialogText(String text)
  {
    for (Dialog dialog : ShadowDialog.getShownDialogs())
    {
      // getShownDialogs also keeps dialogs already dismissed, so only those still showing are
      // searched.
      TextView found = dialog.isShowing() ? text(dialog.getWindow().getDecorView(), text) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
  
  // The view under root holding exactly this text, or null.
  public static TextView text(View root, String text)
  {
    // Matching is exact on the whole text, and the search is depth-first, so the first hit in
    // child order wins.
    if (root instanceof TextView && text.equals(((TextView)root).getText().toString())) {
      return (TextView)root;
    }
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup)root).getChildCount(); i++)
    {
      TextView found = text(((ViewGroup)root).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
  
  // Runs the main looper until the condition holds (network answers come from other threads).
  public static void await(BooleanSupplier condition)
  {
    // At most 2000 rounds of a 10 ms real sleep, about 20 s; each round then runs the main
    // looper's pending tasks so answers posted from network threads get handled.
    for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++)
    {
      try
      {
        Thread.sleep(10);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The condition is checked once more after the loop; if it is still false the test fails with
    // "timed out waiting".
    assertTrue("timed out waiting", condition.getAsBoolean());
  }
}
