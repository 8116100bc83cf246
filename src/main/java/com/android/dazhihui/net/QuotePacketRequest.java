/*
 * Sends raw quote items instead of Packet objects. encode writes the frame flag, then for each
 * item its market code, a zero short, the body length and the body, with flags between items. The
 * constructor sets protocol-special mode and a 15-second timeout.
 */
package com.android.dazhihui.net;

import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.ui.delegate.model.PacketWriter;
import com.android.dazhihui.ui.delegate.model.QuoteItem;

import java.util.ArrayList;
import java.util.List;

public class QuotePacketRequest
  extends PacketRequest
{
  private List<QuoteItem> quotes = new ArrayList<>();
  
  public QuotePacketRequest(QuoteItem[] items)
  {
    if (items != null)
    {
      int count = items.length;
      for (int i = 0; i < count; i++) {
        this.quotes.add(items[i]);
      }
    }
    // The counters follow the quote items, because the inherited packet list stays empty.
    this.total = this.pending = this.quotes.size();
    this.screenMode = PacketRequest.ScreenMode.PROTOCOL_SPECIAL;
    setTimeout(15000L);
  }
  
  @Override
  public byte[] encode()
  {
    PacketWriter writer = new PacketWriter();
    writer.writeByte(this.frameFlag);
    for (int i = 0; i < this.quotes.size(); i++)
    {
      QuoteItem item = this.quotes.get(i);
      writer.writeShort(item.getMarket());
      writer.writeShort(0);
      writer.writeShort(item.getBody().length);
      writer.writeBytes(item.getBody());
      if (i < this.quotes.size() - 1) {
        writer.writeByte(this.frameFlag);
      }
      StringUtils.debug("Protocol", item.getMarket() + " QuotePack");
    }
    return writer.toByteArray();
  }
  
  public List<QuoteItem> getQuotes()
  {
    return this.quotes;
  }
}
