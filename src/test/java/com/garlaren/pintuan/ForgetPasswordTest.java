/*
 * Drives the password-reset flow on Robolectric against the server object that AppTest supplies.
 * The first test goes from the login screen's lost-password link to step one, which takes a phone
 * number, requests an SMS code and checks it. Step two then takes the new password twice, and the
 * test ends with a login using that password. The second test starts step two directly and checks
 * that an empty or mismatched pair is refused, nothing is started and the stored password stays
 * unchanged.
 */
package com.garlaren.pintuan;

import android.content.Intent;

import com.garlaren.pintuan.activity.ForgetPwdStepOne;
import com.garlaren.pintuan.activity.ForgetPwdStepTwo;
import com.garlaren.pintuan.activity.LoginActivity;
import com.garlaren.pintuan.activity.MainActivity;
import com.garlaren.pintuan.gloable.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password, reset in two steps, then log in with the new one. */
public class ForgetPasswordTest extends AppTest {

    @Test
    public void resetsPasswordAndLogsInWithIt() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_lost_password);
        ForgetPwdStepOne one = start(ForgetPwdStepOne.class, waitForStarted(login));
        type(one, R.id.editText1, MOBILE);
        click(one, R.id.tv_getcode);
        waitForToast("短信发送成功!");
        // Picks a code that cannot match: if the server's last code is "000000" it types "000001",
        // otherwise "000000".
        type(one, R.id.et_smscheck, server.lastCode(MOBILE).equals("000000") ? "000001" : "000000");
        click(one, R.id.btn_get_password);
        waitForToast("验证码错误");
        // A wrong code must leave the user on step one, so no activity may have been started.
        assertNull(shadowOf(one).getNextStartedActivity());
        // Retyping the server's real code on the same screen shows that a failed check does not
        // block a later correct one.
        type(one, R.id.et_smscheck, server.lastCode(MOBILE));
        click(one, R.id.btn_get_password);
        Intent next = waitForStarted(one);
        assertEquals(MOBILE, next.getStringExtra("phone"));
        ForgetPwdStepTwo two = start(ForgetPwdStepTwo.class, next);
        type(two, R.id.editText1, "654321");
        type(two, R.id.et_smscheck, "654321");
        click(two, R.id.btn_get_password);
        waitForToast("密码重置成功!");
        // Success on step two starts the login screen, which is then driven with the new password.
        login = start(LoginActivity.class, waitForStarted(two));
        type(login, R.id.et_phone, MOBILE);
        type(login, R.id.et_password, "654321");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        // After login with the reset password the global user id is the seeded user's "1".
        assertEquals("1", Constant.USER_ID);
    }

    @Test
    public void emptyOrMismatchedPasswordsAreRefused() {
        // Step two only needs the phone extra, so it is started without going through step one.
        ForgetPwdStepTwo two = start(ForgetPwdStepTwo.class, new Intent().putExtra("phone", MOBILE));
        click(two, R.id.btn_get_password);
        assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
        type(two, R.id.editText1, "654321");
        type(two, R.id.et_smscheck, "654322");
        click(two, R.id.btn_get_password);
        assertEquals("两次密码不一样!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(two).getNextStartedActivity());
        // Neither refusal may reach the server, so the stored password is still the seeded
        // PASSWORD.
        assertEquals(PASSWORD, server.user(MOBILE).getString("password"));
    }
}
