/*
 * Tests the goods detail screen reached by clicking the first cell of the home 服饰箱包 grid, its
 * image carousel and WeChat sharing. detail() replays that click and returns the started intent,
 * and open() starts GoodsDetail with it, so every test sees the same product. The carousel test
 * moves main-looper time forward to check timed paging and its end on destroy, then edits the
 * server product's picture list to check one and zero pictures.
 */
package com.garlaren.pintuan;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import com.garlaren.pintuan.activity.GoodsDetail;
import com.garlaren.pintuan.activity.MainActivity;
import com.garlaren.pintuan.activity.PinTuanRuler;
import com.garlaren.pintuan.activity.ProductDetail;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import static com.garlaren.pintuan.HomeTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The goods detail opened from the 服饰箱包 grid, and sharing it. */
public class GoodsDetailTest extends AppTest {

    /**
     * Waits for page 1 of the home pager to show its 5 grid items before clicking position 0, so
     * the intent always carries the first 服饰箱包 product.
     */
    Intent detail() {
        MainActivity main = main();
        AbsListView grid = HomeTest.list(main, 1, 5);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    GoodsDetail open() {
        return start(GoodsDetail.class, detail());
    }

    @Test
    public void detailShowsTheProductAndOpensRulesBuyingAndHome() {
        GoodsDetail g = open();
        assertTrue(texts(g.getWindow().getDecorView()).containsAll(Arrays.asList("商品详情", "帆布双肩包", "大容量帆布背包",
                "¥59", "个", "¥129", "累计销量：356", "*3份成团，份数不够自动退款，详见", "容量20L，颜色黑", "￥89", "￥59", "3人团")));
        // With the seeded product the viewGroup container holds 2 children and the picture list
        // holds 1.
        assertEquals(2, g.<ViewGroup>findViewById(R.id.viewGroup).getChildCount());
        assertEquals(1, g.<ViewGroup>findViewById(R.id.ll_pics).getChildCount());
        click(g, R.id.tv_palys);
        opened(g, PinTuanRuler.class);
        click(g, R.id.ll_ddg);
        // opened() joins the product name from the "entity" extra and the "type" extra with a
        // space, so "product" and "group" tell the two buying entries apart.
        assertEquals("帆布双肩包 product", opened(g, ProductDetail.class, "entity", "type"));
        click(g, R.id.ll_tg_unit);
        assertEquals("帆布双肩包 group", opened(g, ProductDetail.class, "entity", "type"));
        click(g, R.id.tv_index);
        opened(g, MainActivity.class);
    }

    @Test
    public void carouselAdvancesUntilClosedAndTakesOneOrNoPicture() {
        ActivityController<GoodsDetail> c = Robolectric.buildActivity(GoodsDetail.class, detail()).setup();
        idle();
        ViewPager pager = c.get().findViewById(R.id.viewPager);
        int first = pager.getCurrentItem();
        // 5.1 s of looper time is enough for exactly one automatic page advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(first + 1, pager.getCurrentItem());
        c.pause().stop().destroy();
        // After destroy, a further 15 s must not move the pager, which shows the timer stopped
        // with the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
        assertEquals(first + 1, pager.getCurrentItem());

        JSONArray pics = JSON.parseArray("[\"upload/p1.jpg\"]");
        // The same array object is stored in product "1", so clearing it below also changes what
        // the server returns on the next open.
        server.product("1").put("rollPics", pics);
        // Pass n=1 sees the single picture as one pager child; then pics.clear() empties it, so
        // pass n=0 expects zero children while the name still shows.
        for (int n = 1; n >= 0; n--) {
            GoodsDetail g = open();
            assertEquals(n, g.<ViewPager>findViewById(R.id.viewPager).getChildCount());
            assertEquals("帆布双肩包", text(g, R.id.productnames));
            pics.clear();
        }
    }

    @Test
    public void shareToWeChatCarriesTheUsersLink() {
        GoodsDetail g = open();
        click(g, R.id.iv_right);
        // The share button opens a popup window, taken here as the application's latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(R.id.ll_weChatFriends).performClick());
        waitForToast("分享成功!");
        assertFalse(popup.isShowing());
        ShareAction shared = ShareAction.lastShared();
        assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
        assertEquals("腾云选宝", shared.getTitle());
        assertEquals("零投资百万回报", shared.getText());
        // The shared link ends with the register path for user id 1, the logged-in user.
        assertTrue(shared.getTargetUrl().endsWith("/Register/index/1"));
    }
}
