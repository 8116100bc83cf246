/*
 * Runs one socket for market requests and one for trade requests, each opened on first use and
 * read by its own daemon thread. send() arms the timeout and queues the write on a single writer
 * thread, so frames leave in the order they were sent. Market answers carry no request marker and
 * go to the oldest waiting request. Trade answers find their request by the serial written into
 * each packet. When a socket closes through an error or a reset, every request still waiting on it
 * gets an error message.
 */
package com.android.dazhihui.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.screen.stock.ScrectScreen;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// The sockets of the market and the trade channel. A request's frame is written on a worker
// thread; each answer goes back through the request's handler (what 2 an answer, 1 an error);
// the request's own delayed what 0 is its timeout.
public class ConnectionManager
{
  private static final long DEFAULT_TIMEOUT = 15000L;
  private static ConnectionManager instance;
  /**
   * One thread for all writes keeps frames in send order, which MarketLink needs to match answers;
   * it is a daemon, so it does not hold up process exit.
   */
  private final ExecutorService writer = Executors.newSingleThreadExecutor(task -> {
    Thread thread = new Thread(task, "net-writer");
    thread.setDaemon(true);
    return thread;
  });
  private final Link market = new MarketLink();
  private final Link trade = new TradeLink();
  /**
   * Written by the market reader thread on answer 2925 and read by the writer thread in
   * MarketLink.frame, hence volatile.
   */
  private volatile long sessionId;
  private volatile boolean reconnect = true;
  
  public static synchronized ConnectionManager getInstance()
  {
    if (instance == null) {
      instance = new ConnectionManager();
    }
    return instance;
  }
  
  public static long getDefaultTimeout()
  {
    return DEFAULT_TIMEOUT;
  }
  
  // The market session id, 0 until the quote server assigns one.
  public long getSessionId()
  {
    return this.sessionId;
  }
  
  public void send(NetRequest request)
  {
    // The timeout is armed before the write is queued, so it also covers the wait for the writer
    // thread and for opening the socket.
    request.sendMessageDelayed(message(0, null), request.getTimeout());
    // Every channel other than DELEGATE goes to the market link.
    Link link = request.getChannel() == NetRequest.Channel.DELEGATE ? this.trade : this.market;
    this.writer.execute(() -> link.write(request));
  }
  
  // Forgets the request: answers that still come are dropped.
  public void removeRequest(NetRequest request)
  {
    this.market.forget(request);
    this.trade.forget(request);
  }
  
  public void cancelRequest(NetRequest request)
  {
    removeRequest(request);
    // Also withdraws the pending timeout message, which removeRequest alone leaves in place.
    request.removeMessages(0);
  }
  
  // Closes the trade socket; the next trade request connects anew.
  public void resetTradeConnection()
  {
    this.trade.close(null);
    // close(null) returns early when no socket is open, so dropped is cleared here as well; this
    // lets the next trade request connect even with reconnect off.
    this.trade.dropped = false;
  }
  
  // Closes the market socket; the next market request connects to the host in use.
  public void resetMarketConnection()
  {
    this.market.close(null);
  }
  
  // Whether a trade connection that the server dropped is opened again by the next request;
  // when not, requests fail until the next resetTradeConnection().
  public void setReconnect(boolean reconnect)
  {
    this.reconnect = reconnect;
  }
  
  // A network connection is available.
  public boolean isConnected()
  {
    NetworkInfo network = connectivity().getActiveNetworkInfo();
    return network != null && network.isConnected();
  }
  
  // The ConnectivityManager type of the active network (1 Wi-Fi), -1 without one.
  public int getNetworkType()
  {
    NetworkInfo network = connectivity().getActiveNetworkInfo();
    return network == null ? -1 : network.getType();
  }
  
  private static ConnectivityManager connectivity()
  {
    return (ConnectivityManager)DzhApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
  }
  
  static Message message(int what, Object obj)
  {
    Message message = Message.obtain();
    message.what = what;
    message.obj = obj;
    return message;
  }
  
  // One market record: flag, id (u16 LE), attr, 0, length (u16 LE), body.
  static IndexCallback readRecord(DataInputStream in)
    throws IOException
  {
    // The flag byte is skipped.
    in.readByte();
    int id = readLittle(in, 2);
    // The attribute byte and the zero byte, read together and ignored.
    in.readShort();
    // The length is u16, so a body is at most 65535 bytes; readFully blocks until it has all of
    // them or throws EOFException at end of stream.
    byte[] body = new byte[readLittle(in, 2)];
    in.readFully(body);
    return new IndexCallback(id, body);
  }
  
