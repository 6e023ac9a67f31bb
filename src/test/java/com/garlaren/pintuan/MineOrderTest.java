/*
 * Tests the my-orders screen for user "1" against the server's order list. opened() enters through
 * the mine tab, list() forces a layout so rows exist as children, and rows() joins the visible
 * order numbers into one string that see() waits for and asserts. no() and state() read orders by
 * 1-based position, so expected strings such as no(2)+no(1) follow server order. The tests cover
 * tab filtering, cancel, balance and Alipay payment, receipt, refund, logistics and the buttons
 * each payment state shows.
 */
package com.garlaren.pintuan;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.garlaren.pintuan.activity.*;
import com.alipay.sdk.app.PayTask;
import com.garlaren.pintuan.entity.OrderManageEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My orders (MineOrder, OrderManageAdapter). */
public class MineOrderTest extends AppTest {

    /**
     * Waits for the nickname so the mine data has loaded before clicking the entry, then returns
     * the intent that entry started.
     */
    static Intent opened(AppTest t, int id) {
        MainActivity m = t.main();
        m.findViewById(R.id.btn_total05).performClick();
        View v = m.getSupportFragmentManager().findFragmentByTag("MineFragment").getView();
        waitFor(() -> ((TextView) v.findViewById(R.id.tv_nick)).length() > 0);
        assertTrue(v.findViewById(id).performClick());
        return waitForStarted(m);
    }

    static ListView list(Activity a, int id) {
        ListView l = a.findViewById(id);
        // Measuring and laying out into a 1000 by 5000 box makes the ListView create child rows
        // that getChildAt can return.
        l.measure(0, 0);
        l.layout(0, 0, 1000, 5000);
        return l;
    }

    static View row(Activity a, int i) {
        return list(a, R.id.rfList).getChildAt(i);
    }

    /**
     * An empty list gives "", which is how the tests express that no order is shown.
     */
    static String rows(Activity a) {
        String s = "";
        for (int i = 0; i < list(a, R.id.rfList).getChildCount(); i++) {
            s += ((TextView) row(a, i).findViewById(R.id.tv_orderNumber)).getText();
        }
        return s;
    }

    /**
     * A timeout is caught so that the final assertEquals reports expected against actual rows; the
     * sleep and idle let late list updates land first.
     */
    static void see(Activity a, String want) {
        try {
            waitFor(() -> want.equals(rows(a)));
            Thread.sleep(300);
        } catch (Throwable e) {
        }
        idle();
        assertEquals(want, rows(a));
    }

    static void press(Activity a, int i, int id) {
        assertTrue(row(a, i).findViewById(id).performClick());
    }

    static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * Order ids are 1-based positions in user "1"'s server list: no(1) is the first entry.
     */
    String no(int id) {
        return server.orders("1").get(id - 1).getString("orderNo");
    }

    String state(int id) {
        return server.orders("1").get(id - 1).getString("payStatus");
    }

    static Intent is(Intent i, Class<?> c) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static String detail(Intent i, Class<?> c) {
        return ((OrderManageEntity) is(i, c).getSerializableExtra("entity")).orderNo;
    }

    @Test
    public void mineEntriesAndTabsListOrdersByState() {
        int[] entries = {R.id.tv_dfk, R.id.tv_dsh, R.id.tv_wct, R.id.tv_ywc, R.id.tv_tksh};
        int[] tabs = {R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5};
        // The first tab shows orders 2 and 1 in that order, and each later tab shows one order.
        String[] want = {no(2) + no(1), no(3), no(4), no(5), no(6)};
        for (int i = 0; i < 5; i++) {
            MineOrder a = start(MineOrder.class, opened(this, entries[i]));
            see(a, want[i]);
            assertTrue(((RadioButton) a.findViewById(tabs[i])).isChecked());
            // Clicking tab (i+1)%5 checks switching inside the screen; from the last tab it wraps
            // to the first.
            a.findViewById(tabs[(i + 1) % 5]).performClick();
            see(a, want[(i + 1) % 5]);
        }
    }

