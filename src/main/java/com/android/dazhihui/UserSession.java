package com.android.dazhihui;

// The market-side user session.
public class UserSession
{
  private static UserSession instance;
  private String userId = "";
  
  public static UserSession getInstance()
  {
    if (instance == null) {
      instance = new UserSession();
    }
    return instance;
  }
  
  // The market user id written into packet 2946.
  public String getUserId()
  {
    return this.userId;
  }
}
