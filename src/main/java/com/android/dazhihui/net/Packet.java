/*
 * Builds the body of one market packet from little-endian integers and length-prefixed strings,
 * tagged with a function id.
 */
package com.android.dazhihui.net;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

// One market packet: a function id and a little-endian body that the writers append to.
public class Packet
{
  private final int functionId;
  private final ByteArrayOutputStream body = new ByteArrayOutputStream();
  
  public Packet(int functionId)
  {
    this.functionId = functionId;
  }
  
  public int getFunctionId()
  {
    return this.functionId;
  }
  
  public String getName()
  {
    // Example: 2925 gives "0xb6d".
    return "0x" + Integer.toHexString(this.functionId);
  }
  
  public byte[] getData()
  {
    // toByteArray returns a fresh copy, so later writes do not change it.
    return this.body.toByteArray();
  }
  
  public void writeByte(int value)
  {
    this.body.write(value);
  }
  
  public void writeInt(int value)
  {
    // Low byte first: 0x01020304 is written as 04 03 02 01.
    for (int i = 0; i < 32; i += 8) {
      this.body.write(value >>> i);
    }
  }
  
  // A u16 length, then the UTF-8 bytes, as PacketReader.readString reads them.
  public void writeString(String value)
  {
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    // The length is a u16 with its low byte first.
    this.body.write(bytes.length);
    this.body.write(bytes.length >>> 8);
    this.body.write(bytes, 0, bytes.length);
  }
  
  public void setUserId(String userId)
  {
    writeString(userId);
  }
  
  public void setSessionId(long sessionId)
  {
    // Eight bytes, low byte first.
    for (int i = 0; i < 64; i += 8) {
      this.body.write((int)(sessionId >>> i));
    }
  }
  
  public void recycle()
  {
    // Empties the body for reuse; the function id stays.
    this.body.reset();
  }
}
