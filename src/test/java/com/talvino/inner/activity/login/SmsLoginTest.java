/*
 * Walks dave through the password step and then the SMS step of sign-in against the test server.
 * Tapping send has the server hold a code for user 10004, which Prompts reads back. An altered
 * code must bring up the error dialog and leave the screen in place; the real code must then open
 * the main screen with 10004 as the core's signed-in user.
 */
package com.talvino.inner.activity.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.talvino.inner.AppHarness;
import com.talvino.inner.Prompts;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;
import com.zennoza.tm.tminner.mtcore.MTCoreData;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** dave signs in with an SMS code (SafePhoneActivity); the stand-in keeps the code it "sent". */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {
    @ClassRule public static final TestRule SERVER = AppHarness.SERVER;

    @Test
    public void aWrongCodeIsRefusedAndTheSentCodeSignsIn() throws Exception {
        LoginActivity login = (LoginActivity) AppHarness.launch();
        AppHarness.signIn(login, "dave", "secret");
        SafePhoneActivity safe = (SafePhoneActivity) AppHarness.next(login);

        safe.findViewById(R.id.send_tip).performClick();
        // The code is awaited only after the send tap, since that tap is what asks the server for
        // it.
        String code = Prompts.awaitSmsCode("10004");
        ((EditText) safe.findViewById(R.id.short_msg_content)).setText(Prompts.wrong(code));
        safe.findViewById(R.id.tv_send_msg).performClick();
        Prompts.awaitDialog(safe.getString(R.string.short_msg_error));

        ((EditText) safe.findViewById(R.id.short_msg_content)).setText(code);
        safe.findViewById(R.id.tv_send_msg).performClick();
        Activity main = AppHarness.next(safe);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("10004", MTCoreData.getDefault().getSelfInfo().getAccount().getUserId());
    }
}
