/*
 * Extends the text request with a header map and an entity. The map is returned directly, so
 * callers add headers by changing it.
 */
package com.android.dazhihui.net;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class HttpRequest
  extends TextRequest
{
  private HttpEntity entity;
  protected Map<String, String> headers = new HashMap<>();
  
  public Map<String, String> getHeaders()
  {
    return this.headers;
  }
  
  public HttpEntity getEntity()
  {
    return this.entity;
  }
}
