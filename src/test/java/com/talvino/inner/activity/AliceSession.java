package com.talvino.inner.activity;

import android.app.Activity;
import android.content.Intent;

import com.talvino.inner.AppHarness;
import com.talvino.inner.activity.main.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * alice signed in for a test class of several tests. The core is one a process and stays signed
 * in across the class's tests, so later tests open the main screen again instead of the launcher.
 */
public final class AliceSession {
    private static boolean signedIn;

    private AliceSession() {
    }

    /** The main screen, once ready holds (what the tested screens read has reached the core). */
    public static Activity main(Callable<Boolean> ready) throws Exception {
        Activity main = signedIn ? AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))
                : AppHarness.startAndLogin("alice");
        signedIn = true;
        AppHarness.waitFor(ready);
        return main;
    }

    /**
     * Call after each test: the core's bus delivers on the main looper, and Robolectric clears that
     * looper's queue after a test, which stalls the bus for the next one unless what the core still
     * posts has run.
     */
    public static void drain() throws Exception {
        for (int i = 0; i < 25; i++) {
            AppHarness.idle();
            Thread.sleep(20);
        }
    }
}
