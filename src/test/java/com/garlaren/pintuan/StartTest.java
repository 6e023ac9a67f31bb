/*
 * Checks that the package declares exactly one launcher activity, LoginActivity. Starting it with
 * the launcher intent must show the phone and password fields, the login button and the register
 * button.
 */
package com.garlaren.pintuan;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.EditText;

import com.garlaren.pintuan.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher opens LoginActivity. */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheLoginScreen() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.garlaren.pintuan");
        // Robolectric answers this query from the manifest's intent filters, so the size is the
        // number of launcher entries in the package.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);

        LoginActivity login = start(LoginActivity.class, main);
        assertTrue(login.findViewById(R.id.et_phone) instanceof EditText);
        assertTrue(login.findViewById(R.id.et_password) instanceof EditText);
        assertEquals("登录", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
        assertTrue(login.findViewById(R.id.bt_reg).isShown());
    }
}
