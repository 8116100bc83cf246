/*
 * The calls the connection code makes on any request: listener, extra object, active and finished
 * flags, and its attached task.
 */
package com.android.dazhihui.net;

public abstract interface Request
{
  public abstract void setListener(RequestListener requestListener);
  
  public abstract void setExtra(Object extra);
  
  public abstract boolean isActive();
  
  public abstract void setFinished(boolean finished);
  
  public abstract RequestTask getAction();
  
  public abstract Object getExtra();
}
