/*
 * Stand-in for the quote (market) server. It reads the market records the app writes
 * (flag, id u16 LE, attr, 0, length u16 LE, body) and answers in the same layout, one record per
 * answered packet, in order: 2939/2940 third-board quotes from the seed's securities, and an empty
 * 2963 for every 2963 (the end of a frame, and the host probe). 2925, 2946, 2602, 2948 and ids it
 * does not know get no answer.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class QuoteServer
  extends TcpServer
{
  private final Seed seed;
  
  public QuoteServer(Seed seed)
  {
    this.seed = seed;
  }
  
  @Override
  protected void serve(Socket socket)
    throws IOException
  {
    DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
    OutputStream out = socket.getOutputStream();
    while (true)
    {
      int flag = in.readUnsignedByte();
      int id = readLittle(in, 2);
      in.readUnsignedShort();
      byte[] body = new byte[readLittle(in, 2)];
      in.readFully(body);
      byte[] answer = answer(id, body);
      if (answer != null)
      {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(flag);
        writeLittle(record, id, 2);
        writeLittle(record, 0, 2);
        writeLittle(record, answer.length, 2);
        record.write(answer, 0, answer.length);
        out.write(record.toByteArray());
        out.flush();
      }
    }
  }
  
  private byte[] answer(int id, byte[] body)
  {
    if (id == 2963) {
      return new byte[0];
    }
    if (id != 2939 && id != 2940) {
      return null;
    }
    String code = readString(body);
    Seed.Security security = this.seed.security(code.startsWith("SO") ? code.substring(2) : code);
    if (security == null) {
      return null;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (id == 2939)
    {
      writeString(out, security.code);
      writeString(out, security.name);
      out.write(0);
      out.write(security.decimals);
      writeLittle(out, 0, 2);
      writeLittle(out, security.scaled(security.prevClose), 4);
      writeLittle(out, security.scaled(security.limitUp), 4);
      writeLittle(out, security.scaled(security.limitDown), 4);
      return out.toByteArray();
    }
    out.write(0);
    writeLittle(out, security.scaled(security.last), 4);
    long askVolume = 0;
    long bidVolume = 0;
    for (int i = 0; i < security.asks.length; i++)
    {
      askVolume += (long)security.asks[i][1];
      bidVolume += (long)security.bids[i][1];
    }
    for (long value : new long[] { security.scaled(security.open), security.scaled(security.high),
        security.scaled(security.low), security.scaled(security.prevClose), security.volume,
        security.amount / 1000, bidVolume, askVolume }) {
      writeLittle(out, value, 4);
    }
    writeLittle(out, 0, 2);
    writeLittle(out, security.asks.length + security.bids.length, 2);
    // asks from the highest down to ask 1, then bid 1 down to the lowest bid
    for (int i = security.asks.length - 1; i >= 0; i--) {
      writeLevel(out, security, security.asks[i]);
    }
    for (double[] bid : security.bids) {
      writeLevel(out, security, bid);
    }
    return out.toByteArray();
  }
  
  private static void writeLevel(ByteArrayOutputStream out, Seed.Security security, double[] level)
  {
    writeLittle(out, security.scaled(level[0]), 4);
    writeLittle(out, (long)level[1], 4);
  }
  
  private static String readString(byte[] body)
  {
    if (body.length < 2) {
      return "";
    }
    int length = Math.min((body[0] & 0xFF) | (body[1] & 0xFF) << 8, body.length - 2);
    return new String(body, 2, length, StandardCharsets.UTF_8);
  }
  
  private static void writeString(ByteArrayOutputStream out, String text)
  {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    writeLittle(out, bytes.length, 2);
    out.write(bytes, 0, bytes.length);
  }
}
