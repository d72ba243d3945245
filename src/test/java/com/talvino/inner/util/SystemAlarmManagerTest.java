/*
 * Checks that SystemAlarmManager sends a TCP disconnect alarm over HTTP only after a delay, and
 * drops it if the alarm is cleared first. An embedded JDK HttpServer on a free local port records
 * each body posted to /alarm in a queue. The mt.http.server system property points the manager at
 * that server for the length of the test. The test moves Robolectric's main-looper clock forward
 * instead of waiting, then reads the queue with timeouts, since the handler runs on the server's
 * own thread.
 */
package com.talvino.inner.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A lost connection is reported to the alarm endpoint only if it isn't back within a minute. */
@RunWith(RobolectricTestRunner.class)
public class SystemAlarmManagerTest {

    private HttpServer server;
    /**
     * Holds the bodies the handler received, in arrival order. It is a blocking queue because the
     * server thread fills it while the test thread polls it.
     */
    private final LinkedBlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    private String previousServer;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/alarm", exchange -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            bodies.add(new String(out.toByteArray(), StandardCharsets.UTF_8));
            // Length -1 means the 200 reply carries no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The old value is kept so stopServer can restore it, or clear the property if none was
        // set.
        previousServer = System.getProperty("mt.http.server");
        System.setProperty("mt.http.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // The manager is a singleton, so any pending alarm is cleared before the next test can see
        // it.
        SystemAlarmManager.getInstance().clearAlarmMsg();
        server.stop(0);
        if (previousServer == null) {
            System.clearProperty("mt.http.server");
        } else {
            System.setProperty("mt.http.server", previousServer);
        }
    }

    @Test
    public void disconnectIsPostedAfterTheDelayUnlessClearedBefore() throws Exception {
        SystemAlarmManager alarms = SystemAlarmManager.getInstance();

        alarms.postTcpDisConnectMsg("10.1.2.3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        alarms.clearAlarmMsg();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        alarms.postTcpDisConnectMsg("10.1.2.4");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        String body = bodies.poll(10, TimeUnit.SECONDS);
        assertTrue(body, body.contains("alarmNo=1001") && body.contains("ip=10.1.2.4"));
        assertEquals(null, bodies.poll(500, TimeUnit.MILLISECONDS));
    }
}
