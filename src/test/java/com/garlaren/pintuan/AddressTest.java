/*
 * Drives the address screens against the per-test server: loading the list, adding with the city
 * picker, editing and deleting rows, and the add form's refusal of each empty or malformed field.
 * Results are read back both from the screens and from the server's stored addresses.
 */
package com.garlaren.pintuan;

import android.app.Activity;
import android.view.View;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.garlaren.pintuan.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Addresses (AddressManage, AddAddress with the city picker, ResetAddress). */
public class AddressTest extends AppTest {

    /**
     * Joins the name of each laid-out row with a trailing space, so an empty list gives an empty
     * string.
     */
    static String names(Activity a) {
        ListView l = MineOrderTest.list(a, R.id.list_view);
        String s = "";
        for (int i = 0; i < l.getChildCount(); i++) {
            s += ((TextView) l.getChildAt(i).findViewById(R.id.tv_name)).getText() + " ";
        }
        return s;
    }

    /**
     * Opens the region picker popup, picks a province and a district, confirms, and checks the
     * combined text in the location field.
     */
    static void city(Activity a) {
        click(a, R.id.rl_location);
        View v = PersonInforTest.popup();
        PersonInforTest.pick(v, R.id.wv_province, "浙江省");
        PersonInforTest.pick(v, R.id.wv_district, "滨江区");
        v.findViewById(R.id.tv_popup_ok).performClick();
        assertEquals("浙江省杭州市滨江区", text(a, R.id.tv_location));
    }

    /**
     * Pressing OK must leave this toast as the latest.
     */
    static void refused(Activity a, String toast) {
        click(a, R.id.bt_ok);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicking row i makes the manager start ResetAddress; the started intent is taken from the
     * manager and used to start that activity.
     */
    ResetAddress row(AddressManage m, int i) {
        ListView l = MineOrderTest.list(m, R.id.list_view);
        l.performItemClick(l.getChildAt(i), i, i);
        return start(ResetAddress.class, waitForStarted(m));
    }

    @Test
    public void listAddEditAndDelete() {
        ActivityController<AddressManage> c = Robolectric.buildActivity(AddressManage.class,
                MineOrderTest.opened(this, R.id.rl_shzz)).setup();
        AddressManage m = c.get();
        waitFor(() -> names(m).equals("张三 李四 "));
        click(m, R.id.bt_add);
        AddAddress add = start(AddAddress.class, waitForStarted(m));
        type(add, R.id.et_name, "王五");
        type(add, R.id.et_phone, "13700137000");
        city(add);
        type(add, R.id.et_detail_location, "江南大道1号");
        ((CheckBox) add.findViewById(R.id.checkbox)).setChecked(true);
        click(add, R.id.bt_ok);
        waitForToast("地址添加成功!");
        assertTrue(add.isFinishing());
        // The new address is the third one stored for user 1; all five fields are compared in one
        // string.
        JSONObject a = server.addresses("1").get(2);
        assertEquals("王五13700137000浙江省杭州市滨江区江南大道1号1", a.getString("name") + a.getString("mobile")
                + a.getString("area") + a.getString("address") + a.getString("status"));
        // The list is checked right after the restart while the test holds the server's monitor;
        // the reload then fills it with three rows.
        synchronized (server) {
            c.pause().stop().restart().resume();
            assertEquals("", names(m));
        }
        waitFor(() -> names(m).equals("张三 李四 王五 "));

        ResetAddress r = row(m, 1);
        assertEquals("李四", text(r, R.id.et_name));
        type(r, R.id.et_name, "李小四");
        click(r, R.id.bt_ok);
        waitForToast("地址修改成功!");
        // Deleting the first row leaves the edited row first.
        click(row(m, 0), R.id.bt_delete);
        waitForToast("地址删除成功!");
        c.pause().stop().restart().resume();
        waitFor(() -> names(m).equals("李小四 王五 "));
        assertEquals("李小四", server.addresses("1").get(0).getString("name"));
    }

    @Test
    public void addAddressRefusesEachMissingField() {
        loggedIn();
        AddAddress add = start(AddAddress.class);
        refused(add, "联系人不能为空!");
        type(add, R.id.et_name, "王五");
        // A ten-digit number is refused as a bad phone format.
        type(add, R.id.et_phone, "1370013700");
        refused(add, "手机号格式错误!");
        type(add, R.id.et_phone, "13700137000");
        refused(add, "所在地不能为空!");
        city(add);
        refused(add, "详细地址不能为空!");
        // No refused form reached the server: only the two seeded addresses are stored.
        assertEquals(2, server.addresses("1").size());
    }
}
