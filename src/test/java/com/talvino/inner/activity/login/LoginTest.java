/*
 * Drives the login screen and the forgotten-password screens against the test server with nobody
 * signed in. Each test launches the app and walks one flow: an unknown user's refusal, the SMS
 * code after refused passwords, the account and phone checks, a code used up by three wrong tries,
 * and the new-password rules. Prompts waits for dialogs, toasts and the code the server issued.
 * submitNewPassword types both password fields, submits and returns the latest toast.
 */
package com.talvino.inner.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talvino.inner.AppHarness;
import com.talvino.inner.Prompts;
import com.talvino.inner.R;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The login screen against the server stand-in, no one signed in: refusals and the reset after failed logins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @ClassRule @Rule public static final TestRule SERVER = AppHarness.SERVER;

    @Test
    public void unknownUserGetsTheFailureMessage() throws Exception {
        LoginActivity login = (LoginActivity) AppHarness.launch();
        AppHarness.signIn(login, "nobody", "secret");

        // The refusal is a dialog, and the login screen stays open behind it.
        Prompts.awaitDialog(login.getString(R.string.tm_login_user_no_exits));
        assertFalse(login.isFinishing());
    }

    /** After refused passwords the login screen offers ValidateCodeActivity: the SMS code, then ResetPwdActivity. */
    @Test
    public void validateCodeRefusesAWrongCodeThenResetsThePassword() throws Exception {
        LoginActivity login = (LoginActivity) AppHarness.launch();
        ((EditText) login.findViewById(R.id.et_login_account)).setText("bob");
        // Shows the dialog that refused passwords lead to by calling it directly, without failing
        // any logins first.
        login.showUpdatePassWord(R.string.forget_pwd_and_contact_support);
        Prompts.awaitDialog(login.getString(R.string.forget_pwd_and_contact_support))
                .findViewById(R.id.dialog_ok).performClick();
        final ValidateCodeActivity validate = (ValidateCodeActivity) AppHarness.next(login);
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The bound phone is shown masked; waiting for the masked ending shows the server
                // answered for bob.
                return ((TextView) validate.findViewById(R.id.bind_phone_text)).getText().toString().endsWith("138*****002");
            }
        });

        validate.findViewById(R.id.send_tip).performClick();
        // The code the server recorded for user 10002, bob.
        String code = Prompts.awaitSmsCode("10002");
        ((EditText) validate.findViewById(R.id.short_msg_content)).setText(Prompts.wrong(code));
        validate.findViewById(R.id.tv_send_msg).performClick();
        // Prompts.wrong gives a code other than the real one, which must be refused by toast while
        // the screen stays.
        Prompts.awaitToast(validate.getString(R.string.validate_code_error));

        ((EditText) validate.findViewById(R.id.short_msg_content)).setText(code);
        validate.findViewById(R.id.tv_send_msg).performClick();
        ResetPwdActivity reset = (ResetPwdActivity) AppHarness.next(validate);
        ((EditText) reset.findViewById(R.id.new_pwd_tv)).setText("newSecret8");
        ((EditText) reset.findViewById(R.id.query_pwd_tv)).setText("newSecret8");
        reset.findViewById(R.id.tv_upload_data).performClick();
        Prompts.awaitDialog(reset.getString(R.string.update_pwd_success));
        // A successful reset removes bob's code from the store, so that code cannot be used again.
        assertFalse(AppHarness.server().getStore().smsCodes.containsKey("10002"));
    }

    /** The safe-phone check of a forgotten password names what is wrong: the phone, or the account. */
    @Test
    public void safePhoneCheckTellsAWrongPhoneFromAnUnknownAccount() throws Exception {
        LoginActivity login = (LoginActivity) AppHarness.launch();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        UserAccountVertifyActivity account = (UserAccountVertifyActivity) AppHarness.next(login);
        EditText name = account.findViewById(R.id.et_account_vertify_account);
        EditText phone = account.findViewById(R.id.et_account_vertify_phone);

        name.setText("carol");
        // Ten digits, one short of the eleven-digit number tried next.
        phone.setText("1380000000");
        account.findViewById(R.id.tv_account_vertify_next).performClick();
        // Read at once without waiting: the format toast is shown as soon as the button is
        // clicked.
        assertEquals("请输入正确手机号！", ShadowToast.getTextOfLatestToast());
        // A well-formed number that is not carol's bound phone, which the reset test gives as
        // 13800000003.
        phone.setText("13800000009");
        account.findViewById(R.id.tv_account_vertify_next).performClick();
        Prompts.awaitToast("请填写绑定手机号");
        // An unknown account with the same phone must get the account message, not the phone one.
        name.setText("nobody");
        account.findViewById(R.id.tv_account_vertify_next).performClick();
        Prompts.awaitToast("帐号输入有误，请确认域帐号");
    }

    /** Three wrong codes use the sent code up: the fourth try is not checked but told to get a new code. */
    @Test
    public void threeWrongCodesUseTheSentCodeUp() throws Exception {
        AppHarness.launch();
        UserVerificationCodeVertifyActivity verify = (UserVerificationCodeVertifyActivity) AppHarness.start(
                new Intent(RuntimeEnvironment.getApplication(), UserVerificationCodeVertifyActivity.class)
                        .putExtra(UserVerificationCodeVertifyActivity.USER_ID, "10003")
                        .putExtra(UserVerificationCodeVertifyActivity.PHONE_NUM, "13800000003"));
        String wrong = Prompts.wrong(Prompts.awaitSmsCode("10003"));
        ((EditText) verify.findViewById(R.id.et_vertification_code)).setText(wrong);
        for (int i = 0; i < 3; i++) {
            // Clearing toasts before each click makes each wait see a new toast, not the previous
            // one.
            ShadowToast.reset();
            verify.findViewById(R.id.tv_vertification_code_next).performClick();
            Prompts.awaitToast(verify.getString(R.string.validate_code_error));
            Thread.sleep(2000); // the same toast shows again only after 2 s
        }
        // The fourth try gets the expiry dialog instead of another code-error toast.
        verify.findViewById(R.id.tv_vertification_code_next).performClick();
        Prompts.awaitDialog("验证码已失效，请重新获取");
    }

    /** The new password: both fields alike, 8 characters at least, digits and letters both. */
    @Test
    public void newPasswordMustMatchBeLongAndMixDigitsAndLetters() throws Exception {
        AppHarness.launch();
        UserResetPasswordActivity reset = (UserResetPasswordActivity) AppHarness.start(
                new Intent(RuntimeEnvironment.getApplication(), UserResetPasswordActivity.class).putExtra("USER_ID", "10003"));
        // Digits only fails the mix rule though it is 8 long; abc123 has six characters and fails
        // the length rule; letters only fails the mix rule; two different valid passwords fail the
        // match.
        assertEquals("密码需包含数字和字母", submitNewPassword(reset, "12345678", "12345678"));
        assertEquals("请输入至少8位的新密码", submitNewPassword(reset, "abc123", "abc123"));
        assertEquals("密码需包含数字和字母", submitNewPassword(reset, "abcdefgh", "abcdefgh"));
        assertEquals("您两次输入的新密码不一致", submitNewPassword(reset, "abcd1234", "abcd12345"));
    }

    /**
     * Reuses one screen for every case; returns the latest toast, so each submit must show its
     * toast before this returns.
     */
    private static String submitNewPassword(UserResetPasswordActivity reset, String first, String second) {
        ((EditText) reset.findViewById(R.id.et_reset_password_first)).setText(first);
        ((EditText) reset.findViewById(R.id.et_reset_password_second)).setText(second);
        reset.findViewById(R.id.tv_reset_password_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
