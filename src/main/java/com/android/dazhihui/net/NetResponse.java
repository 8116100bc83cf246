/*
 * Wraps the type and body of one trade answer as TradeLink builds it.
 */
package com.android.dazhihui.net;

import com.android.dazhihui.ui.delegate.model.RequestPacket;

// The answer to one trade packet.
public class NetResponse
  implements Response
{
  private final RequestPacket packet;
  
  public NetResponse(RequestPacket packet)
  {
    this.packet = packet;
  }
  
  public RequestPacket getPacket()
  {
    return this.packet;
  }
}