    @Test
    public void payByBalanceAndCancelReloadTheList() {
        ActivityController<MineOrder> c = Robolectric.buildActivity(MineOrder.class, opened(this, R.id.rl_all_order)).setup();
        MineOrder a = c.get();
        see(a, no(2) + no(1));
        press(a, 0, R.id.bt_pay);
        // Order 2, the first row, has missed its payment time, so paying is refused locally.
        assertEquals("您已经错过拼团支付时间！", ShadowToast.getTextOfLatestToast());
        press(a, 0, R.id.rl_parent);
        assertEquals(no(2), detail(waitForStarted(a), OrdertDetailUnPay.class));
        // Brings the list screen back to the foreground after the detail was started.
        c.pause().stop().restart().resume();

        press(a, 0, R.id.bt_cancle);
        ((BaseAdapter) list(a, R.id.rfList).getAdapter()).notifyDataSetChanged();
        see(a, no(2) + no(1));
        dialogClick(R.id.bt_dialog_commit);
        waitForToast("订单取消成功！");
        see(a, no(1));
        // After confirming, order 2 is gone and the server stores payStatus "13" for it.
        assertEquals("13", state(2));

        press(a, 0, R.id.bt_pay);
        dialogClick(R.id.bt_pay_commit);
        waitForToast("余额支付成功！");
        // Paying order 1 from balance empties this tab and sets its payStatus to "2".
        see(a, "");
        assertEquals("2", state(1));
    }

    @Test
    public void alipayPaidTellsTheListToReload() {
        MineOrder a = start(MineOrder.class, opened(this, R.id.rl_all_order));
        see(a, no(2) + no(1));
        // Makes the Alipay task report a paid result, so choosing rb_pay_alipay leads to the
        // success toast.
        PayTask.answerPaidForTest(true);
        press(a, 1, R.id.bt_pay);
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg_pay)).check(R.id.rb_pay_alipay);
        dialogClick(R.id.bt_pay_commit);
        waitForToast("支付成功");
        // A paid result sends the UPDATE_ORDER broadcast that tells the list to reload.
        waitFor(() -> shadowOf(a).getBroadcastIntents().stream().anyMatch(i -> "UPDATE_ORDER".equals(i.getAction())));
    }

    @Test
    public void receiptRefundLogisticsAndPaidDetail() {
        // Setting order 1 to payStatus "2" puts it in the 待收货 tab after order 3.
        server.order(no(1)).put("payStatus", "2");
        MineOrder a = start(MineOrder.class, opened(this, R.id.tv_dsh));
        see(a, no(3) + no(1));

        press(a, 1, R.id.bt_shouHuo);
        waitForToast("收货成功！");
        see(a, no(3));
        // Row 1 is order 1; after receipt it leaves the tab and its payStatus becomes "11".
        assertEquals("11", state(1));

        press(a, 0, R.id.bt_wuLiu);
        assertEquals(no(3), is(waitForStarted(a), WuLiu.class).getStringExtra("orderNumber"));
        press(a, 0, R.id.rl_parent);
        assertEquals(no(3), detail(waitForStarted(a), OrderDetailPay.class));

        press(a, 0, R.id.bt_tuiKuan);
        waitForToast("退款申请已提交！");
        see(a, "");
        // The refund request removes order 3 and sets payStatus "19".
        assertEquals("19", state(3));
    }

    @Test
    public void rowButtonsFollowThePaymentState() {
        loggedIn();
        String b = "查看物流|申请退款|确认收货|";
        // Each case is "payStatus:tab state:visible buttons", e.g. "0:1:取消订单|去支付|" means payStatus
        // 0 in tab 1 shows cancel and pay. "14:4:" shows none, and "12:6:|" shows one visible
        // button with empty text.
        for (String c : new String[]{"0:1:取消订单|去支付|", "2:3:" + b, "3:3:" + b, "7:3:" + b, "11:5:已完成|", "14:4:",
                "12:6:|", "15:6:卖家处理中|", "17:6:退款关闭|", "19:6:退款完成|"}) {
            String[] p = c.split(":");
            server.order(no(6)).put("payStatus", p[0]);
            // The screen is started directly with the state extra; loggedIn() above supplies the
            // user.
            MineOrder a = start(MineOrder.class, new Intent().putExtra("state", Integer.parseInt(p[1])));
            waitFor(() -> rows(a).startsWith(no(6)));
            // The parent of bt_state holds every row button; the visible ones are appended below
            // in layout order, each followed by "|".
            ViewGroup g = (ViewGroup) row(a, 0).findViewById(R.id.bt_state).getParent();
            String shown = p[0] + ":" + p[1] + ":";
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = (TextView) g.getChildAt(i);
                shown += t.getVisibility() == View.VISIBLE ? t.getText() + "|" : "";
            }
            assertEquals(c, shown);
        }
    }
}
