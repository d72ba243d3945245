/*
 * Two start-up checks under the shared server rule. A cold launch must land on the login screen,
 * and logging in as alice must reach a main screen still running, with core data for user 10001. A
 * second launcher intent flagged as brought to front must finish at once and start nothing.
 */
package com.talvino.inner.activity.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talvino.inner.AppHarness;
import com.talvino.inner.activity.login.LoginActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.zennoza.tm.tminner.mtcore.MTCoreData;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The program's start: launcher, privacy consent, permissions, the core, login, main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @ClassRule public static final TestRule SERVER = AppHarness.SERVER;

    @Test
    public void launcherLeadsToLoginAndLoginToTheMainScreen() throws Exception {
        Activity first = AppHarness.launch();
        assertEquals(LoginActivity.class, first.getClass());
        MainActivity main = AppHarness.login((LoginActivity) first, "alice");

        assertEquals("10001", MTCoreData.getDefault().getSelfInfo().getAccount().getUserId());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void launcherTappedWhileTheAppRunsOnlyBringsItToTheFront() throws Exception {
        // The first launch gets the app running; clearing what it started leaves only what the
        // second LoadingActivity starts for the check below.
        shadowOf(AppHarness.launch()).clearNextStartedActivities();
        // The launcher intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, as for a task already
        // running.
        LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().get();

        assertTrue(again.isFinishing());
        // Nothing may be started: the screen only finishes, leaving the running task in front.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
