/*
 * Sends one URL-encoded form body by POST and returns the response body as text; any status other
 * than 200 and any I/O error give null.
 */
package com.android.dazhihui.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpClient
{
  // A synchronous form POST (call it off the main thread); the answer's body, or null on failure.
  public static String post(String url, String body)
  {
    try
    {
      HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
      // Each limit is 15 s; running past one is an IOException and so gives null.
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(15000);
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      try (OutputStream out = connection.getOutputStream()) {
        // body must be non-null and is sent as UTF-8.
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      ByteArrayOutputStream answer = new ByteArrayOutputStream();
      try (InputStream in = connection.getInputStream())
      {
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) > 0;) {
          answer.write(buffer, 0, count);
        }
      }
      // Decoded as UTF-8 whatever charset the server declares.
      return answer.toString("UTF-8");
    }
    catch (IOException exception)
    {
      return null;
    }
  }
}
