/*
 * Checks SortProduct for one category: the first page of five products, a tap that opens
 * GoodsDetail, a pull-up that loads the next page, and a pull-down that reloads page 0 with
 * changed server data. pull is shared with RankTest and drives the pull-to-refresh layout with
 * made-up touches.
 */
package com.garlaren.pintuan;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garlaren.pintuan.activity.GoodsDetail;
import com.garlaren.pintuan.activity.SortProduct;
import com.garlaren.pintuan.entity.ProductEntity;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A category's products, refreshed and paged by pulling; a product opens its detail. */
public class SortProductTest extends AppTest {

    /**
     * Child 2 of the layout must be the list, child 0 the pull-down tip and child 1 the pull-up
     * tip. The list is scrolled to its top for a pull-down (dy > 0) or its bottom for a pull-up,
     * then one down, six moves and one up are sent at x 100. The tip is read right after release,
     * and then the main looper is advanced 5 s so the load and the layout's return can finish.
     */
    static String pull(ViewGroup ptrl, int dy) {
        AbsListView list = (AbsListView) ptrl.getChildAt(2);
        list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
        idle();
        // A pull-down starts at 200; a pull-up starts at 350, so with dy = −300 the finger ends at
        // 50.
        int y = dy > 0 ? 200 : 350;
        for (int i = 0; i < 8; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 7 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Integer math makes min(i, 6)/6 step the finger through sixths of dy, and the up at i
            // = 7 repeats the full offset. For example, dy = 300 at i = 1 gives y 200 + 50.
            ptrl.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y + dy * Math.min(i, 6) / 6, 0));
        }
        String tip = ((TextView) ptrl.getChildAt(dy > 0 ? 0 : 1)).getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        return tip;
    }

    /**
     * Product names in list order, skipping items that are not ProductEntity.
     */
    static List<String> names(AbsListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof ProductEntity) {
                out.add(((ProductEntity) o).productName);
            }
        }
        return out;
    }

    @Test
    public void showsTheCategoryLoadsMoreAndRefreshes() {
        SortProduct a = start(SortProduct.class, new Intent().putExtra("catName", "服饰箱包"));
        ViewGroup ptrl = a.findViewById(R.id.refresh_view);
        AbsListView grid = a.findViewById(R.id.rfList);
        // Page 0 of the category holds these five products.
        waitFor(() -> names(grid).equals(Arrays.asList("帆布双肩包", "纯棉短袖T恤", "真皮钱包", "休闲牛仔裤", "防晒遮阳帽")));
        idle();
        assertEquals("服饰箱包", text(a, R.id.tv_top_title));
        assertEquals(Arrays.asList("帆布双肩包", "￥59", "3人团"), texts(grid.getChildAt(0)));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("纯棉短袖T恤", HomeTest.opened(a, GoodsDetail.class, "entity"));

        // A pull-up shows the loading tip, and the next page adds a sixth product.
        assertEquals("正在加载...", pull(ptrl, -300));
        waitFor(() -> names(grid).contains("旅行拉杆箱"));

        // Renames the live server record so the refresh can be seen: afterwards the grid holds
        // page 0's five products again, with the new name first.
        server.product("1").put("productName", "帆布双肩包二代");
        assertEquals("正在刷新...", pull(ptrl, 300));
        waitFor(() -> names(grid).size() == 5 && names(grid).get(0).equals("帆布双肩包二代"));
    }
}
