/*
 * Probes one host on a socket of its own, outside ConnectionManager. start() arms the request's
 * timeout, then on a daemon thread connects, writes the encoded request and reads one market
 * record. setRequest and connect must come before start, and the socket closes after that first
 * record.
 */
package com.android.dazhihui.net;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

// Measures one host: a connection of its own, the probe request written on it, and the first
// answer reported to the listener (on the checker's thread) and to the request's listener.
public abstract class HostChecker
{
  private Listener listener;
  private PacketRequest request;
  private String host;
  private int port;
  
  // The checker needs nothing of the calling screen.
  public HostChecker(Context context) {}
  
  public abstract void onError(Exception exception);
  
  public void setResultListener(Listener listener)
  {
    this.listener = listener;
  }
  
  public void setRequest(PacketRequest request)
  {
    this.request = request;
  }
  
  public void connect(String host, int port)
  {
    this.host = host;
    this.port = port;
  }
  
  public String getHost()
  {
    return this.host;
  }
  
  public int getPort()
  {
    return this.port;
  }
  
  public void start()
  {
    // The fields are copied before the thread starts, so later setters or connect() calls do not
    // change a probe in progress.
    PacketRequest probe = this.request;
    String probeHost = this.host;
    int probePort = this.port;
    probe.sendMessageDelayed(ConnectionManager.message(0, null), probe.getTimeout());
    Thread thread = new Thread(() -> {
      try (Socket socket = new Socket())
      {
        // The request's timeout bounds both the connect and each read.
        socket.connect(new InetSocketAddress(probeHost, probePort), (int)probe.getTimeout());
        socket.setSoTimeout((int)probe.getTimeout());
        socket.getOutputStream().write(probe.encode());
        IndexCallback answer = ConnectionManager.readRecord(new DataInputStream(socket.getInputStream()));
        if (this.listener != null) {
          // The listener hears only of success, before the request gets its answer; failures go to
          // onError.
          this.listener.onResult(probeHost, probePort);
        }
        probe.sendMessage(ConnectionManager.message(2, answer));
      }
      catch (IOException exception)
      {
        onError(exception);
        probe.sendMessage(ConnectionManager.message(1, exception));
      }
    }, "host-checker");
    thread.setDaemon(true);
    thread.start();
  }
  
  public interface Listener
  {
    void onResult(String host, int port);
  }
}
