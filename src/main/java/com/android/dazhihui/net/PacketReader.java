/*
 * Decodes a received byte array front to back, one value per call, with one in-memory stream
 * holding the read position that all methods share. Multi-byte numbers are assembled low byte
 * first. Arrays, vectors and strings are preceded by a 2-byte unsigned count read through
 * readLength. Nothing in the data marks types, so callers must read fields in exactly the order
 * they were written.
 */
package com.android.dazhihui.net;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

// Reads little-endian values; read errors yield 0 (or null) instead of throwing.
public class PacketReader
{
  private ByteArrayInputStream buffer;
  private DataInputStream input;
  
  public PacketReader(byte[] data)
  {
    this.buffer = new ByteArrayInputStream(data);
    this.input = new DataInputStream(this.buffer);
    try
    {
      this.input.available();
    }
    catch (IOException exception)
    {
      exception.printStackTrace();
    }
  }
  
  /**
   * Counts are unsigned 16-bit, from 0 to 65535; at end of data the count is 0.
   */
  public int readLength()
  {
    return readShort();
  }
  
  /**
   * Sign-extended to -128..127; at end of data 0 is returned.
   */
  public int readByte()
  {
    byte value = 0;
    try
    {
      value = this.input.readByte();
    }
    catch (Exception exception) {}
    return value;
  }
  
  /**
   * -1 only when available() throws.
   */
  public int available()
  {
    int count = -1;
    try
    {
      count = this.input.available();
    }
    catch (IOException exception) {}
    return count;
  }
  
  /**
   * Unlike the other readers, this method lets IOException through instead of returning a default.
   */
  public byte[] readBytes(int length)
    throws IOException
  {
    byte[] bytes = new byte[length];
    this.input.read(bytes);
    return bytes;
  }
  
  public int readSignedShort()
  {
    int value = readShort();
    // Reinterprets as two's complement: 0xFFFE (65534) becomes -2, and 0x7FFF stays 32767.
    return value >> 15 != 0 ? (~value + 1 & 0xFFFF) * -1 : value;
  }
  
  public int readShort()
  {
    int value = 0;
    try
    {
      int b0 = this.input.read();
      int b1 = this.input.read();
      // read() returns -1 at end of data, so the OR is negative if any byte was missing; the
      // caught EOFException leaves the value at 0.
      if ((b1 | b0) < 0) {
        throw new EOFException();
      }
      // Bytes 0x34, 0x12 give 0x1234 = 4660.
      value = (b0 << 0) + (b1 << 8);
    }
    catch (IOException exception) {}
    return value;
  }
  
  public int readSignedInt()
  {
    int value = readInt();
    // The result always equals readInt's, since readInt already fills all 32 bits; bytes FE FF FF
    // FF give -2 either way.
    return value >> 31 != 0 ? (~value + 1 & ~0) * -1 : value;
  }
  
  public int readInt24()
  {
    int value = 0;
    try
    {
      int b0 = this.input.read();
      int b1 = this.input.read();
      int b2 = this.input.read();
      if ((b2 | b1 | b0) < 0) {
        throw new EOFException();
      }
      // Bytes 01 00 80 give 0x800001, which the step below turns into -8388607; the range is
      // -8388608 to 8388607.
      value = (b0 << 0) + ((b1 << 8) + (b2 << 16));
      // sign-extend the 24-bit value
      if (value >> 23 != 0) {
        value = (~value + 1 & 0xFFFFFF) * -1;
      }
    }
    catch (IOException exception) {}
    return value;
  }
  
  public int readInt()
  {
    int value = 0;
    try
    {
      int b0 = this.input.read();
      int b1 = this.input.read();
      int b2 = this.input.read();
      int b3 = this.input.read();
      if ((b3 | b2 | b1 | b0) < 0) {
        throw new EOFException();
      }
      value = (b0 << 0) + ((b1 << 8) + ((b2 << 16) + (b3 << 24)));
    }
    catch (IOException exception) {}
    return value;
  }
  
  public float readFloat()
  {
    float value = 0.0F;
    try
    {
      // Reinterprets the little-endian int as IEEE 754 bits; at end of data the int is 0, giving
      // 0.0.
      value = Float.intBitsToFloat(readInt());
    }
    catch (Exception exception) {}
    return value;
  }
  
  public int[] readIntArray()
  {
    // A truncated stream leaves the remaining entries at 0.
    int[] values = new int[readLength()];
    for (int i = 0; i < values.length; i++) {
      values[i] = readInt();
    }
    return values;
  }
  
  public long readLong()
  {
    long value = 0L;
    try
    {
      long b0 = this.input.read();
      long b1 = this.input.read();
      long b2 = this.input.read();
      long b3 = this.input.read();
      long b4 = this.input.read();
      long b5 = this.input.read();
      long b6 = this.input.read();
      long b7 = this.input.read();
      if ((b7 | b6 | b5 | b4 | b3 | b2 | b1 | b0) < 0L) {
        throw new EOFException();
      }
      // Bytes are held as longs so shifts of 32 and more keep their bits; with int operands Java
      // would mask the shift count to 5 bits.
      value = (b0 << 0) + ((b1 << 8)
          + ((b2 << 16) + ((b3 << 24) + ((b4 << 32) + ((b5 << 40) + ((b6 << 48) + (b7 << 56)))))));
    }
    catch (IOException exception) {}
    return value;
  }
  
  public String readString()
  {
    String value = null;
    try
    {
      // The count is in bytes, not characters; null comes back only when reading or decoding
      // throws.
      byte[] bytes = new byte[readLength()];
      this.input.read(bytes);
      value = new String(bytes, "UTF-8");
    }
    catch (IOException exception) {}
    return value;
  }
  
  public String[] readStringArray()
  {
    String[] values = new String[readLength()];
    for (int i = 0; i < values.length; i++) {
      values[i] = readString();
    }
    return values;
  }
  
  public int readShortOrInt(int type)
  {
    // Type 0 selects the unsigned 2-byte form; any other value selects the 4-byte form.
    return type == 0 ? readShort() : readInt();
  }
  
  public Vector<String> readStringVector()
  {
    int count = readLength();
    Vector<String> vector = new Vector<>(count);
    for (int i = 0; i < count; i++) {
      vector.addElement(readString());
    }
    return vector;
  }
  
  public void close()
  {
    try
    {
      if (this.input != null) {
        this.input.close();
      }
      if (this.buffer != null) {
        this.buffer.close();
      }
      // With both fields nulled, a second close skips both close calls.
      this.input = null;
      this.buffer = null;
    }
    catch (IOException exception) {}
  }
}
