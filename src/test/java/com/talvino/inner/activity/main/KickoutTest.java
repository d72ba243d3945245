/*
 * Signs alice in, then opens a second raw protocol connection as alice that declares an iOS
 * device. The app must show the another-device dialog naming iPhone, and confirming it must
 * replace the main screen with the login screen. Once the try block has closed that connection,
 * the core must hold no current account.
 */
package com.talvino.inner.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.talvino.inner.AppHarness;
import com.talvino.inner.Prompts;
import com.talvino.inner.R;
import com.talvino.inner.activity.login.LoginActivity;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.mtcore.MTCoreData;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.RawClient;

/** alice signs in on another phone: the app tells her and goes back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class KickoutTest {
    @ClassRule public static final TestRule SERVER = AppHarness.SERVER;

    @Test
    public void aSecondPhoneLoginSendsTheFirstBackToLogin() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");

        // The dialog checks sit inside the try, so they run while the second login is connected;
        // close() runs before the null-account check.
        try (RawClient iphone = new RawClient(AppHarness.server().getTcpPort(), "alice", Messages.Equipment.MOBILE_IOS)) {
            Prompts.awaitDialog(main.getString(R.string.another_device_login, "iPhone"))
                    .findViewById(R.id.dialog_single_ok).performClick();
            Activity login = AppHarness.next(main);
            assertEquals(LoginActivity.class, login.getClass());
        }
        assertNull(MTCoreData.getDefault().getCurrentAccount());
    }
}
