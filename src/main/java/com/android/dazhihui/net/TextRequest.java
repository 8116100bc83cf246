/*
 * A request carrying one text string; prepareSend does nothing, so sending updates no counters.
 */
package com.android.dazhihui.net;

public class TextRequest
  extends NetRequest
{
  private String text;
  
  public void setText(String text)
  {
    this.text = text;
  }
  
  public String getText()
  {
    return this.text;
  }
  
  @Override
  public void prepareSend() {}
}
