/*
 * carol, user 10003, goes through the forgotten-password chain: account and bound phone, the SMS
 * code the server issued, then a new password confirmed by dialog, after which the reset screen
 * finishes. Signing in again from the same login screen with the new password must reach the main
 * screen with core data for 10003. That shows the server stored the change.
 */
package com.talvino.inner.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** Forgotten password: account and safe phone, the SMS code, the new password; then carol signs in again. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    @ClassRule public static final TestRule SERVER = AppHarness.SERVER;

    @Test
    public void resetThroughTheSafePhoneLetsTheUserSignInAgain() throws Exception {
        LoginActivity login = (LoginActivity) AppHarness.launch();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        UserAccountVertifyActivity account = (UserAccountVertifyActivity) AppHarness.next(login);
        ((EditText) account.findViewById(R.id.et_account_vertify_account)).setText("carol");
        ((EditText) account.findViewById(R.id.et_account_vertify_phone)).setText("13800000003");
        // Name and phone match carol's record, so the next screen is the code entry.
        account.findViewById(R.id.tv_account_vertify_next).performClick();
        UserVerificationCodeVertifyActivity verify = (UserVerificationCodeVertifyActivity) AppHarness.next(account);

        ((EditText) verify.findViewById(R.id.et_vertification_code)).setText(Prompts.awaitSmsCode("10003"));
        // The real code from the server's store for 10003 opens the new-password screen.
        verify.findViewById(R.id.tv_vertification_code_next).performClick();
        UserResetPasswordActivity reset = (UserResetPasswordActivity) AppHarness.next(verify);
        ((EditText) reset.findViewById(R.id.et_reset_password_first)).setText("newSecret8");
        ((EditText) reset.findViewById(R.id.et_reset_password_second)).setText("newSecret8");
        reset.findViewById(R.id.tv_reset_password_submit).performClick();
        // The success dialog's single button must close the reset screen.
        Prompts.awaitDialog(reset.getString(R.string.update_pwd_success))
                .findViewById(R.id.dialog_single_ok).performClick();
        assertTrue(reset.isFinishing());

        // The login screen from the start stays under the chain and is reused for the new sign-in.
        AppHarness.signIn(login, "carol", "newSecret8");
        Activity main = AppHarness.next(login);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("10003", MTCoreData.getDefault().getSelfInfo().getAccount().getUserId());
    }
}
