/*
 * Checks MainActivity's rank tab: its hot and new rows, the headers that open SortProduct for each
 * list, and the category ranking whose inner grid opens GoodsDetail. A pull-up loads the next page
 * into both the ranking and the hot row. Leaving the tab and coming back must reload page 0.
 */
package com.garlaren.pintuan;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.garlaren.pintuan.activity.GoodsDetail;
import com.garlaren.pintuan.activity.MainActivity;
import com.garlaren.pintuan.activity.SortProduct;

import org.junit.Test;

import java.util.Arrays;

import static com.garlaren.pintuan.HomeTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rank tab's hot and new rows and its category ranking, from page 0 again on a return. */
public class RankTest extends AppTest {

    @Test
    public void rankShowsRowsAndRankingAndOpensThem() {
        MainActivity main = main();
        // The fragment is found by its tag. Its list reaches 6 rows before the tab is selected and
        // is checked again after selecting it.
        View rank = main.getSupportFragmentManager().findFragmentByTag("RankFragment").getView();
        AbsListView list = rank.findViewById(R.id.rfList);
        waitFor(() -> list.getCount() == 6);
        MainTabsTest.tab(main, 1);
        waitFor(() -> list.getCount() == 6);
        idle();
        AdapterView<?> hot = rank.findViewById(R.id.hl_one), fresh = rank.findViewById(R.id.hl_two);
        assertEquals("排行榜", texts(rank).get(0));
        assertEquals(Arrays.asList("赣南脐橙5斤", "¥29.9", "原木抽纸", "¥24.9"), texts(hot).subList(0, 4));
        assertEquals(Arrays.asList("下午茶套餐", "¥58", "坚果礼盒", "¥88"), texts(fresh).subList(0, 4));
        click(main, R.id.rl_hot);
        assertEquals("热门排行", opened(main, SortProduct.class, "catName"));
        click(main, R.id.rl_new_rc);
        assertEquals("新品推荐", opened(main, SortProduct.class, "catName"));
        // Position 1 is the second hot product, the one whose name is third in the row's texts.
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        assertEquals("原木抽纸", opened(main, GoodsDetail.class, "entity"));
        fresh.performItemClick(fresh.getChildAt(0), 0, 0);
        assertEquals("下午茶套餐", opened(main, GoodsDetail.class, "entity"));

        // Scrolling to the ranking row lays out its views, so their texts and the inner grid can
        // be read.
        list.setSelection(1);
        idle();
        assertTrue(texts(list).containsAll(Arrays.asList("特卖", "原木抽纸", "超值大牌", "蓝牙耳机")));
        AdapterView<?> grid = list.getChildAt(1).findViewById(R.id.gv_products);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("蓝牙耳机", opened(main, GoodsDetail.class, "entity"));

        // A pull of −300 is a pull-up. The next page lengthens the ranking list past 6 and takes
        // the hot row from 5 to 6 products.
        SortProductTest.pull(rank.findViewById(R.id.refresh_view), -300);
        waitFor(() -> list.getCount() > 6 && hot.getCount() == 6);
        MainTabsTest.tab(main, 0);
        MainTabsTest.tab(main, 1);
        // After switching to tab 0 and back, the counts return to page 0: 6 list rows and 5 hot
        // products.
        waitFor(() -> list.getCount() == 6 && hot.getCount() == 5);
    }
}
