/*
 * Sends requests through the ConnectionManager singleton to the servers StandIns starts, and
 * collects answers and timeouts through one shared listener. It checks that both packets of one
 * request come back in order with the seeded data, and that an unanswered request reports one
 * timeout instead.
 */
package com.android.dazhihui.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest
{
  @Rule
  public StandIns standIns = new StandIns();
  /**
   * Answers are kept in arrival order, and answer(i) casts each one to IndexCallback to reach its
   * entry.
   */
  private final List<Response> answers = new ArrayList<>();
  private int timeouts;
  private final RequestListener listener = new RequestListener()
  {
    @Override
    public void handleResponse(Request request, Response response)
    {
      answers.add(response);
    }
    
    @Override
    public void handleTimeout(Request request)
    {
      timeouts++;
    }
    
    @Override
    public void netException(Request request, Exception exception) {}
  };
  
  private void send(NetRequest request)
  {
    request.setListener(listener);
    ConnectionManager.getInstance().send(request);
  }
  
  private IndexCallback answer(int i)
  {
    return (IndexCallback)answers.get(i);
  }
  
  @Test
  public void marketAnswersReachTheListener()
  {
    Packet quote = new Packet(2939);
    quote.writeString("SO830001");
    Packet depth = new Packet(2940);
    depth.writeString("830001");
    // Both packets go in one request, and each comes back as its own response.
    send(new PacketRequest(new Packet[] { quote, depth }));
    StandIns.await(() -> answers.size() == 2);
    
    assertEquals(2939, answer(0).getEntry().id);
    PacketReader reader = new PacketReader(answer(0).getEntry().data);
    assertEquals("830001", reader.readString());
    assertEquals("三板科技", reader.readString());
    assertEquals(2940, answer(1).getEntry().id);
    reader = new PacketReader(answer(1).getEntry().data);
    // The leading byte is skipped before the int is compared.
    reader.readByte();
    assertEquals(1020, reader.readInt());
    // the frame's closing 2963 is not an answer, and answered requests do not time out
    ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
    assertEquals(2, answers.size());
    assertEquals(0, timeouts);
  }
  
  @Test
  public void unansweredRequestTimesOut() throws InterruptedException
  {
    PacketRequest request = new PacketRequest(new Packet(2942));
    request.setTimeout(1000L);
    send(request);
    // The real sleep comes before the main looper's clock moves ahead by the full 1000 ms timeout;
    // after that one timeout and no answer are expected.
    Thread.sleep(300);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals(1, timeouts);
    assertTrue(answers.isEmpty());
  }
}
