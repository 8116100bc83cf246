/*
 * Builds the binary frame for one or more packets and tracks how many replies are still due.
 * encode wraps the packet list according to the screen mode and whether a session id exists,
 * adding session, user and configuration packets. frame then writes each packet with a small
 * header, separating packets with the frame flag. Encoding recycles the packets unless they are
 * kept. On the reply side, each sendMessage decrements pending and gives index-aware results their
 * position.
 */
package com.android.dazhihui.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PacketRequest
  extends NetRequest
{
  /**
   * Written before the first packet and between packets.
   */
  protected byte frameFlag = 123;
  /**
   * When false, frame recycles and clears the packet list after encoding.
   */
  private boolean keepPackets = false;
  private String label = "";
  private List<Packet> packets = new ArrayList<>();
  /**
   * Counts down from total with each sendMessage.
   */
  protected int pending = 0;
  protected ScreenMode screenMode = ScreenMode.SCREEN;
  private boolean autoCancel = true;
  protected int total = 0;
  
  public PacketRequest() {}
  
  public PacketRequest(Packet packet)
  {
    this.packets.add(packet);
    this.total = this.packets.size();
    this.pending = this.total;
  }
  
  public PacketRequest(Packet packet, ScreenMode screenMode)
  {
    this.packets.add(packet);
    this.screenMode = screenMode;
    this.total = this.packets.size();
    this.pending = this.total;
  }
  
  public PacketRequest(Packet[] packetArray)
  {
    appendPackets(packetArray);
  }
  
  private void appendPackets(Packet[] packetArray)
  {
    if (packetArray != null)
    {
      int count = packetArray.length;
      for (int i = 0; i < count; i++) {
        this.packets.add(packetArray[i]);
      }
    }
    // Every change to the list resets both counters, so pending again equals the full count.
    this.total = this.packets.size();
    this.pending = this.total;
  }
  
  public void addPacket(Packet packet)
  {
    this.packets.add(packet);
    this.total = this.packets.size();
    this.pending = this.total;
  }
  
  public void replacePackets(Packet[] packetArray)
  {
    // The old packets are recycled before the new ones are added.
    clearPackets();
    appendPackets(packetArray);
  }
  
  public void replacePacket(Packet packet)
  {
    clearPackets();
    this.packets.add(packet);
    this.total = this.packets.size();
    this.pending = this.total;
  }
  
  public void replacePacketList(List<Packet> list)
  {
    clearPackets();
    if (list != null)
    {
      for (Packet packet : list) {
        this.packets.add(packet);
      }
    }
    this.total = this.packets.size();
    this.pending = this.total;
  }
  
  public void resetCounters()
  {
    this.total = this.packets.size();
    this.pending = this.total;
  }
  
  public void setScreenMode(ScreenMode screenMode)
  {
    this.screenMode = screenMode;
  }
  
  public void setFrameFlag(byte frameFlag)
  {
    // With no listener the flag is forced to 0 whatever the argument, so setListener must come
    // before this call.
    if (this.listener == null) {
      this.frameFlag = 0;
    } else {
      this.frameFlag = frameFlag;
    }
  }
  
  public byte getFrameFlag()
  {
    return this.frameFlag;
  }
  
  public byte[] encode()
  {
    // Starts at 1 because slot 0 holds the session packet in the no-screen branch.
    int index = 1;
    int source = 0;
    for (Packet packet : this.packets)
    {
      if (AppConfig.getInstance().isDebug()) {
        Log.d("Protocol", packet.getFunctionId() + " " + packet.getName());
      }
    }
    Packet[] framed;
    // Requests sent before login and protocol-special requests go out with only their own packets.
    if ((this.screenMode != ScreenMode.BEFRORE_LOGIN) && (this.screenMode != ScreenMode.PROTOCOL_SPECIAL))
    {
      // No session yet: only SCREEN mode adds anything, appending 2946 with the user id and 2963.
      if (ConnectionManager.getInstance().getSessionId() == 0L)
      {
        if (this.screenMode == ScreenMode.SCREEN)
        {
          framed = new Packet[this.packets.size() + 2];
          int target = 0;
          while (source < this.packets.size())
          {
            framed[target] = this.packets.get(source);
            source++;
            target++;
          }
          framed[target] = new Packet(2946);
          framed[target].setUserId(UserSession.getInstance().getUserId());
          framed[target + 1] = new Packet(2963);
        }
        else
        {
          framed = new Packet[this.packets.size()];
          for (; source < this.packets.size(); source++) {
            framed[source] = this.packets.get(source);
          }
        }
      }
      else if (this.screenMode == ScreenMode.SCREEN)
      {
        // session packet, the request packets, then 2946, 2963 and the optional extras
        int count = this.packets.size() + 3;
        if (AppConfig.getInstance().hasAccountParam()) {
          count++;
        }
        // Two request packets with both options give 7 slots: 2925, the two packets, 2946, 2963,
        // 2602 and 2948.
        framed = new Packet[AppConfig.getInstance().hasTextParam() ? count + 1 : count];
        framed[0] = new Packet(2925);
        framed[0].setSessionId(ConnectionManager.getInstance().getSessionId());
        int target = 1;
        for (int i = 0; i < this.packets.size(); i++)
        {
          framed[target] = this.packets.get(i);
          target++;
        }
        framed[target] = new Packet(2946);
        framed[target].setUserId(UserSession.getInstance().getUserId());
        framed[target + 1] = new Packet(2963);
        int next = target + 2;
        if (AppConfig.getInstance().hasAccountParam())
        {
          framed[next] = new Packet(2602);
          framed[next].writeString("");
          framed[next].writeInt(0);
          framed[next].writeInt(AppConfig.getInstance().getParam1());
          framed[next].writeInt(AppConfig.getInstance().getParam2());
          next++;
        }
        if (AppConfig.getInstance().hasTextParam())
        {
          framed[next] = new Packet(2948);
          framed[next].writeByte(2);
          framed[next].writeString(AppConfig.getInstance().getTextParam());
        }
      }
      else
      {
        // Session packet first, then the request packets, then 2963; three packets give 5 slots.
        framed = new Packet[this.packets.size() + 2];
        framed[0] = new Packet(2925);
        framed[0].setSessionId(ConnectionManager.getInstance().getSessionId());
        while (source < this.packets.size())
        {
          framed[index] = this.packets.get(source);
          source++;
          index++;
        }
        framed[index] = new Packet(2963);
      }
    }
    else
    {
      framed = new Packet[this.packets.size()];
      for (; source < this.packets.size(); source++) {
        framed[source] = this.packets.get(source);
      }
    }
    return frame(framed);
  }
  
  // Each packet: id (2 bytes, little-endian), flags, 0, body length (2 bytes, little-endian), body;
  // packets are separated by the frame flag.
  private byte[] frame(Packet[] packetArray)
  {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    try
    {
      // Encryption adds 64 to every flags value, so 2 becomes 66, 16 becomes 80 and 0 becomes 64.
      boolean encrypted = AppConfig.getInstance().isEncrypted();
      stream.write(this.frameFlag);
      for (int i = 0; i < packetArray.length; i++)
      {
        int id = packetArray[i].getFunctionId();
        stream.write(id & 0xFF);
        stream.write(id >>> 8 & 0xFF);
        if ((id != 2942) && (id != 2944) && (id != 2933) && (id != 2951))
        {
          if (id == 3000)
          {
            byte[] body = packetArray[i].getData();
            int high = body[2];
            int low = body[1];
            // Bytes are widened to 0..255: body[1] = 0xB8 (-72) becomes 184, and with body[2] =
            // 0x0B the inner id is 0x0BB8 = 3000. A body shorter than 3 bytes throws, and the
            // catch below turns that into a null result.
            if (high < 0) {
              high += 256;
            }
            if (low < 0) {
              low += 256;
            }
            // bytes 1..2 of the body hold another id, little-endian
            if ((low << 8 | high << 16) >>> 8 == 3000)
            {
              if (encrypted) {
                stream.write(80);
              } else {
                stream.write(16);
              }
            }
            else if (encrypted) {
              stream.write(64);
            } else {
              stream.write(0);
            }
          }
          else if (encrypted) {
            stream.write(64);
          } else {
            stream.write(0);
          }
        }
        else if (encrypted) {
          stream.write(66);
        } else {
          stream.write(2);
        }
        stream.write(0);
        // The body length takes two bytes, low byte first.
        stream.write(packetArray[i].getData().length & 0xFF);
        stream.write(packetArray[i].getData().length >>> 8 & 0xFF);
        stream.write(packetArray[i].getData());
        // With n packets the frame carries n flags: the leading one and n-1 separators.
        if (i < packetArray.length - 1) {
          stream.write(this.frameFlag);
        }
      }
      return stream.toByteArray();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    finally
    {
      try
      {
        stream.close();
      }
      catch (IOException exception) {}
      // This finally block runs after a successful return as well. Unless keepPackets is set, a
      // second encode without re-adding packets sends only the added session and user packets.
      if (!this.keepPackets) {
        clearPackets();
      }
    }
    // Reached only when writing a packet failed.
    return null;
  }
  
  public List<Packet> getPackets()
  {
    return this.packets;
  }
  
  public Handler getHandler()
  {
    return this.handler;
  }
  
  public boolean hasPending()
  {
    return this.pending > 0;
  }
  
  public boolean isAutoCancel()
  {
    return this.autoCancel;
  }
  
  @Override
  public void prepareSend()
  {
    // Counts one reply delivered; it runs before the message is queued.
    this.pending -= 1;
  }
  
  @Override
  public void sendMessage(Message message)
  {
    prepareSend();
    Object obj = message.obj;
    // The index is computed after the decrement: with total 3, the first message gets 0 and the
    // second gets 1.
    if ((obj != null) && ((obj instanceof IndexCallback))) {
      ((IndexCallback)obj).setIndex(Integer.valueOf(this.total - this.pending - 1));
    }
    this.handler.sendMessage(message);
  }
  
  @Override
  protected void onStart()
  {
    // With autoCancel off, activation cancels the request through the connection manager.
    if (!this.autoCancel) {
      cancel();
    }
  }
  
  public void clearPackets()
  {
    // Counters are not reset here; callers such as replacePackets reset them afterwards.
    for (Packet packet : this.packets)
    {
      if (packet != null) {
        packet.recycle();
      }
    }
    this.packets.clear();
  }
  
  public void setAutoCancel(boolean autoCancel)
  {
    this.autoCancel = autoCancel;
  }
  
  public void setKeepPackets(boolean keepPackets)
  {
    this.keepPackets = keepPackets;
  }
  
  public void setLabel(String label)
  {
    this.label = label;
  }
  
  public static enum ScreenMode
  {
    BEFRORE_LOGIN, NO_SCREEN, SCREEN, PROTOCOL_SPECIAL;
    
    private ScreenMode() {}
  }
}
