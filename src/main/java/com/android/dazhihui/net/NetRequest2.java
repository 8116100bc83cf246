/*
 * Trade request holding the packets that TradeLink frames, one serial per packet.
 */
package com.android.dazhihui.net;

import com.android.dazhihui.ui.delegate.model.RequestPacket;

// A trade-channel request carrying trade packets.
public class NetRequest2
  extends NetRequest
{
  private final RequestPacket[] packets;
  
  public NetRequest2(RequestPacket[] packets)
  {
    this.packets = packets;
    // DELEGATE routes it to the trade link in ConnectionManager.send.
    this.channel = Channel.DELEGATE;
  }
  
  public RequestPacket[] getPackets()
  {
    return this.packets;
  }
  
  @Override
  public void prepareSend() {}
}
