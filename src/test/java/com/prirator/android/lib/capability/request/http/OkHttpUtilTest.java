/*
 * Drives OkHttpUtil's async GET against an embedded loopback server. The server captures the query
 * string and always returns the same JSON user, with a status the test can change. After each
 * request the test polls, idling the Robolectric main looper between short sleeps, until two
 * callbacks are recorded. It then checks their order, the parsed entity or error code, and the
 * query the server saw.
 */
package com.prirator.android.lib.capability.request.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** OkHttpUtil against an HTTP endpoint on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilTest {

  /**
   * The JSON reply is parsed into this class; its field names match the reply's keys userId and
   * name.
   */
  public static class UserReply {
    String userId;
    String name;
  }

  private HttpServer server;
  private volatile String query;
  private volatile int status = 200;

  @Before
  public void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/user/info", exchange -> {
      query = exchange.getRequestURI().getQuery();
      byte[] reply = "{\"userId\":\"u7\",\"name\":\"Lin\"}".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, reply.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply);
      }
    });
    server.start();
  }

  @After
  public void stopServer() {
    OkHttpUtil.getInstance().destory();
    server.stop(0);
  }

  /**
   * Logs callback names in the order they are called, so a test can check where onCompleted falls
   * relative to the result.
   */
  private static class Recorder implements ITRequestResult<UserReply> {
    final List<String> calls = new ArrayList<>();
    UserReply entity;
    int errorCode;

    @Override public void onSuccessful(UserReply entity) {
      calls.add("success");
      this.entity = entity;
    }

    @Override public void onFailure(String errorMsg, int errorCode, UserReply entity) {
      calls.add("failure");
      this.errorCode = errorCode;
    }

    @Override public void onCompleted() {
      calls.add("completed");
    }
  }

  /**
   * Stops after two calls or 20 s. It does not fail on a timeout; the size assertions that follow
   * catch a missing callback.
   */
  private void awaitCallback(Recorder recorder) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (recorder.calls.size() < 2 && System.currentTimeMillis() < end) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/user/info/u7.json";
  }

  @Test
  public void getWithParamsHandsParsedReplyToResult() throws Exception {
    Recorder recorder = new Recorder();

    // A Param whose value is null is sent with an empty value, so the server sees the query
    // type=0&token=.
    OkHttpUtil.getInstance().requestAsyncGetEnqueueByTagWithNoCode(url(), "", recorder,
        UserReply.class, new Param("type", "0"), new Param("token", null));
    awaitCallback(recorder);

    assertEquals("type=0&token=", query);
    assertEquals(2, recorder.calls.size());
    assertEquals("completed", recorder.calls.get(0));
    assertEquals("success", recorder.calls.get(1));
    assertEquals("u7", recorder.entity.userId);
    assertEquals("Lin", recorder.entity.name);
  }

  @Test
  public void errorStatusReachesOnFailure() throws Exception {
    status = 500;
    Recorder recorder = new Recorder();

    // No Param arguments are passed, so the query stays exactly as written in the URL.
    OkHttpUtil.getInstance().requestAsyncGetEnqueueByTagWithNoCode(url() + "?type=0", "", recorder,
        UserReply.class);
    awaitCallback(recorder);

    assertEquals("type=0", query);
    assertEquals(2, recorder.calls.size());
    assertEquals("failure", recorder.calls.get(1));
    // The HTTP status is handed on as the error code, and no entity is parsed on failure.
    assertEquals(500, recorder.errorCode);
    assertNull(recorder.entity);
  }
}
