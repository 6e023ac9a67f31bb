/*
 * Tests the home tab: banner, category grid, top group-buy list, the 服饰箱包 page and
 * pull-to-refresh. page() finds a pager page by the tag FragmentPagerAdapter gives it, and list()
 * waits until that page's list has the expected count. opened() checks the next started activity
 * and returns its chosen extras as text. MineOrderTest, GoodsDetailTest and MainTabsTest reuse
 * these static helpers, so changing their signatures affects those files too.
 */
package com.garlaren.pintuan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.garlaren.pintuan.activity.GoodsDetail;
import com.garlaren.pintuan.activity.MainActivity;
import com.garlaren.pintuan.activity.SortProduct;
import com.garlaren.pintuan.entity.ProductEntity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static com.garlaren.pintuan.SortProductTest.names;
import static com.garlaren.pintuan.SortProductTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's banner, categories and group buys, its 服饰箱包 tab; the pull rule. */
public class HomeTest extends AppTest {
    /**
     * Names of the top list's products in display order, as names() reports them for the seeded
     * data.
     */
    static final List<String> TOP = Arrays.asList("帆布双肩包", "纯棉短袖T恤", "旅行拉杆箱", "原木抽纸", "赣南脐橙5斤");

    /**
     * The "android:switcher:<pager id>:<position>" tag is how FragmentPagerAdapter tags its pages
     * inside IndexFragment's child manager.
     */
    static View page(MainActivity main, int i) {
        return main.getSupportFragmentManager().findFragmentByTag("IndexFragment").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_index + ":" + i).getView();
    }

    static AbsListView list(MainActivity main, int i, int count) {
        // Page 1 belongs to the 服饰箱包 tab, so its tab is clicked first; page 0 needs no click.
        if (i == 1) {
            click(main, R.id.tv_tab_fsxb);
        }
        AbsListView list = page(main, i).findViewById(R.id.rfList);
        // Waiting on getCount lets the asynchronous load finish; idle() then runs the pending
        // layout so rows exist.
        waitFor(() -> list.getCount() == count);
        idle();
        return list;
    }

    /**
     * Fails unless the next started intent targets class c. A ProductEntity extra becomes its
     * productName and any other value its toString, and the values are space-joined and trimmed,
     * so no extras give "".
     */
    static String opened(Activity a, Class<?> c, String... extras) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        String out = "";
        for (String e : extras) {
            Object v = next.getExtras().get(e);
            out += (v instanceof ProductEntity ? ((ProductEntity) v).productName : v) + " ";
        }
        return out.trim();
    }

    @Test
    public void homeShowsBannerCategoriesAndGroupBuys() {
        MainActivity main = main();
        AbsListView list = list(main, 0, 6);
        assertEquals(3, ((ViewGroup) page(main, 0).findViewById(R.id.viewGroup)).getChildCount());
        GridView grid = page(main, 0).findViewById(R.id.myGridView);
        assertEquals(Arrays.asList("特卖", "超值大牌", "品质水果团", "海淘", "亲戚团", "朋友团", "同学团", "同事团"), texts(grid));
        // Cell 2 opens SortProduct with its catName, while cell 3 (海淘) must start nothing.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("品质水果团", opened(main, SortProduct.class, "catName"));
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertNull(shadowOf(main).getNextStartedActivity());

        assertEquals(TOP, names(list));
        // Scrolls so that child 0 is the row at adapter position 1, the first product row checked
        // below.
        list.setSelection(1);
        idle();
        assertEquals(Arrays.asList("帆布双肩包", "3份团", "¥59", "单买价¥89", "去开团"), texts(list.getChildAt(0)));
        assertTrue(list.getChildAt(0).performClick());
        assertEquals("帆布双肩包", opened(main, GoodsDetail.class, "entity"));
    }

    @Test
    public void homeWithoutBannerAdsStillShowsGroupBuys() {
        // With an empty ad list the banner container must have no children while the group buys
        // still load.
        server.ads().clear();
        MainActivity main = main();
        assertEquals(TOP, names(list(main, 0, 6)));
        assertEquals(0, ((ViewGroup) page(main, 0).findViewById(R.id.viewGroup)).getChildCount());
    }

    @Test
    public void fsxbTabShowsPagedGridAndOpensProduct() {
        MainActivity main = main();
        AbsListView grid = list(main, 1, 5);
        assertEquals(Arrays.asList("真皮钱包", "￥99", "3人团"), texts(grid.getChildAt(2)));
        // Pulling the grid's parent up by 300 triggers a page load, after which the further
        // product 旅行拉杆箱 appears.
        assertEquals("正在加载...", pull((ViewGroup) grid.getParent(), -300));
        waitFor(() -> names(grid).contains("旅行拉杆箱"));
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("真皮钱包", opened(main, GoodsDetail.class, "entity"));
    }

    @Test
    public void shortPullsDoNothingFullPullsReload() {
        AbsListView list = list(main(), 0, 6);
        ViewGroup ptrl = (ViewGroup) list.getParent();
        // Marks product 3 as top on the server, so only a real reload changes the list order.
        server.product("3").put("istop", "1");
        // Pulls of 100 either way only show the idle labels and leave the list as TOP.
        assertEquals("下拉刷新", pull(ptrl, 100));
        assertEquals("上拉加载更多", pull(ptrl, -100));
        assertEquals(TOP, names(list));
        assertEquals("正在刷新...", pull(ptrl, 300));
        // A 300 pull reloads, and the list now carries 真皮钱包 in third place.
        waitFor(() -> names(list).equals(Arrays.asList("帆布双肩包", "纯棉短袖T恤", "真皮钱包", "旅行拉杆箱", "原木抽纸")));
        assertEquals("正在加载...", pull(ptrl, -300));
        waitFor(() -> names(list).contains("海南芒果3斤"));
    }
}
