/*
 * Tests the paid-order detail and its logistics page. detail() enters the 待收货 tab through
 * MineOrderTest's helpers, opens the first row and waits until the order state text loads. One
 * test checks the contents and the customer-service call dialog; the other checks the address the
 * logistics WebView loads.
 */
package com.garlaren.pintuan;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.garlaren.pintuan.activity.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Paid order detail (OrderDetailPay) and logistics (WuLiu). */
public class OrderDetailPayTest extends AppTest {

    OrderDetailPay detail() {
        MineOrder a = start(MineOrder.class, MineOrderTest.opened(this, R.id.tv_dsh));
        // The list loads asynchronously, so the first row may not exist yet.
        waitFor(() -> MineOrderTest.row(a, 0) != null);
        MineOrderTest.row(a, 0).findViewById(R.id.rl_parent).performClick();
        OrderDetailPay d = start(OrderDetailPay.class, waitForStarted(a));
        waitFor(() -> text(d, R.id.tv_order_state).length() > 0);
        return d;
    }

    @Test
    public void showsStateAndCallsCustomerService() {
        OrderDetailPay d = detail();
        assertEquals("待发货", text(d, R.id.tv_order_state));
        assertEquals("原木抽纸", text(d, R.id.tv_pd_name));
        click(d, R.id.bt_kefu);
        Dialog g = ShadowDialog.getLatestDialog();
        String phone = d.getString(R.string.phone);
        assertEquals(Arrays.asList(phone, "呼叫", "取消"), texts(g.getWindow().getDecorView()));
        // The call permission is granted before the click so the call intent is actually started.
        shadowOf(d).grantPermissions(Manifest.permission.CALL_PHONE);
        // Clicking bt_dialog_cancel is what produces the ACTION_CALL intent checked below, dialing
        // the app's phone string.
        g.findViewById(R.id.bt_dialog_cancel).performClick();
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, i.getAction());
        assertEquals("tel:" + phone, i.getDataString());
    }

    @Test
    public void logisticsShowsTheTrackingPage() {
        OrderDetailPay d = detail();
        click(d, R.id.bt_wuLiu);
        WuLiu w = start(WuLiu.class, waitForStarted(d));
        // The first 待收货 row is the user's third order (index 2), whose number is the postid of the
        // loaded tracking page.
        assertEquals("http://m.kuaidi100.com/index_all.html?postid=" + server.orders("1").get(2).getString("orderNo"),
                shadowOf((WebView) w.findViewById(R.id.myWeb)).getLastLoadedUrl());
    }
}
