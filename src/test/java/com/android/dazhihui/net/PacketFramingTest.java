/*
 * Checks how PacketRequest encodes frames and how PacketReader decodes them, without any server.
 * It covers record ids and lengths written low byte first, the packets a screen frame appends
 * after its own, signed and string reads, and zero results past the end.
 */
package com.android.dazhihui.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PacketFramingTest
{
  private static Packet packet(int id, int... body)
  {
    // Each int is written as one byte, so packet(3000, 0, 1, 2) has a three-byte body.
    Packet packet = new Packet(id);
    for (int b : body) {
      packet.writeByte(b);
    }
    return packet;
  }
  
  @Test
  public void recordsCarryLittleEndianIdsAndLengthsAndTheAttrOfTheirId()
  {
    Packet large = new Packet(2939);
    // 298 characters plus the string's two-byte length give the 300-byte body.
    large.writeString("x".repeat(298));
    PacketRequest request = new PacketRequest(new Packet[] {
        packet(2942, 7), packet(3000, 0, 0xB8, 0x0B), packet(3000, 0, 1, 2), large });
    // PROTOCOL_SPECIAL leaves out the packets a screen frame appends, so the frame ends with the
    // large body at 35 + 300 bytes.
    request.setScreenMode(PacketRequest.ScreenMode.PROTOCOL_SPECIAL);
    byte[] frame = request.encode();
    
    assertArrayEquals(new byte[] { 0x7B, 0x7E, 0x0B, 2, 0, 1, 0, 7, 0x7B }, slice(frame, 0, 9));
    assertArrayEquals(new byte[] { (byte)0xB8, 0x0B, 0x10, 0, 3, 0, 0, (byte)0xB8, 0x0B, 0x7B }, slice(frame, 9, 19));
    assertArrayEquals(new byte[] { (byte)0xB8, 0x0B, 0, 0, 3, 0, 0, 1, 2, 0x7B }, slice(frame, 19, 29));
    // id 2939 (0x0B7B) and a 300-byte body (0x012C), low bytes first; no flag after the last record
    assertArrayEquals(new byte[] { 0x7B, 0x0B, 0, 0, 0x2C, 1 }, slice(frame, 29, 35));
    assertEquals(35 + 300, frame.length);
  }
  
  @Test
  public void screenFramesEndWithTheUserAndEndPackets()
  {
    PacketRequest request = new PacketRequest(packet(2940));
    byte[] frame = request.encode();
    // 2940, then 2946 with the (empty) user id string, then 2963
    assertArrayEquals(new byte[] { 0x7B, 0x7C, 0x0B, 0, 0, 0, 0, 0x7B, (byte)0x82, 0x0B, 0, 0, 2, 0, 0, 0,
        0x7B, (byte)0x93, 0x0B, 0, 0, 0, 0 }, frame);
    // without a listener the frame flag cannot be set
    request.setFrameFlag((byte)5);
    assertEquals(0, request.getFrameFlag());
  }
  
  @Test
  public void readerReadsLittleEndianSignedValuesAndUtf8Strings()
  {
    PacketReader reader = new PacketReader(new byte[] { (byte)0xFF, (byte)0xFE, (byte)0xFF,
        (byte)0xFF, (byte)0xFF, (byte)0xFF, 6, 0, (byte)0xE4, (byte)0xB8, (byte)0x89, (byte)0xE6, (byte)0x9D, (byte)0xBF,
        0x34, 0x12 });
    assertEquals(-1, reader.readByte());
    // Multi-byte values are read low byte first and sign-extended, so all-0xFF bytes read as -1.
    assertEquals(-2, reader.readSignedShort());
    assertEquals(-1, reader.readInt24());
    assertEquals("三板", reader.readString());
    // The last two bytes, 0x34 then 0x12, give 0x1234 when read low byte first.
    assertEquals(0x1234, reader.readShort());
    // reads past the end give 0 or null
    assertEquals(0, reader.readInt());
    assertEquals(0, reader.readShort());
  }
  
  private static byte[] slice(byte[] bytes, int from, int to)
  {
    return Arrays.copyOfRange(bytes, from, to);
  }
}
