/*
 * Drives an order through the app's screens under Robolectric: a product opens GoodsDetail, a buy
 * button leads to ProductDetail, and ProductDetail's address and payment rows open AddressManage
 * and PayAndSend for a result. The confirm button then starts OrderComplete. The helpers share the
 * field asked, which open sets and back reads, so each back must follow the open of the same
 * sub-screen. Each test then compares the order and user records on the test server with the
 * totals the screens showed.
 */
package com.garlaren.pintuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.garlaren.pintuan.Aplay.PayResult;
import com.garlaren.pintuan.activity.*;
import com.garlaren.pintuan.entity.ProductEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Place an order (ProductDetail, PayAndSend), then OrderComplete. */
public class OrderTest extends AppTest {
    /**
     * The intent that open last started for a result; back delivers the sub-screen's result
     * against it, so a second open before the matching back would lose the first one.
     */
    private Intent asked;

    /**
     * Logs in and turns the server's product JSON into a ProductEntity through fastjson, so the
     * detail screen gets the same fields the server holds. It opens GoodsDetail, presses the given
     * buy button and starts ProductDetail with the intent that press produced.
     */
    private ProductDetail buy(String productId, int button) {
        loggedIn();
        ProductEntity e = JSON.parseObject(server.product(productId).toJSONString(), ProductEntity.class);
        GoodsDetail g = start(GoodsDetail.class, new Intent().putExtra("entity", e));
        click(g, button);
        return sub(start(ProductDetail.class, waitForStarted(g)));
    }

