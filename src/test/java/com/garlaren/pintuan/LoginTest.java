/*
 * Tests phone-and-password login: a seeded user reaching MainActivity with the global user id set,
 * local refusal of a malformed phone and an empty password, and a wrong password refused by the
 * server without navigation.
 */
package com.garlaren.pintuan;

import android.content.Intent;

import com.garlaren.pintuan.activity.LoginActivity;
import com.garlaren.pintuan.activity.MainActivity;
import com.garlaren.pintuan.gloable.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log in with phone and password. */
public class LoginTest extends AppTest {

    @Test
    public void seededUserLogsInAndLandsOnMain() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone, MOBILE);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.btn_login);
        Intent next = waitForStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Login copies the server's userId for the phone into Constant.USER_ID.
        assertEquals(server.user(MOBILE).getString("userId"), Constant.USER_ID);
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void malformedPhoneEmptyPasswordAndWrongPasswordAreRefused() {
        LoginActivity login = start(LoginActivity.class);
        // A 10-digit number fails the phone check, so the toast appears without waiting for the
        // server.
        type(login, R.id.et_phone, "1380013800");
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.btn_login);
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_phone, MOBILE);
        type(login, R.id.et_password, "");
        click(login, R.id.btn_login);
        // An empty password is likewise refused at once, before any request.
        assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        // The wrong-password message comes back from the server asynchronously, so the test waits
        // for that toast instead of reading the latest one.
        waitForToast("密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
