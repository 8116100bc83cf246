/*
 * Stand-in for the app's HTTPS endpoints (the crash-log upload): a loopback HTTPS server that keeps
 * the body of each crash-log upload (a POST of MainScreen's form to /api/uploadCrashLog) and
 * answers it {"header":{"error":200}}; anything else gets 404. Its certificate for 127.0.0.1 is made
 * once by the JDK's keytool; trustingContext() is a client context that trusts it.
 */
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpStub
{
  // the fields of the upload, in MainScreen's order
  private static final Pattern CRASH_FORM = Pattern.compile("security=.*&os=.*&os_version=.*&app_name=.*"
      + "&app_version=.*&time=.*&bugs=.*&equipment=.*&user_flag=.*&tel=.*", Pattern.DOTALL);
  private static final char[] PASSWORD = "stand-in".toCharArray();
  private static KeyStore keys;
  private HttpsServer server;
  // the raw bodies of the uploads, in order
  public final List<String> posted = new CopyOnWriteArrayList<>();
  
  private static synchronized KeyStore keys()
    throws IOException, GeneralSecurityException
  {
    if (keys == null)
    {
      File file = File.createTempFile("http-stub", ".p12");
      file.delete();
      file.deleteOnExit();
      Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stand-in",
          "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "30", "-storetype", "PKCS12",
          "-keystore", file.getPath(), "-storepass", new String(PASSWORD))
          .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      try
      {
        keytool.waitFor();
      }
      catch (InterruptedException e)
      {
        throw new IOException(e);
      }
      KeyStore store = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(file)) {
        store.load(in, PASSWORD);
      }
      keys = store;
    }
    return keys;
  }
  
  // a client context that trusts this stand-in's certificate, as a device that has it installed
  public static SSLContext trustingContext()
    throws IOException, GeneralSecurityException
  {
    KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
    trusted.load(null, null);
    trusted.setCertificateEntry("stand-in", keys().getCertificate("stand-in"));
    TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trust.init(trusted);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(null, trust.getTrustManagers(), null);
    return context;
  }
  
  public void start(int port)
    throws IOException, GeneralSecurityException
  {
    KeyManagerFactory key = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    key.init(keys(), PASSWORD);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(key.getKeyManagers(), null, null);
    this.server = TcpServer.whenFree(() -> HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    this.server.setHttpsConfigurator(new HttpsConfigurator(context));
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
