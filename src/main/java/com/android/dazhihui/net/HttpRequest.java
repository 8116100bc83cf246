package com.android.dazhihui.net;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest
  extends TextRequest
{
  private org.apache.http.HttpEntity entity;
  protected Map<String, String> headers = new HashMap<>();
  
  public Map<String, String> getHeaders()
  {
    return this.headers;
  }
  
  public org.apache.http.HttpEntity getEntity()
  {
    return this.entity;
  }
}
