/*
 * Receives a request's answers, its timeout, or the exception that failed it.
 */
package com.android.dazhihui.net;

public interface RequestListener
{
  void handleResponse(Request request, Response response);
  
  void handleTimeout(Request request);
  
  void netException(Request request, Exception exception);
}
