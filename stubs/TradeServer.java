/*
 * Stand-in for the broker's trade server. Frames (both ways, little-endian): 0x7B, type u16,
 * flags, 0, serial u32, length u32, body; each packet gets one answer with its type and serial.
 * Type 13 is the key exchange (MD5 of server key, communication password and client key;
 * AES/ECB/NoPadding proof). Every other body is a text record of "\u0001key=value" fields,
 * answered by the function its FUNC names, with the gates of a session kept per connection.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TradeServer
  extends TcpServer
{
  // Functions that need the key exchange only; every other one needs a login.
  private static final Set<String> BEFORE_LOGIN = Set.of("13008", "12010", "LOGIN", "BRANCHES");
  private final SecureRandom random = new SecureRandom();
  private int sessions;
  protected final Seed seed;
  // FUNC -> the function that answers it
  protected final Map<String, Function> functions = new HashMap<>();
  
  public TradeServer(Seed seed)
  {
    this.seed = seed;
    LoginFunctions.register(this);
    // appropriateness
    AppropriatenessFunctions.register(this);
    // holdings and account
    HoldingFunctions.register(this);
    // third board
    ThreeBoardFunctions.register(this);
    // margin, repurchase, new shares
    MarginRepurchaseFunctions.register(this);
    // HK connect, OTC, fund
    HkOtcFunctions.register(this);
  }
  
  public interface Function
  {
    void answer(Session session, Record request, Record reply);
  }
  
  // The state of one connection.
  public static class Session
  {
    public boolean exchanged;
    public byte[] key;
    public String phone;
    public Seed.Customer customer;
    public int mode;
    public boolean phoneVerified;
    public String address;
  }
  
  @Override
  protected void serve(Socket socket)
    throws IOException
  {
    Session session = new Session();
    session.address = socket.getInetAddress().getHostAddress();
    DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
    OutputStream out = socket.getOutputStream();
    while (true)
    {
      in.readUnsignedByte();
      int type = readLittle(in, 2);
      in.readUnsignedShort();
      int serial = readLittle(in, 4);
      byte[] body = new byte[readLittle(in, 4)];
      in.readFully(body);
      byte[] answer = type == 13 ? exchange(session, body)
          : text(session, Record.parse(new String(body, StandardCharsets.UTF_8)));
      ByteArrayOutputStream frame = new ByteArrayOutputStream();
      frame.write(0x7B);
      writeLittle(frame, type, 2);
      writeLittle(frame, 0, 2);
      writeLittle(frame, serial, 4);
      writeLittle(frame, answer.length, 4);
      frame.write(answer, 0, answer.length);
      out.write(frame.toByteArray());
      out.flush();
    }
  }
  
  // Body in: client id (20), int, phone (20, zero-padded), client key (16), seed (int).
  // Body out: known flag, server key (16), proof (16), session number (int LE).
  private synchronized byte[] exchange(Session session, byte[] body)
  {
    String phone = new String(body, 24, 20, StandardCharsets.UTF_8).replace("\0", "");
    String password = this.seed.phoneUsers.get(phone);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (password == null)
    {
      out.write(0);
      out.write(new byte[36], 0, 36);
      return out.toByteArray();
    }
    byte[] serverKey = new byte[16];
    this.random.nextBytes(serverKey);
    try
    {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(serverKey);
      digest.update(password.getBytes(StandardCharsets.UTF_8));
      digest.update(body, 44, 16);
      byte[] key = digest.digest();
      Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
      byte[] proof = cipher.doFinal(serverKey);
      out.write(1);
      out.write(serverKey, 0, 16);
      out.write(proof, 0, 16);
      writeLittle(out, ++this.sessions, 4);
      session.exchanged = true;
      session.key = key;
      session.phone = phone;
      session.customer = null;
      return out.toByteArray();
    }
    catch (GeneralSecurityException exception)
    {
      throw new IllegalStateException(exception);
    }
  }
  
  private byte[] text(Session session, Record request)
  {
    String function = request.get("FUNC");
    Record reply = new Record();
    reply.put("FUNC", function);
    Function answer = this.functions.get(function);
    if (!session.exchanged) {
      reply.fail("-100", "会话已失效，请重新登录");
    } else if (session.customer == null && !BEFORE_LOGIN.contains(function)) {
      reply.fail("-100", "请先登录交易账户");
    } else if (answer == null && (session.customer == null || !session.customer.tables.containsKey(function))) {
      reply.fail("-1", "不支持的功能号" + function);
    } else {
      if (answer == null) {
        answer = this::query;
      }
      reply.put("ERR", "0");
      synchronized (this) {
        answer.answer(session, request, reply);
      }
    }
    return reply.toString().getBytes(StandardCharsets.UTF_8);
  }
  
  // A generic table: the customer's rows of the function, within the dates 1022..1023 (of DATE)
  // and of the code 1036 when given, paged by 1206 (first row) and 1277 (count); 1289 the total.
  private void query(Session session, Record request, Record reply)
  {
    List<Map<String, String>> rows = new ArrayList<>();
    String from = request.get("1022");
    String to = request.get("1023");
    String code = request.get("1036");
    for (Map<String, String> row : session.customer.tables.get(request.get("FUNC")))
    {
      String date = row.get("DATE");
      if ((from == null || date == null || (date.compareTo(from) >= 0 && date.compareTo(to) <= 0))
          && (code == null || code.isEmpty() || code.equals(row.get("1036")))) {
        rows.add(row);
      }
    }
    int start = number(request.get("1206"), 0);
    int count = number(request.get("1277"), rows.size());
    reply.put("1289", rows.size());
    for (int i = start; i < Math.min(rows.size(), start + count); i++)
    {
      Map<String, String> row = reply.row();
      row.putAll(rows.get(i));
      row.put("1972", String.valueOf(i));
    }
  }
  
  private static int number(String value, int absent)
  {
    return value == null || value.isEmpty() ? absent : Integer.parseInt(value);
  }
  
  // A text record: header fields, then rows.
  public static class Record
  {
    public final Map<String, String> header = new LinkedHashMap<>();
    public final List<Map<String, String>> rows = new ArrayList<>();
    
    public static Record parse(String text)
    {
      Record record = new Record();
      Map<String, String> target = record.header;
      for (String field : text.split("\u0001"))
      {
        int split = field.indexOf('=');
        if (split <= 0) {
          continue;
        }
        if (field.startsWith("ROW=")) {
          target = record.row();
        } else {
          target.put(field.substring(0, split), field.substring(split + 1));
        }
      }
      return record;
    }
    
    public String get(String key)
    {
      return this.header.get(key);
    }
    
    public Record put(String key, Object value)
    {
      this.header.put(key, String.valueOf(value));
      return this;
    }
    
    public Map<String, String> row()
    {
      Map<String, String> row = new LinkedHashMap<>();
      this.rows.add(row);
      return row;
    }
    
    // A failure replaces whatever was answered before it.
    public void fail(String code, String message)
    {
      this.rows.clear();
      this.header.keySet().retainAll(Arrays.asList("FUNC"));
      put("ERR", code).put("MSG", message);
    }
    
    @Override
    public String toString()
    {
      StringBuilder text = new StringBuilder();
      if (!this.rows.isEmpty()) {
        put("ROWS", this.rows.size());
      }
      this.header.forEach((key, value) -> text.append('\u0001').append(key).append('=').append(value));
      for (int i = 0; i < this.rows.size(); i++)
      {
        text.append("\u0001ROW=").append(i);
        this.rows.get(i).forEach((key, value) -> text.append('\u0001').append(key).append('=').append(value));
      }
      return text.append('\u0001').toString();
    }
  }
}
