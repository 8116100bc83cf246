package com.android.dazhihui.util;

import android.util.Log;

public class StringUtils
{
  // A debug log line, written in debug builds only.
  public static void debug(String tag, String message)
  {
    if (AppConfig.getInstance().isDebug()) {
      Log.d(tag, message);
    }
  }
}
