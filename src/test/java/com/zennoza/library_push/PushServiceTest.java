package com.zennoza.library_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * PushService against a push-report endpoint on 127.0.0.1 started by the test (the base URL comes
 * from the push.base.url setting). Robolectric's device is no known vendor, so init falls back to
 * Mi push, whose stand-in hands MiMessageReceiver a token by broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private HttpServer server;
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/report", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            reports.add(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
            byte[] reply = "{\"code\":0,\"msg\":\"ok\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty("push.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("push.base.url");
    }

    @Test
    public void initRegistersAndReportsTheDeviceTokenForTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        PushService.INSTANCE.init(app, "zhangsan");
        shadowOf(Looper.getMainLooper()).idle();

        String report = reports.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report reached the push server", report);
        assertEquals("POST", report.substring(0, 4));
        JsonObject body = JsonParser.parseString(report.substring(5)).getAsJsonObject();
        assertEquals("zhangsan", body.get("alias").getAsString());
        assertEquals(String.valueOf(DeviceType.XIAOMI.getType()), body.get("deviceType").getAsString());
        assertEquals("talvino", body.get("domain").getAsString());
        assertEquals("com.talvino.inner", body.get("appPacket").getAsString());
        assertFalse(body.get("token").getAsString().isEmpty());
    }
}
