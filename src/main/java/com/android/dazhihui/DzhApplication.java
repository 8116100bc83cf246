package com.android.dazhihui;

import android.app.Application;

public class DzhApplication extends Application
{
  private static DzhApplication instance;
  
  public static DzhApplication getInstance()
  {
    return instance;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    instance = this;
  }
}
