/*
 * Stand-in for the app's HTTP endpoints (the crash-log upload): a loopback HTTP server that keeps
 * each POSTed body and answers {"header":{"error":200}}.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpStub
{
  private HttpServer server;
  // the raw bodies received, in order
  public final List<String> posted = new CopyOnWriteArrayList<>();
  
  public void start(int port)
    throws IOException
  {
    this.server = TcpServer.whenFree(() -> HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    this.server.createContext("/", exchange -> {
      byte[] answer;
      if ("POST".equals(exchange.getRequestMethod()))
      {
        this.posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        answer = "{\"header\":{\"error\":200}}".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
      }
      else
      {
        answer = new byte[0];
        exchange.sendResponseHeaders(405, -1);
      }
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(answer);
      }
    });
    this.server.start();
  }
  
  public void stop()
  {
    this.server.stop(0);
  }
}
