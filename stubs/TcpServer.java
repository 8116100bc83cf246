/*
 * Stand-in transport: a loopback TCP server for the quote and trade stand-ins, one thread per
 * connection. stop() also closes open connections, so the app sees them end.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TcpServer
{
  private ServerSocket server;
  private Thread acceptor;
  private final Set<Socket> open = ConcurrentHashMap.newKeySet();
  
  // Serves one connection until it ends.
  protected abstract void serve(Socket socket)
    throws IOException;
  
  public void start(int port)
    throws IOException
  {
    this.server = new ServerSocket();
    this.server.setReuseAddress(true);
    this.server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    this.acceptor = new Thread(() -> {
      while (true)
      {
        try
        {
          Socket socket = this.server.accept();
          this.open.add(socket);
          Thread connection = new Thread(() -> {
            try (Socket closing = socket) {
              serve(closing);
            } catch (IOException ended) {
            } finally {
              this.open.remove(socket);
            }
          }, getClass().getSimpleName() + "-connection");
          connection.setDaemon(true);
          connection.start();
        }
        catch (IOException closed)
        {
          return;
        }
      }
    }, getClass().getSimpleName());
    this.acceptor.setDaemon(true);
    this.acceptor.start();
  }
  
  public void stop()
    throws IOException
  {
    this.server.close();
    for (Socket socket : this.open) {
      socket.close();
    }
    // the port is free once the blocked accept has ended
    try
    {
      this.acceptor.join(2000);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
  }
  
  protected static void writeLittle(ByteArrayOutputStream out, long value, int size)
  {
    for (int i = 0; i < size; i++) {
      out.write((int)(value >>> 8 * i));
    }
  }
  
  protected static int readLittle(DataInputStream in, int size)
    throws IOException
  {
    int value = 0;
    for (int i = 0; i < size; i++) {
      value |= in.readUnsignedByte() << 8 * i;
    }
    return value;
  }
}