  private static int readLittle(DataInputStream in, int size)
    throws IOException
  {
    int value = 0;
    for (int i = 0; i < size; i++) {
      // Low byte first: the bytes 0x6D, 0x0B give 0x6D | 0x0B << 8 = 2925; readUnsignedByte keeps
      // each byte in 0..255, so no sign bits spread.
      value |= in.readUnsignedByte() << 8 * i;
    }
    return value;
  }
  
  private static void writeLittle(ByteArrayOutputStream out, int value, int size)
  {
    for (int i = 0; i < size; i++) {
      // write(int) keeps the low 8 bits, so 300 with size 2 is written as 0x2C, 0x01.
      out.write(value >>> 8 * i);
    }
  }
  
  // One socket with its reader thread and the requests waiting on it.
  private abstract class Link
  {
    private Socket socket;
    private OutputStream out;
    // closed by the server or an error, not by a reset
    boolean dropped;
    
    /**
     * A "host:port" string that open() splits at the colon.
     */
    abstract String address();
    
    // The frame of the request, which is now waiting for its answers.
    abstract byte[] frame(NetRequest request);
    
    /**
     * Reads and dispatches one answer; an IOException ends the reader thread and closes the
     * socket.
     */
    abstract void readAnswer(DataInputStream in)
      throws IOException;
    
    /**
     * Empties the waiting requests and returns each of them once, for close() to fail.
     */
    abstract List<NetRequest> forgetAll();
    
    abstract void forget(NetRequest request);
    
    /**
     * Synchronized with close(), so a reader thread's close cannot interleave with opening or
     * writing.
     */
    synchronized void write(NetRequest request)
    {
      try
      {
        // A trade socket that the server dropped is reopened only while reconnect is on.
        if (this.socket == null && this.dropped && this == ConnectionManager.this.trade && !ConnectionManager.this.reconnect) {
          throw new IOException("trade connection lost");
        }
        if (this.socket == null) {
          // open() sets socket only after the connection succeeds, so a failed connect leaves it
          // null and the next request tries again.
          open();
        }
        // frame() registers the request as waiting before its bytes go out, so an answer cannot
        // arrive ahead of the registration.
        this.out.write(frame(request));
        this.out.flush();
      }
      catch (IOException | RuntimeException exception)
      {
        // The catch also takes the RuntimeExceptions of a malformed address, such as a missing or
        // non-numeric port. The request is forgotten first, so that close() below does not fail it
        // a second time.
        forget(request);
        request.sendMessage(message(1, exception));
        // The other requests on this socket fail too and dropped becomes true; when no socket was
        // open, close() does nothing.
        close(this.socket);
      }
    }
    
    private void open()
      throws IOException
    {
      String[] hostPort = address().split(":");
      // Spaces around host and port are trimmed.
      Socket opened = new Socket(hostPort[0].trim(), Integer.parseInt(hostPort[1].trim()));
      this.socket = opened;
      this.out = opened.getOutputStream();
      DataInputStream in = new DataInputStream(new BufferedInputStream(opened.getInputStream()));
      Thread reader = new Thread(() -> {
        try
        {
          // The loop ends only when a read fails, which includes end of stream and the socket
          // being closed by a reset.
          while (true) {
            readAnswer(in);
          }
        }
        catch (IOException exception)
        {
          // It passes its own socket, so once a reset has installed a newer socket this call
          // changes nothing.
          close(opened);
        }
      }, "net-reader");
      reader.setDaemon(true);
      reader.start();
    }
    
    // Closes the socket (if it is still this link's) and fails every request waiting on it.
    synchronized void close(Socket which)
    {
      // A null which forces the close; otherwise only the socket it names is closed.
      if (this.socket == null || (which != null && which != this.socket)) {
        return;
      }
      try
      {
        this.socket.close();
      }
      catch (IOException exception) {}
      this.socket = null;
      // A reset (null) leaves the link not dropped, while a close for a named socket marks it
      // dropped.
      this.dropped = which != null;
      for (NetRequest request : forgetAll()) {
        request.sendMessage(message(1, new IOException("connection closed")));
      }
    }
  }
  
