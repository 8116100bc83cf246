package com.android.dazhihui.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class AppConfig
{
  private static AppConfig instance;
  private final Context context;
  
  private AppConfig(Context context)
  {
    this.context = context;
  }
  
  public static AppConfig getInstance()
  {
    if (instance == null) {
      instance = new AppConfig(DzhApplication.getInstance());
    }
    return instance;
  }
  
  public boolean isDebug()
  {
    return (this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }
  
  // Bodies go out plain; set this to encrypt them (market attr bit 0x40, trade flag 0x40).
  public boolean isEncrypted()
  {
    return false;
  }
  
  // The optional 2602 and 2948 packets of a market frame: this build sends neither.
  public boolean hasAccountParam()
  {
    return false;
  }
  
  public int getParam1()
  {
    return 0;
  }
  
  public int getParam2()
  {
    return 0;
  }
  
  public boolean hasTextParam()
  {
    return false;
  }
  
  public String getTextParam()
  {
    return "";
  }
  
  // The quote hosts of the resource setting.
  public List<HostInfo> getHostList()
  {
    List<HostInfo> hosts = new ArrayList<>();
    for (String address : this.context.getResources().getStringArray(R.array.quote_hosts))
    {
      HostInfo host = new HostInfo();
      host.address = address;
      hosts.add(host);
    }
    return hosts;
  }
  
  public static class HostInfo
  {
    public String address;
  }
}
