package com.zennoza.library_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import stubs.server.ImServer;

/**
 * PushService against the server stand-in's api/report, started on free loopback ports; the report's
 * base URL comes from the push.base.url setting. The stand-in writes each report it gets to its log
 * (standard output), which the test reads. Robolectric's device is no known vendor, so init falls
 * back to Mi push, whose stand-in hands MiMessageReceiver a token by broadcast and drops it when
 * pausePush unregisters.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private static final String REPORT = "push token report: ";

    private ImServer server;
    private PrintStream originalOut;
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private int mReadUpTo;

    @Before
    public void startServer() throws Exception {
        originalOut = System.out;
        System.setOut(new PrintStream(new Tee(originalOut, serverLog), true));
        server = ImServer.start(0, 0, "");
        System.setProperty("push.base.url", "http://127.0.0.1:" + server.getHttpPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("push.base.url");
        System.setOut(originalOut);
    }

    @Test
    public void initReportsTheDeviceTokenAndPausePushGivesItUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        PushService.INSTANCE.init(app, "10001");
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject body = JsonParser.parseString(awaitReport()).getAsJsonObject();
        assertEquals("10001", body.get("alias").getAsString());
        assertEquals(String.valueOf(DeviceType.XIAOMI.getType()), body.get("deviceType").getAsString());
        assertEquals("talvino", body.get("domain").getAsString());
        assertEquals("com.talvino.inner", body.get("appPacket").getAsString());
        String token = body.get("token").getAsString();
        assertFalse(token.isEmpty());

        // unregistered, the device gets a new token when push is turned on again
        PushService.INSTANCE.pausePush(app, "10001");
        shadowOf(Looper.getMainLooper()).idle();
        PushService.INSTANCE.init(app, "10001");
        shadowOf(Looper.getMainLooper()).idle();

        String second = JsonParser.parseString(awaitReport()).getAsJsonObject().get("token").getAsString();
        assertNotEquals(token, second);
    }

    private String awaitReport() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            String log;
            synchronized (serverLog) {
                log = serverLog.toString();
            }
            int at = log.indexOf(REPORT, mReadUpTo);
            if (at >= 0 && log.indexOf('\n', at) > 0) {
                mReadUpTo = log.indexOf('\n', at);
                return log.substring(at + REPORT.length(), mReadUpTo).trim();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no report reached the push server");
    }

    /** Copies what is printed to the console into the captured log too. */
    private static class Tee extends OutputStream {
        private final OutputStream console;
        private final ByteArrayOutputStream copy;

        Tee(OutputStream console, ByteArrayOutputStream copy) {
            this.console = console;
            this.copy = copy;
        }

        @Override
        public void write(int b) {
            synchronized (copy) {
                copy.write(b);
            }
            try {
                console.write(b);
            } catch (java.io.IOException ignored) {
                // the copy is what the test reads
            }
        }
    }
}
