package com.android.dazhihui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.net.ConnectionManager;
import com.android.dazhihui.storage.config.PhoneConfig;
import com.android.dazhihui.ui.delegate.UserManager;
import com.android.dazhihui.ui.delegate.data.UserInfo;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.util.AppConfig;

import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.HttpStub;
import stubs.QuoteServer;
import stubs.Seed;
import stubs.TradeServer;

// The quote and trade stand-ins on the ports the app's settings name, for one test.
public class StandIns extends ExternalResource
{
  // the quote stand-in of the first configured host; quoteHosts has one per configured host
  public QuoteServer quotes;
  public final List<QuoteServer> quoteHosts = new ArrayList<>();
  public TradeServer trade;
  public HttpStub http;
  
  @Override
  protected void before() throws Throwable
  {
    Seed seed = Seed.load();
    for (AppConfig.HostInfo host : AppConfig.getInstance().getHostList())
    {
      QuoteServer server = new QuoteServer(seed);
      server.start(port(host.address));
      quoteHosts.add(server);
    }
    quotes = quoteHosts.get(0);
    trade = new TradeServer(seed);
    trade.start(port(RequestPacket.serverIp));
    http = new HttpStub();
    http.start(port(RuntimeEnvironment.getApplication().getString(R.string.crash_upload_host)));
  }
  
  @Override
  protected void after()
  {
    try
    {
      for (QuoteServer server : quoteHosts) {
        server.stop();
      }
      trade.stop();
      http.stop();
    }
    catch (java.io.IOException ignored) {}
    ConnectionManager.getInstance().resetTradeConnection();
  }
  
  private static int port(String address)
  {
    return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1).trim());
  }
  
  // Exchanges keys and logs in to the trade stand-in as its seed customer, in the given mode.
  public static void loginTrade(int mode)
  {
    PhoneConfig.phoneAccount = new String[] { "13800138000", "123456" };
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
    await(() -> done[1]);
  }
  
  // Runs the main looper until the condition holds (network answers come from other threads).
  public static void await(BooleanSupplier condition)
  {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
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
    assertTrue("timed out waiting", condition.getAsBoolean());
  }
}
