package com.garlaren.pintuan;

import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import com.garlaren.pintuan.activity.GoodsDetail;
import com.garlaren.pintuan.activity.MainActivity;
import com.garlaren.pintuan.activity.PinTuanRuler;
import com.garlaren.pintuan.activity.ProductDetail;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.garlaren.pintuan.HomeTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12, 13: the goods detail opened from the 服饰箱包 grid, and sharing it. */
public class GoodsDetailTest extends AppTest {

    GoodsDetail open() {
        MainActivity main = main();
        AbsListView grid = HomeTest.list(main, 1, 5);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return start(GoodsDetail.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void detailShowsTheProductAndOpensRulesBuyingAndHome() {
        GoodsDetail g = open();
        assertTrue(texts(g.getWindow().getDecorView()).containsAll(Arrays.asList("商品详情", "帆布双肩包", "大容量帆布背包",
                "¥59", "个", "¥129", "累计销量：356", "*3份成团，份数不够自动退款，详见", "容量20L，颜色黑", "￥89", "￥59", "3人团")));
        assertEquals(2, g.<ViewGroup>findViewById(R.id.viewGroup).getChildCount());
        assertEquals(1, g.<ViewGroup>findViewById(R.id.ll_pics).getChildCount());
        click(g, R.id.tv_palys);
        opened(g, PinTuanRuler.class);
        click(g, R.id.ll_ddg);
        assertEquals("帆布双肩包 product", opened(g, ProductDetail.class, "entity", "type"));
        click(g, R.id.ll_tg_unit);
        assertEquals("帆布双肩包 group", opened(g, ProductDetail.class, "entity", "type"));
        click(g, R.id.tv_index);
        opened(g, MainActivity.class);
    }

    @Test
    public void shareToWeChatCarriesTheUsersLink() {
        GoodsDetail g = open();
        click(g, R.id.iv_right);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(R.id.ll_weChatFriends).performClick());
        waitForToast("分享成功!");
        assertFalse(popup.isShowing());
        ShareAction shared = ShareAction.lastShared();
        assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
        assertEquals("腾云选宝", shared.getTitle());
        assertEquals("零投资百万回报", shared.getText());
        assertTrue(shared.getTargetUrl().endsWith("/Register/index/1"));
    }
}
