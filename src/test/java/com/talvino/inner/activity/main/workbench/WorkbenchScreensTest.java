package com.talvino.inner.activity.main.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.calendar.CalendarActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.webview.WebViewForVpnActivity;
import com.talvino.inner.appWidget.MicAppWidgetProvider;
import com.talvino.inner.appWidget.MicKeyUpdateWidgetService;
import com.talvino.inner.appWidget.WidgetJobScheduler;
import com.talvino.inner.util.MicKeyUtilsTest;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import stubs.server.RawClient;
import stubs.server.Store;

/**
 * The workbench tab and the home-screen widget as alice uses them: she enables her MicKey on her
 * PC, the workbench and the widget show its one-time code, and a VPN page signs in to the VPN
 * with that code, which turns the workbench's VPN switch on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkbenchScreensTest.HomeScreen.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkbenchScreensTest {
    @ClassRule @Rule public static final TestRule SERVER = AppHarness.SERVER;

    private static long period() {
        return System.currentTimeMillis() / 1000L / 60;
    }

    /** The code shown is alice's code on the server for one of the periods from since to now. */
    private static void assertAliceCode(long since, CharSequence shown) throws Exception {
        Store.User alice = AppHarness.server().getStore().users.get("10001");
        for (long period = since; period <= period(); period++) {
            if (MicKeyUtilsTest.expectedCode(alice.micToken, alice.micActivation, period).contentEquals(shown)) {
                return;
            }
        }
        throw new AssertionError("not alice's code: " + shown);
    }

    /** Runs the widget's refresh service that the app asked Android to start. */
    private static void runWidgetService() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(app).getNextStartedService()) != null) {
                    if (MicKeyUpdateWidgetService.class.getName().equals(next.getComponent().getClassName())) {
                        started[0] = next;
                    }
                }
                return started[0] != null;
            }
        });
        Robolectric.buildService(MicKeyUpdateWidgetService.class, started[0]).create().startCommand(0, 1);
        AppHarness.idle();
    }

    /** alice enables her MicKey on her PC; returns the workbench's code once it shows one. */
    private static TextView enableOnThePc(MainActivity main) throws Exception {
        try (RawClient pc = AppHarness.other("alice")) {
            pc.send("EnableMicKeyReq", Messages.EnableMicKeyReq.newBuilder().setUserName("alice").build());
            pc.await("EnableMicKeyRsp");
        }
        final TextView code = main.findViewById(R.id.tv_mic_key);
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.getText().toString().matches("\\d{6}");
            }
        });
        return code;
    }

    private static MainActivity workbench() throws Exception {
        MainActivity main = AppHarness.session("alice", () -> true);
        main.findViewById(R.id.rl_workbench).performClick();
        AppHarness.idle();
        return main;
    }

    @Test
    public void a_keyEnabledOnThePcShowsItsCodeOnTheWorkbenchAndTheWidget() throws Exception {
        MainActivity main = workbench();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(main));
        int widget = widgets.createWidget(MicAppWidgetProvider.class, R.layout.mic_key_app_widget_provider);
        runWidgetService();
        TextView widgetPrompt = widgets.getViewFor(widget).findViewById(R.id.mic_click_refrsh);
        assertEquals(main.getString(R.string.has_no_start), widgetPrompt.getText().toString());
        assertEquals("------", ((TextView) main.findViewById(R.id.tv_mic_key)).getText().toString());

        long since = period();
        TextView code = enableOnThePc(main);

        assertAliceCode(since, code.getText());
        assertEquals(main.getString(R.string.mic_key_status_enable), ((TextView) main.findViewById(R.id.tv_mic_key_status)).getText().toString());
        runWidgetService();
        TextView widgetCode = widgets.getViewFor(widget).findViewById(R.id.mic_text);
        assertEquals(View.VISIBLE, widgetCode.getVisibility());
        assertAliceCode(since, widgetCode.getText());
    }

    /**
     * The VPN page as an official account's link opens it, with alice's current code (her key was
     * enabled in the test before; Robolectric ends the application after each test, which drops
     * the app's MicKey handling, so the code is the server's).
     */
    @Test
    public void b_vpnPageSignsInWithTheCodeAndTheWorkbenchSwitchTurnsOn() throws Exception {
        MainActivity main = workbench();
        final ToggleButton vpn = main.findViewById(R.id.vpn_toggle);
        assertFalse(vpn.isChecked());
        Store.User alice = AppHarness.server().getStore().users.get("10001");
        String code = MicKeyUtilsTest.expectedCode(alice.micToken, alice.micActivation, period());

        Intent page = new Intent(main, WebViewForVpnActivity.class).putExtra("web_view_url_vpn", "http://127.0.0.1/oa")
                .putExtra("isOpenKey", true).putExtra("isVpnOpen", false).putExtra("key", code).putExtra("lastTime", 0);
        AppHarness.start(page);
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vpn.isChecked();
            }
        });

        assertTrue(main.getSharedPreferences("micKey", Context.MODE_PRIVATE).getBoolean("isVpnOpen", false));
    }

    @Test
    public void c_calendarAndSelfieRowsOpenTheirScreens() throws Exception {
        MainActivity main = workbench();
        main.findViewById(R.id.tv_workbench_calendar).performClick();
        Activity calendar = AppHarness.next(main);
        assertEquals(CalendarActivity.class, calendar.getClass());
        assertTrue(calendar.findViewById(R.id.calendarView).isShown());

        main.findViewById(R.id.tv_workbench_selfie).performClick();
        assertEquals(AISelfieActivity.class, AppHarness.next(main).getClass());
    }

    /** The widget's refresh job, its minute up, tells the scheduler it is done. */
    @Test
    public void d_widgetJobEndsThroughTheSchedulerWhenItsMinuteIsUp() throws Exception {
        ServiceController<WidgetJobScheduler> job = Robolectric.buildService(WidgetJobScheduler.class).create();
        job.get().onStartJob(null);
        Field kill = WidgetJobScheduler.class.getDeclaredField("KillTask");
        kill.setAccessible(true);
        ((TimerTask) kill.get(job.get())).run();
        assertTrue(shadowOf(job.get()).getIsJobFinished());
        job.destroy();
    }

    /** The home screen's widget host: an update by provider reaches that provider's widgets, as Android's widget service does. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
