/*
 * Tests the mine tab's user figures and entries, the messages and points lists, settings with
 * logout, and screens that only show a title. The entry test clicks each entry in turn and checks
 * the target class and its "state" extra. The messages test swipes up by hand to load a second
 * page, and the points test holds the server lock during a refresh pull to read the refreshing
 * label. The logout test checks the started login intent and that the global user fields are
 * emptied.
 */
package com.garlaren.pintuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.pintuan.activity.*;
import com.garlaren.pintuan.entity.UserInforEntity;
import com.garlaren.pintuan.gloable.Constant;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Mine tab, messages, points, settings, title-only screens. */
public class MineTest extends AppTest {

    @Test
    public void mineTabShowsUserAndEveryEntryOpensItsScreen() {
        MainActivity main = main();
        main.findViewById(R.id.btn_total05).performClick();
        View mine = main.getSupportFragmentManager().findFragmentByTag("MineFragment").getView();
        waitFor(() -> "拼团小达人".equals(((TextView) mine.findViewById(R.id.tv_nick)).getText().toString()));
        assertEquals("1000", ((TextView) mine.findViewById(R.id.tv_score)).getText().toString());
        assertEquals("500", ((TextView) mine.findViewById(R.id.tv_yue)).getText().toString());
        int[] ids = {R.id.rl_peroninfor, R.id.rl_all_order, R.id.tv_dfk, R.id.tv_dsh, R.id.tv_wct, R.id.tv_ywc,
                R.id.tv_tksh, R.id.tv_wdxx, R.id.tv_wdyhj, R.id.tv_wdpt, R.id.rl_wdsc, R.id.rl_shzz, R.id.rl_sz};
        Class<?>[] to = {PersonInfor.class, MineOrder.class, MineOrder.class, MineOrder.class, MineOrder.class,
                MineOrder.class, MineOrder.class, MineMessage.class, MineYouHuiJuan.class, MinePinTuan.class,
                MineScore.class, AddressManage.class, Set.class};
        // -1 is the getIntExtra default, marking entries that pass no state; both all-orders and
        // 待付款 open state 1.
        int[] states = {-1, 1, 1, 3, 4, 5, 6, -1, -1, -1, -1, -1, -1};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(mine.findViewById(ids[i]).performClick());
            Intent in = waitForStarted(main);
            assertEquals(to[i].getName(), in.getComponent().getClassName());
            assertEquals(states[i], in.getIntExtra("state", -1));
            // Only the first entry, personal info, carries the user entity.
            if (i == 0) {
                assertEquals("张三", ((UserInforEntity) in.getSerializableExtra("entity")).userName);
            }
        }
    }

    @Test
    public void messagesShowNoticesAndLoadPageTwoOnPullUp() {
        MineMessage msg = start(MineMessage.class);
        assertEquals("我的消息", text(msg, R.id.tv_top_title));
        ListView list = (ListView) msg.findViewById(R.id.rfList);
        waitFor(() -> list.getCount() == 5);
        // Scrolling to the last row and idling briefly binds the rows whose text is checked.
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(texts(list).contains("赣南脐橙、海南芒果火热开团中。"));
        View ptrl = msg.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        // A manual swipe from y=400 up to y=100 in 50-pixel moves is a 300-pixel pull-up that
        // loads the next page.
        ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 350; y >= 100; y -= 50) {
            ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // The first page has 5 messages, and page two adds 2 for a total of 7.
        waitFor(() -> list.getCount() == 7);
        list.setSelection(6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(texts(list).containsAll(Arrays.asList("发货通知", "欢迎加入拼团")));
    }

    @Test
    public void pointsShowGainedAndSpentRecords() {
        loggedIn();
        MineScore score = start(MineScore.class);
        ListView list = (ListView) score.findViewById(R.id.rfList);
        waitFor(() -> list.getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("购物积分抵扣", "2016-05-20 12:00:00", "-200积分",
                "注册赠送积分", "2016-05-01 10:00:00", "+1200积分"), texts(list));
        // The server object's lock is held while pulling, so any server code synchronizing on it
        // waits and the refreshing label can be read.
        synchronized (server) {
            assertEquals("正在刷新...", SortProductTest.pull(score.findViewById(R.id.refresh_view), 300));
        }
        // After the refresh the list holds 2 rows again, replaced rather than appended.
        waitFor(() -> list.getCount() == 2);
    }

    @Test
    public void settingsOpenAboutAndRulesAndLogOutClearsUser() {
        loggedIn();
        // A nickname is set first so that clearing it on logout can be seen.
        Constant.USER_NICK_NAME = "拼团小达人";
        Set set = start(Set.class);
        click(set, R.id.rl_about_us);
        assertEquals(AboutUs.class.getName(), waitForStarted(set).getComponent().getClassName());
        click(set, R.id.rl_jf_ruler);
        assertEquals(ScoreRuler.class.getName(), waitForStarted(set).getComponent().getClassName());
        click(set, R.id.btn_login_out);
        Intent in = waitForStarted(set);
        assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
        // The login intent carries FLAG_ACTIVITY_CLEAR_TASK, and the settings screen itself
        // finishes.
        assertTrue((in.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(set.isFinishing());
        assertEquals("", Constant.USER_ID);
        assertEquals("", Constant.USER_NICK_NAME);
    }

    @Test
    public void titleOnlyScreensShowTheirTitles() {
        Class<?>[] screens = {MinePinTuan.class, MineYouHuiJuan.class, PinTuanRuler.class, ScoreRuler.class,
                TuiKuanShouHou.class, AboutUs.class};
        String[] titles = {"我的拼团", "我的优惠券", "拼团玩法", "积分使用规则", "退款/售后", "关于我们"};
        for (int i = 0; i < screens.length; i++) {
            // The unchecked cast is needed because the array's element type is Class<?>.
            Activity a = start((Class<? extends Activity>) screens[i]);
            assertEquals(titles[i], text(a, R.id.tv_top_title));
            // Each screen's back area must finish it.
            click(a, R.id.rl_back);
            assertTrue(a.isFinishing());
        }
    }
}
