package com.talvino.inner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.talvino.inner.activity.loading.LoadingActivity;
import com.talvino.inner.activity.login.LoginActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.application.TMApplication;
import com.zennoza.tm.tminner.mtcore.MTSDKService;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ImServer;
import stubs.server.RawClient;

/**
 * The app as a user starts it, against the server stand-in on loopback: the launcher, the privacy
 * consent, the permissions (granted), the core that TMApplication.initPermissionData starts, the
 * login screen and the main screen. The core is one per process: one signed-in user per test class.
 */
public final class AppHarness {
    private static ImServer server;
    private static boolean signedIn;
    private static final List<RawClient> clients = new ArrayList<>();

    /**
     * A test class's server stand-in, in one line: as a @ClassRule it starts the stand-in on free
     * ports before the class and, after it, closes the clients other() opened and stops it; a class
     * whose tests share the core (one a process) marks it @Rule too, and it drains after each test.
     */
    public static final TestRule SERVER = (base, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            if (description.isTest()) {
                try {
                    base.evaluate();
                } finally {
                    drain();
                }
                return;
            }
            server = ImServer.start(0, 0, "");
            try {
                base.evaluate();
            } finally {
                for (RawClient client : clients) {
                    client.close();
                }
                server.stop();
            }
        }
    };

    private AppHarness() {
    }

    public static ImServer server() {
        return server;
    }

    /** A second client of this user, signed in on its own socket. */
    public static RawClient other(String userName) throws IOException {
        RawClient client = new RawClient(server.getTcpPort(), userName);
        clients.add(client);
        return client;
    }

    /**
     * TMApplication.onCreate loads the settings asset into system properties; the server stand-in
     * runs on free ports, so its ports replace the asset's. Android binds MTSDKService for
     * MTSDKCore.startSDK; Robolectric needs to be handed the service.
     */
    private static void prepare() {
        settings();
        Application app = RuntimeEnvironment.getApplication();
        MTSDKService service = Robolectric.setupService(MTSDKService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MTSDKService.class),
                service.onBind(new Intent(app, MTSDKService.class)));
    }

    private static void settings() {
        System.setProperty("mt.servers", ImServer.HOST + ":" + server.getTcpPort());
        System.setProperty("mt.http.server", "http://" + ImServer.HOST + ":" + server.getHttpPort());
        System.setProperty("push.base.url", "http://" + ImServer.HOST + ":" + server.getHttpPort() + "/");
        System.setProperty("mt.ntp.port", String.valueOf(server.getNtpPort()));
        System.setProperty("mt.file.server", "http://" + ImServer.HOST + ":" + server.getHttpPort());
    }

    /**
     * The launcher as on a first start, up to the screen it leads to once the core is up
     * (LoginActivity): the privacy consent is agreed, the permission dialog's button asks for the
     * permissions and the user grants them.
     */
    public static Activity launch() throws Exception {
        prepare();
        boolean again = TMApplication.isHasLoading();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("screen: LoadingActivity");
        if (again) {
            // a later test of the class: the launcher ran in this process, it goes straight on
            return next(loading);
        }
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_agree).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.per_dialog_ok).performClick();
        String[] asked = shadowOf(loading).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        loading.onRequestPermissionsResult(shadowOf(loading).getLastRequestedPermission().requestCode, asked, granted);
        return next(loading);
    }

    /** Signs in on the login screen; returns the main screen it opens. */
    public static MainActivity login(LoginActivity login, String userName) throws Exception {
        signIn(login, userName, "secret");
        return (MainActivity) next(login);
    }

    /** Types the account and password on the login screen and taps the login button. */
    public static void signIn(LoginActivity login, String userName, String password) {
        ((EditText) login.findViewById(R.id.et_login_account)).setText(userName);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Starts the app and signs this user in. */
    public static MainActivity startAndLogin(String userName) throws Exception {
        Activity first = launch();
        if (first instanceof MainActivity) {
            return (MainActivity) first;
        }
        return login((LoginActivity) first, userName);
    }

    /**
     * This user's main screen, once ready holds. The core is one a process and stays signed in
     * across a class's tests: the first test starts the app and signs in; later ones, each in a
     * fresh application that loaded the settings asset again, open the main screen as a signed-in
     * start does.
     */
    public static MainActivity session(String userName, Callable<Boolean> ready) throws Exception {
        MainActivity main;
        if (signedIn) {
            settings();
            main = (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        } else {
            main = startAndLogin(userName);
            signedIn = true;
        }
        waitFor(ready);
        return main;
    }

    /**
     * Runs after each test of a session (SERVER as a @Rule): the core's bus delivers on the main looper, and
     * Robolectric clears that looper's queue after a test, which stalls the bus for the next one
     * unless what the core still posts has run.
     */
    private static void drain() throws Exception {
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the app's next activity this one starts (system screens such as the permission dialog pass), and brings it up. */
    public static Activity next(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                while (started[0] != null && started[0].getComponent() == null) {
                    started[0] = shadowOf(from).getNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        return start(started[0]);
    }

    /** Brings up the activity this intent names, as Android would. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("screen: " + type.getSimpleName());
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the paused main looper's clock run on, so delayed posts run (a send waits 200 ms). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls for up to 60 s (a loaded machine is slow), running what the core posts to the main
     * thread in between, with the main looper's clock moving on as time passes.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            advance(20);
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
