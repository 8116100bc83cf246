/*
 * Base for network requests: it holds a timeout, channel, extra data and a weakly held listener,
 * and turns outcome messages into listener callbacks on the main thread. Senders post message code
 * 0 (timeout), 1 (exception) or 2 (response) through sendMessage or sendMessageDelayed, and the
 * main-looper handler dispatches them. A timeout or exception ends the request by setting finished
 * and cancelling it in the connection manager. Subclasses hook in through prepareSend, onStart and
 * checkResponse.
 */
package com.android.dazhihui.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class NetRequest
  implements Request
{
  protected boolean active;
  private boolean finished;
  protected WeakReference<RequestListener> listener;
  private long timeout = 0L;
  protected long lastSentTime = 0L;
  protected Channel channel = Channel.MARKET;
  private RequestTask action = null;
  private MessageListener eventListener;
  private Object payload;
  private Object extra;
  /**
   * Bound to the main looper, so every listener callback runs on the UI thread whichever thread
   * posted the message.
   */
  protected Handler handler = new Handler(Looper.getMainLooper())
  {
    @Override
    public void handleMessage(Message message)
    {
      super.handleMessage(message);
      // Outcomes reach the listener only while the request is unfinished and its listener has not
      // been collected; otherwise they are dropped silently.
      if ((!NetRequest.this.finished) && (NetRequest.this.listener != null) && (NetRequest.this.listener.get() != null)) {
        switch (message.what)
        {
        // Timeout: drops any queued exception or response message, notifies the listener, then
        // marks the request finished so later messages are ignored, and removes and cancels it in
        // the connection manager.
        case 0:
          removeMessages(1);
          removeMessages(2);
          NetRequest.this.checkResponse(message.what, message.obj);
          NetRequest.this.listener.get().handleTimeout(NetRequest.this);
          NetRequest.this.finished = true;
          ConnectionManager.getInstance().removeRequest(NetRequest.this);
          ConnectionManager.getInstance().cancelRequest(NetRequest.this);
          break;
        // Network error: message.obj must be the Exception. Unlike a timeout, the request is only
        // cancelled, not removed.
        case 1:
          removeMessages(0);
          removeMessages(2);
          NetRequest.this.checkResponse(message.what, message.obj);
          NetRequest.this.listener.get().netException(NetRequest.this, (Exception)message.obj);
          NetRequest.this.finished = true;
          ConnectionManager.getInstance().cancelRequest(NetRequest.this);
          break;
        // Response: message.obj must be a Response. finished is not set here, so further responses
        // still arrive. A true checkResponse reports a server exception instead. Exceptions thrown
        // by handleResponse are printed and swallowed.
        case 2:
          removeMessages(1);
          removeMessages(0);
          if (NetRequest.this.checkResponse(message.what, message.obj))
          {
            NetRequest.this.listener.get().netException(NetRequest.this, new Exception("Server Exception"));
            break;
          }
          try
          {
            NetRequest.this.listener.get().handleResponse(NetRequest.this, (Response)message.obj);
          }
          catch (Exception exception)
          {
            exception.printStackTrace();
          }
          break;
        default: 
          break;
        }
      }
      // The event listener sees every message code, even after the request finished or its
      // listener was collected.
      if (NetRequest.this.eventListener != null) {
        NetRequest.this.eventListener.onMessage(message.what);
      }
    }
  };
  
  public void setActive(boolean active)
  {
    this.active = active;
    // onStart runs each time the flag is set to true, not when it is cleared.
    if (active) {
      onStart();
    }
  }
  
  @Override
  public boolean isActive()
  {
    return this.active;
  }
  
  public void setTimeout(long timeout)
  {
    this.timeout = timeout;
  }
  
  public long getTimeout()
  {
    // A timeout of zero or less falls back to the connection manager's default, so setTimeout(0)
    // restores the default.
    return this.timeout <= 0L ? ConnectionManager.getDefaultTimeout() : this.timeout;
  }
  
  public long getLastSentTime()
  {
    return this.lastSentTime;
  }
  
  @Override
  public void setListener(RequestListener requestListener)
  {
    // Held weakly, so the request never keeps its listener reachable; the handler checks get()
    // before each use.
    this.listener = new WeakReference<>(requestListener);
  }
  
  public Channel getChannel()
  {
    return this.channel;
  }
  
  public boolean sendMessageDelayed(Message message, long delay)
  {
    this.lastSentTime = System.currentTimeMillis();
    // Only the newest delayed message of each code stays queued; posting code 0 again, for
    // example, replaces the earlier timeout.
    this.handler.removeMessages(message.what);
    return this.handler.sendMessageDelayed(message, delay);
  }
  
  public void sendMessage(Message message)
  {
    // Subclass bookkeeping in prepareSend runs before the message is queued.
    prepareSend();
    this.handler.sendMessage(message);
  }
  
  public void removeMessages(int what)
  {
    this.handler.removeMessages(what);
  }
  
  public void cancel()
  {
    ConnectionManager.getInstance().cancelRequest(this);
  }
  
  public void setAction(RequestTask requestTask)
  {
    this.action = requestTask;
  }
  
  @Override
  public RequestTask getAction()
  {
    return this.action;
  }
  
  public Object getPayload()
  {
    return this.payload;
  }
  
  @Override
  public Object getExtra()
  {
    return this.extra;
  }
  
  @Override
  public void setExtra(Object extra)
  {
    this.extra = extra;
  }
  
  @Override
  public void setFinished(boolean finished)
  {
    this.finished = finished;
  }
  
  protected void onStart() {}
  
  public void setEventListener(MessageListener messageListener)
  {
    this.eventListener = messageListener;
  }
  
  // Returning true reports the response as a server exception.
  protected boolean checkResponse(int what, Object obj)
  {
    return false;
  }
  
  public abstract void prepareSend();
  
  public static abstract interface MessageListener
  {
    public abstract void onMessage(int what);
  }
  
  public static enum Channel
  {
    MARKET,  DELEGATE;
    
    private Channel() {}
  }
}
