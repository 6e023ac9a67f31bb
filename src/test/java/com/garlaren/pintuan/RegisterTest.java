/*
 * Checks registration on RegActivity. A code is requested for a new mobile, the code the server
 * recorded is typed back with a password and a referral code, and the new user is checked on the
 * server. Bad input is refused with toasts before anything reaches the server. The code button
 * counts down 60 seconds on the main looper's clock.
 */
package com.garlaren.pintuan;

import android.os.Looper;

import com.garlaren.pintuan.activity.ForgetPwdStepOne;
import com.garlaren.pintuan.activity.LoginActivity;
import com.garlaren.pintuan.activity.RegActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Register; the mobile-number rule and the SMS countdown. */
public class RegisterTest extends AppTest {
    /**
     * A mobile that must not be registered yet, so requesting a code and registering with it
     * succeed.
     */
    static final String NEW = "13912345678";

    @Test
    public void registersWithSmsCodeAndReferral() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.bt_reg);
        RegActivity reg = start(RegActivity.class, waitForStarted(login));
        type(reg, R.id.et_phone, NEW);
        click(reg, R.id.tv_code);
        waitForToast("短信发送成功!");
        // The server keeps the last code per mobile instead of sending an SMS, so the test reads
        // it back.
        type(reg, R.id.et_smscheck, server.lastCode(NEW));
        type(reg, R.id.et_password, "abc123");
        // The server turns the referral code into the referrer's userId, so recordUser 1 means
        // PT0001 belongs to user 1.
        type(reg, R.id.et_recommend, "PT0001");
        click(reg, R.id.btn_reg);
        waitForToast("注册成功!");
        assertEquals("abc123", server.user(NEW).getString("password"));
        assertEquals("1", server.user(NEW).getString("recordUser"));
    }

    @Test
    public void emptyOrMalformedPhoneAndEmptyCodeOrPasswordAreRefused() {
        RegActivity reg = start(RegActivity.class);
        click(reg, R.id.tv_code);
        assertEquals("手机号不能为空哦！请重新输入", ShadowToast.getTextOfLatestToast());
        // The app refuses this 11-digit number starting with 12, and no code is requested for it,
        // as the null lastCode below shows.
        type(reg, R.id.et_phone, "12912345678");
        click(reg, R.id.tv_code);
        assertEquals("手机号格式不正确！请重新输入", ShadowToast.getTextOfLatestToast());
        // The button text is unchanged, so no countdown started.
        assertEquals("获取验证码", text(reg, R.id.tv_code));
        type(reg, R.id.et_phone, "");
        click(reg, R.id.btn_reg);
        assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
        // Ten digits are refused as malformed when registering.
        type(reg, R.id.et_phone, "1391234567");
        click(reg, R.id.btn_reg);
        assertEquals("手机号格式错误!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_phone, NEW);
        type(reg, R.id.et_password, "abc123");
        click(reg, R.id.btn_reg);
        assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_smscheck, "123456");
        type(reg, R.id.et_password, "");
        click(reg, R.id.btn_reg);
        assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
        // Nothing was stored: no code for the refused number and no user for NEW.
        assertNull(server.lastCode("12912345678"));
        assertNull(server.user(NEW));
    }

    @Test
    public void smsCountdownRunsAndCancelRestores() {
        RegActivity reg = start(RegActivity.class);
        type(reg, R.id.et_phone, NEW);
        click(reg, R.id.tv_code);
        // The countdown starts at 60 with the button disabled. Advancing the main looper 1 s gives
        // 59, and 59 s more bring back the first text with the button enabled.
        assertEquals("60秒后重新获取", text(reg, R.id.tv_code));
        assertFalse(reg.findViewById(R.id.tv_code).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重新获取", text(reg, R.id.tv_code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("获取验证码", text(reg, R.id.tv_code));
        assertTrue(reg.findViewById(R.id.tv_code).isEnabled());

        // The forgot-password screen refuses an empty mobile, and its code button neither counts
        // down nor is disabled.
        ForgetPwdStepOne one = start(ForgetPwdStepOne.class);
        click(one, R.id.tv_getcode);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", text(one, R.id.tv_getcode));
        assertTrue(one.findViewById(R.id.tv_getcode).isEnabled());
    }
}