    /**
     * Waits until the most recent dialog has closed before handing the screen back, so callers
     * read views only after it is gone.
     */
    private static <T extends Activity> T sub(T a) {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    /**
     * Clicks a row that must start the sub-screen with startActivityForResult, keeps that intent
     * in asked and starts the sub-screen with it.
     */
    private <T extends Activity> T open(Activity from, int button, Class<T> c) {
        click(from, button);
        asked = shadowOf(from).getNextStartedActivityForResult().intent;
        // The same start is also queued among the plain started activities; taking it here keeps a
        // later read of this screen's next started activity from returning it again.
        shadowOf(from).getNextStartedActivity();
        return sub(start(c, asked));
    }

    /**
     * The sub-screen must already have finished itself. Its result code and intent then go to the
     * opener's onActivityResult, and the looper is idled so the opener's views show the choice.
     */
    private void back(Activity from, Activity sub) {
        assertTrue(sub.isFinishing());
        shadowOf(from).receiveResult(asked, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        idle();
    }

    /**
     * populateItems makes the ListView create its row views so that performItemClick has a row to
     * act on; the clicked row is expected to choose that address and finish the list.
     */
    private void address(ProductDetail p, int row) {
        AddressManage m = open(p, R.id.rl_choice_address, AddressManage.class);
        ListView list = m.findViewById(R.id.list_view);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row);
        back(p, m);
    }

    /**
     * method is the id of a payment radio button. A non-null points value ticks the points
     * checkbox and types the amount, while null leaves points unused.
     */
    private void pay(ProductDetail p, int method, String points) {
        PayAndSend s = open(p, R.id.rl_pay, PayAndSend.class);
        s.findViewById(method).performClick();
        if (points != null) {
            s.findViewById(R.id.checkbox).performClick();
            type(s, R.id.et_lp, points);
        }
        click(s, R.id.bt_sure);
        back(p, s);
    }

    @Test
    public void balanceOrderWithOtherAddressQuantityTimeAndPoints() {
        ProductDetail p = buy("9", R.id.ll_ddg);
        assertEquals("张三", text(p, R.id.tv_name));
        address(p, 1);
        assertEquals("李四", text(p, R.id.tv_name));
        assertEquals("中关村大街1号", text(p, R.id.tv_loc));
        // Two increments and one decrement leave 2, and 2 × 39.9 gives the ¥79.8 total.
        click(p, R.id.tv_zj);
        click(p, R.id.tv_zj);
        click(p, R.id.tv_js);
        assertEquals("2", text(p, R.id.tv_number));
        assertEquals("￥79.8", text(p, R.id.tv_total_money));
        // Chooses the third entry of the shipping-time dialog and confirms it; the order later
        // records it as shippingTime.
        click(p, R.id.rl_time);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(2);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Balance payment (rb1) with 500 points: the screen shows ¥5.0 off, so 79.8 − 5.0 = 74.8
        // is due.
        pay(p, R.id.rb1, "500");
        assertEquals("余额支付", text(p, R.id.tv_pay));
        assertEquals("积分抵扣：￥5.0", text(p, R.id.tv_jfdk));
        assertEquals("实付：￥74.8", text(p, R.id.tv_finalMoney));
        click(p, R.id.bt_ok);
        // The confirm press starts OrderComplete, and flag is true here because the balance
        // covered the order.
        Intent done = waitForStarted(p);
        assertTrue(done.getBooleanExtra("flag", false));
        JSONObject o = server.order(done.getStringExtra("order_number"));
        // payStatus 2 is the paid state. The order keeps the chosen address's name, the third time
        // choice and the price after points.
        assertEquals("2 2 李四 工作日下午 74.8", o.getString("payStatus") + " " + o.getString("nums") + " "
                + o.getString("userName") + " " + o.getString("shippingTime") + " " + o.getString("realPrice"));
        // 425.2 is what remains of the balance after 74.8 was taken, so the user held 500 before.
        assertEquals("425.2", server.userById("1").getString("balance"));
        OrderComplete c = start(OrderComplete.class, done);
        assertEquals("已付金额:74.8", text(c, R.id.tv_left) + text(c, R.id.tv_money));
    }

    @Test
    public void alipayAnswersUnpaidAndOrderCompleteLeadsOn() {
        // Product 2 bought through ll_tg_unit at its group price; the server later records the
        // order with type group.
        ProductDetail p = buy("2", R.id.ll_tg_unit);
        assertEquals("￥29.9", text(p, R.id.tv_price));
        // Alipay (rb2) without points. Alipay's answer here is unpaid, so the order stays at
        // payStatus 0 and OrderComplete shows the failure text with the amount still due.
        pay(p, R.id.rb2, null);
        click(p, R.id.bt_ok);
        Intent done = waitForStarted(p);
        String no = done.getStringExtra("order_number");
        // Unpaid state 0 joined with the order type group.
        assertEquals("0group", server.order(no).getString("payStatus") + server.order(no).getString("type"));
        OrderComplete c = start(OrderComplete.class, done);
        assertEquals("订单支付失败！可以到我的订单继续支付哦！", text(c, R.id.tv_content));
        assertEquals("待付金额:29.9" + no, text(c, R.id.tv_left) + text(c, R.id.tv_money) + text(c, R.id.tv_OrderNo));
        // The my-orders link opens MineOrder with state 1, the state UnpaidOrderTest uses to list
        // unpaid orders.
        click(c, R.id.tv_myOrder);
        Intent next = shadowOf(c).getNextStartedActivity();
        assertEquals(MineOrder.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("state", 0));
        // Continue shopping starts MainActivity and finishes OrderComplete.
        click(c, R.id.tv_continueShopping);
        assertEquals(MainActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.isFinishing());
    }

    @Test
    public void quantityBelowOneNoAddressAndNoPaymentAreRefused() {
        // Clears the default flag on the user's first address, so ProductDetail starts with no
        // address and the first confirm press is refused.
        server.addresses("1").get(0).put("status", "0");
        ProductDetail p = buy("9", R.id.ll_ddg);
        // Decrementing from 1 is refused with a toast and the count stays 1.
        click(p, R.id.tv_js);
        assertEquals("数量不能少于1个哦！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(p, R.id.tv_number));
        click(p, R.id.bt_ok);
        assertEquals("收货地址不能为空！", ShadowToast.getTextOfLatestToast());
        address(p, 0);
        click(p, R.id.bt_ok);
        assertEquals("请选择支付方式！", ShadowToast.getTextOfLatestToast());
        // No refused press created an order: the user still has the 6 orders that were there
        // before the test.
        assertEquals(6, server.orders("1").size());
    }

    @Test
    public void pointsOverUsableOrRemainingAreRefused() {
        // 2000 usable points are worth ¥20.0, which is 100 points per yuan.
        ProductDetail p = buy("1", R.id.ll_ddg);
        PayAndSend s = open(p, R.id.rl_pay, PayAndSend.class);
        assertEquals("可用积分：2000（可抵扣现金20.0元）", text(s, R.id.tv_can_use_score));
        s.findViewById(R.id.checkbox).performClick();
        // Each entry is refused and the field cleared. 2001 exceeds the 2000 usable points, while
        // 2000 and 1001 exceed the amount left for this order, which 1000 being accepted below
        // puts at 1000.
        for (String n : new String[]{"2001", "2000", "1001"}) {
            type(s, R.id.et_lp, n);
            assertEquals(n, "", text(s, R.id.et_lp));
            assertEquals(n.equals("2001") ? "亲，超出可用积分的额度了，请重新输入！" : "亲，超出剩余积分的额度了，请重新输入！",
                    ShadowToast.getTextOfLatestToast());
        }
        type(s, R.id.et_lp, "1000");
        click(s, R.id.bt_sure);
        back(p, s);
        // 1000 points at 100 per yuan take ¥10.0 off, so the ¥79.0 due is ¥10.0 below the order
        // total.
        assertEquals("积分抵扣：￥10.0", text(p, R.id.tv_jfdk));
        assertEquals("实付：￥79.0", text(p, R.id.tv_finalMoney));
    }

    @Test
    public void payResultReadsThePaidAnswer() {
        // Makes PayTask answer as paid. PayResult must then report status 9000 and the order info
        // with success="true" appended.
        PayTask.answerPaidForTest(true);
        PayResult r = new PayResult(new PayTask(null).pay("total_fee=\"1\"", true));
        assertEquals("9000", r.getResultStatus());
        assertEquals("total_fee=\"1\"&success=\"true\"", r.getResult());
    }
}
