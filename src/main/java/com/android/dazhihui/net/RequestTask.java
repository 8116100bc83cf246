/*
 * Pairs a listener fixed at construction with work that subclasses supply in execute.
 */
package com.android.dazhihui.net;

public abstract class RequestTask
{
  protected RequestListener listener;
  
  public RequestTask(RequestListener listener)
  {
    this.listener = listener;
  }
  
  public RequestListener getListener()
  {
    return this.listener;
  }
  
  public abstract void execute();
}