  private class MarketLink
    extends Link
  {
    // Requests in the order their frames were sent; true where the frame ends with 2963.
    private final Map<PacketRequest, Boolean> waiting = new LinkedHashMap<>();
    
    @Override
    String address()
    {
      // Read at each open, so a changed host takes effect once resetMarketConnection() has closed
      // the old socket.
      return ScrectScreen.currentHost;
    }
    
    @Override
    byte[] frame(NetRequest request)
    {
      PacketRequest packets = (PacketRequest)request;
      // SCREEN always expects a closing 2963 and NO_SCREEN does so only once a session id is
      // assigned. Any other case has no trailer and is forgotten when hasPending() turns false.
      boolean trailer = packets.screenMode == PacketRequest.ScreenMode.SCREEN
          || (packets.screenMode == PacketRequest.ScreenMode.NO_SCREEN && ConnectionManager.this.sessionId != 0L);
      byte[] frame = packets.encode();
      synchronized (this.waiting) {
        // If the same request is sent again while it still waits, it keeps its old place but takes
        // the new trailer flag.
        this.waiting.put(packets, trailer);
      }
      return frame;
    }
    
    @Override
    void readAnswer(DataInputStream in)
      throws IOException
    {
      IndexCallback answer = readRecord(in);
      int id = answer.getEntry().id;
      byte[] body = answer.getEntry().data;
      // Session id answers are consumed here and never reach a request.
      if (id == 2925 && body.length == 8)
      {
        ConnectionManager.this.sessionId = new PacketReader(body).readLong();
        return;
      }
      PacketRequest head;
      boolean trailer;
      synchronized (this.waiting)
      {
        // Answers are matched to frames by order alone, so only the oldest waiting request can own
        // this one.
        Iterator<Map.Entry<PacketRequest, Boolean>> first = this.waiting.entrySet().iterator();
        if (!first.hasNext()) {
          return;
        }
        Map.Entry<PacketRequest, Boolean> entry = first.next();
        head = entry.getKey();
        trailer = entry.getValue();
        // The 2963 that closes a frame ends its answers.
        if (id == 2963 && trailer)
        {
          first.remove();
          return;
        }
      }
      // These ids are consumed without being delivered, but they do not end the head's answers.
      if (id == 2925 || id == 2946 || id == 2602 || id == 2948) {
        return;
      }
      head.sendMessage(message(2, answer));
      // Example: a NO_SCREEN request sent while sessionId is 0 has no trailer. It is forgotten
      // after the first answer at which hasPending() returns false, and a 2963 for it is delivered
      // like any other record.
      if (!trailer && !head.hasPending()) {
        forget(head);
      }
    }
    
    @Override
    List<NetRequest> forgetAll()
    {
      synchronized (this.waiting)
      {
        List<NetRequest> all = new ArrayList<>(this.waiting.keySet());
        this.waiting.clear();
        return all;
      }
    }
    
    @Override
    void forget(NetRequest request)
    {
      synchronized (this.waiting) {
        this.waiting.remove(request);
      }
    }
  }
  
  private class TradeLink
    extends Link
  {
    /**
     * Maps serial to request; a request with several packets appears under several serials.
     */
    private final Map<Integer, NetRequest2> waiting = new LinkedHashMap<>();
    /**
     * Shared by all packets on this link, starting at 1; nothing here resets it,
     * resetTradeConnection included.
     */
    private int serial;
    
    @Override
    String address()
    {
      return RequestPacket.serverIp;
    }
    
    // Per packet: 0x7B, type (u16 LE), flags, 0, serial (u32 LE), length (u32 LE), body.
    @Override
    byte[] frame(NetRequest request)
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (RequestPacket packet : ((NetRequest2)request).getPackets())
      {
        byte[] body = packet.getData();
        out.write(0x7B);
        writeLittle(out, packet.getType(), 2);
        // The flags byte and the zero byte, written together as one zero u16.
        writeLittle(out, 0, 2);
        synchronized (this.waiting)
        {
          // Each packet gets its own serial, so a request of three packets waits on three answers,
          // each removing one entry.
          writeLittle(out, ++this.serial, 4);
          this.waiting.put(this.serial, (NetRequest2)request);
        }
        writeLittle(out, body.length, 4);
        out.write(body, 0, body.length);
      }
      return out.toByteArray();
    }
    
    @Override
    void readAnswer(DataInputStream in)
      throws IOException
    {
      in.readByte();
      int type = readLittle(in, 2);
      in.readShort();
      int serial = readLittle(in, 4);
      byte[] body = new byte[readLittle(in, 4)];
      in.readFully(body);
      NetRequest2 request;
      synchronized (this.waiting) {
        // An unknown serial, such as one of a cancelled request, finds null and its answer is
        // dropped.
        request = this.waiting.remove(serial);
      }
      if (request != null) {
        request.sendMessage(message(2, new NetResponse(new RequestPacket(type, body))));
      }
    }
    
    @Override
    List<NetRequest> forgetAll()
    {
      synchronized (this.waiting)
      {
        // LinkedHashSet keeps one copy of a request held under several serials, so close() fails
        // it once.
        List<NetRequest> all = new ArrayList<>(new LinkedHashSet<>(this.waiting.values()));
        this.waiting.clear();
        return all;
      }
    }
    
    @Override
    void forget(NetRequest request)
    {
      synchronized (this.waiting) {
        // Removes every serial of the request.
        this.waiting.values().removeIf(waiting -> waiting == request);
      }
    }
  }
}
