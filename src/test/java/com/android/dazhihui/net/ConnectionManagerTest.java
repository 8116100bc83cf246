package com.android.dazhihui.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.StandIns;
import com.android.dazhihui.ui.delegate.model.CipherUtils;
import com.android.dazhihui.ui.delegate.model.PacketWriter;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.QuoteItem;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.model.SignUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest
{
  @Rule
  public StandIns standIns = new StandIns();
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
  public void marketAnswersReachTheListenerWithTheirIndex()
  {
    Packet quote = new Packet(2939);
    quote.writeString("SO830001");
    Packet depth = new Packet(2940);
    depth.writeString("830001");
    send(new PacketRequest(new Packet[] { quote, depth }));
    StandIns.await(() -> answers.size() == 2);
    
    assertEquals(Integer.valueOf(0), answer(0).getIndex());
    assertEquals(2939, answer(0).getEntry().id);
    PacketReader reader = new PacketReader(answer(0).getEntry().data);
    assertEquals("830001", reader.readString());
    assertEquals("三板科技", reader.readString());
    assertEquals(Integer.valueOf(1), answer(1).getIndex());
    assertEquals(2940, answer(1).getEntry().id);
    reader = new PacketReader(answer(1).getEntry().data);
    reader.readByte();
    assertEquals(1020, reader.readInt());
    // the frame's closing 2963 is not an answer, and answered requests do not time out
    ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
    assertEquals(2, answers.size());
    assertEquals(0, timeouts);
  }
  
  @Test
  public void quotePacketAnswersAreIndexedFromZero()
  {
    byte[] code = new byte[] { 6, 0, '8', '3', '0', '0', '0', '1' };
    send(new QuotePacketRequest(new QuoteItem[] { new QuoteItem(2939, code), new QuoteItem(2940, code) }));
    StandIns.await(() -> answers.size() == 2);
    assertEquals(Integer.valueOf(0), answer(0).getIndex());
    assertEquals(Integer.valueOf(1), answer(1).getIndex());
  }
  
  @Test
  public void unansweredRequestTimesOut() throws InterruptedException
  {
    PacketRequest request = new PacketRequest(new Packet(2942));
    request.setTimeout(1000L);
    send(request);
    Thread.sleep(300);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals(1, timeouts);
    assertTrue(answers.isEmpty());
  }
  
  @Test
  public void keyExchangeVerifiesTheCommunicationPassword()
  {
    // before an exchange the server treats a query as a lost session
    send(new NetRequest2(new RequestPacket[] { new RequestPacket(new QueryResult("12010").put("1205", "13").build()) }));
    StandIns.await(() -> answers.size() == 1);
    assertFalse(RequestPacket.isValid(((NetResponse)answers.get(0)).getPacket(), null));
    
    assertTrue(exchange("13800138000", "123456"));
    assertFalse(exchange("13800138000", "654321"));
    assertFalse(exchange("13900000000", "123456"));
  }
  
  // The client side of the exchange, as the trade login writes and checks it.
  private boolean exchange(String phone, String password)
  {
    answers.clear();
    ConnectionManager.getInstance().resetTradeConnection();
    RequestPacket.reset();
    byte[] randomKey = RequestPacket.randomBytes(16);
    PacketWriter body = new PacketWriter();
    body.writeBytes(RequestPacket.toFixedBytes("client", 20));
    body.writeInt(0);
    body.writeBytes(RequestPacket.toFixedBytes(phone, 20));
    body.writeBytes(randomKey);
    body.writeInt(RequestPacket.getSeed());
    send(new NetRequest2(new RequestPacket[] { new RequestPacket(13, body.toByteArray()) }));
    StandIns.await(() -> answers.size() == 1);
    
    RequestPacket reply = ((NetResponse)answers.get(0)).getPacket();
    assertEquals(13, reply.getType());
    PacketWriter reader = new PacketWriter(reply.getData());
    if (!reader.readBoolean()) {
      return false;
    }
    byte[] serverKey = reader.readBytes(16);
    byte[] proof = reader.readBytes(16);
    byte[] secret = password.getBytes(StandardCharsets.UTF_8);
    byte[] test = new byte[32 + secret.length];
    System.arraycopy(serverKey, 0, test, 0, 16);
    System.arraycopy(secret, 0, test, 16, secret.length);
    System.arraycopy(randomKey, 0, test, 16 + secret.length, 16);
    return RequestPacket.bytesEqual(serverKey, SignUtils.decrypt(proof, CipherUtils.digest(test)));
  }
}
