/*
 * Stand-in for the app's HTTP endpoints (the crash-log upload): a loopback HTTP server that keeps
 * the body of each crash-log upload (a POST of MainScreen's form to /api/uploadCrashLog) and
 * answers it {"header":{"error":200}}; anything else gets 404.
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
import java.util.regex.Pattern;

public class HttpStub
{
  // the fields of the upload, in MainScreen's order; the form is not URL-encoded
  private static final Pattern CRASH_FORM = Pattern.compile("security=.*&os=.*&os_version=.*&app_name=.*"
      + "&app_version=.*&time=.*&bugs=.*&equipment=.*&user_flag=.*&tel=.*", Pattern.DOTALL);
  private HttpServer server;
  // the raw bodies of the uploads, in order
  public final List<String> posted = new CopyOnWriteArrayList<>();
  
  public void start(int port)
    throws IOException
  {
    this.server = TcpServer.whenFree(() -> HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    this.server.createContext("/", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      byte[] answer;
      if ("POST".equals(exchange.getRequestMethod()) && "/api/uploadCrashLog".equals(exchange.getRequestURI().getPath())
          && CRASH_FORM.matcher(body).matches())
      {
        this.posted.add(body);
        answer = "{\"header\":{\"error\":200}}".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
      }
      else
      {
        answer = new byte[0];
        exchange.sendResponseHeaders(404, -1);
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
