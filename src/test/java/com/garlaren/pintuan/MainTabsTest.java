/*
 * Tests MainActivity's five bottom tabs and what they host. tab() clicks a tab button, idles and
 * returns the fragment under the matching tag from TAGS. The visibility test repeats once after
 * recreate so restored fragments are checked too. The crash test installs a default
 * uncaught-exception handler and destroys the activity while its requests may still be pending.
 */
package com.garlaren.pintuan;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garlaren.pintuan.activity.MainActivity;
import com.garlaren.pintuan.activity.SortProduct;
import com.garlaren.pintuan.gloable.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.garlaren.pintuan.HomeTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main tabs, the category browser and the 海淘 tab. */
public class MainTabsTest extends AppTest {
    /**
     * Fragment tags in the same order as the btn_total01..05 buttons used by tab().
     */
    static final String[] TAGS = {"IndexFragment", "RankFragment", "HaiTaoFragment", "SearchFragment", "MineFragment"};

    static Fragment tab(MainActivity main, int i) {
        main.findViewById(new int[]{R.id.btn_total01, R.id.btn_total02, R.id.btn_total03, R.id.btn_total04, R.id.btn_total05}[i]).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
    }

    @Test
    public void eachTabShowsOnlyItsFragmentAlsoWhenRecreated() {
        loggedIn();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        for (int round = 0; round < 2; round++) {
            MainActivity main = c.get();
            ViewGroup container = main.findViewById(R.id.fl_container);
            // Visits tabs 1, 2, 3, 4 and then returns to 0, so the home tab is checked after being
            // hidden.
            for (int i : new int[]{1, 2, 3, 4, 0}) {
                tab(main, i);
                // All five fragment views stay in the container; switching only changes which one
                // is shown.
                assertEquals(5, container.getChildCount());
                for (int j = 0; j < 5; j++) {
                    assertEquals(TAGS[j], i == j, main.getSupportFragmentManager().findFragmentByTag(TAGS[j]).getView().isShown());
                }
            }
            // The second round runs on the recreated activity, whose fragments are restored from
            // saved state.
            c.recreate();
            idle();
        }
    }

    @Test
    public void closingMainBeforeItsAnswersArriveCrashesNothing() throws InterruptedException {
        // Gathers exceptions from any thread so that a crash in a background callback fails this
        // test.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            loggedIn();
            // The server object's lock is held while the activity is created and destroyed, so any
            // server code synchronizing on it waits until the activity is gone.
            synchronized (server) {
                ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
                idle();
                c.pause().stop().destroy();
            }
            // Waits until the shared client has no running calls; the sleep and idle then let late
            // callbacks post and run.
            waitFor(() -> MyApplication.client.dispatcher().runningCallsCount() == 0);
            Thread.sleep(300);
            idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with "[]" makes a failure print the collected exceptions.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void haiTaoTabShowsItsTitle() {
        assertEquals(Arrays.asList("海淘"), texts(tab(main(), 2).getView()));
    }

    @Test
    public void categorySectionsOpenSortProduct() {
        MainActivity main = main();
        View sort = tab(main, 3).getView();
        AdapterView<?> list = sort.findViewById(R.id.lv_sort);
        assertEquals("分类", texts(sort).get(0));
        // The first four texts are the 分类 list's first section header, its 更多 link and that
        // section's first two cells.
        assertEquals(Arrays.asList("特卖", "更多 >", "特卖", "超值大牌"), texts(list).subList(0, 4));
        View cell = ((AdapterView<?>) list.getChildAt(0).findViewById(R.id.myGridView)).getChildAt(0);
        assertTrue(cell.performClick());
        assertEquals("特卖", opened(main, SortProduct.class, "catName"));
        // Position 7 brings the last section, 服饰箱包, into view as the final child.
        list.setSelection(7);
        idle();
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals(Arrays.asList("服饰箱包", "更多 >"), texts(last));
        assertTrue(last.findViewById(R.id.rl_parent).performClick());
        assertEquals("服饰箱包", opened(main, SortProduct.class, "catName"));
    }
}
