/*
 * Runs AllRangeUpLoadTask against an embedded HTTP server on a free loopback port. The server
 * records each request's Data-Range and Data-Id headers and replies with JSON that carries a file
 * id, or with a plain refusal when the status is set away from 200. Each test calls run() directly
 * and then waits up to 20 s on a latch that the first terminal callback releases. The assertions
 * read the recorded headers in arrival order.
 */
package com.prirator.android.lib.capability.request.file.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Chunked upload of a file to an HTTP endpoint on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AllRangeUpLoadTaskTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private HttpServer server;
  /**
   * These lists are synchronized because the server's handler thread appends to them while the
   * test thread reads them. Their order is the order the requests arrived.
   */
  private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
  private final List<String> dataIds = Collections.synchronizedList(new ArrayList<String>());
  /**
   * The handler thread reads this field, so it is volatile. Any value other than 200 makes every
   * reply the body "refused".
   */
  private volatile int status = 200;
  /** When set, only a reply to a chunk sent without an id carries the file id. */
  private volatile boolean idOnFirstReplyOnly = false;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system pick a free port, and url() reads it back once the server is running.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/tm/file/upload", exchange -> {
      ranges.add(exchange.getRequestHeaders().getFirst("Data-Range"));
      String dataId = exchange.getRequestHeaders().getFirst("Data-Id");
      dataIds.add(dataId);
      try (InputStream in = exchange.getRequestBody()) {
        // The chunk body is read to the end before the reply is sent.
        while (in.read() != -1) { }
      }
      // Any non-200 status sends "refused". In id-on-first-only mode, a request that already
      // carries Data-Id gets a body without fileId. Otherwise the body carries fileId F-42 and
      // version 1.
      byte[] reply = (status != 200 ? "refused"
          : idOnFirstReplyOnly && dataId != null ? "{\"code\":0}"
          : "{\"code\":0,\"fileId\":\"F-42\",\"version\":\"1\"}").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, reply.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply);
      }
    });
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/tm/file/upload";
  }

  /**
   * Byte i holds i cast to byte, so the values cycle through 0..127 and then -128..-1, giving
   * fixed content of the requested size.
   */
  private File file(int size) throws Exception {
    File f = tmp.newFile("voice.amr");
    byte[] data = new byte[size];
    for (int i = 0; i < size; i++) {
      data[i] = (byte) i;
    }
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(data);
    }
    return f;
  }

  /**
   * Keeps the file id or the error from whichever terminal callback fires, and opens the latch.
   * Progress and cancel callbacks are ignored.
   */
  private static class Recorder implements MsgFileTaskCallback {
    final CountDownLatch done = new CountDownLatch(1);
    volatile String fileId;
    volatile Throwable error;

    @Override public void onProcess(String taskId, long total, long uploadDone) { }

    @Override public void onSuccessful(String taskId, String fileId) {
      this.fileId = fileId;
      done.countDown();
    }

    @Override public void onFailure(String taskId, Throwable error) {
      this.error = error;
      done.countDown();
    }

    @Override public void onCanceled(String taskId) { }
  }

  @Test
  public void uploadsInChunksAndReportsFileId() throws Exception {
    File f = file(2500);
    Recorder recorder = new Recorder();
    List<KeyValue> form = new ArrayList<>();
    form.add(new KeyValue("type", "voice"));

    new AllRangeUpLoadTask("t1", url(), f.getAbsolutePath(), "file", form, 1024, recorder, false).run();

    assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
    assertNull(recorder.error);
    assertEquals("F-42", recorder.fileId);
    // 2500 bytes at 1024 per chunk give inclusive ranges 0-1023 and 1024-2047, then the 452-byte
    // tail 2048-2499.
    assertEquals(Arrays.asList("0-1023", "1024-2047", "2048-2499"), ranges);
    // The id the server gave with the first chunk goes with every later chunk.
    assertEquals(Arrays.asList(null, "F-42", "F-42"), dataIds);
  }

  @Test
  public void resumableUploadKeepsTheIdOfTheFirstReply() throws Exception {
    // Later replies omit fileId, so success with F-42 shows the task keeps the id from the first
    // reply.
    idOnFirstReplyOnly = true;
    final CountDownLatch done = new CountDownLatch(1);
    final String[] result = new String[1];
    FileTaskCallBack callback = new FileTaskCallBack() {
      @Override public void onProcess(String taskId, long total, long uploadDone, String fileId, String recId, String dataVersion) { }
      @Override public void onSuccessful(String taskId, String fileId, String recId) {
        result[0] = fileId;
        done.countDown();
      }
      @Override public void onFailure(String taskId, Throwable error) {
        result[0] = "failure: " + error.getMessage();
        done.countDown();
      }
      @Override public void onCanceled(String taskId) { }
      @Override public void onReStart(String taskId) { }
    };

    // Chunks are 4 MiB in this mode, so a file one byte longer goes in two.
    new AllRangeUpLoadTask("t3", url(), file(4 * 1024 * 1024 + 1).getAbsolutePath(), "file", null, callback, true).run();

    assertTrue(done.await(20, TimeUnit.SECONDS));
    assertEquals("F-42", result[0]);
    // Only two requests are made: the first without an id, the second with the id from the first
    // reply.
    assertEquals(Arrays.asList(null, "F-42"), dataIds);
  }

  @Test
  public void reportsFailureWhenEndpointRefuses() throws Exception {
    // A 403 makes the handler send "refused". The failure's message equals that body, and the task
    // stops after the single chunk of this 100-byte file.
    status = 403;
    Recorder recorder = new Recorder();

    new AllRangeUpLoadTask("t2", url(), file(100).getAbsolutePath(), "file", null, 1024, recorder, false).run();

    assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
    assertNull(recorder.fileId);
    assertEquals("refused", recorder.error.getMessage());
    assertEquals(1, ranges.size());
  }
}
