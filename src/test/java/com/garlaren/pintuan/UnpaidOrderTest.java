/*
 * Opens user 1's oldest order from the unpaid MineOrder list into OrdertDetailUnPay and pays it
 * from the balance. The order field holds that server record, which is edited before the list
 * loads so the detail shows an invoice, a remark and a shipping time. pay checks the OrderComplete
 * intent against the record. One test records request bodies through an OkHttp interceptor to see
 * which endpoint and amount were sent.
 */
package com.garlaren.pintuan;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garlaren.pintuan.activity.MineOrder;
import com.garlaren.pintuan.activity.OrderComplete;
import com.garlaren.pintuan.activity.OrdertDetailUnPay;
import com.garlaren.pintuan.gloable.MyApplication;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The unpaid order's detail (OrdertDetailUnPay), paid by balance. */
public class UnpaidOrderTest extends AppTest {
    /**
     * The live server record of the order under test; open sets it and the tests read its
     * payStatus after paying.
     */
    private JSONObject order;

    private OrdertDetailUnPay open() {
        loggedIn();
        // The user's oldest order must be unpaid for the state 1 list to show it.
        order = server.orders("1").get(0).fluentPut("invoice", "拼团公司").fluentPut("remark", "放门口")
                .fluentPut("shippingTime", "工作日上午");
        MineOrder m = start(MineOrder.class, new Intent().putExtra("state", 1));
        ListView list = m.findViewById(R.id.rfList);
        // State 1 lists two orders, newest first, so row 1 is the older one, the record held in
        // order. populateItems builds the rows so that rl_parent can be clicked.
        waitFor(() -> list.getCount() == 2);
        shadowOf(list).populateItems();
        assertTrue(list.getChildAt(1).findViewById(R.id.rl_parent).performClick());
        OrdertDetailUnPay d = start(OrdertDetailUnPay.class, shadowOf(m).getNextStartedActivity());
        // The product name is filled in only after the detail has loaded.
        waitFor(() -> text(d, R.id.tv_pd_name).length() > 0);
        return d;
    }

    /**
     * Presses pay and returns the intent that starts OrderComplete; it must carry this order's
     * number whether or not the payment went through.
     */
    private Intent pay(OrdertDetailUnPay d) {
        click(d, R.id.bt_ok);
        Intent done = waitForStarted(d);
        assertEquals(OrderComplete.class.getName(), done.getComponent().getClassName());
        assertEquals(order.getString("orderNo"), done.getStringExtra("order_number"));
        return done;
    }

    @Test
    public void showsTheOrderAndPaysByBalance() {
        OrdertDetailUnPay d = open();
        List<String> shown = texts(d.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("张三", "科苑路15号", "赣南脐橙5斤", "2", "￥79.8",
                "实付金额：79.8", "工作日上午", "余额支付", "拼团公司", "放门口")));
        List<String> sent = new CopyOnWriteArrayList<>();
        // Swaps the app's shared client for a copy with a recording interceptor and restores it in
        // finally, so later tests use the original client.
        OkHttpClient client = MyApplication.client;
        MyApplication.client = client.newBuilder().addInterceptor(chain -> {
            Buffer body = new Buffer();
            // Copies the multipart body into a buffer to record it, then sends the request on
            // unchanged.
            chain.request().body().writeTo(body);
            sent.add(chain.request().url().encodedPath() + body.readUtf8());
            return chain.proceed(chain.request());
        }).build();
        try {
            assertTrue(pay(d).getBooleanExtra("flag", false));
        } finally {
            MyApplication.client = client;
        }
        // The balance payment posts to toBalance2, with 79.8 as the value of one form field: a
        // blank line, the value, then CRLF.
        assertTrue(sent.get(0), sent.get(0).startsWith("/PtService/order/toBalance2.do") && sent.get(0).contains("\r\n\r\n79.8\r\n"));
        assertEquals("2", order.getString("payStatus"));
        // 500 − 79.8 = 420.2, so the user held 500 before this payment.
        assertEquals("420.2", server.userById("1").getString("balance"));
    }

    @Test
    public void shortBalanceIsRefused() {
        OrdertDetailUnPay d = open();
        // Lowers the balance after the detail is shown, below the order's 79.8. OrderComplete
        // still starts, with flag false, and the order stays unpaid.
        server.userById("1").put("balance", "10");
        assertFalse(pay(d).getBooleanExtra("flag", true));
        waitForToast("余额不足");
        assertEquals("0", order.getString("payStatus"));
    }
}
